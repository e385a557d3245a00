/*
 * Runs the bookshelf screen: it loads shelf books from a local cache, syncs them with the server
 * and shows them either as a list or as a grid, where adapter position 0 is a header and position
 * i+1 maps to mData[i]. A strip of pinned top covers is built from topData, a recommended title
 * rotates every 10 seconds, and tapping a book opens the reader, first downloading its chapter
 * directory if none is cached. The mData list is shared by both adapters and is replaced wholesale
 * by server sync, preinstalled books, gift binding and the manage screen, each followed by
 * setDatas. Background work comes back to the main thread through handler messages: 0 rotates the
 * recommended title, 2 drains the bookids queue of directory downloads, and 3 reloads the cache
 * once after preinstalled books arrive. Many steps are driven by SharedPreferences flags that
 * onResume reads and clears.
 */
package com.lormelia.motiereader.fragement;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.MeasureUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.LormeliaBaseFragment;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.FestivalCouponActivity;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.MyBookDel;
import com.lormelia.motiereader.activity.MyBookFreeBenefitsActivity;
import com.lormelia.motiereader.activity.MyBookLongActivity;
import com.lormelia.motiereader.activity.ReaderDetailActivity;
import com.lormelia.motiereader.activity.RegisterFestivalCouponActivity;
import com.lormelia.motiereader.activity.SearchNew;
import com.lormelia.motiereader.adapter.MyBookAdapter;
import com.lormelia.motiereader.adapter.MyBookGridAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.FestivalArray;
import com.lormelia.motiereader.bean.FreeBookBean;
import com.lormelia.motiereader.bean.GiftArray;
import com.lormelia.motiereader.bean.GridListDataBean;
import com.lormelia.motiereader.bean.VersionDetialInfo;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.interfaces.OnClickBook;
import com.lormelia.motiereader.service.AppUpdateService;
import com.lormelia.motiereader.utils.ActivityUitl;
import com.lormelia.motiereader.utils.BeanComparator;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.LoadingDialog;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.Util;
import com.lormelia.motiereader.view.GridItem;
import com.lormelia.motiereader.view.ImagePadding;
import com.lormelia.motiereader.view.MyGridView;
import com.lormelia.motiereader.view.MyListView;
import com.lormelia.motiereader.view.MyScrollView;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.lormelia.motiereader.view.VersionUpdateDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewBookFragement extends LormeliaBaseFragment {
	private View rootView;
	private MyScrollView scroll_newbook;
	private LinearLayout book_list;
	private LinearLayout book_grid;
	private LinearLayout mrl_scrollCenter;
	private LinearLayout ll_recommend;
	private RelativeLayout rl_top;
	private ImageView iv_mybook_close; // 隐藏推荐栏
	private ImageView iv_mybook_more; // 弹出更多
	private ImageView iv_search;//搜索
	private TextView top_tuijian; // 推荐
	private MyListView lv_booklist;//普通列表布局
	private MyGridView gv_booklist;//适配私人定制的书架
	private SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * List-mode adapter; it and myBookGridAdapter both display mData, so any replacement of mData
	 * must be pushed to both through setDatas.
	 */
	private MyBookAdapter mAdapter;
	/**
	 * Shared shelf contents; adapter position i+1 corresponds to mData[i] because position 0 is
	 * the free-benefits header.
	 */
	private ArrayList<BookBean> mData;
	
	/**
	 * Recommended books from the server or its cached JSON; the rotating title and the title click
	 * both index into it modulo its size.
	 */
	private ArrayList<FreeBookBean> shelf1List;
	
	private ImagePadding imagePadding;
	/**
	 * Pinned books shown in the top strip; topBitmaps holds their covers in the same order, so a
	 * strip index is also a topData index.
	 */
	private ArrayList<BookBean> topData;
	private ArrayList<Bitmap> topBitmaps;
	private ImageView item_book;
	
	//Popwindow弹出窗口
	private PopupWindow window;
	private ImageView ll_grid_iv;
	private ImageView ll_list_iv;
	private TextView ll_grid_tv;
	private TextView ll_list_tv;
	
	private LoadingDialog mLoadingDialog;//网络请求时的加载动画
	
	/** 适配私人定制的书架 */
	private MyBookGridAdapter myBookGridAdapter;
	
	/**
	 * Only one rotation timer exists at a time: autoRefreshTuijian creates it only while null, and
	 * onDestroyView cancels it and nulls it.
	 */
	private Timer timer;
	
	private String taskBookId;
	
	/**
	 * The book most recently opened; xUtilLoadDirectory's success path and saveDirectory read this
	 * field rather than a parameter, so it must be set before readChaper is called.
	 */
	private String book_id;
	
	/**
	 * Author of the book being opened; it is set just before readChaper and copied into the reader
	 * intent.
	 */
	private String writername;

	/**
	 * Storage root picked in onResume (external storage when a card is present, else the data
	 * directory); getFreeBenefits builds its cache path from it, so it is null until the first
	 * onResume.
	 */
	private File File=null;
	/**
	 * Used only for getDeviceId in the gift-binding and gift-receiving requests.
	 */
	private TelephonyManager tm;
	/**
	 * The last book opened from the list or grid; onPause pins it to the top strip through
	 * addTopBook while isAddTop is true.
	 */
	private BookBean addTopBook;
	protected boolean isAddTop;
	
	protected int mScrollY;
	
	/**
	 * Makes handler message 3 reload the shelf at most once per fragment instance.
	 */
	private boolean isReadPreBooks;//判断是否已加载预装书籍
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Everything initView looks up is found inside rootView, so this inflation has to happen
		// before initView runs.
		rootView = inflater.inflate(R.layout.mt_mybook_fragment_new, null,false);
		
		tm= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		/**检查版本提示更新，延迟3秒钟再检查*/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkVersion();
			}
		}, 3*1000);
		
		return rootView;
	}

	@Override
	protected void initView() {
		/**书架页面scrollview布局*/
		scroll_newbook=(MyScrollView) rootView.findViewById(R.id.scroll_newbook);
		/**书架页面listview布局*/
		book_list = (LinearLayout) rootView.findViewById(R.id.book_list);
		/**书架页面gridview布局*/
		book_grid = (LinearLayout) rootView.findViewById(R.id.book_list2);
		
		/**书架页面滑动部分布局*/
		mrl_scrollCenter=  (LinearLayout) rootView.findViewById(R.id.mrl_scrollCenter);
		
		/**书架top推荐和关闭按钮的父类布局*/
		ll_recommend = (LinearLayout) rootView.findViewById(R.id.ll_recommend);
		
		/**头部top布局*/
		rl_top = (RelativeLayout) rootView.findViewById(R.id.rl_top);
		
		/**书架top推荐关闭按钮*/
		iv_mybook_close = (ImageView) rootView.findViewById(R.id.iv_mybook_close);
		/**书架top更多按钮*/
		iv_mybook_more = (ImageView) rootView.findViewById(R.id.iv_mybook_more);
		/**书架top搜索按钮*/
		iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
		
		/**书架top推荐书籍说明*/
		top_tuijian = (TextView) rootView.findViewById(R.id.top_tuijian);
		/**书架列表布局*/
		lv_booklist = (MyListView) rootView.findViewById(R.id.lv_booklist);
		
		/**书架表格布局*/
		gv_booklist = (MyGridView) rootView.findViewById(R.id.gv_booklist);
		
		/**书架下拉刷新布局*/
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
				android.R.color.holo_orange_light,android.R.color.holo_red_light);
		
		/**设置gridview没有显示selector => The selector in a view is visible when the view is in the 'pressed' state.*/
		gv_booklist.setSelector(android.R.color.transparent);
		
		/**sp保存书架书籍的展示模式列表/表格*/
		isListView = SPUtil.getBoolean("isListView", false);
		
		showListOrGrid();
		
		// One loading dialog is reused; showDialog and dismissDialog check its state before
		// acting.
		mLoadingDialog = new LoadingDialog(mContext);
	}

	

	@Override
	protected void initData() {
		// bookids must exist before any server sync, since updateDirectory appends to it.
		mData = new ArrayList<BookBean>();
		topData=new ArrayList<BookBean>();
		topBitmaps=new ArrayList<Bitmap>();
		shelf1List= new ArrayList<FreeBookBean>();
		bookids = new ArrayList<String>();
		// Both adapters start on an empty list; readFile_booklist then replaces mData with the
		// cached shelf and calls setDatas on each.
		mAdapter = new MyBookAdapter(mContext, imageLoader,mData);
		
		/**私人定制的书架接口适配器*/
		myBookGridAdapter = new MyBookGridAdapter(mContext, imageLoader, mData);
		imagePadding=new ImagePadding(getActivity());
		// Order: cached shelf first, then pinned covers, then the network request for
		// recommendations.
		readFile_booklist();
		readFile();
		getRecommendBookList();
		PublicUtil.getDensity(mContext);
		if (SPUtil.getBoolean("isGetAssetsGift", true) && LormeliaApplication.isSpecialAPK) {
			
		}
		
		// On the special package the sequence binding is sent each time initData runs until
		// bindSpecialSequence gets a success response and clears isBindSpecialSeq.
		if (LormeliaApplication.isSpecialAPK) {
			if (SPUtil.getBoolean("isBindSpecialSeq", true)) {
				LogUtil.e(this, "278 特殊包");
				String seq = SPUtil.getString("sequence", "");
				bindSpecialSequence(seq);
			}
		}
		
		/**注册本地广播接收者，收到后刷新书架*/
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		// Any local broadcast with this action refreshes the grid adapter; the receiver is
		// unregistered in onDestroy.
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.lormelia.broadcast.MY_NEWBOOK");
		localReceiver = new LocalReceiver();
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
	}
	
	@Override
	protected void setListener() {
		
		
		/**点击书架更多按钮*/
		iv_mybook_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The more button toggles the popup: a second tap while it is open closes it.
				if (isShow) {
					isShow = false;
					dismiss();
				}else {
					if (!isShow) {
						isShow = true;
					}
					
					// The popup content is inflated anew on each opening, so the mode icons and
					// texts are looked up again each time.
					View contentView = View.inflate(mContext, R.layout.mt_book_popupwindow_more, null);
					
					/**布局*/
					LinearLayout ll_book_manage = (LinearLayout) contentView.findViewById(R.id.ll_book_manage);
					LinearLayout ll_grid_show = (LinearLayout) contentView.findViewById(R.id.ll_grid_show);
					LinearLayout ll_list_show = (LinearLayout) contentView.findViewById(R.id.ll_list_show);
					ll_grid_iv = (ImageView) contentView.findViewById(R.id.ll_grid_iv);
					ll_list_iv = (ImageView) contentView.findViewById(R.id.ll_list_iv);
					ll_grid_tv = (TextView) contentView.findViewById(R.id.ll_grid_tv);
					ll_list_tv = (TextView) contentView.findViewById(R.id.ll_list_tv);
					
					// Has to run after the four view fields above are assigned, since it styles
					// them.
					isShowModeState();
					
					ll_book_manage.setOnClickListener(MyOnclicklistener());
					ll_grid_show.setOnClickListener(MyOnclicklistener());
					ll_list_show.setOnClickListener(MyOnclicklistener());
					
					/**window弹出窗口*/
					window = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					
					/**点击空白处和返回键都可以取消*/
					window.setBackgroundDrawable(new ColorDrawable(0));  
					
					/**popupWindow弹出的位置*/
					int[] location = new int[2];  
					v.getLocationInWindow(location); // 获取按钮的坐标位置 
					
					window.setOutsideTouchable(true);
					// Drops the popup below the button, shifted left by the converted 260 value
					// and down by 20.
					window.showAsDropDown(v, -MeasureUtil.px2dip(mContext, 260),20); 
					
					// Fade from 0.2 to full opacity while scaling from half size, pivoting at the
					// left edge and vertical middle, both over 200 ms.
					AlphaAnimation aa=new AlphaAnimation(0.2f,1.0f);
					aa.setDuration(200);
					ScaleAnimation sa=new ScaleAnimation(0.5f,1.0f,0.5f,1.0f,ScaleAnimation.RELATIVE_TO_SELF, 0,ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					sa.setDuration(200);
					AnimationSet set=new AnimationSet(false);
					set.addAnimation(aa);
					set.addAnimation(sa);
					contentView.startAnimation(set);
				}
			}
		});
		
		
		/**点击书架Top搜索按钮*/
		iv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Search needs the network, so without a connection only a toast is shown.
				if (ActivityUitl.isNetworkAvailable(mContext)) {
					Intent intent = new Intent();
					intent.setClass(mContext,SearchNew.class);
					mContext.startActivity(intent);
				}else {
					ToastAlone.showShortToast("当前无网络连接");
				}

			}
		});
		
		/**点击书架推荐书籍跳转*/
		top_tuijian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
				if (shelf1List==null || shelf1List.size()<=0) {
					
				}else {
					// The rotation shows shelf1List[index % size] and then increments index, so
					// the title on screen is the one at index-1. Example: after two ticks index is
					// 2 and the click opens item 1.
					String freeBookId=shelf1List.get((index-1)%shelf1List.size()).getId();
					MobclickAgent.onEvent(mContext, "bs_recommend_click");//【友盟】统计：点击书架推荐书籍跳转
					Intent intent = new Intent();
					intent.setClass(mContext,BookDesActivity.class);
					intent.putExtra("bookId", freeBookId);
					startActivity(intent);
				}
			}
		});

		/**点击书籍跳转阅读具体内容,长按跳转书籍删除*/
		lv_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int index, long id) {
				// Position 0 is the header: the first tap opens the free-benefits screen, and
				// isOpenFreeBenefits blocks a second opening until onResume clears it.
				dismiss();
				if (index == 0) {
					if (!isOpenFreeBenefits) {
						Intent intent = new Intent();
						intent.setClass(mContext, MyBookFreeBenefitsActivity.class);
						startActivityForResult(intent, 1370);
						isOpenFreeBenefits = true;
					}else{
						int i = index - 1;
						if (i >= 0) {
							book_id = mData.get(i).getId();
							String bookname = mData.get(i).getName();
							writername = mData.get(i).getAuthorName();
							// Clearing the isUpdata_ flag marks that book's chapter update as
							// seen; updateDirectory sets it to true.
							SPUtil.putBoolean("isUpdata_" + book_id, false);
							readChaper(book_id,bookname,null);
							// Remembered so that onPause pins this book to the top strip once the
							// reader has been opened.
							addTopBook=mData.get(i);
							isAddTop=true;
						}
					}
				}else {
					// Converts the adapter position to an mData index by skipping the header.
					int i = index - 1;
					if (i >= 0) {
						book_id = mData.get(i).getId();
						String bookname = mData.get(i).getName();
						writername = mData.get(i).getAuthorName();
						SPUtil.putBoolean("isUpdata_" + book_id, false);
						readChaper(book_id,bookname,null);
						addTopBook=mData.get(i);
						isAddTop=true;
					}
				}
			}
		});
		
		lv_booklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int index, long arg3) {
				dismiss();
				// Long press on the header is consumed without action; returning true keeps it
				// from also counting as a click.
				if (index == 0) {
					return true;
					
				}else{
					int i = index - 1;
					// mPosition carries the index to onActivityResult, where request code 1350
					// acts on mData[mPosition].
					mPosition = i;
					Intent intent =  new Intent();
					intent.setClass(mContext, MyBookLongActivity.class);
					intent.putExtra("data", (Serializable) mData.get(i));
					startActivityForResult(intent,1350);
					((Activity) mContext).overridePendingTransition(R.anim.open, 0);
					return true;
				}
			}
		});

		/**点击跳转阅读具体书籍内，长按调到全屏设置，或者直接书籍详情和删除书籍*/
		gv_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Records the time of the tap in the shared Util.startTime.
				Util.startTime = System.currentTimeMillis();
				dismiss();
				if (index == 0 && !isOpenFreeBenefits) {
					Intent intent = new Intent();
					intent.setClass(mContext, MyBookFreeBenefitsActivity.class);
					startActivityForResult(intent, 1370);
					isOpenFreeBenefits = true;
				}else {
					// An item of view type 2 switches the home activity to the radio1 tab instead
					// of opening a book.
					int type = myBookGridAdapter.getItemViewType(index);
					if (type == 2) {
						HomeActivity.setCheckById(R.id.radio1, 1);
					} else {
						int i = index - 1;
						final SimpleTagImageView iv = (SimpleTagImageView)((GridItem) view).findViewById(R.id.book_pic);
						// Grays the cover briefly as tap feedback; the colour filter is removed
						// 600 ms later (60*10).
						iv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								iv.clearColorFilter();
							}
						}, 60*10);
						
						if (i >= 0) {
							// The loading dialog stays up while readChaper opens the reader;
							// onPause or a failed directory request dismisses it.
							showDialog();
							book_id = mData.get(i).getId();
							String bookName = mData.get(i).getName();
							writername = mData.get(i).getAuthorName();
							SPUtil.putBoolean("isUpdata_" + book_id, false);
							readChaper(book_id,bookName,null);
							addTopBook=mData.get(i);
							isAddTop=true;
						}
					}
				}
			}
		});
		
		gv_booklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int index, long id) {
				dismiss();
				// Long press is ignored on the header and on the last grid cell, so neither opens
				// the book menu.
				if (index == 0 || (index + 1) == myBookGridAdapter.getCount()) {
					return true;
				}else{
					int i = index - 1;
					mPosition = i;
					final SimpleTagImageView iv = (SimpleTagImageView)((GridItem) view).findViewById(R.id.book_pic);
					iv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							iv.clearColorFilter();
						}
					}, 60*10);
					Intent intent =  new Intent();
					intent.setClass(mContext, MyBookLongActivity.class);
					intent.putExtra("data", (Serializable) mData.get(i));
					startActivityForResult(intent,1350);
					((Activity) mContext).overridePendingTransition(R.anim.open, 0);
					return true;
				}
			}
		});

		/**点击书架关闭recommend书籍按钮*/
		iv_mybook_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "bs_recommend_close");//【友盟】统计：点击书架关闭recommend书籍
				dismiss();
				// Hides the recommendation bar only for the current view; nothing is saved, so the
				// next successful recommendation request shows it again.
				ll_recommend.setVisibility(View.GONE);
			}
		});
		
		/**下拉刷新数据*/
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// After 200 ms the server sync starts; getBookNew's callbacks turn the spinner off
				// again.
				swipeRefreshLayout.setRefreshing(true);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getBookNew();
						dismiss();
					}
				}, 200);
			}
		});
		
		scroll_newbook.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				// Returning false lets the scroll view keep handling the touch; the touch only
				// closes the popup.
				return false;
			}
		});
		
		scroll_newbook.setOnScrollListener(new MyScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(int y) {
				int alpha;
				// The header background darkens as the page scrolls. Example: y = 50 gives alpha
				// 90 with grey 50,50,50. Below 20 it becomes fully transparent, overriding the
				// first range; above 102 it is fixed at alpha 185 with grey 102. At exactly 102
				// neither range applies and the previous colour stays.
				if(y>0&&y<102){
					alpha=40+y;
					int color = Color.argb(alpha, y, y, y);//第一个参数表示透明度 剩下三个分别表示RGB分量
					rl_top.setBackgroundColor(color);
				}
				if(y<20){
					alpha=0;
					int color = Color.argb(alpha, 100, 0, 0);//第一个参数表示透明度 剩下三个分别表示RGB分量
					rl_top.setBackgroundColor(color);
				}
				if(y>102){
					alpha=185;
					int color = Color.argb(alpha, 102, 102, 102);//第一个参数表示透明度 剩下三个分别表示RGB分量
					rl_top.setBackgroundColor(color);
				}
				mScrollY=y;
			}
		});
	}
	
	/**
	 * Tracks whether the more popup is open; dismiss resets it, so any action that dismisses also
	 * lets the next tap open the popup again.
	 */
	private boolean isShow = false;
	/**
	 * Current display mode; it is persisted under the isListView preference whenever the user
	 * switches.
	 */
	private boolean isListView = false;
	/**
	 * Highlights the active mode in the popup: the selected icon plus blue text for the current
	 * mode, and the unselected icon plus white text for the other.
	 */
	private void isShowModeState() {
		if (isListView) {
			ll_list_iv.setBackgroundResource(R.drawable.mt_mybook_list_ed);
			ll_list_tv.setTextColor(mContext.getResources().getColor(R.color.C_3499FF));
			
			ll_grid_iv.setBackgroundResource(R.drawable.mt_mybook_grid_un);
			ll_grid_tv.setTextColor(mContext.getResources().getColor(R.color.C_FFFFFF));
		}else {
			ll_grid_iv.setBackgroundResource(R.drawable.mt_mybook_grid_ed);
			ll_grid_tv.setTextColor(mContext.getResources().getColor(R.color.C_3499FF));
			
			ll_list_iv.setBackgroundResource(R.drawable.mt_mybook_list_un);
			ll_list_tv.setTextColor(mContext.getResources().getColor(R.color.C_FFFFFF));
		}
	}
	
	/**
	 * Set when the free-benefits screen is opened from the header and cleared in onResume, so the
	 * header opens that screen once per visit.
	 */
	private boolean isOpenFreeBenefits = false;
	/**
	 * Returns a new listener on each call; it tells the popup rows apart by view id.
	 */
	private View.OnClickListener MyOnclicklistener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				switch (v.getId()) {
				case R.id.ll_book_manage://弹窗中的 书籍管理
					Intent intent = new Intent(mContext,MyBookDel.class);
					Bundle bundle = new Bundle();
					// The manage screen receives the whole shelf and returns it under
					// MyBookDel_mData with result code 3, handled in onActivityResult.
					bundle.putSerializable("mData", mData);
					intent.putExtras(bundle);
					startActivityForResult(intent,0);
					break;
				case R.id.ll_grid_show://表格
					// Switching mode updates the field, the visible layout and the stored
					// preference together, so a relaunch shows the same mode.
					isListView = false ;
					showListOrGrid();
					SPUtil.putBoolean("isListView", false);
					break;
				case R.id.ll_list_show://列表
					isListView = true ;
					showListOrGrid();
					SPUtil.putBoolean("isListView", true);
					break;
				}
			}
		};
	}
	
	/**
	 * Both layouts stay inflated and bound; only their visibility changes, so switching needs no
	 * reload.
	 */
	private void showListOrGrid(){
		if (isListView) {
			book_list.setVisibility(View.VISIBLE);
			book_grid.setVisibility(View.GONE);
		}else {
			book_list.setVisibility(View.GONE);
			book_grid.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isReadFile=false;
	/**
	 * Set before initTopView and cleared at its end, so readFile skips a read while a rebuild is
	 * in progress.
	 */
	private boolean isRefTopBook=false;
	/**
	 * 获取置顶书籍缓存文件
	 */
	private void readFile(){
		try {
			if(!isRefTopBook){
				// readTopBooks may yield null; initTopView replaces null with an empty list.
				topData=BookFileUtils.readTopBooks();
				
				isRefTopBook=true;
				initTopView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void initTopView(){
		// The strip is rebuilt from scratch; imagePadding is added back at the end and filled when
		// the cover chain finishes.
		mrl_scrollCenter.removeAllViews();
		if (topData==null) {
			topData=new ArrayList<BookBean>();
		}
		
		// loadTopData consumes the list it is given, so it works on a copy and topData stays
		// intact for the click handler's index lookup.
		final ArrayList<BookBean> copyData=new ArrayList<BookBean>(topData);
		// Covers from an earlier build are dropped so the new strip does not duplicate them.
		topBitmaps.clear();
		
		loadTopData(copyData);
		
		mrl_scrollCenter.addView(imagePadding);
		isRefTopBook=false;
	}
	
	
	
	/**
	 * Loads cover images strictly one after another. Each completion removes the head and
	 * recurses, so topBitmaps keeps the same order as topData; a cover that fails to load is
	 * replaced by the default cover. The strip is filled only once the list is empty.
	 */
	private void loadTopData(final ArrayList<BookBean> pendingBooks){
		if(pendingBooks.size()>0){
			// Kept in a field while it loads: the image loader holds its view only weakly, and a
			// view collected before its cover arrives cancels the load, which ends the chain.
			item_book =  (ImageView) View.inflate(mContext, R.layout.mt_mybook_top_item, null).
					findViewById(R.id.item_book);
			
			// Loads the cover of the head book; each callback below continues the chain with what
			// remains.
			imageLoader.displayImage(pendingBooks.get(0).getIcon(), item_book, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
					// A failed cover is treated as a finished load with the default image, so the
					// chain continues and the indexes stay aligned.
					onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mt_des_imgbg));
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap bitmap) {
					
					topBitmaps.add(bitmap);
					
					pendingBooks.remove(0);
					
					loadTopData(pendingBooks);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
		}else if (pendingBooks.size()==0){
			// Runs once every cover is in: the strip is cleared, refilled in topData order, and
			// ReClacView is called after the images are added.
			imagePadding.clearImages();
			for (int i = 0; i < topBitmaps.size(); i++) {
				imagePadding.AddImage(topBitmaps.get(i));
			}
			imagePadding.ReClacView();
			
			// Strip indexes match topData because topBitmaps was filled in the same order as the
			// copy.
			imagePadding.setOnClickTopBooksListener(new OnClickBook() {
				
				@Override
				public void openBook(int index) {
					// 直接跳转到阅读界面 并且移动到指定位置
					BookBean b = topData.get(index);
					// Opening a pinned book also passes it through addTopBook before the reader
					// starts.
					BookFileUtils.addTopBook(b, topData);
					book_id = b.getId();
					String bookname = b.getName();
					writername = b.getAuthorName();
					SPUtil.putBoolean("isUpdata_" + book_id, false);
					// Passing the bean adds it to the reader intent as bookDes when a directory is
					// already cached.
					readChaper(book_id, bookname, b);
					
				}
			});
		}
	}
	
	
	/**
	 * Runs from onPause; resetting isAddTop first means later pauses do not pin the same book
	 * again until another book is opened.
	 */
	private void addTopBook(BookBean b){
		if (isAddTop) {
			isAddTop=false;
			BookFileUtils.addTopBook(b, topData);
			initTopView();
		}
		
	}
	/**
	 * Removes the book from the pinned list and rebuilds the strip.
	 */
	private void delTopData(String bookid){
		BookFileUtils.delTopBook(bookid, topData);
		initTopView();
	}

	
	
	/**
	 * Rotation counter for the recommended title; it only grows, and reads take it modulo the list
	 * size.
	 */
	private int index=0;
	private void autoRefreshTuijian(){
		// Starts only with recommendations present and no timer running, so repeated successes do
		// not stack timers.
		if (shelf1List!=null && shelf1List.size()>0 && timer==null) {
			timer=new Timer();
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread, so it only posts message 0 and the
					// handler changes the title.
					handler.sendEmptyMessage(0);
				}
			};
			
			// First tick right away, then every 10 seconds.
			timer.schedule(timerTask, 0,10*1000);
		}
	}
	
	/**读取本地缓存的推荐书籍数据*/
	private void getFreeBenefits(){
		try {
			
			// Cache written by getRecommendBookList's success path; used when the network response
			// is unusable.
			File cacheFile = new File(File.getPath() + "/LormeliaReader/book/MyBook/recommendBookList");
			if (cacheFile.exists()) {
				String json =  FileUtil.readFileString(File.getPath() + "/LormeliaReader/book/MyBook/recommendBookList");
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>>>() {}.getType();
				Gson gson = new Gson();
				BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result = gson.fromJson(json, type);//解析json
				//更新recommend数据
				shelf1List = result.getData().getTop().getBookList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private LocalBroadcastManager localBroadcastManager;
	private LocalReceiver localReceiver;
	private IntentFilter intentFilter;
	private void getRecommendBookList(){
		String url = APIProtocol.getRootURL2()+ "p_shelf_recommend";
		HashMap<String, String> map = new HashMap<String, String>();
		RequestParams params = new RequestParams(map);
		// The channel group defaults to 1 here, unlike preBook, which defaults to 3.
		params.add("group", ""+SPUtil.getInt("current_channel", 1));
		asyncHttpClient.get(url, params, new SimpleAsyncHttpResponseHandler(mContext) {

			@Override
			public void success(String json) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>>>() {}.getType();
				try {
					BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result = gson.fromJson(json, type);//解析json
					//更新recommend数据
					shelf1List = result.getData().getTop().getBookList();
					mAdapter.notifyDataSetChanged();
					myBookGridAdapter.notifyDataSetChanged();
					// The raw JSON is cached so that getFreeBenefits can rebuild the
					// recommendations offline.
					BookFileUtils.saveJson(json, "/LormeliaReader/book/MyBook/recommendBookList");
					// The bar is shown only with recommendations present, and the rotation starts
					// with it.
					if (shelf1List == null || shelf1List.size() <= 0) {
						ll_recommend.setVisibility(View.GONE);
					}else {
						ll_recommend.setVisibility(View.VISIBLE);
						autoRefreshTuijian();
					}
				}catch (NullPointerException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
				}
			}
			@Override
			public void returnDataError() {
				// On a data error the cached recommendations are loaded and then treated like a
				// fresh response.
				getFreeBenefits();
				if (shelf1List == null || shelf1List.size() <= 0) {
					ll_recommend.setVisibility(View.GONE);
				}else {
					ll_recommend.setVisibility(View.VISIBLE);
					autoRefreshTuijian();
				}
			}
			
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。65");
				// A network failure goes through the same cache fallback as a data error.
				returnDataError();
			}
		});
	}
	
	
	//从服务器同步书架书籍
	private void getBookNew(){
		HashMap<String, String> map = new HashMap<String, String>();
		// The login token is sent as sd; an empty token is still sent.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		String url = APIProtocol.getRootURL2()+"bookshelf";
		asyncHttpClient.post(mContext, url, params, new SimpleAsyncHttpResponseHandler(mContext, false) {

			@Override
			public void success(String json) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<BookBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<BookBean>> result;
				try {
					result = gson.fromJson(json, type);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				// Result "1" merges the server shelf, "2" does nothing, and any other non-"0"
				// value together with "0" split as coded: "0" shows the server's error message.
				if (result!=null && !"0".equals(result.getResult())) {
					if ("1".equals(result.getResult())) {
						HashMap<String, BookBean> hashMap = new HashMap<String, BookBean>();
						ArrayList<BookBean> netBooks = new ArrayList<BookBean>();
						ArrayList<BookBean> localUpBooks = new ArrayList<BookBean>();
						ArrayList<BookBean> localBooks = new ArrayList<BookBean>();
						ArrayList<BookBean> cacheBookList=BookFileUtils.readCacheBooklist();
						BookBean b = new BookBean();
						// Cached books are indexed by id so each server book can be matched in one
						// lookup.
						for (int i=0 ; cacheBookList !=null && i<cacheBookList.size(); i++) {
							b = cacheBookList.get(i);
							hashMap.put(b.getId(), b);
						}
						mData= result.getData().getBookList();
						// Each server book falls into one of three groups. Example: cache has A
						// (last chapter 10) and B (5); the server returns A (10), B (6) and C.
						// Then C is new, A is unchanged and its cached bean is kept, and B is
						// updated with its cached sort copied over.
						for (int i = 0; i < mData.size(); i++) {
							if (!hashMap.containsKey(mData.get(i).getId())) {
								netBooks.add(mData.get(i));
								// Stores the last chapter id of a newly seen book so the reader
								// has a baseline to detect later updates.
								SPUtil.putString(mData.get(i).getId()+"_lastChapterId", mData.get(i).getLastChapterId()); // 第一次加载书籍，便于第一次读取时 对比最后一章 来显示是否需要更新
							}else {
								BookBean b1 = mData.get(i);
								BookBean b2 = hashMap.get(b1.getId());
								if (b1.getLastChapterId().equals(b2.getLastChapterId())) {
									localBooks.add(b2);
								}else {
									b1.setSort(b2.getSort()); // 顺便将 用户自定义排序更新
									localUpBooks.add(b1);
								}
							}
						}
						
						// Books are handed to BookFileUtils.addBook in this order: new ones by
						// newest update, then updated ones by newest update, then unchanged ones
						// by sort value.
						Collections.sort(netBooks,getBeanComparatorByTime());//按更新时间倒序排序
						for (int i = 0; i < netBooks.size(); i++) {
							BookFileUtils.addBook(netBooks.get(i));
						}
						Collections.sort(localUpBooks,getBeanComparatorByTime());//按更新时间倒序排序
						for (int i = 0; i < localUpBooks.size(); i++) {
							BookFileUtils.addBook(localUpBooks.get(i));
						}
						Collections.sort(localBooks,getBeanComparator());//按sort排序，对于sort相同的，按照时间倒序排序
						for (int i = 0; i < localBooks.size(); i++) {
							BookFileUtils.addBook(localBooks.get(i));
						}
						
						// mData is rebuilt from BookFileUtils.bookList after the additions and
						// then saved to disk.
						mData.clear();
						for (int i = 0; i < BookFileUtils.bookList.size(); i++) {
							mData.add(BookFileUtils.bookList.get(i));
						}
						BookFileUtils.saveBooks();
						
						//刷新书架列表
						mAdapter.setDatas(mData);
						myBookGridAdapter.setDatas(mData);
						lv_booklist.setAdapter(mAdapter);
						gv_booklist.setAdapter(myBookGridAdapter);
						
						//更新有新章节的书籍目录
						updateDirectory(localUpBooks);
					}else if ("2".equals(result.getResult())){
						
					}
				}else if (result != null) {
					ToastAlone.showShortToast(result.getError_msg());
				}
				swipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void returnDataError() {
				swipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。72");
				swipeRefreshLayout.setRefreshing(false);
				returnDataError();
			}
		});
	}
	
	
	
	/**
	 * The parameter hides the mData field; only the given updated books are queued.
	 */
	private void updateDirectory(ArrayList<BookBean> mData) {
		for(int j=0;j<mData.size();j++){
			taskBookId = mData.get(j).getId();
			bookids.add(taskBookId);
			// Marks each book as having new chapters; opening the book clears the flag.
			SPUtil.putBoolean("isUpdata_" + taskBookId, true);
			LogUtil.e(MyNewBookFragement.this, "更新 "+taskBookId +" : "+mData.get(j).getName()+"目录");
		}
		// The first download starts one second later; each loadDirectory success posts message 2
		// again, so the queue drains one book per request. onFailure posts nothing, so the
		// remaining ids wait for the next message 2.
		handler.sendEmptyMessageDelayed(2, 1000);
	}
	
	/**
	 * Snapshot of the cached shelf taken by preBook for its merge.
	 */
	private ArrayList<BookBean> cacheBookList;
	
	
	private void readFile_booklist(){
		try {
			mData = BookFileUtils.readCacheBooklist();
			// An empty cache gets one blank BookBean, so the adapters always receive a list with
			// at least one item.
			if (mData.size()==0) {
				BookBean bookBean = new BookBean();
				mData.add(bookBean);
			}
			mAdapter.setDatas(mData);
			myBookGridAdapter.setDatas(mData);
			if (mData != null && mData.size() >0) {
				lv_booklist.setFocusable(false);
				gv_booklist.setFocusable(false);
				lv_booklist.setAdapter(mAdapter);
				gv_booklist.setAdapter(myBookGridAdapter);
			}
		} catch (NullPointerException e) {
			if (!"".equals(SPUtil.getString("token", ""))) {
				getBookNew();
			}
		}
	}

	/**
	 * 查找目录
	 * @param book_id
	 */
	private void readChaper(String book_id,final String bookName,BookBean b){
		// A directory already saved locally opens the reader at its last position directly;
		// otherwise the directory is downloaded first.
		BaseDataBean<BaseListDataBean<ChapterBean>> result = BookFileUtils.readBookDirectory(book_id);
		if (result!=null) {
				Intent intent = new Intent();
				intent.setClass(mContext, ReaderDetailActivity.class);
				intent.putExtra("bookid", book_id);
				intent.putExtra("chapterid", result.getData().getLastPosition());
				intent.putExtra("flag", "");
				intent.putExtra("bookname", bookName);
				intent.putExtra("writername", writername);
				if (b!=null) {
					intent.putExtra("bookDes", b);
				}
				// Started with request code 1234.
				startActivityForResult(intent, 1234);
		}else {
			// The reader opens only after the download succeeds, from saveDirectory.
			xUtilLoadDirectory(book_id,bookName); // startActivity
		}
	}
	
	private void xUtilLoadDirectory(final String bookId,final String bookName){
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("userId", SPUtil.getString("user_id", "0"));
		// Chapter list request; the user id defaults to "0" when none is stored.
		httpUtils.send(HttpRequest.HttpMethod.GET, APIProtocol.getRootURL()+ "/book/"+ bookId +"/chapter?",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<ChapterBean>> result;
				try {
					result = gson.fromJson(json, type);
					ArrayList<ChapterBean> data = result.getData().getData();
					// An empty chapter list makes data.get(-1) throw, which ends in the catch
					// below.
					SPUtil.putString(bookId +"_lastChapterId",data.get(data.size()-1).getId()); // 据此判断是否需要更新章节数据,在第一次读取章节的目录的地方
					BookFileUtils.totalChapter(bookId,data);
				} catch (Exception e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					// Closes the loading dialog shown by the grid tap, since the reader will not
					// open.
					dismissDialog();
					return;
				}
				
				if(result != null && result.getData()!= null && "1".equals(result.getResult())) {
					// Uses the book_id field set by the tap handler, so it records chapters for
					// the book being opened.
					BookFileUtils.totalChapter(book_id,result.getData().getData());
					// The directory's lastPosition becomes the chapter the reader opens at.
					saveDirectory(json, result.getData().getLastPosition(),bookName);
				}else {
					ToastAlone.showShortToast(result.getError_msg());
					dismissDialog();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "1181 网络不给力，请重试。68");
				dismissDialog();
			}
			
		});
	}
	
	
	/** 待更新目录的书籍id */
	private ArrayList<String> bookids;
	
	/**
	 * 加载并保存目录
	 * @param bookId
	 */
	private void loadDirectory(final String bookId){
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("userId", SPUtil.getString("user_id", "0"));
		httpUtils.send(HttpRequest.HttpMethod.GET, APIProtocol.getRootURL()+ "/book/"+ bookId +"/chapter?",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<ChapterBean>> result;
				try {
					result = gson.fromJson(json, type);
					ArrayList<ChapterBean> data = result.getData().getData();
					SPUtil.putString(bookId +"_lastChapterId",data.get(data.size()-1).getId()); // 据此判断是否需要更新章节数据,在第一次读取章节的目录的地方
					BookFileUtils.totalChapter(bookId,data);
				} catch (Exception e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					// A parse failure still moves the queue on to the next book.
					handler.sendEmptyMessage(2);
					return;
				}
				
				if(result != null && result.getData()!= null && "1".equals(result.getResult())) {
					BookFileUtils.totalChapter(bookId,result.getData().getData());
					BookFileUtils.saveBookDirectory(json,bookId);
				}else {
					ToastAlone.showShortToast(result.getError_msg());
				}
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "1147 网络不给力，请重试。68");
				
			}
			
		});
	}

	/**
	 * Saves the directory under the book_id field and then opens the reader at firstid with plain
	 * startActivity, so no result comes back.
	 */
	private void saveDirectory(String json,String firstid,String bookName){
		BookFileUtils.saveBookDirectory(json,book_id);
		Intent intent = new Intent();
		intent.setClass(mContext, ReaderDetailActivity.class);
		intent.putExtra("bookid", book_id);
		intent.putExtra("chapterid", firstid);
		intent.putExtra("flag", "");
		intent.putExtra("bookname", bookName);
		intent.putExtra("writername", writername);
		startActivity(intent);
	}
	
	/**
	 * Removes the book from the user's server shelf; it is called only when a login token exists.
	 */
	private void deleteData(final String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/follow/" + id + "/2/del?", params, new SimpleAsyncHttpResponseHandler(mContext) {
			
			@Override
			public void success(String json) {
				try {
					JSONObject job = new JSONObject(json);
					String result = job.getString("result");
					if("1".equals(result)){
						// Sets the push_book preference flag after a server-confirmed delete.
						SPUtil.putBoolean("push_book", true);
						ToastAlone.showShortToast("删除成功");
					}
				} catch (JSONException e) {
					ToastAlone.showShortToast("解析失败01");
					e.printStackTrace();
				}
			}
			
			@Override
			public void returnDataError() {
			}
			
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("删除失败,服务器连接异常");
				returnDataError();
			}
});
	}
	
	private void checkVersion(){
		RequestParams params = new RequestParams();
		// Uses the plain response handler with a null context.
		asyncHttpClient.get(null, APIProtocol.getRootURL() + "checkversion/android", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				String appVersion = LormeliaApplication.mAppVersion;
				Gson gson = new Gson();
				Type type;
				BaseDataBean<VersionDetialInfo> result;
				try {
					type = new TypeToken<BaseDataBean<VersionDetialInfo>>(){}.getType();
					result= gson.fromJson(json, type);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					return;
				}
				if (result != null && "1".equals(result.getResult())) {
					detailInfo = result.getData();
					// Any version string that differs from the installed one triggers the update
					// prompt, whether it is older or newer.
					if (!appVersion.equals(result.getData().getVersion())) {
						//提示更新
						checkVervisonSuccess();
					}
						
					//下载启动页图片
					downLoadSplashImg(detailInfo.getMsgUrl());
				}else {
					ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
					LogUtil.e(this, "无网络");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				super.onFailure(statusCode, error, content);
			}
		});
	}
	
	//下载启动页图片
	private void downLoadSplashImg(String msgUrl){
		LogUtils.e("1335 下载启动页图片");
		// The splash image lives under the same root that onResume picks: external storage when a
		// card is present, otherwise the data directory.
		String filePath = "/LormeliaReader/data/cache/mt_splash_bg.png";
		String splash_msgUrl = SPUtil.getString("splash_msgUrl", "");
		File dir;
		if (FileUtil.isHaveSDCard()) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = Environment.getDataDirectory();
		}
		File file = new File(dir.getPath() + filePath);
		// Cases with stored URL S and server URL M: S empty starts a first download; S different
		// from M downloads the new image; S equal to M with the file missing downloads again; S
		// equal to M with the file present does nothing. The URL is stored before the download is
		// started.
		if (!TextUtils.isEmpty(msgUrl)) {
			//不为空的情况下判断和服务器url是否一致，一致的情况下就不要重新下载了，
			if (file.exists() && splash_msgUrl.equals(msgUrl)) {
				LogUtils.e("1343-0 缓存图片存在并且url与服务器一致,不需要重新下载");
			}else {
				if (splash_msgUrl.equals("")) {
					SPUtil.putString("splash_msgUrl", msgUrl);
					FileUtil.downloadFile(msgUrl, filePath);
					LogUtils.e("1343-1 第一次下载启动页图片");
				}
				if (!splash_msgUrl.equals("") && !splash_msgUrl.equals(msgUrl)) {
					SPUtil.putString("splash_msgUrl", msgUrl);
					FileUtil.downloadFile(msgUrl, filePath);
					LogUtils.e("1343-2 有新启动图片的时候,下载新启动页图片");
				}
				if (!file.exists()&&splash_msgUrl.equals(msgUrl)) {
					//缓存图片不存在的情况下
					FileUtil.downloadFile(msgUrl, filePath);
					LogUtils.e("1343-3 缓存图片被删除的情况下,重新下载启动页图片");
				}
			}
		}else {
			//没有图片网址的情况下
			FileUtil.deleteFile(file);
			SPUtil.putString("splash_msgUrl", "");
			LogUtils.e("1343-4 无启动任务图片,将之前缓存本地的图片删除");
		}
	}
	
	private VersionDetialInfo detailInfo;
	/**
	 * Shows the update dialog with the server's message; update now starts AppUpdateService with
	 * detailInfo, and later only closes the dialog. Any exception while building it is swallowed.
	 */
	protected void checkVervisonSuccess() {
		try {
			final VersionUpdateDialog dialog = new VersionUpdateDialog(mContext);
			dialog.show();
			dialog.setTipContent(detailInfo.getMsg());
			dialog.setUpdateNowListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToastAlone.showShortToast("开始下载");
					dialog.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(mContext,AppUpdateService.class);
					intent.putExtra("updateBean",detailInfo);
					mContext.startService(intent);
				}
			});
			dialog.setUpdateLaterListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		// Picked before anything else in onResume, because getFreeBenefits builds its cache path
		// from this field.
		if (FileUtil.isHaveSDCard()) {
			File = Environment.getExternalStorageDirectory();
		} else {
			File = Environment.getDataDirectory();
		}
		// After 300 ms: a pending refresh_book flag triggers a server sync when logged in;
		// otherwise a pending readFile_booklist flag reloads the pinned books and the cached
		// shelf. Each flag is cleared before it is acted on, so it triggers once.
		new Handler() {
		}.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ( SPUtil.getBoolean("refresh_book", false)) {
					SPUtil.putBoolean("refresh_book", false);
					if (!"".equals(SPUtil.getString("token", ""))) {
						getBookNew();
					}
				}else if (SPUtil.getBoolean("readFile_booklist", false)){
					SPUtil.putBoolean("readFile_booklist", false);
					readFile();
					readFile_booklist();
				}
			}
		}, 300);
		if (SPUtil.getBoolean("isReadLocalBooks", false)) {//读取本地书籍
			readFile_booklist();
			SPUtil.putBoolean("isReadLocalBooks", false);
		}
		
		// Re-enables the header's free-benefits shortcut on each return to the screen.
		isOpenFreeBenefits = false;
		if (isReadFile) {
			isReadFile=false;
			readFile();
		}
		if (SPUtil.getBoolean("isRefreshAdapter", false)) {
			SPUtil.putBoolean("isRefreshAdapter", false);
			
			myBookGridAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		}
		
		// yuZhangBook defaults to true, so preBook runs on each resume until its success stores
		// false.
		boolean flag = SPUtil.getBoolean("yuZhangBook", true);
		if (flag) {
			preBook();
		}
		
		if (SPUtil.getBoolean("refresh_top_book", false)) {
			readFile();
			SPUtil.putBoolean("refresh_top_book",false);
		}
		
		/**
		 * 若为true，绑定推荐码
		 */
		if (SPUtil.getBoolean("isSequence", false)) {
			SPUtil.putBoolean("isSequence", false);
			String seq = SPUtil.getString("sequence", "");
			bindSequence(seq);
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// The popup and loading dialog are closed before pausing; pinning the last opened book
		// happens after super.onPause.
		dismiss();
		dismissDialog();
		super.onPause();
		addTopBook(addTopBook);
	}
	
	@Override
	public void onDestroyView() {
		// Nulling the timer lets autoRefreshTuijian create a new one if the view is built again.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		super.onDestroyView();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1350 comes from a long press, and mPosition still holds that item's index.
		// "show" opens the book's detail page; "del" unpins the book, deletes it locally, and also
		// deletes it on the server when a login token exists.
		if (1350 == requestCode && resultCode == Activity.RESULT_OK) {
			if ("show".equals((data.getStringExtra("mes")))) {
				Intent intent = new Intent();
				intent.setClass(mContext,BookDesActivity.class);
				intent.putExtra("bookId", mData.get(mPosition).getId());
				startActivity(intent);
			}else if ("del".equals(data.getStringExtra("mes"))) {
				String bookid = mData.get(mPosition).getId();
				delTopData(bookid );
				BookFileUtils.delLocalBookById(bookid, mData);
				if ("".equals(SPUtil.getString("token", ""))) {//先删除本地，如果登录过，再删除网络书籍
					ToastAlone.showShortToast("本地删除成功");
				}else {
					deleteData(bookid);
				}
				mAdapter.notifyDataSetChanged();
				myBookGridAdapter.notifyDataSetChanged();
			}
		}else if (requestCode == 0 && resultCode == 3) {
			// The manage screen returns with result code 3; the shelf is replaced only when the
			// size differs. Example: 5 books before and 3 returned are replaced, while 5 returned
			// leaves mData as it was.
			ArrayList<BookBean> MyBookDel_mData = (ArrayList<BookBean>) data.getSerializableExtra("MyBookDel_mData");
			if (MyBookDel_mData.size()!= mData.size()) {
				mData = MyBookDel_mData;
				mAdapter.setDatas(mData);
				myBookGridAdapter.setDatas(mData);
				mAdapter.notifyDataSetChanged();
				myBookGridAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 隐藏popupwindow
	 */
	public void dismiss() {
		// isShow is reset even when nothing is showing, which keeps the more button's toggle in
		// step with the window.
		isShow = false;
		if (window!=null && window.isShowing()) {
			LogUtils.e("1554 window.dismiss() isShow =" +isShow);
			window.dismiss();
		}
	}
	
	private void preBook() {
		HashMap<String,String>map=new HashMap<String, String>();
		RequestParams params = new RequestParams(map);
		// The channel group defaults to 3 here, unlike the recommendation request's default of 1.
		params.add("group", ""+SPUtil.getInt("current_channel", 3));
		LogUtil.e(this, "1444 SPUtil.getInt(\"current_channel\", 3) = "+SPUtil.getInt("current_channel", 3));
		asyncHttpClient.get(mContext, APIProtocol.getRootURL() + "/books/indexBook", params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void success(String json) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<BookBean>>>(){}.getType();
				BaseDataBean<BaseListDataBean<BookBean>> result;
				try {
					result = gson.fromJson(json, type);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					return;
				}
				if(result!=null && result.getData() !=null && "1".equals(result.getResult())){
					ArrayList<BookBean> sortBooks = new ArrayList<BookBean>();
					ArrayList<BookBean> noSortBooks = new ArrayList<BookBean>();
					cacheBookList=BookFileUtils.readCacheBooklist();
					mData= result.getData().getData();
					
					// Cached and preinstalled books are merged by id; a server book replaces a
					// cached bean with the same id.
					HashMap<String, BookBean> hashMap = new HashMap<String, BookBean>();
					BookBean tempBookBean = new BookBean();
					for (int i = 0; cacheBookList != null && i < cacheBookList.size(); i++) {
						tempBookBean = cacheBookList.get(i);
						hashMap.put(tempBookBean.getId(), tempBookBean);
					}
					
					for (int i = 0; i < mData.size(); i++) {
						tempBookBean = mData.get(i);
						hashMap.put(tempBookBean.getId(), tempBookBean);
					}
					mData.clear();
					Set<Map.Entry<String, BookBean>> entrySet = hashMap.entrySet();
					// Books with a real sort value are sorted; those with a null, empty or "a"
					// sort are added after them in the HashMap's iteration order.
					for (Map.Entry<String, BookBean> entry : entrySet) {
							BookBean b = entry.getValue();
							if (b.getSort()!=null && !"".equals(b.getSort()) && !"a".equals(b.getSort())) {
								sortBooks.add(b);
							}else {
								noSortBooks.add(b);
							}
					}
					// Uses BookFileUtils' comparator, not this class's getBeanComparator.
					Collections.sort(sortBooks,BookFileUtils.getBeanComparator());//有sort值的书籍排序
					for (int i = 0; i < sortBooks.size(); i++) {
						BookFileUtils.addBook(sortBooks.get(i));
					}
					for (int i = 0; i < noSortBooks.size(); i++) {
						BookFileUtils.addBook(noSortBooks.get(i));
					}
					
					// Stored only after a successful merge, so a failed or unparsable response
					// makes onResume try again.
					SPUtil.putBoolean("yuZhangBook", false);
					
					mData.clear();
					for (int i = 0; i < BookFileUtils.bookList.size(); i++) {
						mData.add(BookFileUtils.bookList.get(i));
					}
					BookFileUtils.saveBooks();
					// Message 3 makes the handler reload the saved shelf into the adapters, once
					// per fragment instance.
					handler.sendEmptyMessage(3);
				}else {
					ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
				}
			}
			@Override
			public void returnDataError() {
				
			}
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。70");
				returnDataError();
			}
		});
	}
	
	private int mPosition;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Shows shelf1List[index % size] and advances. Example: with 3 titles the ticks
				// show items 0, 1, 2, 0 and so on, one every 10 seconds.
				if (shelf1List.size()>0) {
					top_tuijian.setText(shelf1List.get(index%shelf1List.size()).getName());
					index ++;
				}
				break;

			case 2:
				// Takes the head of the queue and removes it; each loadDirectory completion posts
				// this message again for the next id.
				if (bookids.size() > 0) {
					loadDirectory(bookids.get(0));
					bookids.remove(0);
				}
				break;
		
			case 3:
				// Reloads the cached shelf and shows the recommendation bar when recommendations
				// exist.
				if (!isReadPreBooks) {
					readFile_booklist();
					if (shelf1List!=null && shelf1List.size()>0) {
						ll_recommend.setVisibility(View.VISIBLE);
					}
					LogUtil.e(this, "198  加载预装书籍");
					isReadPreBooks = true ;
				}else{
					LogUtil.e(this, "209  没有加载预装书籍");
				}
				break;
			default:
				break;
			}
		};
	};
	private void showDialog() {
			Activity activity = (Activity)mContext;
			// mContext is cast to Activity; the dialog is skipped while already showing or while
			// the activity is finishing.
			if (null != mLoadingDialog && !mLoadingDialog.isShowing() && !activity.isFinishing() ) {
				mLoadingDialog.show();
			}
	}

	private void dismissDialog() {
		if (null != mLoadingDialog && mLoadingDialog.isShowing())
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
			}
	}
	
	/**
	 * 获得自己的比较器
	 * @return
	 */
	private BeanComparator<BookBean> getBeanComparator() {
		// Orders by the numeric sort value, smallest first. A sort of "a", empty or none (unsorted,
		// as preBook takes them) is rewritten to "99999" on the bean itself, so unsorted books sink
		// to the end and keep that value afterwards. Ties put the later updateTime first. Example:
		// sorts "3", "a" and "1" come out as 1, 3, 99999. Any other sort that is not an integer
		// makes Integer.valueOf throw NumberFormatException.
		return new BeanComparator<BookBean>() {
			@Override
			public int compare(BookBean bb1, BookBean bb2) {
				if ("a".equals(bb1.getSort()) || TextUtils.isEmpty(bb1.getSort())) {
					bb1.setSort("99999");
				}
				if ("a".equals(bb2.getSort()) || TextUtils.isEmpty(bb2.getSort())) {
					bb2.setSort("99999");
				}
				int temp =  Integer.valueOf(bb1.getSort()) - Integer.valueOf(bb2.getSort()); 
				if (temp == 0) {
					temp = bb2.getUpdateTime().compareTo(bb1.getUpdateTime());
				}
				return temp;
			}

		};
	}
	
	/**
	 * 获得自己的比较器
	 * @return
	 */
	private static BeanComparator<BookBean> getBeanComparatorByTime() {
		// Newest first: compares updateTime with the second book's value first, using that value's
		// own compareTo; there is no sort-value tie-break.
		return new BeanComparator<BookBean>() {
			
			@Override
			public int compare(BookBean bb1, BookBean bb2) {
				return bb2.getUpdateTime().compareTo(bb1.getUpdateTime());
			}
			
		};
	}
	
	/**
	 *  部分包绑定批次号
	 *  @param seq
	 */
	private void bindSequence(String seq){
		// Same request as bindSpecialSequence: token, sequence, device id and type 1 sent to
		// binding_festival.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("sequence", seq);
		map.put("threeAccount", tm.getDeviceId());
		map.put("type", "1");
		RequestParams params = new RequestParams(map);
		String url = APIProtocol.getRootURL2()+"binding_festival";
		
		asyncHttpClient.post(mContext, url, params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void success(String json) {
				try {
					LogUtil.e(this, "1605 普通包绑定礼包 json = " + json);
					Type type = new TypeToken<BaseDataBean<BaseListDataBean<FestivalArray>>>() {}.getType();
					Gson gson = new Gson();
					BaseDataBean<BaseListDataBean<FestivalArray>> gsonResult = gson.fromJson(json, type);
					// Only the first festival's gifts are read: type 1 gifts are books, and type 2
					// gifts add their tickets to a running total.
					ArrayList<FestivalArray> festivalArray = gsonResult.getData().getFestivalArray();
					if (festivalArray.size()>0) {
						ArrayList<GiftArray> giftArray = festivalArray.get(0).getGiftArray();
						ArrayList<BookBean> giftBooks = new ArrayList<BookBean>();
						boolean flag = false;
						int ticketTotal = 0;
						BookBean b = new BookBean();
						for (int i = 0; i < giftArray.size(); i++) {
							if (giftArray.get(i).getGiftType() == 1) {
								b = giftArray.get(i).getBook();
								b.setSort("1");
								giftBooks.add(b);
							}else if (giftArray.get(i).getGiftType() == 2) {
								flag = true;
								// Example: two ticket gifts of 5 and 10 give ticketTotal 15,
								// passed to the coupon screen.
								ticketTotal += giftArray.get(i).getTicket();
							}
						}
						
						if (flag) {
							// With tickets and no login, the user is sent to the registration
							// screen labelled with the login text; with a login, the coupon screen
							// shows the total.
							if ("".equals(SPUtil.getString("token", ""))) {
								Intent intent = new Intent(mContext,RegisterFestivalCouponActivity.class);
								intent.putExtra("name", "登录");
								startActivity(intent);
							}else {
								Intent intent = new Intent(mContext,FestivalCouponActivity.class);
								intent.putExtra("ticketTotal", ticketTotal);
								startActivity(intent);
								LogUtil.e(this, "1613  弹出领取阅读劵提示框");
							}
						}else {
							//不显示赠送阅读券
							receiveOrcancelFestival(1);
							LogUtil.e(this, "1615 不弹出领取阅读劵提示框");
						}
						
						boolean addflag = true;
						for (int i = 0; i < giftBooks.size(); i++) {
							LogUtil.e(this, "1620 礼包中的书 b.getName() = " + giftBooks.get(i).getName());
							// A gift book whose id is already on the shelf is skipped; addflag
							// goes back to true after each skipped book so the next one is checked
							// afresh.
							for (int k = 0; k < mData.size(); k++) {
								if (mData.get(k).getId().equals(giftBooks.get(i).getId())) {
									addflag = false;
								}
							}
							if (addflag) {
								b = giftBooks.get(i);
								// New gift books are numbered just below the first shelf book, so
								// they sort ahead of it. Example: if the first book's sort is "5",
								// gifts at i=0 and i=1 get 4 and 3. The "1" set earlier is
								// overwritten here. An unsorted "a", empty or missing sort counts as
								// "99999", as in the comparator. With an empty shelf the sort stays 1.
								int sort = 1;
								if (mData.size()>0) {
									sort = Integer.valueOf("a".equals(mData.get(0).getSort()) || TextUtils.isEmpty(mData.get(0).getSort()) ? "99999" : mData.get(0).getSort()) - (i+1);
								}
								b.setSort(sort+"");
								LogUtil.e(this, "1630 添加到书架的书 b.getName() = " + b.getName());
								mData.add(b);
							}else {
								addflag = true;
							}
						}
						
						/**
						 * 按排序值重新排序
						 */
						Collections.sort(mData,getBeanComparator());
						
						/**
						 * 重新更新显示的内容
						 */
						mAdapter.setDatas(mData);
						myBookGridAdapter.setDatas(mData);
						mAdapter.notifyDataSetChanged();
						myBookGridAdapter.notifyDataSetChanged();
						
						/**
						 * 重新更新本地内容
						 */
						BookFileUtils.saveBooks(mData);
						BookFileUtils.saveFestivalArray(festivalArray);
						
					}else {
						// With no festival in the response, the shelf reload of message 3 is
						// posted after 2 seconds.
						handler.sendEmptyMessageDelayed(3, 2000);
					}
					// A response with success false still shows its error message after any books
					// were added.
					if (!gsonResult.getData().getSuccess()) {
						ToastAlone.showShortToast(gsonResult.getError_msg());
					}
				} catch (Exception e) {
					ToastAlone.showShortToast("绑定活动解析失败");
					e.printStackTrace();
				}
			}
			@Override
			public void returnDataError() {
				
			}
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "1653 网络不给力，请重试。71"+content);
				returnDataError();
			}
		});
	}
	
	private void bindSpecialSequence(String seq){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("sequence", seq);
		map.put("threeAccount", tm.getDeviceId());
		map.put("type", "1");
		RequestParams params = new RequestParams(map);
		String url = APIProtocol.getRootURL2()+"binding_festival";
		
		asyncHttpClient.post(mContext, url, params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void success(String json) {
				try {
					// The flag is cleared as soon as any success response arrives, before parsing,
					// so a parse failure is not retried.
					SPUtil.putBoolean("isBindSpecialSeq", false);
					LogUtil.e(this, "1673 特殊包绑定礼包 json = " + json);
					Type type = new TypeToken<BaseDataBean<BaseListDataBean<FestivalArray>>>() {}.getType();
					Gson gson = new Gson();
					BaseDataBean<BaseListDataBean<FestivalArray>> gsonResult = gson.fromJson(json, type);
					// On the special package a failed binding is only logged, with no toast.
					if (!gsonResult.getData().getSuccess()) {
						LogUtil.e(this, "1733 特殊包 gsonResult.getError_msg() = "+gsonResult.getError_msg());
					}
				} catch (Exception e) {
					ToastAlone.showShortToast("绑定活动解析失败");
					e.printStackTrace();
				}
			}
			@Override
			public void returnDataError() {
				
			}
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "1734 网络不给力，请重试。71");
				returnDataError();
			}
		});
	}
	
	//领取或取消礼包
	private void receiveOrcancelFestival(final int i) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("sequence", SPUtil.getString("sequence", ""));
		map.put("deviceId", tm.getDeviceId());
		// Sent as the recive parameter; the call here always passes 1, and only that case logs
		// anything.
		map.put("recive", i+"");
		RequestParams params = new RequestParams(map);
		String url = APIProtocol.getRootURL2()+"receive_gift";
		asyncHttpClient.post(mContext, url, params, new SimpleAsyncHttpResponseHandler(mContext) {
			@Override
			public void success(String json) {
				if (i == 1) {
					LogUtil.e(this, "1794 无阅读券,领取成功");
				}else {
					
				}
			}
			@Override
			public void returnDataError() {
				
			}
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "1031 网络不给力，请重试。18");
				returnDataError();
			}
		});
	}
	
	/**
	 * Refreshes only the grid adapter; the list adapter is not notified by this broadcast.
	 */
	class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			myBookGridAdapter.notifyDataSetChanged();
			LogUtils.e("1030-1 接收到本地广播,刷新书架");
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }
}
