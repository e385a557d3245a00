/*
 * onCreate only starts HomeActivity and finishes at once, without setting a content view. The
 * other members describe a three-tab home screen. initView finds the tab labels, underline views
 * and ViewPager. initData fills the pager with the select, rank and own-book fragments in that
 * order, and setListener maps each label to its page index, so initView must run before both.
 * MyOnPageChangeListener restyles the labels using currIndex as the previous page. The person icon
 * toggles a SettingPopWindow for logged-in users or opens login, and the back key needs two
 * presses within two seconds to close the activity.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.MyFragmentAdapter;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.fragement.MyNewBookFragement;
import com.lormelia.motiereader.fragement.RankFragement;
import com.lormelia.motiereader.fragement.SelectBookFragement;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity1 extends FragmentActivity implements View.OnClickListener{

	/**
	 * Created in initData and used by collect, so collect needs initData to have run first.
	 */
	protected AsyncHttpClient asyncHttpClient;
	private TextView mybook_btn,select_btn,rank_btn;
	private ImageView search_img,person_img;
	private View view_one,view_two,view_three;
	private ViewPager viewPager;
	/**
	 * Pager position selected before the current change; starts at 0 to match setCurrentItem(0) in
	 * initData.
	 */
	private int currIndex = 0;
	/**
	 * X offsets for the tab underline at pages 1 and 2; TranslateAnimation in onPageSelected moves
	 * between 0 and these values.
	 */
	private int position_one,position_two;
	/**
	 * Time in milliseconds of the back press that last showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mkeyTime;
    /**
     * Book id placed in the path of the follow request built by collect.
     */
    private String bookid =null;
	/**
	 * Pager pages; a list index equals a pager position: 0 select, 1 rank, 2 own books.
	 */
	private ArrayList<Fragment> fragmentsList;
	
	private SelectBookFragement selectbookFragement;//选书
	private RankFragement rankFragement;//排行
	private MyNewBookFragement myNewBookFragement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 直接跳转到新的首页
		Intent mintent=new Intent(HomeActivity1.this,HomeActivity.class);
		// Forwards to HomeActivity and finishes this one, so no layout is set here and none of the
		// init methods run on this path.
		startActivity(mintent);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one instead of the
		// launch intent.
		setIntent(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Reports the stop to the XG push manager and the pause to Umeng analytics.
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPause(this);
	}
	@SuppressLint("NewApi")
	private void initNotificationBuilder(Context context) {
		
		// On API 21 and above the status bar icon is mt_small_icon; below it is ic_launcher. Both
		// builders use the default notification sound, default vibration and FLAG_NO_CLEAR.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			// 该builder设置安卓版本是api21及以上的样式
			XGBasicPushNotificationBuilder builder2 = new XGBasicPushNotificationBuilder();
			
			// 设置下拉列表中的图标(大图标)
			builder2.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION)).setDefaults(Notification.DEFAULT_VIBRATE).setFlags(Notification.FLAG_NO_CLEAR).setLargeIcon(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_launcher)))
					.setSmallIcon(R.drawable.mt_small_icon);// 设置状态栏内的小图标
			// Registered as builder id 2; only one branch runs, so one builder is stored under
			// that id.
			XGPushManager.setPushNotificationBuilder(this, 2, builder2);
		}else{
			// 样式1: 自定义样式1
			XGBasicPushNotificationBuilder builder1 = new XGBasicPushNotificationBuilder();
			// 设置下拉列表中的图标(大图标)
			builder1.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION)).setDefaults(Notification.DEFAULT_VIBRATE).setFlags(Notification.FLAG_NO_CLEAR).setLargeIcon(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.ic_launcher)))
					.setSmallIcon(R.drawable.ic_launcher);// 设置状态栏内的小图标
			XGPushManager.setPushNotificationBuilder(this, 2, builder1);
		}
		
		// 样式2: 自定义样式2
		XGBasicPushNotificationBuilder builder2 = new XGBasicPushNotificationBuilder();
		builder2.setIcon(R.drawable.ic_launcher).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)).setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 }).setFlags(Notification.FLAG_NO_CLEAR);
		
	}
	
	
	
	private void initView() {
		
		// Needs a content view containing these ids; otherwise each lookup returns null and
		// setListener would fail.
		viewPager = (ViewPager)findViewById(R.id.vPager);
		mybook_btn = (TextView)findViewById(R.id.mybook_btn);//收藏
		select_btn = (TextView)findViewById(R.id.select_btn);//选书
		rank_btn = (TextView)findViewById(R.id.rank_btn);//排行
		
		person_img = (ImageView)findViewById(R.id.person_img);//个人
		search_img = (ImageView)findViewById(R.id.search_img);//搜索
		
		view_one = findViewById(R.id.view_one);//选书
		view_two = findViewById(R.id.view_two);//排行
		view_three = findViewById(R.id.view_three);//收藏
		
	}
	private void initData() {
		asyncHttpClient = new AsyncHttpClient();
		// 将要分页显示的View装入数组中
		fragmentsList = new ArrayList<Fragment>();
		myNewBookFragement = new MyNewBookFragement();
		selectbookFragement = new SelectBookFragement();
		rankFragement = new RankFragement();
		
		// This order fixes the page indexes that MyOnClickListener receives in setListener and
		// that onPageSelected switches on.
		fragmentsList.add(selectbookFragement);
		fragmentsList.add(rankFragement);
		fragmentsList.add(myNewBookFragement);
		// 设置ViewPager的适配器
		viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),fragmentsList));
		viewPager.setCurrentItem(0);
		// 设置viewpager的状态改变监听器
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
	 * Adds the current book to the user's follow list and, on success, shows the own-books page.
	 */
	private void collect(){
		HashMap<String,String> map = new HashMap<String,String>();
		// The saved login token is sent as form field sd; an empty string is sent when none is
		// stored.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		// The path is the API root + "/follow/" + bookid + "/2/add"; the reply comes back through
		// success or failure below.
		asyncHttpClient.post(HomeActivity1.this, APIProtocol.getRootURL()+"/follow/" + bookid +"/2/add", params, new SimpleAsyncHttpResponseHandler(HomeActivity1.this){

			@Override
			public void success(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String results = jsonObject.getString("result");
				// A result of "1" means success: the pager jumps to page 2 and refresh_book is set
				// to true in preferences.
				if ("1".equals(results)) {
					ToastAlone.showShortToast("收藏成功");
					viewPager.setCurrentItem(2);
					SPUtil.putBoolean("refresh_book",true);
				}else{
					// If error_msg is absent, getString throws and the catch below shows the
					// parse-failure toast.
					ToastAlone.showShortToast(jsonObject.getString("error_msg"));
				}
				} catch (JSONException e) {
					ToastAlone.showShortToast("解析失败");
					e.printStackTrace();
				}
			}
			@Override
			public void returnDataError() {
			}

			
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("与服务器连接失败");
				// Shares the data-error path, which does nothing in this handler.
				returnDataError();
			}
			
		});
	}

	private void setListener() {
		// Indexes match fragmentsList: own books 2, select 0, rank 1.
		mybook_btn.setOnClickListener(new MyOnClickListener(2));
		select_btn.setOnClickListener(new MyOnClickListener(0));
		rank_btn.setOnClickListener(new MyOnClickListener(1));
		search_img.setOnClickListener(this);
		person_img.setOnClickListener(this);
	}

	
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager position this label switches to.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// The label styling is left to onPageSelected, which runs when the page changes.
			viewPager.setCurrentItem(index);
		}
	}
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Greys the previous tab's label, darkens the new one and shows only the new tab's
		 * underline view. For example, going from rank (1) to own books (2) builds
		 * TranslateAnimation(position_one, position_two, 0, 0), greys rank_btn, darkens mybook_btn
		 * and shows only view_three.
		 */
		public void onPageSelected(int arg0) {
			Animation animation = null;
			switch (arg0) {
			case 0:
				// If currIndex already equals the new page, no branch matches, and only the new
				// label and underline are set again.
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					
					rank_btn.setTextColor(getResources().getColor(R.color.C_999999));

				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, 0, 0, 0);
					
					mybook_btn.setTextColor(getResources().getColor(R.color.C_999999));

				
				}
				select_btn.setTextColor(getResources().getColor(R.color.C_333333));
				
				view_one.setVisibility(View.VISIBLE);
				view_two.setVisibility(View.INVISIBLE);
				view_three.setVisibility(View.INVISIBLE);
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_one, 0, 0);
					select_btn.setTextColor(getResources().getColor(R.color.C_999999));

				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two, position_one, 0, 0);
					mybook_btn.setTextColor(getResources().getColor(R.color.C_999999));

				}
				rank_btn.setTextColor(getResources().getColor(R.color.C_333333));

				view_one.setVisibility(View.INVISIBLE);
				view_two.setVisibility(View.VISIBLE);
				view_three.setVisibility(View.INVISIBLE);
				
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, position_two, 0, 0);
					select_btn.setTextColor(getResources().getColor(R.color.C_999999));

				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, position_two, 0, 0);
					rank_btn.setTextColor(getResources().getColor(R.color.C_999999));

				
				}
				mybook_btn.setTextColor(getResources().getColor(R.color.C_333333));

				view_one.setVisibility(View.INVISIBLE);
				view_two.setVisibility(View.INVISIBLE);
				view_three.setVisibility(View.VISIBLE);

				break;
			}
			// Updated after the switch, because each case reads currIndex as the page being left.
			currIndex = arg0;
		}
	}
	
	
	/**
	 * Popup currently or last shown from the person icon.
	 */
	private SettingPopWindow setWindow;
	/**
	 * True while the settings popup is open; the icon click uses it to toggle.
	 */
	boolean right_flag = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_img:
			Intent mIntent = new Intent();
			mIntent.setClass(getApplicationContext(), SearchResultActivity.class);
			startActivity(mIntent);
			break;
		case R.id.person_img:
			// A user counts as logged in only when user_id is stored and is neither empty nor "0".
			if (!TextUtils.isEmpty(SPUtil.getString("user_id", "")) && !"0".equals(SPUtil.getString("user_id", ""))) {
				// First tap shows the popup under the icon; a tap while it is open closes it.
				if (!right_flag) {
					setWindow = new SettingPopWindow(HomeActivity1.this);
					setWindow.showAsDropDown(person_img, 0, 0);
					setWindow.update();
					// Resets the flag whenever the popup closes, including item clicks and outside
					// touches, so the next icon tap opens it again.
					setWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							right_flag = false;
						}
					});
					right_flag = true;
				} else if (setWindow != null) {
					setWindow.dismiss();
					right_flag = false;
				}

			} else {
				// Users who are not logged in go to the login screen instead of the popup.
				startActivity(new Intent().setClass(getApplicationContext(), LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
	
	//我的设置
	class SettingPopWindow extends PopupWindow implements View.OnClickListener {

		private View popWindow;
		private Context mContext;
		private TextView personal_btn,//个人
		                  xiaoxi_btn,//消息
		                  setting,//设置
						  recharge,//充值
						  person_name,//个人昵称
						  feedback,//反馈
						  person_leven,//等级
						  score;//积分
		private View gong_view;
		
		protected AsyncHttpClient asyncHttpClient;

		/**
		 * Builds the full-width settings popup from mt_home_settings and fills the name, score and
		 * level from saved preferences.
		 */
		@SuppressLint("InflateParams")
		public SettingPopWindow(Context context) {
			super(context);
			this.mContext = context;
			
			this.popWindow = LayoutInflater.from(context).inflate(R.layout.mt_home_settings, null);
			personal_btn = (TextView) popWindow.findViewById(R.id.personal_btn);
			gong_view =  popWindow.findViewById(R.id.gong_view);
			xiaoxi_btn = (TextView) popWindow.findViewById(R.id.xiaoxi_btn);
			setting = (TextView) popWindow.findViewById(R.id.setting);
			recharge = (TextView) popWindow.findViewById(R.id.recharge);
			person_name = (TextView) popWindow.findViewById(R.id.person_name);
			feedback = (TextView) popWindow.findViewById(R.id.feedback);
			person_leven = (TextView) popWindow.findViewById(R.id.person_leven);
			score = (TextView) popWindow.findViewById(R.id.score);

			this.setContentView(popWindow);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			asyncHttpClient = new AsyncHttpClient();
			xiaoxi_btn.setOnClickListener(this);
			setting.setOnClickListener(this);
			personal_btn.setOnClickListener(this);
			recharge.setOnClickListener(this);
			// A focusable popup with a background drawable closes on outside touch and on back;
			// the transparent drawable lets the layout's own look show through.
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			// A score of exactly "0/999" hides both the score and the level; any other value,
			// empty included, is shown.
			if ("0/999".equals(SPUtil.getString("user_score", ""))) {
				score.setVisibility(View.GONE);
				person_leven.setVisibility(View.GONE);
			} else {
				score.setText(SPUtil.getString("user_score", ""));
				// Level is shown as "V" followed by the stored user_level, for example "V3".
				person_leven.setText("V" + SPUtil.getString("user_level", ""));
			} 
			person_name.setText(SPUtil.getString("user_name", ""));
			gong_view.setOnClickListener(this);
			feedback.setOnClickListener(this);
			
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public void onClick(View v) {
			// Every item closes the popup first, which resets right_flag through the dismiss
			// listener, and then opens its screen.
			switch (v.getId()) {
			// This view only closes the popup and opens nothing.
			case R.id.gong_view:
				this.dismiss();
				break;
			case R.id.personal_btn:
				this.dismiss();
				startActivity(new Intent().setClass(mContext, PersonalActivity.class));
				break;
			case R.id.recharge:
				this.dismiss();
				startActivity(new Intent().setClass(mContext, RechargePage.class));
				break;
			case R.id.xiaoxi_btn:
				this.dismiss();
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, MessageActivity.class);
				startActivity(mIntent);
				break;
			case R.id.feedback:
				this.dismiss();
				startActivity(new Intent().setClass(mContext, FeedBackActivity.class));
				break;
			case R.id.setting:
				this.dismiss();
				startActivity(new Intent().setClass(mContext, SettingActivity.class));
				break;
			default:
				break;
			}
		}

	}
	//点击返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Example: a press at 10000 ms sets mkeyTime to 10000 and shows the toast; a press at
		// 11500 ms is 1500 ms later, which is within 2000, so the activity finishes. A press at
		// 12500 ms would show the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			//与上次点击返回键时刻作差
			if((System.currentTimeMillis() - mkeyTime) > 2000){
				mkeyTime = System.currentTimeMillis();
				//大于2000ms则认为是误操作，使用Toast进行提示
				Toast.makeText(HomeActivity1.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}else{
				//小于2000ms则认为是用户确实希望退出程序
				HomeActivity1.this.finish();
			}
		}else {
			//对于不是点击返回键的事件，调用父类方法进行处理
			handled = super.onKeyDown(keyCode, event);
		}
		// True for every back press, so the framework's default back handling never runs; keys
		// other than back return what the superclass returns.
		return handled;
	}
	
	/**
	 * Dialog button handler that finishes the activity on the positive button and ignores other
	 * buttons.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				HomeActivity1.this.finish();

				break;
			}
		}
	};
	

}
