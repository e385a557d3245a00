/*
 * Shows the signed-in user's share-to-read page: up to three books to share, the list of share
 * rewards with their claim state, and a coupon total. initData sizes the header and starts one
 * POST whose parsed reply fills shared fields (bookList, shareReadList, userIcon, userName,
 * totalQuan), and setView then draws them through the handler. Tapping an unclaimed reward posts a
 * claim, adds its coupons to totalQuan and redraws the total with a popup. Tapping a book opens
 * its detail page or fetches share text and hands it to the one-key share dialog. A three-page
 * guide pager covers the content until its start button clears a saved flag.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.ShareReadGiftsAdapter;
import com.lormelia.motiereader.adapter.ShareReadRuleAdapter;
import com.lormelia.motiereader.adapter.ViewPagerAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.ShareBookBean;
import com.lormelia.motiereader.bean.ShareReadBean;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.CircleImageView;
import com.lormelia.motiereader.view.CommonTitleLayout;
import com.lormelia.motiereader.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享阅读: the books to share, the share rewards and their claim. Started by no class of the app: no
 * code names it, and the only trace of an entry is the id haveShareRead among the ids of a personal
 * centre layout that no class inflates, so no caller is implied.
 */
public class MyShareRead extends LormeliaBaseActivity implements View.OnClickListener {
	private CommonTitleLayout ctl_title;
	private MyScrollView sv_share_read;
	private RelativeLayout rl_top;
	private RelativeLayout rl_no_gifts;
	private LinearLayout ll_share_read_gifts;
	private LinearLayout ll_share_read_content;
	private LinearLayout ll_body;
	private LinearLayout ll_share_read;
	private LinearLayout ll_share_read_rule;
	private CircleImageView iv_headPortrait;
	private TextView tv_name;
	private TextView tv_coupons;
	private ListView lv_share_read_rule;
	private ListView lv_share_read;
	private TextView tv_more;
	private ImageView iv_book01;
	private ImageView iv_book02;
	private ImageView iv_book03;
	private TextView tv_book01;
	private TextView tv_book02;
	private TextView tv_book03;
	private ViewPager vp_guide;
	private String[] mData;
	private ShareReadRuleAdapter srrAdapter;
	private ShareReadGiftsAdapter srgAdapter;
	private ArrayList<ShareBookBean> bookList;
	private ArrayList<ShareReadBean> shareReadList;
	private ShareBookBean shareBook01;
	private ShareBookBean shareBook02;
	private ShareBookBean shareBook03;
	private TextView tv_start;
	private ViewPagerAdapter vpAdapter;
	private String userIcon;
	private String userName;
	private String totalQuan;
	private WindowManager wm;
	private int height;
	private int scrWidth;
	private int scrHeight;
	private int statusBarHeight;
	private float density;
	/**
	 * Quarter of the screen width in pixels, set in initData and used as the width unit for the
	 * header height.
	 */
	private int quarter = 0;
	/**
	 * Height-to-width ratio applied to the quarter width; marginTop starts in dp and initData
	 * converts it to pixels.
	 */
	public float imgRatio = 1.75f;
	public int marginTop = 20;
	private RedPackPopupWindow window;
	/**
	 * end is the count of rewards currently handed to the list adapter, and addItem is how many
	 * more each tap on tv_more appends.
	 */
	private int end = 10;
	private int addItem = 10;

	
	/**
	 * Message codes for the handler: SET_VIEW draws the page after getData succeeds,
	 * RECEIVE_GIFTS_AFTER refreshes it after a claim succeeds.
	 */
	private final int SET_VIEW = 1, RECEIVE_GIFTS_AFTER = 2 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_share_read);
		super.onCreate(savedInstanceState);
	
	}
	/**
	 * Runs on the handler after a claim: the adapter's rows hold the same bean objects as
	 * shareReadList, so the bean already flipped to received only needs notifyDataSetChanged to
	 * redraw, and the total text is rebuilt from the updated totalQuan.
	 */
	protected void upDataView(ShareReadBean b) {
		window = new RedPackPopupWindow(MyShareRead.this, b);
		window.showAtLocation(sv_share_read, Gravity.CENTER, 0, 0);
		srgAdapter.notifyDataSetChanged();
		
		String format_coupons = String.format(getString(R.string.cumulative_coupons), totalQuan);
		tv_coupons.setText(format_coupons);
		
	}
	/**
	 * Created as a field without a Looper, so it binds to the thread that builds the activity and
	 * the view updates it triggers run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_VIEW:
				setView();
				break;
			case RECEIVE_GIFTS_AFTER:
				ShareReadBean b = (ShareReadBean) msg.obj;
				upDataView(b);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void initView() {
		sv_share_read = (MyScrollView) findViewById(R.id.sv_share_read);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		rl_no_gifts = (RelativeLayout) findViewById(R.id.rl_no_gifts);
		ll_share_read_gifts = (LinearLayout) findViewById(R.id.ll_share_read_gifts);
		ll_share_read_content = (LinearLayout) findViewById(R.id.ll_share_read_content);
		ll_body = (LinearLayout) findViewById(R.id.ll_body);
		ll_share_read = (LinearLayout) findViewById(R.id.ll_share_read);
		ll_share_read_rule = (LinearLayout) findViewById(R.id.ll_share_read_rule);
		ctl_title = (CommonTitleLayout) findViewById(R.id.ctl_title);
		ctl_title.setIvBackBackground(0);
		iv_headPortrait = (CircleImageView) findViewById(R.id.iv_headPortrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_coupons = (TextView) findViewById(R.id.tv_coupons);
		lv_share_read_rule = (ListView) findViewById(R.id.lv_share_read_rule);
		lv_share_read = (ListView) findViewById(R.id.lv_share_read);
		iv_book01 = (ImageView) findViewById(R.id.iv_book01);
		iv_book02 = (ImageView) findViewById(R.id.iv_book02);
		iv_book03 = (ImageView) findViewById(R.id.iv_book03);
		tv_book01 = (TextView) findViewById(R.id.tv_book01);
		tv_book02 = (TextView) findViewById(R.id.tv_book02);
		tv_book03 = (TextView) findViewById(R.id.tv_book03);
		tv_more = (TextView) findViewById(R.id.tv_more);
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		
		
		// Scroll threshold in pixels for the title bar; the local height in initData does not
		// change this field.
		height = 100;
		sv_share_read.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				//这里计算透明度被表头遮挡的高度,随意定制不能少于表头的高度
				if (scrollY < height) {
					int alpha = Color.argb(0, 0, 0, 0);//设置透明度
					ctl_title.setBackgroundColor(alpha);
				} else {
					int bar_color = Color.argb(255, 35, 36, 37);
					ctl_title.setBackgroundColor(bar_color);
				}
			}
		});
		
		// Shows the cached avatar and name at once; setView replaces them with the server's values
		// once the data arrives.
		String user_icon = SPUtil.getString("user_icon", "");
		String user_name = SPUtil.getString("user_name", "");
		imageLoader.displayImage(user_icon, iv_headPortrait);
		tv_name.setText(user_name);
	}

	@Override
	protected void initData() {

		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);       
		density = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
		// Converts the dp margin to pixels, e.g. density 3 turns 20 into 60.
		marginTop = (int) (marginTop * density);
		scrWidth = wm.getDefaultDisplay().getWidth();    
		scrHeight = wm.getDefaultDisplay().getHeight();    
		
		quarter = scrWidth / 4;
		// Header height, e.g. width 1080: quarter 270, 270 × 1.75 = 472.5 cut to 472, plus 60
		// gives 532 pixels.
		int height = (int) (quarter * imgRatio) + marginTop;
		rl_top.setLayoutParams(new LinearLayout.LayoutParams(scrWidth,height));
		
		// The rule list is fixed text from resources, so it is set here without waiting for the
		// network.
		mData = getResources().getStringArray(R.array.shareReadRule);
		srrAdapter = new ShareReadRuleAdapter(mContext);
		srrAdapter.setDatas(new ArrayList<String>(Arrays.asList(mData)));
		lv_share_read_rule.setAdapter(srrAdapter);
		lv_share_read_rule.setDivider(null);
		lv_share_read_rule.setSelector(android.R.color.transparent);
		
		// Starts empty so the list is never null before the server reply replaces it.
		shareReadList = new ArrayList<ShareReadBean>();
		
		srgAdapter = new ShareReadGiftsAdapter(mContext);
		
		getData();
	}

	private void setView() {
		ll_body.setVisibility(View.VISIBLE);

		//圆形头像
		imageLoader.displayImage(userIcon, iv_headPortrait);
		String format_coupons = String.format(getString(R.string.cumulative_coupons), totalQuan);
		tv_coupons.setText(format_coupons);
		tv_name.setText(userName);
		
		// Fills at most three book slots in order; with one or two books the missing slots stay
		// null and their covers are not loaded.
		if (bookList.size() > 0) {
			shareBook01 = bookList.get(0);
			shareBook02 = bookList.size() > 1 ? bookList.get(1) : null;
			shareBook03 = bookList.size() > 2 ? bookList.get(2) : null;
			
			//图书封面
			if (shareBook01 != null) {
				imageLoader.displayImage(shareBook01.getBookIcon(), iv_book01);
			}
			if (shareBook02 != null) {
				imageLoader.displayImage(shareBook02.getBookIcon(), iv_book02);
			}
			if (shareBook03 != null) {
				imageLoader.displayImage(shareBook03.getBookIcon(), iv_book03);
			}
			
		}
		
		ArrayList<ShareReadBean> bookList_limt = new ArrayList<ShareReadBean>();
		
		// Only the first end rewards go to the adapter. With 25 rewards and end 10, items 0 to 9
		// are shown and tv_more appears; with 10 or fewer the whole list is shown as is.
		if (shareReadList.size() > end) {
			bookList_limt = new ArrayList<ShareReadBean>(shareReadList.subList(0, end));
			tv_more.setVisibility(View.VISIBLE);
		} else {
			bookList_limt = shareReadList;
		}
		
		srgAdapter.setDatas(bookList_limt);
		lv_share_read.setAdapter(srgAdapter);
		
		// An empty reward list swaps the list for the no-gifts panel.
		if (shareReadList.size() > 0) {
			lv_share_read.setVisibility(View.VISIBLE);
			rl_no_gifts.setVisibility(View.GONE);
		} else {
			lv_share_read.setVisibility(View.GONE);
			rl_no_gifts.setVisibility(View.VISIBLE);
		}
		
		ll_share_read_rule.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends the saved token as "sd"; a result of "1" stores every field and posts SET_VIEW, any
	 * other reply shows the server message and only reveals the body.
	 */
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sd", SPUtil.getString("token", ""));
		RequestParams params_r = new RequestParams(params);
		String url = APIProtocol.getRootURL2()+"share/list/shareread";
		asyncHttpClient.post(mContext, url, params_r, new SimpleAsyncHttpResponseHandler(mContext, true) {
			@Override
			public void success(String json) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<ShareBookBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<ShareBookBean>> result;
				try {
					result = gson.fromJson(json, type);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					return;
				}
				
				try {
					// A reply that parses but has no data, or a result other than "1", falls
					// through to the error branch.
					if (result != null && result.getData() != null &&"1".equals(result.getResult())) {
						bookList = result.getData().getBookList();
						shareReadList = result.getData().getShareReadList();
						userIcon = result.getData().getUserIcon();
						userName = result.getData().getUserName();
						totalQuan = result.getData().getTotalQuan();
						handler.sendEmptyMessage(SET_VIEW);
					} else {
						// Error code 201 clears the stored user id, token and login flag and opens
						// the login screen before the message toast.
						if (result != null && "201".equals(result.getError_no())) {
							SPUtil.putString("user_id", "0");
							SPUtil.putString("token", "");
							SPUtil.putBoolean("login_lormelia_setting", false);
							startActivity(new Intent(mContext,LoginActivity.class));
						}
						ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
						returnDataError();
					}
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
			}
			
			@Override
			public void returnDataError() {
				ll_body.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				returnDataError();
			}
		});
	}

	@Override
	protected void setListener() {
		iv_book01.setOnClickListener(this);
		iv_book02.setOnClickListener(this);
		iv_book03.setOnClickListener(this);
		tv_book01.setOnClickListener(this);
		tv_book02.setOnClickListener(this);
		tv_book03.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		
		// Rows shown are always a prefix of shareReadList, since setView starts at index 0 and
		// tv_more appends in order, so the row position indexes the full list directly; already
		// received rewards ignore the tap.
		lv_share_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShareReadBean b = shareReadList.get(position);
				if (!b.isReceived()) {
					receiveGifts(shareReadList.get(position));
				}
			}
		});
	}
	
	/**
	 * Posts the token and the reward's share-read id, sent under the "mobile" key, to claim that
	 * reward's coupons.
	 */
	protected void receiveGifts(final ShareReadBean b) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sd", SPUtil.getString("token", ""));
		params.put("mobile", b.getShareReadId());
		RequestParams params_r = new RequestParams(params);
		String url = APIProtocol.getRootURL2()+"share/get/senderquan";
		asyncHttpClient.post(mContext, url, params_r, new SimpleAsyncHttpResponseHandler(mContext, false) {
			@Override
			public void success(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					// getString throws when a key is missing; the catch below only prints it, so
					// no toast appears and the log line still runs.
					String result = jsonObject.getString("result");
					String error_no = jsonObject.getString("error_no");
					String error_msg = jsonObject.getString("error_msg");
					if ("1".equals(result)) {
						b.setReceived(true);
						// Both totals are parsed as integers and summed, e.g. "30" plus a reward
						// of "5" gives 35, stored back as the string "35".
						Integer upTotalQuan = Integer.valueOf(totalQuan)+Integer.valueOf(b.getShareReadSendQuan());
						totalQuan = "" + upTotalQuan;
						// The bean travels in the message so upDataView can show the popup for
						// that reward.
						Message msg = Message.obtain();
						msg.obj = b;
						msg.what = RECEIVE_GIFTS_AFTER;
						handler.sendMessage(msg);
						ToastAlone.showShortToast("领取成功");
					} else {
						// Same session reset as in getData when the server returns error code 201.
						if (error_no.equals("201")) {
							SPUtil.putString("user_id", "0");
							SPUtil.putString("token", "");
							SPUtil.putBoolean("login_lormelia_setting", false);
							startActivity(new Intent(mContext,LoginActivity.class));
						}
						ToastAlone.showShortToast(error_msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtils.e("344 json = "+json);
			}
			
			@Override
			public void failure(Throwable error, String content) {
			}
			
			@Override
			public void returnDataError() {
				ToastAlone.showShortToast("网络不给力，请重试。");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// A tap on an empty book slot calls a method on a null book; the catch prints the
		// exception so the tap does nothing.
		try {
			switch (v.getId()) {
			case R.id.iv_book01:
				opneBookDes(shareBook01.getBookId());
				break;
			case R.id.iv_book02:
				opneBookDes(shareBook02.getBookId());
				break;
			case R.id.iv_book03:
				opneBookDes(shareBook03.getBookId());
				break;
			case R.id.tv_book01:
				MobclickAgent.onEvent(mContext, "bookrack_share");
				getShare(shareBook01);
				break;
			case R.id.tv_book02:
				MobclickAgent.onEvent(mContext, "bookrack_share");
				getShare(shareBook02);
				break;
			case R.id.tv_book03:
				MobclickAgent.onEvent(mContext, "bookrack_share");
				getShare(shareBook03);
				break;
			case R.id.tv_more:
				ArrayList<ShareReadBean> bookList_limt;
				// Appends the next page of up to addItem rewards. With 25 rewards: first tap adds
				// 10 to 19 and end becomes 20; second tap adds 20 to 24, sets end to 25 and hides
				// tv_more; after that end equals the size and taps do nothing.
				if (end != shareReadList.size()) {
					int start = end;
					end = end + addItem;
					bookList_limt = new ArrayList<ShareReadBean>();
					if (shareReadList.size() > end) {
						bookList_limt = new ArrayList<ShareReadBean>(shareReadList.subList(start, end));
					} else {
						bookList_limt = new ArrayList<ShareReadBean>(shareReadList.subList(start, shareReadList.size()));
						end = shareReadList.size();
						tv_more.setVisibility(View.GONE);
					}
					srgAdapter.addDatas(bookList_limt);
				}
				break;
			// Closes the guide, restores the translucent title, shows the content and saves the
			// flag so the guide is not shown again.
			case R.id.tv_start:
				ctl_title.setBackgroundResource(R.color.translucent);
				vp_guide.setVisibility(View.GONE);
				ll_share_read_content.setVisibility(View.VISIBLE);
				SPUtil.putBoolean("isFirstShareRed", false);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		Rect frame = new Rect(); 
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height in pixels.
		statusBarHeight = frame.top;
		if (SPUtil.getBoolean("isFirstShareRed", true)) {
			initGuide();
		} else {
			ll_share_read_content.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Puts the guide pager under the title bar with three pages, two full images and an inflated
	 * page whose start button is wired to onClick, and gives the title a backdrop while the guide
	 * covers the content.
	 */
	public void initGuide(){
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);            
		// Measures the title with unconstrained specs so it has a measured size before the pager
		// is laid out below it.
		ctl_title.measure(w, h);  
		ctl_title.getMeasuredHeight();
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, R.id.ctl_title);
		vp_guide.setLayoutParams(lp);


		ImageView iv01 = new ImageView(mContext);
		ImageView iv02 = new ImageView(mContext);

		iv01.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv02.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		iv01.setBackgroundResource(R.drawable.share_read_01);
		iv02.setBackgroundResource(R.drawable.share_read_02);
		
		
		View view03 = View.inflate(mContext, R.layout.share_read03, null);
		tv_start = (TextView) view03.findViewById(R.id.tv_start);
		tv_start.setOnClickListener(this);
		
		ArrayList<View> views = new ArrayList<View>();
		views.add(iv01);
		views.add(iv02);
		views.add(view03);
		
		vpAdapter = new ViewPagerAdapter(views);
		vp_guide.setAdapter(vpAdapter);
		
		ctl_title.setBackgroundResource(R.drawable.over_bg);
	}
	
	/**
	 * Opens the book detail screen, passing the id under the "bookId" extra.
	 */
	public void opneBookDes(String bookId){
		Intent intent = new Intent();
		intent.setClass(mContext, BookDesActivity.class);
		intent.putExtra("bookId", bookId);
		startActivity(intent);
	}
	
	/**
	 * GETs the share text for the book with the stored user id; on a result of "1" it passes the
	 * title, content, image, share id and user id on to showShare, otherwise it toasts the server
	 * message.
	 */
	public void getShare(final ShareBookBean b) {
		String url = APIProtocol.getRootURL2()+"shareV2/"+b.getBookId()+"?ch=1&userId="+SPUtil.getString("user_id", "");
		asyncHttpClient.get(mContext, url, new SimpleAsyncHttpResponseHandler(mContext){
			
			@Override
			public void success(String json) {	
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<VersoBean>>(){}.getType();
				try {
					BaseDataBean<VersoBean> result = gson.fromJson(json, type);
					if (result != null && result.getData() != null &&"1".equals(result.getResult())) {
						showShare(b.getBookId(), result.getData().getTitle(), result.getData().getContent(), result.getData().getImgUrl(), result.getData().getShareId(), result.getData().getUserId());
					}else{
						ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					LogUtils.e("1684 数据解析失败");
					ToastAlone.showShortToast("数据解析失败");
				}
			}
			
			@Override
			public void failure(Throwable error, String content) {
				LogUtils.e("1679 访问网络失败 content = "+content);
				ToastAlone.showShortToast("服务器链接失败");
			}
			@Override
			public void returnDataError() {
			}

		});
	}
	
	/**
	 * Builds one share link from the share id, book id and user id and uses it as the title link,
	 * main link and site link; ShareSDK is initialised before the dialog is built.
	 */
	public void showShare(String book_id, String bookName, String content, String imageUrl ,String shareId,String userId) {

		String shareUrl= "http://m.reader.example/huodong/hongbao/shareread/index?shareBookId="+shareId+"&bookId="+book_id+"&userId="+userId;
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare(book_id,shareId);
		oks.disableSSOWhenAuthorize();
		oks.setTitle(bookName);
		oks.setTitleUrl(shareUrl);
		String str = content;
		// Long text is cut to share limits: content over 119 characters keeps its first 118 plus
		// "...", e.g. 200 characters become 121; exactly 119 is kept whole.
		if (content.length()>119) {
			str = content.substring(0, 118)+"...";
		}
		oks.setText(str);
		oks.setImageUrl(imageUrl);
		oks.setUrl(shareUrl);
		// The comment field is filled with the image URL, not with text.
		oks.setComment(imageUrl);
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);
		oks.show(mContext);
	}

}
