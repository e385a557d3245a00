/*
 * Shows a long-press menu for one bookshelf book, passed in as the "data" extra, with its cover,
 * name, author and latest chapter. Each action reports back to the starting activity through
 * RESULT_OK and a "mes" extra: empty for dismiss or back, "show" for the detail page and "del" for
 * deletion. The caller does the actual work for those actions. Sharing first fetches share text,
 * image and ids from the server, then opens the one-key share panel with a link built from them.
 * Every close path ends in onBackPressed, which applies the closing animation.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

//长按时 触发的点击事件视图
@SuppressLint("HandlerLeak")
public class MyBookLongActivity extends LormeliaBaseActivity implements View.OnClickListener{
	
	
	private View zhezhao;
	private LinearLayout long_item;
	private TextView long_book_name;
	private TextView long_zuozhe;
	private TextView new_zhangjie;
	private TextView show_detail;
	private TextView delete;
	private ImageView book_img;
	private String book_id;
	private TextView tv_share;
	
	private RelativeLayout rl_root;//根布局
	
	/**
	 * Book received from the caller; initData dereferences it directly, so the caller must supply
	 * the "data" extra.
	 */
	private BookBean mData;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.mt_book_long);
		super.onCreate(arg0);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Tapping the dimmed backdrop closes at once, while the other actions close through exit
		// after 500 ms.
		case R.id.zhezhao:
			
			Intent intent = new Intent();
			intent.putExtra("mes","");
			setResult(Activity.RESULT_OK, intent);
			
			  onBackPressed();//此处为了统一开动画
			break;
		case R.id.tv_share:
			MobclickAgent.onEvent(mContext, "bookrack_share");
			// 分享
			getShare();
			
			break;
		case R.id.show_detail:

			// 书本详情
			Intent intent1 = new Intent();
			intent1.putExtra("mes","show");
			setResult(Activity.RESULT_OK, intent1);
			exit();
			
			break;
		// The caller receives "del" and performs the removal; nothing is deleted here.
		case R.id.delete:// 删除
			
			Intent intent2 = new Intent();
			intent2.putExtra("mes","del");
			setResult(Activity.RESULT_OK, intent2);
			
			exit();

			break;

		}
		
	}
	
	/**
	 * Delays the close by 500 ms and routes it through onBackPressed so the closing animation is
	 * used.
	 */
	private void exit() {
		Handler handler = new Handler() {
		};
		handler.postDelayed(new Runnable() {
			public void run() {
				onBackPressed();//此处表示想要关闭界面   统一设置  动画特效
			}
		}, 500);
	}

	@Override
	protected void initView() {
		zhezhao = findViewById(R.id.zhezhao);
		long_item = (LinearLayout) findViewById(R.id.long_item);
		long_book_name = (TextView) findViewById(R.id.long_book_name);
		long_zuozhe = (TextView) findViewById(R.id.long_zuozhe);
		new_zhangjie = (TextView) findViewById(R.id.new_zhangjie);
		tv_share = (TextView) findViewById(R.id.tv_share);// 分享
		
		show_detail = (TextView) findViewById(R.id.show_detail);
		delete = (TextView) findViewById(R.id.delete);
		
		book_img = (ImageView) findViewById(R.id.book_img);
		
		rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		
	}

	@Override
	protected void initData() {
		
		
		mData = (BookBean) getIntent().getSerializableExtra("data");
		
		book_id = mData.getId();
		
		imageLoader.displayImage(mData.getIcon(), book_img);// 设置封面
		
		long_book_name.setText(mData.getName());
		
		long_zuozhe.setText(mData.getAuthorName());
		
		new_zhangjie.setText(mData.getLastChapterName());
		
	}

	@Override
	protected void setListener() {
		delete.setOnClickListener(this);
		show_detail.setOnClickListener(this);
		zhezhao.setOnClickListener(this);
		tv_share.setOnClickListener(this);
	}
	
	/**
	 * Back is consumed here: it sets the same empty result as the backdrop and closes through the
	 * delayed exit instead of the default immediate finish.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			Intent intent = new Intent();
			intent.putExtra("mes","");
			setResult(Activity.RESULT_OK, intent);
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shares using only the local book data and a share/<bookId> link on the second root URL, with
	 * no server round trip.
	 */
	public  void showShare() {
		ShareSDK.initSDK(this);
		
		
		OnekeyShare oks = new OnekeyShare(book_id,"");
		oks.disableSSOWhenAuthorize();
		oks.setTitle(mData.getName());
		oks.setTitleUrl(APIProtocol.getRootURL2() + "share/" + book_id);
		oks.setText(mData.getIntroduce());
		oks.setImageUrl(mData.getIcon());
		oks.setUrl(APIProtocol.getRootURL2() + "share/" + book_id);
		oks.setComment(mData.getIcon());
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(APIProtocol.getRootURL2() + "share/" + book_id);

		oks.show(this);
	}
	
	
	public void getShare() {
		
		String url = "";
		// For example, when logged in the request is shareV2/<bookId>?ch=1&userId=<id>; when
		// logged out the userId parameter is left off. A missing stored id gives an empty userId.
		if (SystemUtil.isLogin()) {
			// 登录后，userId 传递用户的id
			url = APIProtocol.getRootURL2() + "shareV2/"+book_id+"?ch=1&userId=" + SPUtil.getString("user_id", "");
		} else {
			url = APIProtocol.getRootURL2() + "shareV2/"+book_id+"?ch=1";
		}
		asyncHttpClient.get(mContext, url,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String content) {
						
						
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<VersoBean>>() {
						}.getType();
						try {
							BaseDataBean<VersoBean> result = gson.fromJson(
									content, type);
							// Result "1" with data opens the share panel; any other parsed result
							// shows the server's error, and a null parse shows nothing.
							if (result != null && result.getData() != null
									&& "1".equals(result.getResult())) {

								showShare(result.getData().getTitle(), result
										.getData().getContent(), result
										.getData().getImgUrl(), result.getData().getShareId(), result.getData().getUserId());

							} else if (result != null) {
								ToastAlone.showShortToast(result
										.getError_msg());
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							LogUtils.e("1684 数据解析失败");
							ToastAlone.showShortToast("数据解析失败");
						}
					}
					@Override
					public void failure(Throwable error, String content) {
						LogUtils.e("1679 访问网络失败 content = " + content);
						ToastAlone.showShortToast("服务器链接失败");
					}

					@Override
					public void returnDataError() {
					}
				});
	}
	
	
	// 使用接口返回的分享信息进行分享
		public  void showShare(String book_name,String content,String imageurl,String shareId,String userId) {
			
			
			
			//分享时,替换连接
			
			String shareUrl = "http://m.reader.example/huodong/hongbao/shareread/index?shareBookId="+shareId+"&bookId="+book_id+"&userId="+userId;
			
			// The share link combines the server's shareId, this book's id and the server-supplied
			// userId; the share panel is built with both ids.
			ShareSDK.initSDK(mContext);
			
			OnekeyShare oks = new OnekeyShare(book_id,shareId);
			oks.disableSSOWhenAuthorize();
			oks.setTitle(book_name);
			oks.setTitleUrl(shareUrl);

			
			
			// Text over 119 characters is cut to its first 118 plus "...", so a 200-character text
			// becomes 121 characters; a text of exactly 119 stays whole.
			content = content.length() > 119 ? content.substring(0, 118)+"..." : content;
			oks.setText(content);
			
			oks.setImageUrl(imageurl);
			oks.setUrl(shareUrl);
			oks.setComment(imageurl);
			oks.setSite(mContext.getString(R.string.app_name));
			oks.setSiteUrl(shareUrl);

			oks.show(mContext);
		}
	

	@Override
	public void onBackPressed() {
		// The close animation is requested before the default back handling finishes the activity.
		overridePendingTransition(0, R.anim.close);// 消失
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
