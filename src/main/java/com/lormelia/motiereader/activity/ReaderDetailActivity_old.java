/*
 * Shows a book chapter as horizontally paged screens. Each chapter comes from an encrypted cache
 * directory under LormeliaReader/book/<bookid>/ or, failing that, from the server, and a purchase
 * page replaces it when the server reports error 601 or 602. Position is kept in SPUtil under
 * chapid_<bookid> (chapter id), chapid_pos_<bookid> (1-based page) and chap_pos_<bookid> (index in
 * chapData). locationPos fills chapData and pos before readFile paginates content with
 * SimpleTextViewHelper and passes the pages to setView. Page taps then go through rightClick and
 * leftCilck, while a Handler takes clock ticks, delayed fetch retries and directory checks.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.MeasureUtil;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.ChapterDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.interfaces.ProDirectoryData;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.BookNetUtils;
import com.lormelia.motiereader.utils.EncryptUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.MathUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.MultiViewGroup;
import com.lormelia.motiereader.view.SimpleTextView;
import com.lormelia.motiereader.view.SimpleTextViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅读器
 */
@SuppressLint("HandlerLeak")
public class ReaderDetailActivity_old extends LormeliaBaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * 章节缓存文件
	 */
	private File File = null;

	/**
	 * 传递 每章的章节ID
	 */
	private String chapterid;
	
	/**
	 * 先传递过来的章节ID
	 */
	private String mChapterid;
	
	/**
	 * 章节显示方式标志
	 */
	private int start_flag = 0;

	/**
	 * 进度条的进度
	 */
	private int seebar2_progress;

	/**
	 * 返回
	 */
	private TextView back_tv;

	/**
	 * 自定义view
	 */
	private MultiViewGroup mulTiViewGroup;
	
	/**
	 * 自动购买复选框
	 */
	private CheckBox zdbuy_checkBox;

	/**
	 * 提交购买
	 */
	private TextView tv_buy;

	// ----------------------底部控件-------------------------------------
	/**
	 * 切换模式
	 */
	private LinearLayout model;
	
	/**
	 * 底部一排设置
	 */
	private LinearLayout setting;
	
	/**
	 * 底部一排进度
	 */
	private LinearLayout plan;
	
	/**
	 * 目录
	 */
	private LinearLayout catalog;
	
	/**
	 * 全本购买标志
	 */
	private boolean isFullPresent = false;

	/**
	 * 打赏
	 */
	private ImageView image_dashan;
	
	/**
	 * 回应
	 */
	private ImageView image_huiying;
	
	/**
	 * 评论
	 */
	private ImageView image_pinglun;

	/**
	 * Top bar. getTitleBarHeight pushes it below the status bar, OnMenu shows it and xiaoshi hides
	 * it.
	 */
	private RelativeLayout lin_top;
	private LinearLayout lin_bottom;
	private LinearLayout shoucang_layout;
	private TextView shoucang_text;

	private TextView cancel_text;
	/**
	 * 首次添加书架需要的所有字段
	 */
	private BookBean bookDes;

	private ArrayList<BookBean> cacheBookList;
	/**
	 * Full chapter list in server order, including entries where isVolume() is true. It starts
	 * empty, setBookDirectory replaces it, and pos indexes into it.
	 */
	private ArrayList<ChapterBean> chapData;
	/**
	 * 阅读器底部码数划动的label控件
	 */
	private TextView zhangjie_name;


	private Resources res;
	private Drawable img_off;
	private Drawable img_on;
	private ImageView image_more;
	/**
	 * Parity counter for the "more" popup. It starts at 1 and morePopupWindow increments it first,
	 * so an even value shows the popup and an odd value dismisses it.
	 */
	private int isShow = 1;
	private PopupWindow window;
	private RelativeLayout seekbar_rela;
	private SeekBar seekBar1;


	/**
	 * 
	 * 是否有返回的时候的dialog
	 */
	private boolean back_flag;
	
	/**
	 * 设置面板
	 */
	private LinearLayout lin_setting;
	private RelativeLayout mt_reader_bg_img;
	private RadioGroup rg_bg_color;
	private ImageView iv_reader_mode;
	private TextView tv_reader_mode;
	private TextView chapt_name;

	/**
	 * 自动购买开关
	 */
	private ImageView mt_reader_zd_kg;

	/**
	 * 电量显示
	 */
	private RelativeLayout power_num_rel;
	/**
	 * 收藏框弹出动画
	 */
	Animation animation;

	/**
	 * 收藏框收起动画
	 */
	Animation animation1;


	/**
	 * 判断打开阅读器的位置
	 */
	private String flag;


	/**
	 * 自动亮度
	 */
	private CheckBox checkBox1;

	// ----------------阅读器字体颜色一黑色为主,晚上白天模式更改文字和view的背景颜色-------------
	private String color;

	// ----------------显示页码进度--------------------------
	private TextView power_plan;

	// ----------------显示时间--------------------------
	private TextView power_time;

	/**
	 * 改变view，存放辅助类
	 */
	private List<SimpleTextView> list;

	// -------------------- 文字交互帮助类---------------------------------
	private SimpleTextViewHelper stx;

	/**
	 * Page count of the chapter on screen, taken from the size of the paginated list. setChapBuy
	 * sets it to 1 while the purchase page is shown.
	 */
	private int plan_size;

	/**
	 * 1-based page currently displayed. It is mirrored to chapid_pos_<bookid> as a string after
	 * each page move.
	 */
	private int plan_pos;

	/**
	 * 是否恢复上次阅读的页码
	 */
	private boolean pos_flag;


	// --------------------------手势监听-------------------------------

	private GestureDetector detector;

	// ----------------------------------------------------------------
	private SeekBar seekBar2;

	private String bookid;
	private String bookname;
	private String writername;

	private RelativeLayout rel_plan;
	private TextView plan_s_img;
	private TextView plan_x_img;
	private TextView plan_text;

	/**
	 * Zero-based index into chapData of the chapter being read. Navigation steps it past volume
	 * entries and stores it as chap_pos_<bookid>.
	 */
	private int pos;
	private ImageView jianju_da, jianju_zhong, jianju_xiao;

	private LinearLayout ziti_jian;
	private LinearLayout ziti_jia;

	
	// 作者说
	private String zzs = "";

	// "3" 为全本购买
	private String groupId;

	// 服务器上的章节实体
	private ChapterDetailBean mData;
	
	/**
	 * Cover view over the content. It is hidden 100 ms after setView, at the end of setChapBuy,
	 * and after the catalog returns with result code 0.
	 */
	private View view_zhezhaoceng;

	/**
	 * Layer shown together with the menus. Tapping it calls xiaoshi, which closes them.
	 */
	private View zzc_view;

	// 菜单是否显示
	private boolean xs_flag;
	/**
	 * Row holding zdbuy_checkBox on the purchase page. It is reassigned each time setChapBuy
	 * inflates a new page.
	 */
	private LinearLayout ll_zdbuy;
	/**
	 * Value sent as useTicket by ChapterBuy. Both ChapterBuy overloads recompute it from ydq_num
	 * and chap_money before sending, replacing whatever the checkbox set.
	 */
	private boolean ydq_check;
	/**
	 * String from getMtTicket of the last 601/602 response. It is parsed with Integer.parseInt
	 * whenever it is compared with chap_money.
	 */
	private String ydq_num;
	/**
	 * Price string from the last 601/602 response. Inside setChapBuy a local TextView has the same
	 * name, so that method reads this field as this.chap_money.
	 */
	private String chap_money;
	private String discount;

	/**
	 * Held from onResume to onPause. It is set back to null on release so the next onResume
	 * creates a new lock.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * 是否已从网络取得章节内容
	 */
	private boolean isReaderBook = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are set before the content view is attached.
		setFullScreen();
		setContentView(R.layout.mt_reader_detail);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Sets the shared isReadLocalBooks flag, which the shelf and directory paths also set to
		// true.
		SPUtil.putBoolean("isReadLocalBooks", true);

		// Pairs with the analytics onResume call in onResume.
		MobclickAgent.onPause(this);
		// 释放休眠锁
		releaseWakeLock();

	}

	@Override
	protected void initView() {

		// Binds every view from mt_reader_detail. initData and setListener dereference these
		// fields, so this binding has to come first.
		zhangjie_name = (TextView) findViewById(R.id.zhangjie_name);
		seekbar_rela = (RelativeLayout) findViewById(R.id.seekbar_rela);
		power_num_rel = (RelativeLayout) findViewById(R.id.power_num_rel);

		jianju_xiao = (ImageView) findViewById(R.id.jianju_xiao);
		jianju_zhong = (ImageView) findViewById(R.id.jianju_zhong);
		jianju_da = (ImageView) findViewById(R.id.jianju_da);

		shoucang_text = (TextView) findViewById(R.id.shoucang_text);
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		shoucang_layout = (LinearLayout) findViewById(R.id.shoucang_layout);
		view_zhezhaoceng = findViewById(R.id.view_zhezhaoceng);
		zzc_view = findViewById(R.id.zzc_view);

		mt_reader_zd_kg = (ImageView) findViewById(R.id.mt_reader_zd_kg);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		mt_reader_bg_img = (RelativeLayout) findViewById(R.id.mt_reader_bg_img);
		
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);

		plan_s_img = (TextView) findViewById(R.id.plan_s_img);
		plan_x_img = (TextView) findViewById(R.id.plan_x_img);
		plan_text = (TextView) findViewById(R.id.plan_text);
		rel_plan = (RelativeLayout) findViewById(R.id.rel_plan);

		power_plan = (TextView) findViewById(R.id.power_plan);
		power_time = (TextView) findViewById(R.id.power_time);
		chapt_name = (TextView) findViewById(R.id.chapt_name);

		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		ziti_jian = (LinearLayout) findViewById(R.id.ziti_jian);
		ziti_jia = (LinearLayout) findViewById(R.id.ziti_jia);
		lin_bottom = (LinearLayout) findViewById(R.id.lin_bottom);
		lin_top = (RelativeLayout) findViewById(R.id.lin_top);
		back_tv = (TextView) findViewById(R.id.back_tv);

		// 底部控件
		model = (LinearLayout) findViewById(R.id.model);
		setting = (LinearLayout) findViewById(R.id.setting);
		plan = (LinearLayout) findViewById(R.id.plan);
		catalog = (LinearLayout) findViewById(R.id.catalog);

		image_dashan = (ImageView) findViewById(R.id.image_dashan);
		image_huiying = (ImageView) findViewById(R.id.image_huiying);
		image_pinglun = (ImageView) findViewById(R.id.image_pinglun);

		lin_setting = (LinearLayout) findViewById(R.id.lin_settings);

		mulTiViewGroup = (MultiViewGroup) findViewById(R.id.multiViewGroup);

		rg_bg_color = (RadioGroup) findViewById(R.id.rg_bg_color);
		image_more = (ImageView) findViewById(R.id.image_more);
		iv_reader_mode = (ImageView) findViewById(R.id.iv_reader_mode);
		tv_reader_mode = (TextView) findViewById(R.id.tv_reader_mode);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		// Bold is applied twice: through the typeface and through fake bold on the paint.
		tv_buy.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_buy.getPaint().setFakeBoldText(true);
	}


	private void getTitleBarHeight() {

		// Stays 0 if the reflective lookup below fails. The top bar then gets no top margin.
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height dimension id by reflection, then
			// resolves it to pixels through getResources.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Top bar is fixed at 48 dp high. A top margin equal to the status bar height keeps it
		// below the status bar when the menu cancels full screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, MathUtil.dip2px(mContext, 48));
		params.setMargins(0, statusBarHeight, 0, 0);
		lin_top.setLayoutParams(params);
	}

	/*
	 * 初始化数据
	 */
	@Override
	protected void initData() {

		if (!SPUtil.getBoolean(bookid + "_zdbuy", false)) {
			mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt);
		} else {
			mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt_s);
		}
		// Restores the jianju icons from the stored reader_jianju value (-1, 0 or 1). The default
		// is 0.
		setJianju(SPUtil.getInt("reader_jianju", 0));
		getTitleBarHeight();

		// The pagination helper needs the screen size saved in prefs as screenWidth and
		// screenHeight, and both default to 0 when absent. flushpb re-inits it the same way before
		// repaginating.
		stx = new SimpleTextViewHelper();
		stx.setContext(mContext);
		// 这里初始化屏幕宽度和高度
		stx.init(SPUtil.getInt("screenWidth", 0),
				SPUtil.getInt("screenHeight", 0));

		// 首次进入阅读器，默认为系统的屏幕亮度
		seekBar1.setProgress((int) (getScreenBrightness() / 2.55));

		// Empty bean so mData is not null before the first chapter loads. readFile and getData
		// replace it.
		mData = new ChapterDetailBean();

		// 手势监听
		detector = new GestureDetector(this);
		// 接收intent的值
		bookid = getIntent().getStringExtra("bookid");
		bookname = getIntent().getStringExtra("bookname");
		writername = getIntent().getStringExtra("writername");
		chapterid = getIntent().getStringExtra("chapterid");

		groupId = getIntent().getStringExtra("groupId");
		// Group "3" marks a whole-book purchase. setBookDirectory can also set this later from the
		// directory data.
		if ("3".equals(groupId)) {
			isFullPresent = true;
		}

		// May be null. The buy and shelf handlers add the book to the shelf only when it is
		// present.
		bookDes = (BookBean) getIntent().getSerializableExtra("bookDes");

		chapData = new ArrayList<ChapterBean>();
		// 查询章节对象
		locationPos();

		list = new ArrayList<SimpleTextView>();

		// 判断SharedPreferences是否有响应chapid，没有的话从传过来的章节ID读取，有的从响应的Sharedpreferences中获取
		if ("".equals(SPUtil.getString("chapid_" + bookid, ""))) {
			// No saved chapter for this book yet, so the chapter id passed in the intent is
			// opened. pos_flag stays false, so setView starts at page 1.
			readFile(chapterid, start_flag);

			// Seeds chapterCount_pos_<bookid>, which rightClick raises as the reader moves
			// forward.
			SPUtil.putInt("chapterCount_pos_" + bookid, 1);
		} else {
			// 恢复上次阅读的章节和页码
			pos_flag = true;
			// pos_flag true makes setView scroll back to the page stored in chapid_pos_<bookid>.
			readFile(SPUtil.getString("chapid_" + bookid, ""), start_flag);
		}

		// 收藏框的动画
		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.bottom_to_top);
		// animation slides the shelf prompt in and animation1 slides it out. setAnimToBottom plays
		// animation1.
		animation1 = AnimationUtils.loadAnimation(mContext,
				R.anim.top_to_bottom);

		// 监听电量广播，是中间界面电量实时反应余量
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);

		// Registered here and unregistered in onDestroy. It updates the battery icon on every
		// ACTION_BATTERY_CHANGED broadcast.
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);

		res = getResources();
		// img_off and img_on are the check icons used by the auto-purchase item in the popup.
		img_off = res.getDrawable(R.drawable.checkbox_un);
		img_on = res.getDrawable(R.drawable.checkbox_ed);

		// 是否自动亮度
		if(SPUtil.getBoolean("isAutoBrightness",false)){
			// Auto brightness copies the system brightness value onto this window's brightness.
			setScreenBrightness(getScreenBrightness());
			checkBox1.setChecked(true);
		}else{
			checkBox1.setChecked(false);
		}
	}

	/**
	 * 目录选择、充值、登录页面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Catalog result: the chosen chapter id and its list position arrive as string extras. pos
		// comes from Integer.parseInt, so a missing or non-numeric "pos" throws.
		if (1234 == requestCode && data != null) {
			pos_flag = false;
			// A chapter picked from the catalog opens at page 1, and pos_flag false keeps setView
			// from restoring an older page.
			SPUtil.putString("chapid_pos_" + bookid, "1");
			pos = Integer.parseInt(data.getStringExtra("pos"));
			SPUtil.putString("chapid_" + bookid, data.getStringExtra("chapterid"));
			SPUtil.putInt("chap_pos_" + bookid, pos);
			LogUtil.e(this, "1993 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");

			// Flag 0 means setView positions by chapid_pos_, which was just set to 1.
			readFile(data.getStringExtra("chapterid"), 0);
		} else if (111 == requestCode) {

			// Back from recharge (request 111): re-requests chapterid. This field holds whichever
			// chapter getData, getQuanbenPrice or PreloadingNextChapter requested last.
			getData(chapterid);

		}

		if (1234 == requestCode && 0 == resultCode) {

			// Hides the cover 100 ms later when the catalog returns with result code 0.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					view_zhezhaoceng.setVisibility(View.GONE);
				}
			}, 100);

		}

		// 判断是否去登陆界面
		if (requestCode == 101 && resultCode == 102) {
			// Login returned with resultCode 102. The purchase page is rebuilt for the code the
			// login screen passed back, with 601 as the default.
			int buyCode = data.getIntExtra("buyCode", 601);
			setChapBuy(buyCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示章节分页内容
	 * 
	 * @param list2 分页后的页面
	 * @param flag 0 显示保存的页码，否则显示最后一页
	 */
	private void setView(final List<SimpleTextView> list2, int flag) {
		// Builds the pager again for a freshly paginated chapter. A new Scroller and
		// removeAllViews drop the previous chapter's pages and scroll state before setData
		// installs list2.
		mulTiViewGroup.removeAllViews();
		mulTiViewGroup.mScroller = new Scroller(mContext);

		// Flag 0 opens at the saved page, and any other flag opens at the last page (used when
		// stepping back a chapter).
		if (flag == 0) {
			// chapid_pos_ is 1-based and screens are 0-based. A saved "3" selects screen 2 and
			// scrolls to x = 2 × screenWidth.
			int i = Integer.parseInt(SPUtil.getString("chapid_pos_" + bookid, "1"));
			mulTiViewGroup.setCurScreen(i - 1);
			mulTiViewGroup.mScroller.startScroll(
					(i - 1) * SPUtil.getInt("screenWidth", 0), 0, 0, 0, 0);
			// Restoring a page: the saved number is clamped to the page count. With "12" saved and
			// 9 pages, plan_pos becomes 9 and the view scrolls to 9 × screenWidth.
			if (pos_flag) {
				plan_pos = Integer.parseInt(SPUtil.getString("chapid_pos_" + bookid, "1"));
				if (plan_pos > list2.size()) {
					mulTiViewGroup.scrollTo(
							list2.size()
									* SPUtil.getInt("screenWidth", 0), 0);
					plan_pos = (list2.size());
				} else {
					mulTiViewGroup.scrollTo(
							plan_pos * SPUtil.getInt("screenWidth", 0), 0);
				}
			} else {
				// Not restoring: the counters show page 1, while the screen still follows
				// chapid_pos_. Callers set chapid_pos_ to "1" before a fresh chapter.
				plan_pos = 1;

				mulTiViewGroup.setCurScreen(i - 1);
				mulTiViewGroup.mScroller.startScroll(
						(i - 1) * SPUtil.getInt("screenWidth", 0), 0, 0, 0, 0);
			}

			// 保存当前页码
			SPUtil.putString("chapid_pos_" + bookid, "" + plan_pos);

			// power_plan and plan_text both display "page/total", for example "1/14".
			power_plan.setText(plan_pos + "/" + plan_size);
			plan_text.setText(plan_pos + "/" + plan_size);
			// The running chapter title is hidden on page 1, presumably because the first page
			// shows the title itself.
			if (plan_pos == 1) {
				chapt_name.setVisibility(View.INVISIBLE);
			} else {
				chapt_name.setVisibility(View.VISIBLE);
			}

		} else {
			// Last-page case: plan_pos becomes the page count, so a reader going back one chapter
			// lands on its final page.
			mulTiViewGroup.setCurScreen(list2.size() + 1);
			mulTiViewGroup.mScroller.startScroll((list2.size() - 1)
					* mulTiViewGroup.getWidth(), 0, 0, 0, 0);
			mulTiViewGroup.scrollTo(list2.size() * (mulTiViewGroup.getWidth()),
					0);

			plan_pos = (list2.size());
			// 保存当前页码
			SPUtil.putString("chapid_pos_" + bookid, "" + plan_pos);
			power_plan.setText(plan_pos + "/" + plan_size);
			plan_text.setText(plan_pos + "/" + plan_size);
			if (plan_pos == 1) {
				chapt_name.setVisibility(View.INVISIBLE);
			} else {
				chapt_name.setVisibility(View.VISIBLE);
			}
		}
		// 设置控件
		setBackground();
		// Installs the pages, then the tap listener below, which routes side taps to rightClick
		// and leftCilck and centre taps to OnMenu.
		mulTiViewGroup.setData(list2);
		// 中间可以点击的view
		mulTiViewGroup.setL(new MultiViewGroup.ViewGroupEvent2ActivityListener() {

			@Override
			public void OnRight(int pospage) {
				// 左右滑动事件
				rightClick(list2, pospage);
			}

			@Override
			@SuppressLint("InlinedApi")
			public void OnMenu() {

				// 是否显示窗口
				if (!xs_flag) {
					// Menu closed: shows both bars and the tap-catcher, then leaves full screen.
					// SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN keeps the content laid out under the status
					// bar, so the pages do not shift.
					xs_flag = !xs_flag;
					lin_bottom.setVisibility(View.VISIBLE);
					lin_top.setVisibility(View.VISIBLE);
					zzc_view.setVisibility(View.VISIBLE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						cancelFullScreen(); // 取消全屏标记
						getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					}
				} else {
					xiaoshi();
				}
			}

			@Override
			public void OnLeft(int pospage) {
				leftCilck(pospage);

			}

		});

		// 数据显示以后隐藏
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Hidden 100 ms after the pages are installed.
				view_zhezhaoceng.setVisibility(View.GONE);

			}
		}, 100);
	}

	/**
	 * 作用：屏幕左侧的点击事件，上一页或者上一章节，或者弹出第一章 参数：pospage int 当前页，小于0时为上一章。
	 * */
	private void leftCilck(int pospage) {
		// Any page tap closes open menus first.
		xiaoshi();
		// A negative pospage means the reader tapped back past page 1 and wants the previous
		// chapter.
		if (pospage < 0) {
			// 当前章节之前的非卷章节数
			int temp = 0;
			// Walks chapData up to the current chapter, remembering the last non-volume entry in
			// pos and counting such entries in temp. For [vol, c1, c2, vol, c3] with c3 current,
			// pos ends at 2 and temp at 2, so c2 opens on its last page.
			for (int i = 0; i < chapData.size(); i++) {
				// An empty saved chapter id matches at index 0 with temp still 0, so it is treated
				// as the first chapter.
				if (SPUtil.getString("chapid_" + bookid, "").equals(chapData.get(i).getId())
						|| "".equals(SPUtil.getString("chapid_" + bookid, ""))) {

					// 之前没有非卷章节，说明是第一章
					if (temp == 0) {
						// No readable chapter precedes this one. The view is reset to screen 1 and
						// the current chapter id is stored again.
						ToastAlone.showShortToast("已经是第一章了");
						pos = i;
						SPUtil.putInt("chap_pos_" + bookid, pos);
						LogUtil.e(this, "530 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
						mulTiViewGroup.setCurScreen(1);
						mulTiViewGroup.mScroller.startScroll(
								SPUtil.getInt("screenWidth", 0), 0, 0, 0, 0);

						SPUtil.putString("chapid_" + bookid, chapData.get(pos).getId());
					} else {
						// Flag 1 makes setView show the previous chapter's last page.
						pos_flag = false;
						
						// 当读取上一章的时候，如果已经缓存过，直接从缓存文件中读取
						readFile(chapData.get(pos).getId(), 1);

						// Maps page to the 0 to 100 progress bar: page 1 is 0, the last page is
						// 100, and page 3 of 8 gives (int)(3/8×100) = 37.
						if (plan_pos == 1) {
							seekBar2.setProgress(0);
						} else if (plan_pos == plan_size) {
							seekBar2.setProgress(100);
						} else {
							seekBar2.setProgress((int) ((float) plan_pos
									/ plan_size * 100));
						}
						SPUtil.putString("chapid_" + bookid, chapData.get(pos).getId());
						SPUtil.putInt("chap_pos_" + bookid, pos);
						LogUtil.e(this, "551 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");

					}

					break;
				}
				// 记录当前章节之前最近的一个非卷章节
				if (!chapData.get(i).isVolume()) {
					// Each non-volume entry passed updates pos and chap_pos_, so the values saved
					// when the loop breaks belong to the nearest preceding chapter.
					pos = i;
					SPUtil.putInt("chap_pos_" + bookid, pos);
					LogUtil.e(this, "1993 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
					temp++;
				}
			}
		} else {
			// 上一页位置赋值，到第一页的时候，不可继续往上
			if (plan_pos - 1 < 1) {
				// Clamped so the counter never goes below page 1. Otherwise the new page is
				// pospage + 1, converting the pager's 0-based index.
				plan_pos = 1;
			} else {
				plan_pos = pospage + 1;
			}
			power_plan.setText(plan_pos + "/" + plan_size);
			// 保存当前页码
			SPUtil.putString("chapid_pos_" + bookid, "" + plan_pos);
			// 底部进度页面进度总量赋值
			plan_text.setText(plan_pos + "/" + plan_size);
			chapt_name.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 作用：屏幕右侧的点击事件，下一页或者下一章节 参数：pospage int 当前页。
	 * */
	private void rightClick(final List<SimpleTextView> list2, int pospage) {
		// Closes the menus, then advances a page or, past the last page, a chapter.
		xiaoshi();
		// Past the last page: load the next chapter instead of scrolling.
		if (plan_pos + 1 > list2.size()) {
			pos_flag = false;
			// 如果是最后一章，跳出“这是最后一页”的提示
			if (pos + 1 > (chapData.size() - 1)) {
				// pos is already the last index of chapData, so there is no next chapter.
				ToastAlone.showShortToast("这是最后一页");
			} else {

				// Raises chapterCount_pos_<bookid> to pos when pos + 1 is greater than the stored
				// count.
				if (pos + 1 > SPUtil.getInt("chapterCount_pos_" + bookid, 0)) {
					SPUtil.putInt("chapterCount_pos_" + bookid, pos);
				}
				// Skips volume entries. If only volumes follow, pos stays on the current chapter
				// and it is reloaded.
				for (int i = (pos + 1); i < chapData.size(); i++) {
					if (!chapData.get(i).isVolume()) {
						pos = i;
						SPUtil.putInt("chap_pos_" + bookid, pos);
						LogUtil.e(this, "610 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
						break;
					}
				}
				// The next chapter opens at page 1.
				SPUtil.putString("chapid_pos_" + bookid, "1");

				// 当读取下一章的时候，如果下一章已经缓存过，直接从缓存文件中读取

				readFile(chapData.get(pos).getId(), 0);
				// Saved after readFile starts, because readFile may finish asynchronously through
				// getData.
				SPUtil.putString("chapid_" + bookid, chapData.get(pos).getId());

			}
		} else {
			// 下一页位置赋值
			plan_pos = plan_pos + 1;

			power_plan.setText(plan_pos + "/" + plan_size);
			// 保存当前页码
			SPUtil.putString("chapid_pos_" + bookid, "" + plan_pos);
			// 底部进度页面进度总量赋值
			plan_text.setText(plan_pos + "/" + plan_size);

			if (plan_pos == 1) {
				chapt_name.setVisibility(View.INVISIBLE);
			} else {
				chapt_name.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加密存储章节文件到sdcard上
	 */
	private void saveFile(String chapterid, String json) {
		// Cache root is external storage when FileUtil reports an SD card, otherwise the data
		// directory. readFile and locationPos choose it the same way, so the paths must match.
		if (FileUtil.isHaveSDCard()) {
			File = Environment.getExternalStorageDirectory();
		} else {
			File = Environment.getDataDirectory();
		}

		// One entry per chapter under the book's directory. readFile later looks for the next
		// chapter as a sibling inside that same parent.
		File = new File(File.getPath() + "/LormeliaReader/book/" + bookid + "/"
				+ chapterid);
		// The chapter path is made into a directory (any plain file there is deleted first) before
		// being passed, with the JSON, to EncryptUtils.encrypt.
		if (!File.isDirectory()) {
			File.delete();
			File.mkdirs();
		}

		if (!File.exists()) {
			File.mkdirs();
		}

		String sKey = "000000000000000000000000000000000000000000000000";
		// Uses the same sKey as readFile's decrypt. The two must stay identical for cached
		// chapters to read back.
		EncryptUtils.encrypt(new java.io.File(File.getPath()), sKey, json);

	}

	/**
	 * 底部按键监听
	 */
	@Override
	protected void setListener() {
		// Most controls share this activity's onClick switch. The check box, seek bars, radio
		// group and tv_buy get their own listeners below.
		jianju_da.setOnClickListener(this);
		jianju_xiao.setOnClickListener(this);
		jianju_zhong.setOnClickListener(this);
		cancel_text.setOnClickListener(this);
		shoucang_text.setOnClickListener(this);
		zzc_view.setOnClickListener(this);

		mt_reader_zd_kg.setOnClickListener(this);
		plan_s_img.setOnClickListener(this);
		plan_x_img.setOnClickListener(this);

		ziti_jia.setOnClickListener(this);
		ziti_jian.setOnClickListener(this);

		back_tv.setOnClickListener(this);
		model.setOnClickListener(this);
		setting.setOnClickListener(this);
		plan.setOnClickListener(this);
		catalog.setOnClickListener(this);
		image_dashan.setOnClickListener(this);
		image_huiying.setOnClickListener(this);
		image_pinglun.setOnClickListener(this);
		image_more.setOnClickListener(this);
		tv_buy.setOnClickListener(this);

		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning auto brightness on pulls the current system brightness into both the
				// seek bar and the window.
				if (isChecked) {
					seekBar1.setProgress((int) (getScreenBrightness() / 2.55));
					setScreenBrightness(getScreenBrightness());
					checkBox1.setChecked(true);
					SPUtil.putBoolean("isAutoBrightness", true);
				} else {
					SPUtil.putBoolean("isAutoBrightness", false);
				}

			}
		});

		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Hides the page label when dragging ends, then jumps to the page matching the
				// last progress.
				seekbar_rela.setVisibility(View.INVISIBLE);

				// 滑动结束后，页面切换换操作
				int i = (int) (seebar2_progress / (100.0 / plan_size));
				// Rounds up progress ÷ (100 / pages) to a page number, minimum 1. With 8 pages and
				// progress 30: 30/12.5 = 2.4, which becomes page 3, screen 2.
				double j = seebar2_progress / (100.0 / plan_size);
				if (j > i) {
					i = i + 1;
				}
				if (i == 0) {
					i = 1;
				}
				// Screen index is the 1-based page minus one, scrolled to (page − 1) ×
				// screenWidth.
				mulTiViewGroup.setCurScreen(i - 1);
				mulTiViewGroup.mScroller
						.startScroll((i - 1)
								* SPUtil.getInt("screenWidth", 0), 0, 0, 0, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Uses progress + 1 so progress 0 still maps to page 1. With 8 pages and progress 30:
			// 31/12.5 = 2.48, rounded up to 3 and capped at 8.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// 滑动时
				int i = (int) ((progress + 1) / (100.0 / plan_size));
				// 标记界是否需要进一位
				double j = (progress + 1) / (100.0 / plan_size);
				if (j > i) {
					i = i + 1;
				}
				if (i == 0) {
					i = 1;
				}

				if (i > plan_size) {
					i = plan_size;
				}
				// Shows the chapter name in the floating label above the bar while dragging.
				zhangjie_name.setText(chap_name);

				power_plan.setText(i + "/" + plan_size);

				// Remembered so onStopTrackingTouch can act on the last position.
				seebar2_progress = progress;

				seekbar_rela.setVisibility(View.VISIBLE);
				plan_text.setText(i + "/" + plan_size);
				if (plan_pos == 1) {
					chapt_name.setVisibility(View.INVISIBLE);
				} else {
					chapt_name.setVisibility(View.VISIBLE);
				}

				// Stored page uses floor plus one: 30/12.5 = 2.4, giving page 3. It is persisted
				// right away so a restore lands on it.
				plan_pos = (int) (progress / (100.0 / plan_size)) + 1;
				SPUtil.putString("chapid_pos_" + bookid, "" + plan_pos);

			}

		});
		
		// 屏幕亮度更改调节
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Any manual move of the brightness bar switches off auto brightness.
				checkBox1.setChecked(false);
				SPUtil.putBoolean("isAutoBrightness", false);
				// 进度不超过10时不调整亮度
				if (progress > 10)
					setScreenBrightness((int) (progress * 2.55));
			}
		});

		// 背景颜色切换
		rg_bg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// In night mode a check of rb01 is ignored and the night setting is kept. Any
				// other button switches back to day colours.
				boolean flag = SPUtil.getBoolean("model_flag", false);
				// 如果是夜间模式，屏蔽
				if (flag && checkedId == R.id.rb01) {
					return;
				}
				// Picking a colour leaves night mode and repaints every page's text in the day
				// colour.
				SPUtil.putBoolean("model_flag", false);
				for (SimpleTextView view : list) {
					view.refresh("#333333");
				}

				iv_reader_mode.setBackgroundResource(R.drawable.mt_reader_liangdu);
				tv_reader_mode.setText("夜间");

				// Stored bg_model values (0, 2, 4, 6) are used by setBackground and isModel as
				// child indexes of rg_bg_color. They must match the positions of rb01 to rb04
				// among the group's children.
				switch (checkedId) {
				// 暖白色
				case R.id.rb01: {
					mt_reader_bg_img
							.setBackgroundResource(R.drawable.mt_reader_bg1);
					SPUtil.putInt("bg_model", 0);
					break;
				}
				// 淡绿色
				case R.id.rb02: {
					mt_reader_bg_img.setBackgroundColor(getResources()
							.getColor(R.color.C_CCEEDD));
					SPUtil.putInt("bg_model", 2);
					break;
				}
				// 淡蓝色
				case R.id.rb03: {
					mt_reader_bg_img.setBackgroundColor(getResources()
							.getColor(R.color.C_CCDDED));
					SPUtil.putInt("bg_model", 4);
					break;
				}
				// 淡黄色
				case R.id.rb04: {
					mt_reader_bg_img.setBackgroundColor(getResources()
							.getColor(R.color.C_EEDDCD));
					SPUtil.putInt("bg_model", 6);
					break;
				}

				}
			}
		});
		// This listener replaces the this-based one set on tv_buy above.
		tv_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Buying first puts the book on the local shelf if the caller supplied its
				// details.
				if (bookDes != null) {

					// 将该书籍添加到书架
					BookFileUtils.addFirstBook(bookDes);
					SPUtil.putBoolean("isReadLocalBooks", true);

				}

				// 还有后续章节
				if (pos + 1 < chapData.size()) {
					// A user_id that is null, empty or "0" counts as logged out.
					String user_id = SPUtil.getString("user_id", "");
					// 是否登陆
					if (user_id == null || "0".equals(SPUtil.getString("user_id", "")) || "".equals(SPUtil.getString("user_id", ""))) {
						// 去登陆页面
						Intent intent = new Intent(mContext, LoginActivity.class);
						startActivity(intent);
					} else {
						if (isFullPresent) {
							// Whole-book price is requested using the second-to-last chapter's id.
							getQuanbenPrice(chapData.get(chapData.size() - 2).getId());
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, DesChapterBuy.class);
							intent.putExtra("book_id", bookid);
							// Per-chapter buying starts from the chapter after the current one.
							intent.putExtra("startChapeterID",chapData.get(pos + 1).getId());
							startActivity(intent);
						}
					}
				} else {
					ToastAlone.showShortToast("没有可购买章节");
				}

			}

		});
	}

	/**
	 * 手势监听接口
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling only closes the menus. The pages' own group handles the paging.
		xiaoshi();
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void setFullScreen() {
		// Sets FLAG_FULLSCREEN. xiaoshi calls this again when menus close.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void cancelFullScreen() {
		// With FLAG_FULLSCREEN as the mask only that bit changes: it is cleared, and
		// FLAG_FORCE_NOT_FULLSCREEN itself is not set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onResume() {
		// Starts a thread that posts message 1 every 30 s. The line below sets the clock
		// immediately so it does not wait for the first tick.
		new Thread(new MyThread()).start();// 时间刷新的线程
		power_time.setText(PublicUtil.timeStamp2DateFormatString(
				System.currentTimeMillis(), "HH:mm"));
		// "book_des" in this extra enables the add-to-shelf prompt on back.
		flag = getIntent().getStringExtra("flag");
		super.onResume();

		MobclickAgent.onResume(this);
		// 获取休眠锁
		acquireWakeLock();
		// Reapplies night mode or the saved background each time the reader returns to the
		// foreground.
		setBackground();

		
	}

	private void setBackground() {

		// Night mode repaints at once. Day mode re-checks the stored radio button 10 ms later, and
		// that check fires the group's listener to paint the background.
		boolean model_flag = SPUtil.getBoolean("model_flag", false);
		// 每次都设置白天或者夜里背景颜色
		if (model_flag) {
			isModel();
		} else {
			// 恢复上次保存的背景颜色
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					int bg_model = SPUtil.getInt("bg_model", 0);
					((RadioButton) rg_bg_color.getChildAt(bg_model))
							.setChecked(true);
				}
			}, 10);
		}

	}

	/**
	 * 继承手势方法接口
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the gesture detector. Only onFling reacts.
		return detector.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/* 隐藏菜单，恢复全屏 */
	public void xiaoshi() {

		// Restores full screen, clears the menu flag and hides every panel. Tap handlers call this
		// before acting.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setFullScreen(); // 设置全屏
		}

		xs_flag = false;
		seekbar_rela.setVisibility(View.GONE);
		lin_bottom.setVisibility(View.GONE);
		lin_top.setVisibility(View.GONE);
		lin_setting.setVisibility(View.GONE);
		rel_plan.setVisibility(View.GONE);
		zzc_view.setVisibility(View.GONE);
		
		//防止popupwindow一直存在
		dismiss();
	}

	/*
	 * 消失弹框窗口
	 */
	public void dismiss() {

		// Only dismisses a popup that is showing. isShow is left unchanged.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}

	}

	/**
	 * 设置屏幕亮度模式
	 */

	private void setScreenMode(int mode) {
		try {
			Settings.System.putInt(getContentResolver(),
					"screen_brightness_mode", mode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Save brightness
	private void saveScreenBrightness(int brightness) {
		try {
			Settings.System.putInt(getContentResolver(), "screen_brightness",
					brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Set brightness
	private void setScreenBrightness(int brightness) {

		Window currentWindow = getWindow();
		WindowManager.LayoutParams layoutParams = currentWindow
				.getAttributes();
		// Window brightness is a 0 to 1 fraction, so 127 gives about 0.498.
		float f = brightness / 255.0F;
		layoutParams.screenBrightness = f;
		currentWindow.setAttributes(layoutParams);
	}

	// Get brightness mode
	private int getScreenMode() {
		int screenMode = 0;
		try {
			screenMode = Settings.System.getInt(getContentResolver(),
					"screen_brightness_mode");
		} catch (Exception e) {

		}
		return screenMode;
	}

	// Get brightness
	private int getScreenBrightness() {
		// 255 (full) is returned when the system setting cannot be read.
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(getContentResolver(),
					"screen_brightness");
		} catch (Exception e) {

		}
		return screenBrightness;
	}

	/**
	 * 读取章节：有缓存文件时读缓存，否则从网络获取，并延时再检查一次
	 * 
	 * @param chapterid 章节ID
	 * @param flag 显示方式
	 */
	private void readFile(final String chapterid, int flag) {
		// Kept for the delayed retry (message 2), which re-requests this id if no server content
		// has arrived.
		mChapterid = chapterid;
		// Cleared so the previous chapter's author note does not carry over.
		zzs = "";
		Gson gson = new Gson();
		Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
		}.getType();
		try {

			if (FileUtil.isHaveSDCard()) {
				File = Environment.getExternalStorageDirectory();
			} else {
				File = Environment.getDataDirectory();
			}
			// Same layout as saveFile, which writes the cache:
			// <root>/LormeliaReader/book/<bookid>/<chapterid>.
			File = new File(File.getPath() + "/LormeliaReader/book/" + bookid + "/"
					+ chapterid);

			// 判断是使用缓存文件，还是从网络获取
			if (File.exists()) {// 缓存是否存在
				
				// Cache path found: decrypt, parse and paginate locally without a network call.
				LogUtil.e(this, "有缓存文件");
				String sKey = "000000000000000000000000000000000000000000000000";
				String json = EncryptUtils.decrypt(File, sKey);
				BaseDataBean<ChapterDetailBean> result = gson.fromJson(json,
						type);
				mData = result.getData();

				// Keeps the name for the seek bar label and the running header.
				chap_name = mData.getName();
				zhangjie_name.setText(chap_name);
				chapt_name.setText(mData.getName());

				// 字体颜色一黑色为主
				if (SPUtil.getBoolean("model_flag", false)) {
					// Text colour follows the stored night flag: #CCCCCC at night, #333333 by day.
					color = "#CCCCCC";
				} else {
					color = "#333333";
				}

				if (mData.getAuthorSay() == null) {
					zzs = "";
				} else {
					zzs = mData.getAuthorSay();
				}

				// Paginates using the stored reader_point_size. The resulting list size becomes
				// the chapter's page count.
				list = stx.publishHtml(chap_name, mData.getContent(), zzs,
						SPUtil.getInt("reader_point_size", 0), color);
				plan_size = list.size();

				setView(list, flag);

				// The next chapter is fetched ahead only if it is not already cached and is not
				// the final entry (pos + 1 must be below size − 1).
				if ((pos + 1) < chapData.size() - 1) {
					// 下一章的缓存文件与本章在同一目录
					File file = new File(File.getParent(), chapData.get(pos + 1).getId());
					if (!file.exists()) {
						
						PreloadingNextChapter(chapData.get(pos + 1).getId());
					}
				}
			} else {
				LogUtil.e(this, "无缓存文件");
				// No cache: fetch from the server and schedule message 2 in 2 s. That message
				// repeats the fetch if success() has not yet set isReaderBook.
				getData(chapterid);
				handler.sendEmptyMessageDelayed(2, 2000);
			}
		} catch (NullPointerException e) {
			// A failed cache read or parse also falls back to the network, with the retry 1.5 s
			// later.
			Log.e("ReaderDetailActivity", "NullPointerException");

			getData(chapterid);
			handler.sendEmptyMessageDelayed(2, 1500);

		} catch (IllegalStateException e) {
			Log.e("ReaderDetailActivity", "IllegalStateException");
			getData(chapterid);
			handler.sendEmptyMessageDelayed(2, 1500);

		}
	}

	/**
	 * Cache root used by locationPos, kept apart from the File field that the chapter methods
	 * overwrite.
	 */
	private File Filejson = null;

	/**
	 * 作用：获取章节目录，定位pos值。
	 *  查找本地是否有目录文件，如果没有 从网络取， 如果有 读取本地并延时检查是否需要更新。
	 *  
	 * */
	private void locationPos() {

		if (FileUtil.isHaveSDCard()) {
			Filejson = Environment.getExternalStorageDirectory();
		} else {
			Filejson = Environment.getDataDirectory();
		}

		try {
			File chapterFile = new File(Filejson.getPath()
					+ "/LormeliaReader/book/" + bookid + "/chapter");
			// The book's chapter list is cached at <root>/LormeliaReader/book/<bookid>/chapter.
			if (chapterFile.exists()) {// 缓存目录是否存在
				LogUtil.i(this, bookname + "目录文件存在");

				// 判断有无目录文件，有的话取目录文件
				BaseDataBean<BaseListDataBean<ChapterBean>> data = BookFileUtils
						.readBookDirectory(bookid);
				// Fills chapData and pos from the cached list. The last entry's id is stored as
				// <bookid>_lastChapterId for the update check.
				setBookDirectory(data);
				SPUtil.putString(bookid + "_lastChapterId", chapData.get(chapData.size() - 1).getId());
				BookFileUtils.totalChapter(bookid, chapData);
				
				// 延时检查目录是否需要更新
				handler.sendEmptyMessageDelayed(3, 2000);
			} else {
				// No cached list: download it. chapData stays empty until the response arrives.
				loadDirectory(bookid);
				LogUtil.i(this, bookname + "目录文件不存在,下载目录文件");
			}
		} catch (Exception e) {
			// Any failure while reading the cached list is logged and chapData is left as it was.
			LogUtil.e(this, "locationPos() " + e.getMessage());
		}
	}

	
	/**
	 * Reloads the chapter list only when the server's book info reports a different last chapter
	 * id than the cached one. Without a network connection it does nothing.
	 */
	private void isUpdateBookDirectory(final String bookId,final String lastChapterId) {
		// 是否联网
		boolean isNet = PublicUtil.isNetworkAvailable(mContext);
		if (isNet) {
			// 获取网络图书详情
			BookNetUtils.getBookInfoAsync(mContext, bookId,
					new ProDirectoryData() {

						@Override
						public void proDirectoryData(BookBean b) {
							
							// A null result or a matching id keeps the cached list.
							if(b!=null&&!lastChapterId.equals(b.getLastChapterId())){
								loadDirectory(bookId);
								LogUtil.e(this, "1210 重新获取"+bookId+"目录当前lastChapterId = "+lastChapterId+";网络最新lastChapterId = "+b.getLastChapterId());

							}else{
								LogUtil.e(this, "1212 无需 重新获取"+bookId+"目录");
							}
						}
					});
		}
	}
	
	private void setBookDirectory(
			BaseDataBean<BaseListDataBean<ChapterBean>> data) {
		if (data != null) {

			// Replaces the list with the one inside the response wrapper.
			chapData = data.getData().getData();
			// 通过章节ID查找position

			for (int i = 0; i < chapData.size(); i++) {
				// Locates the saved chapter, or the intent's chapterid when nothing is saved, to
				// set pos. If no id matches, pos keeps its previous value.
				if (SPUtil.getString("chapid_"+bookid, chapterid).equals(chapData.get(i).getId())) {
					pos = i;
					SPUtil.putInt("chap_pos_" + bookid, pos);
					LogUtil.e(this, "1993 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
					break;
				}
			}
			// The list's groupId can turn on whole-book purchase. It never turns it off here.
			groupId = data.getData().getGroupId();
			if ("3".equals(groupId)) {
				isFullPresent = true;
			}
		}
	}

	/**
	 * 作用：从网络获取章节目录并保存到本地
	 */
	private void loadDirectory(final String book_id) {
		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		// userId defaults to "0" when no user is stored.
		map.put("userId", SPUtil.getString("user_id", "0"));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.get(mContext, APIProtocol.getRootURL() + "/book/"
				+ book_id + "/chapter?", params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>() {
						}.getType();
						BaseDataBean<BaseListDataBean<ChapterBean>> result;
						try {
							result = gson.fromJson(json, type);
							// Applies the list before the result code is checked, and stores the
							// last chapter id and count.
							setBookDirectory(result);
							ArrayList<ChapterBean> data = result.getData().getData();
							SPUtil.putString(book_id + "_lastChapterId", data.get(data.size() - 1).getId());
							BookFileUtils.totalChapter(book_id, data);
							SPUtil.putBoolean("isReadLocalBooks", true);
							
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// Only a result of "1" with data is written to the local cache. Other
						// results show the server's message.
						if (result == null || result.getData() == null
								|| !"1".equals(result.getResult())) {
							ToastAlone.showShortToast(result.getError_msg());
						}else{
							// 保存到本地
							BookFileUtils.saveBookDirectory(json,book_id);
						}
						LogUtil.e(this, "loadDirectory() -> 更新 "+bookname+book_id+"目录");
					}
					@Override
					public void returnDataError() {
					}
					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。69" );

						returnDataError();
					}
				});
	}

	/**
	 * 存储目录json到sdcard上
	 */
	private void saveDirectory(String json) {
		if (FileUtil.isHaveSDCard()) {
			File = Environment.getExternalStorageDirectory();
		} else {
			File = Environment.getDataDirectory();
		}

		File jsonFile = new File(File.getPath() + "/LormeliaReader/book/" + bookid
				+ "/chapter");
		if (!jsonFile.isDirectory()) {
			jsonFile.delete();
			jsonFile.mkdirs();
		}

		if (!jsonFile.exists()) {
			jsonFile.mkdirs();
		}

		FileUtil.writeFile(jsonFile.getPath(), json);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initData.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	/**
	 * 作用：从网络获取章节内容，未购买时显示购买页面或自动购买
	 */
	private void getData(final String chapterid1) {
		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		// The login token is sent as "sd". It is empty when logged out.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);

		// Records the requested chapter in the shared chapterid field that the purchase calls use.
		chapterid = chapterid1;
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "book/"
				+ bookid + "_" + chapterid1, params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
	        			// Set on any server reply, so the delayed message-2 retry skips its second
	        			// fetch.
	        			isReaderBook = true;
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
						}.getType();
						BaseDataBean<ChapterDetailBean> result;
						try {
							result = gson.fromJson(json, type);

						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}

						if (result != null && result.getData() != null
								&& "1".equals(result.getResult())) {

							// Server content is shown by the saved page (flag 0), not the last
							// page.
							start_flag = 0;

							mData = result.getData();

							// 字体颜色一黑色为主
							if (SPUtil.getBoolean("model_flag", false)) {
								color = "#CCCCCC";
							} else {
								color = "#333333";
							}

							if (mData.getAuthorSay() == null) {
								zzs = "";
							} else {
								zzs = mData.getAuthorSay();
							}

							chapt_name.setText(mData.getName());
							chap_name = mData.getName();
							list = stx.publishHtml(chap_name,
									mData.getContent(), zzs,
									SPUtil.getInt("reader_point_size", 0), color);

							// error_no 为 600 时不写缓存
							if (!"600".equals(result.getError_no())) {
								// Error number "600" marks content that is shown but not cached.
								saveFile(chapterid1, json);
							}

							plan_size = list.size();
							setView(list, start_flag);
							// Same next-chapter bound as readFile, but here the fetch is made
							// without checking the cache.
							if ((pos + 1) < chapData.size() - 1) {
								PreloadingNextChapter(chapData.get(pos + 1).getId());
							}
						} else if ("601".equals(result.getError_no())) {
							chap_name = result.getData().getName();
							chapterid = result.getData().getId();
							chaper_zi_num = result.getData().getWords();
							chap_money = result.getData().getPrice();
							discount = result.getData().getDiscount();
							
							ydq_num = result.getData().getMtTicket();
							
							// 已登录且开启自动购买时直接购买，否则进入购买页面
							if (!"".equals(SPUtil.getString("token", ""))
									&& SPUtil.getBoolean(bookid + "_zdbuy", false)) {
								LogUtil.e(this,"调用购买接口");
								// With a token and auto-purchase on for this book, it buys
								// immediately. ChapterBuy's success reloads the chapter.
								ChapterBuy();
							} else {
								LogUtil.e(this, "进入购买界面 剩余 阅读券 ydq_num = " + ydq_num);
								setChapBuy(601);
							}
							
						} else if ("602".equals(result.getError_no())) {
							chap_name = result.getData().getName();
							chapterid = result.getData().getId();
							chaper_zi_num = result.getData().getWords();
							chap_money = result.getData().getPrice();
							ydq_num = result.getData().getMtTicket();
							// 602 builds the purchase page in its branch that compares ydq_num
							// with the price and may show recharge.
							setChapBuy(602);
						} else {
							ToastAlone.showShortToast(result.getError_msg());
						}
					}

					@Override
					public void returnDataError() {
					}
					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("服务器链接失败");
						returnDataError();
					}
				});
	}

	// 联网获取全本购买价格
	private void getQuanbenPrice(final String chapterid1) {
		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		// Overwrites the shared chapterid, so a later chapter purchase targets this id unless
		// something resets it.
		chapterid = chapterid1;
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "book/"
				+ bookid + "_" + chapterid1, params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
						}.getType();
						BaseDataBean<ChapterDetailBean> result;
						try {
							result = gson.fromJson(json, type);

						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}

						// A failed fetch (result other than "1") carries the price. Each non-empty
						// price opens the whole-book purchase screen, which returns with request
						// code 101.
						if (result == null || result.getData() == null
								|| !"1".equals(result.getResult())) {

							if ("601".equals(result.getError_no())) {
								chap_money = result.getData().getPrice();
							} else if ("602".equals(result.getError_no())) {
								chap_money = result.getData().getPrice();
							}
							if (!"".equals(chap_money)) {
								Intent intent = new Intent(mContext,
										DesBookBuy.class);
								intent.putExtra("bookname", bookname);
								intent.putExtra("bookid", bookid);

								intent.putExtra("countPrice", chap_money + "磨铁币");
								intent.putExtra("writername", writername);
								intent.putExtra("isFollow",BookFileUtils.isExistsInBooks(bookid));
								Bundle bundle = new Bundle();
								bundle.putSerializable("bookDes", bookDes);
								intent.putExtras(bundle);
								startActivityForResult(intent, 101);
							}
						}
					}

					@Override
					public void returnDataError() {
					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("服务器链接失败");
						returnDataError();
					}
				});
	}

	/**
	 * 作用：显示章节购买页面
	 * 
	 * @param i 601 或 602
	 */
	private void setChapBuy(int i) {
		// Replaces the pages with a single purchase page inflated straight into the pager.
		list.clear();
		mulTiViewGroup.removeAllViews();
		mulTiViewGroup.mScroller = new Scroller(mContext);
		// Positions on the saved page. It defaults to "0", giving screen −1 when nothing is saved.
		int j = Integer.parseInt(SPUtil.getString("chapid_pos_"
				+ bookid, "0"));
		mulTiViewGroup.setCurScreen(j - 1);
		mulTiViewGroup.mScroller.startScroll((j - 1)
				* SPUtil.getInt("screenWidth", 0), 0, 0, 0, 0);
		View v = LayoutInflater.from(mContext).inflate(R.layout.mt_reader_buy,
				mulTiViewGroup);
		// Same tap routing as setView, so paging and the menu still work from the purchase page.
		mulTiViewGroup.setL(new MultiViewGroup.ViewGroupEvent2ActivityListener() {
			@Override
			public void OnRight(int pospage) {
				// 左右滑动事件
				rightClick(list, pospage);
			}

			@Override
			public void OnMenu() {
				// 是否显示窗口
				if (!xs_flag) {
					xs_flag = !xs_flag;
					lin_bottom.setVisibility(View.VISIBLE);
					lin_top.setVisibility(View.VISIBLE);
					zzc_view.setVisibility(View.VISIBLE);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						cancelFullScreen(); // 取消全屏标记
						getWindow()
								.getDecorView()
								.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					}
				} else {
					xiaoshi();
				}
			}

			@Override
			public void OnLeft(int pospage) {
				leftCilck(pospage);

			}

		});

		TextView buy_btn = (TextView) v.findViewById(R.id.buy_btn);
		ll_zdbuy = (LinearLayout) v.findViewById(R.id.ll_zdbuy);
		TextView chapname = (TextView) v.findViewById(R.id.chap_name);
		TextView buzu_tv = (TextView) v.findViewById(R.id.buzu_tv);
		TextView chap_money = (TextView) v.findViewById(R.id.chap_money);
		TextView cz_btn = (TextView) v.findViewById(R.id.cz_btn);
		TextView tv_prompt = (TextView) v.findViewById(R.id.tv_prompt);
		LinearLayout ydq_layout = (LinearLayout) v.findViewById(R.id.ydq_layout);
		CheckBox ydq_checkBox = (CheckBox) v.findViewById(R.id.ydq_checkBox);
		zdbuy_checkBox = (CheckBox) v.findViewById(R.id.zdbuy_checkBox);
		TextView login_btn = (TextView) v.findViewById(R.id.login_btn);

		// Clears a missing discount, or the literal string "null", so the price line does not show
		// "null".
		if ("null".equals(discount) || discount == null) {
			discount = "";
		}
		
		// Empty token is treated as logged out: a login button is shown instead of buy and
		// recharge.
		if ("".equals(SPUtil.getString("token", ""))) {

			if (isFullPresent) {
				tv_prompt.setVisibility(View.VISIBLE);
				chap_money.setVisibility(View.VISIBLE);
				login_btn.setVisibility(View.VISIBLE);
				chapname.setVisibility(View.GONE);
				ll_zdbuy.setVisibility(View.GONE);
				ydq_checkBox.setVisibility(View.GONE);
				buzu_tv.setVisibility(View.GONE);
				buy_btn.setVisibility(View.GONE);
				cz_btn.setVisibility(View.GONE);
			} else {
				chapname.setVisibility(View.VISIBLE);
				tv_prompt.setVisibility(View.VISIBLE);
				chap_money.setVisibility(View.VISIBLE);
				login_btn.setVisibility(View.VISIBLE);

				ll_zdbuy.setVisibility(View.GONE);
				ydq_checkBox.setVisibility(View.GONE);
				buzu_tv.setVisibility(View.GONE);
				buy_btn.setVisibility(View.GONE);
				cz_btn.setVisibility(View.GONE);

			}

		} else {
			// 登陆后
			if (isFullPresent) {
				// Logged in with whole-book purchase: only the prompt and price show here. The buy
				// and recharge buttons are set below by code.
				tv_prompt.setVisibility(View.VISIBLE);
				chap_money.setVisibility(View.VISIBLE);
				login_btn.setVisibility(View.GONE);
				chapname.setVisibility(View.GONE);
				ll_zdbuy.setVisibility(View.GONE);
				ydq_checkBox.setVisibility(View.GONE);
			} else {

				chapname.setVisibility(View.VISIBLE);
				tv_prompt.setVisibility(View.VISIBLE);
				chap_money.setVisibility(View.VISIBLE);

				buy_btn.setVisibility(View.VISIBLE);
				ll_zdbuy.setVisibility(View.VISIBLE);
				ydq_checkBox.setVisibility(View.GONE);
				cz_btn.setVisibility(View.GONE);

				login_btn.setVisibility(View.GONE);

			}

		}

		// Whole-book price line is just the red price with the coin suffix.
		if (isFullPresent) {
			// 全本购买
			tv_prompt.setText("全本购买");
			chap_money.setText(Html.fromHtml("<font " + " color='#FF0000'>"
					+ this.chap_money + "磨铁币" + "</font>"));
			// 601: buy button only.
			if (i == 601) {
				buy_btn.setVisibility(View.VISIBLE);
				buzu_tv.setVisibility(View.GONE);
				cz_btn.setVisibility(View.GONE);
			}
			else if (i == 602) {
				// 当阅读券足够充足的时候选择阅读券购买
				if (ydq_num != null
						&& Integer.parseInt(ydq_num) > Integer
								.parseInt(this.chap_money)) {
					// 602: buying is offered only when ydq_num is strictly greater than the price.
					// Equal amounts show recharge.
					buy_btn.setVisibility(View.VISIBLE);
					cz_btn.setVisibility(View.GONE);
					buzu_tv.setVisibility(View.GONE);
					ydq_check = true;
					LogUtil.e(this, "1607 使用阅读券购买");
				} else {
					buy_btn.setVisibility(View.GONE);
					cz_btn.setVisibility(View.VISIBLE);
					buzu_tv.setVisibility(View.VISIBLE);
					buzu_tv.setText(" 您余额不足，请充值");
					ydq_check = false;
					LogUtil.e(this, "1610 不使用阅读券购买");

				}
			}

		} else {
			// 按章购买
			chap_money.setText(Html.fromHtml("<font " + " color='#FF0000'>"
					+ this.chap_money + "磨铁币" + "</font>" + "/" + chaper_zi_num
					+ "字" + discount));

			// Per-chapter line reads "price coin/words字discount", for example price 12, 3000 words
			// and an empty discount.
			if (i == 601) {
				buzu_tv.setText("本章需要购买，您余额不足，请充值");
				buzu_tv.setVisibility(View.GONE);
				chap_money.setVisibility(View.VISIBLE);

				cz_btn.setVisibility(View.GONE);

				// The ydq_num option appears only when it is not "0". ydq_layout is hidden again
				// further down regardless.
				if ("0".equals(ydq_num)) {
					ydq_layout.setVisibility(View.GONE);
				} else {
					ydq_layout.setVisibility(View.VISIBLE);
					ydq_checkBox.setVisibility(View.VISIBLE);
				}

			}
			else if (i == 602) {
				// 阅读券充足时显示阅读券选项，不足时展示充值
				if (Integer.parseInt(ydq_num) > Integer.parseInt(this.chap_money)) {
					// 充足
					ydq_layout.setVisibility(View.VISIBLE);
					// Strictly greater again: ydq_num 10 against price 10 takes the recharge
					// branch.
					ydq_checkBox.setVisibility(View.VISIBLE);
					buzu_tv.setVisibility(View.GONE);
					chap_money.setVisibility(View.VISIBLE);

					cz_btn.setVisibility(View.GONE);

					ll_zdbuy.setVisibility(View.VISIBLE);
					ydq_check = true;

				} else {

					// 不足,展示充值
					ydq_layout.setVisibility(View.GONE);
					ydq_checkBox.setVisibility(View.GONE);
					buzu_tv.setVisibility(View.VISIBLE);
					chap_money.setVisibility(View.VISIBLE);

					cz_btn.setVisibility(View.VISIBLE);
					buy_btn.setVisibility(View.GONE);

					ll_zdbuy.setVisibility(View.VISIBLE);
					ydq_check = false;

				}

			}

		}
		// Logged-out whole-book view never shows recharge or the shortage text.
		if("".equals(SPUtil.getString("token", "")) && isFullPresent){

			cz_btn.setVisibility(View.GONE);
			buzu_tv.setVisibility(View.GONE);
		}	

		// Purchase page counts as page 1 of 1, and that page number is persisted.
		plan_size = 1;
		plan_pos = 1;
		// 保存当前页码
		SPUtil.putString("chapid_pos_" + bookid, "" + plan_pos);
		power_plan.setText(plan_pos + "/" + plan_size);
		// 底部进度页面进度总量赋值
		plan_text.setText(plan_pos + "/" + plan_size);
		if (plan_pos == 1) {
			chapt_name.setVisibility(View.INVISIBLE);
		} else {
			chapt_name.setVisibility(View.VISIBLE);
		}
		view_zhezhaoceng.setVisibility(View.GONE);

		
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 去登陆，返回后重新显示购买页面
				Intent intent = new Intent(mContext, LoginActivity.class);
				// The code is handed to login and comes back as buyCode, so onActivityResult can
				// rebuild this same page.
				intent.putExtra("buyCode", i);
				startActivityForResult(intent, 101);
			}
		});
		// Checkbox state follows the book's stored _zdbuy flag.
		if (!SPUtil.getBoolean(bookid + "_zdbuy", false)) {
			// 未开启自动购买
			img_off.setBounds(0, 0, img_off.getMinimumWidth(),
					img_off.getMinimumHeight());
			zdbuy_checkBox.setChecked(false);
		} else {
			// 已开启自动购买
			img_on.setBounds(0, 0, img_on.getMinimumWidth(),
					img_on.getMinimumHeight());
			zdbuy_checkBox.setChecked(true);
		}
		// Tapping the row flips the stored flag and the box. The box's own listener below writes
		// the same value again.
		ll_zdbuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 是否有自动购买
				if (!SPUtil.getBoolean(bookid + "_zdbuy", false)) {
					zdbuy_checkBox.setChecked(true);
					SPUtil.putBoolean(bookid + "_zdbuy", true);
					LogUtil.e(this, "1812-1  自动购买");
				} else {
					zdbuy_checkBox.setChecked(false);
					SPUtil.putBoolean(bookid + "_zdbuy", false);
					LogUtil.e(this, "1812-2  不自动购买");
				}

			}
		});
		zdbuy_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (isChecked == true) {
							zdbuy_checkBox.setChecked(true);
							SPUtil.putBoolean(bookid + "_zdbuy", true);
							LogUtil.e(this, "1812-5  自动购买");
						} else {
							zdbuy_checkBox.setChecked(false);
							SPUtil.putBoolean(bookid + "_zdbuy", false);
							LogUtil.e(this, "1812-6  不自动购买");
						}
					}
				});
		// Recharge returns with request 111, which refetches chapterid.
		cz_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, RechargePage.class);
				startActivityForResult(intent, 111);
			}
		});

		// Adds the book to the shelf when details exist, then buys chapterid.
		buy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (bookDes != null) {

					BookFileUtils.addFirstBook(bookDes);
					SPUtil.putBoolean("isReadLocalBooks", true);

					LogUtil.e(this, "1706 将该书籍添加到书架 bookDes = "+String.valueOf(bookDes));
				} else {
					LogUtil.e(this, "1707 没有将该书籍添加到书架 bookDes = "+String.valueOf(bookDes));
				}

				ChapterBuy();
			}
		});

		// The ydq_num row is hidden on every build of the page.
		ydq_layout.setVisibility(View.GONE);

		ydq_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ydq_checkBox.isChecked()) {
					ydq_checkBox.setChecked(false);
				} else {
					ydq_checkBox.setChecked(true);
				}
			}
		});

		// ydq_check follows the box, but ChapterBuy recomputes it before sending.
		ydq_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						ydq_check = isChecked;
					}
				});
		// 当前章节名称
		chapt_name.setText(chap_name);
		// 当前章节名称
		chapname.setText(chap_name);
	}

	private void ChapterBuy() {
		// useTicket is true only when ydq_num is strictly greater than the price. Both strings
		// must be numeric, and a null ydq_num selects false.
		if (ydq_num != null
				&& Integer.parseInt(ydq_num) > Integer.parseInt(chap_money)) {
			ydq_check = true;
			LogUtil.e(this, "001 使用阅读券购买");
		} else {
			ydq_check = false;
			LogUtil.e(this, "002 不使用阅读券购买");
		}

		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("useTicket", ydq_check + "");

		RequestParams params = new RequestParams(map);
		// Buys the shared chapterid. A success reloads it through readFile, which finds no cache
		// and fetches the content.
		asyncHttpClient.post(mContext, APIProtocol.getRootURL()
				+ "/buy/chapter/" + chapterid + "?", params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {

						LogUtil.e(this, "1828 json = "+json);

						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
						}.getType();
						// 弹出充值页面后购买标志
						SPUtil.putBoolean("login_lormelia_setting", true);
						BaseDataBean<ChapterDetailBean> result;
						try {
							result = gson.fromJson(json, type);

						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// 数据正常请求
						if (result != null && result.getData() != null && "1".equals(result.getResult())) {
							// The bought chapter opens at the saved page rather than a restored
							// one.
							pos_flag = false;
							readFile(chapterid, 0);
							SPUtil.putString("chapid_" + bookid, chapterid);
						}else{
							ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
						}
					}

					@Override
					public void returnDataError() {
					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。39" );
						returnDataError();
					}
				});
	}

	// 联网购买下一章
	private void ChapterBuy(final String chapterid1) {
		// Buys the shared chapterid, which PreloadingNextChapter set to chapterid1 just before
		// calling this.
		if (ydq_num != null
				&& Integer.parseInt(ydq_num) > Integer.parseInt(chap_money)) {
			ydq_check = true;
			LogUtil.e(this, "011 使用阅读券购买");
		} else {
			ydq_check = false;
			LogUtil.e(this, "012 不使用阅读券购买");
		}
		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("useTicket", ydq_check + "");

		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL()
				+ "/buy/chapter/" + chapterid + "?", params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
						}.getType();
						BaseDataBean<ChapterDetailBean> result;
						try {
							result = gson.fromJson(json, type);

						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// 数据正常请求
						if (result != null && result.getData() != null
								&& "1".equals(result.getResult())) {
							pos_flag = false;
							// After a successful purchase the chapter is fetched again so it can
							// be cached ahead of reading.
							PreloadingNextChapter(chapterid1);
							SPUtil.putString("chapid_" + bookid, chapterid);
						}
					}

					@Override
					public void returnDataError() {
					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。40" );
						returnDataError();
					}
				});
	}

	/**
	 * 响应点击事件
	 */
	@Override
	public void onClick(View v) {

		// Handles every control that registered this activity as its click listener.
		switch (v.getId()) {
		case R.id.back_tv:
			// When opened with "book_des", the first back tap shows the add-to-shelf panel and the
			// second hides it and exits.
			if ("book_des".equals(flag)) {
				if (back_flag == false) {
					back_flag = !back_flag;
					if ("book_des".equals(flag)) {
						shoucang_layout.setVisibility(View.VISIBLE);
						shoucang_layout.startAnimation(animation);
					} else {
						exit();
					}
				} else {
					setAnimToBottom();
					exit();
				}
			} else {
				// Other entry points close immediately, without the delayed exit.
				finish();
			}
			break;

		case R.id.setting:
			// 底部更改设置选项框
			lin_setting.setVisibility(View.VISIBLE);
			// Settings and progress panels replace each other.
			rel_plan.setVisibility(View.GONE);
			break;
		case R.id.cancel_text:
			setAnimToBottom();
			exit();
			break;
		case R.id.jianju_xiao:
			// Stores the jianju value, updates the icons and re-paginates. flushpb restores the
			// current page.
			SPUtil.putInt("reader_jianju", -1);
			setJianju(-1);
			flushpb();
			break;
		case R.id.jianju_zhong:
			SPUtil.putInt("reader_jianju", 0);
			setJianju(0);
			flushpb();
			break;
		case R.id.jianju_da:
			SPUtil.putInt("reader_jianju", 1);
			setJianju(1);
			flushpb();
			break;
		case R.id.image_more:
			morePopupWindow();
			break;
		case R.id.image_pinglun:
			startActivity(new Intent().setClass(getApplicationContext(),
					CommentActivity.class).putExtra("bookname", bookname)
					.putExtra("bookid", bookid));
			break;
		case R.id.image_huiying:
			startActivity(new Intent().setClass(getApplicationContext(),
					HuiYingActivity.class).putExtra("bookname", bookname));
			break;
		case R.id.image_dashan:
			Intent intent2 = new Intent();
			intent2.setClass(mContext, RewardActivity1.class);
			intent2.putExtra("bookid", bookid);
			intent2.putExtra("bookname", bookname);
			startActivity(intent2);
			break;
		case R.id.zzc_view:
			xiaoshi();
			break;
		case R.id.ziti_jian:

			// Allows a smaller size while reader_point_size_de − (size − 6) < 23. With de 30 and
			// size 18: 30 − 12 = 18, so the step is allowed.
			if (SPUtil.getInt("reader_point_size_de", 0)
					- (SPUtil.getInt("reader_point_size", 0) - 6) < 23) {
				if (SPUtil.getBoolean("model_flag", false)) {
					color = "#CCCCCC";
				} else {
					color = "#333333";
				}
				// flushpb repaints at the old size first. The lines below paginate again at size −
				// 6, store it and show the result.
				flushpb();
				list = stx.publishHtml(chap_name, mData.getContent(), zzs,
						SPUtil.getInt("reader_point_size", 0) - 6, color);
				plan_size = list.size();
				pos_flag = true;
				// 字体大小；
				SPUtil.putInt("reader_point_size",
						SPUtil.getInt("reader_point_size", 0) - 6);
				ToastAlone.showShortToast(SPUtil
						.getInt("reader_point_size", 0) + "p");
				setView(list, 0);

			} else {
				ToastAlone.showShortToast("字体已到最小");
			}
			break;
		case R.id.ziti_jia:
			// The same limit going up: size + 6 − de must stay below 23.
			if (SPUtil.getInt("reader_point_size", 0) + 6
					- SPUtil.getInt("reader_point_size_de", 0) < 23) {
				if (SPUtil.getBoolean("model_flag", false)) {
					color = "#CCCCCC";
				} else {
					color = "#333333";
				}
				flushpb();

				list = stx.publishHtml(chap_name, mData.getContent(), zzs,
						SPUtil.getInt("reader_point_size", 0) + 6, color);
				plan_size = list.size();
				pos_flag = true;
				SPUtil.putInt("reader_point_size",
						SPUtil.getInt("reader_point_size", 0) + 6);
				ToastAlone.showShortToast(SPUtil
						.getInt("reader_point_size", 0) + "p");
				setView(list, 0);
			} else {
				ToastAlone.showShortToast("字体已到最大");
			}
			break;

		case R.id.mt_reader_zd_kg:
			// 点击自动购买
			if (!SPUtil.getBoolean(bookid + "_zdbuy", false)) {
				// 没有，赋值状态
				SPUtil.putBoolean(bookid + "_zdbuy", true);

				// Turns auto-purchase on or off for this book and updates the switch icon.
				mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt_s);
				ToastAlone.showShortToast("自动购买开启");
			} else {
				SPUtil.putBoolean(bookid + "_zdbuy", false);

				mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt);
				ToastAlone.showShortToast("自动购买关闭");
			}
			break;

		case R.id.plan_s_img:
			// 当前章节之前的非卷章节数
			int temp = 0;
			// The same backward walk as leftCilck, except that an empty saved id is never matched.
			for (int i = 0; i < chapData.size(); i++) {
				if (SPUtil.getString("chapid_" + bookid, "").equals(
						chapData.get(i).getId())) {
					if (temp == 0) {
						ToastAlone.showShortToast("已经是第一章了");
						pos = i;
						SPUtil.putString("chapid_" + bookid, chapData.get(pos).getId());
						SPUtil.putInt("chap_pos_" + bookid, pos);
						LogUtil.e(this, "2038 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
					} else {
						// 读取前一个非卷章节，已缓存过时直接从缓存文件中读取
						pos_flag = false;
						
						// Opens the nearest preceding non-volume chapter on its last page.
						readFile(chapData.get(pos).getId(), 1);
						
						if (plan_pos == 1) {
							seekBar2.setProgress(0);
						} else if (plan_pos == plan_size) {
							seekBar2.setProgress(100);
						} else {
							seekBar2
									.setProgress((int) ((float) plan_pos
											/ plan_size * 100));
						}
						SPUtil
								.putString("chapid_" + bookid,
										chapData.get(pos).getId());
					}
					break;
				}
				// 记录当前章节之前最近的一个非卷章节
				if (!chapData.get(i).isVolume()) {
					pos = i;
					SPUtil.putInt("chap_pos_" + bookid, pos);
					LogUtil.e(this, "2058 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
					temp++;
				}
			}

			// The bar is reset to 0 after either branch.
			seekBar2.setProgress(0);
			break;
		case R.id.plan_x_img:
			// 跳过卷，找到下一个章节
			for (int i = pos + 1; i < chapData.size(); i++) {
				if (!chapData.get(i).isVolume()) {
					// pos从0开始
					pos = i;
					
					SPUtil.putInt("chap_pos_" + bookid, pos);
					LogUtil.e(this, "2072 SPUtil.putInt(\"chap_pos_\" + " + bookid + " , pos ="+ pos + ")");
					break;
				}
			}
			// Moves forward past volumes, like rightClick, but without a last-chapter check. With
			// nothing ahead, the current chapter is reloaded.
			pos_flag = false;
			SPUtil.putString("chapid_pos_" + bookid, "1");

			// 当读取下一章的时候，如果下一章已经缓存过，直接从缓存文件中读取
			if (chapData != null)

				readFile(chapData.get(pos).getId(), 0);
			// Stores the new chapter id once readFile has started.
			SPUtil
					.putString("chapid_" + bookid,
							chapData.get(pos).getId());
			seekBar2.setProgress(0);
			break;

		// 底部block--------------------------------------------
		case R.id.catalog:

			Intent intent1 = new Intent();
			intent1.setClass(mContext, BookChapter.class);
			intent1.putExtra("book_id", bookid);
			intent1.putExtra("bookname", bookname);
			intent1.putExtra("writername", writername);
			// Catalog returns through request 1234 with the chosen chapter.
			startActivityForResult(intent1, 1234);
			xiaoshi();
			break;

		case R.id.plan:
			rel_plan.setVisibility(View.VISIBLE);
			lin_setting.setVisibility(View.GONE);
			// Positions the bar for the current page: 1 gives 0, the last page gives 100, and page
			// 3 of 8 gives 37.
			if (plan_pos == 1) {
				seekBar2.setProgress(0);
			} else if (plan_pos == plan_size) {
				seekBar2.setProgress(100);
			} else {
				seekBar2.setProgress((int) ((float) plan_pos / plan_size * 100));
			}
			break;
		case R.id.model:
			// Each tap flips the stored night flag and applies it through isModel.
			boolean flag = SPUtil.getBoolean("model_flag", false);
			// 当为夜间模式的时候，设置为白天模式颜色变化
			if (flag == true) {
				if (flag == false) {
					flag = true;
				} else {
					flag = false;
				}
				SPUtil.putBoolean("model_flag", flag);
				isModel();

			} else {
				// 当为白天时夜间模式的颜色变化
				if (flag == false) {
					flag = true;
				} else {
					flag = false;
				}
				SPUtil.putBoolean("model_flag", flag);
				isModel();
			}
			break;
		case R.id.shoucang_text:
			setAnimToBottom();
			// Hides the panel, then sends the follow request. The activity exits only if that
			// request succeeds.
			collect();
			break;
		default:
			break;
		}
	}

	private void morePopupWindow() {
		// First tap makes isShow 2 and shows the popup, the next makes it 3 and dismisses it.
		isShow++;
		if (isShow % 2 != 0) {
			dismiss();
		} else {
			// 防止多次出现
			if (window != null && window.isShowing()) {
				dismiss();
			}

			// 添加新view
			View contentView = View.inflate(mContext,
					R.layout.popupwindow_checkbox, null);
			// Builds a new popup each time it opens, with a transparent background.
			window = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);

			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			int[] location = new int[2];
			image_more.getLocationInWindow(location);

			// Drops below the more button, offset by MeasureUtil.px2dip of 30.
			window.showAsDropDown(image_more, 0,
					MeasureUtil.px2dip(mContext, 30));
			// Fades from 0.2 to 1 and scales from half size to full, anchored at the left edge and
			// the vertical centre, over 200 ms.
			AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
			aa.setDuration(200);
			ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(200);
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(aa);
			set.addAnimation(sa);
			contentView.startAnimation(set);

			final TextView cb_zdbuy = (TextView) contentView.findViewById(R.id.cb_zdbuy);
			TextView tv_bookdes = (TextView) contentView
					.findViewById(R.id.tv_bookdes);
			// The item's left icon reflects the book's stored _zdbuy flag.
			if (!SPUtil.getBoolean(bookid + "_zdbuy", false)) {
				// 未开启自动购买
				img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
				cb_zdbuy.setCompoundDrawables(img_off, null, null, null);
			} else {

				// 已开启自动购买
				img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
				cb_zdbuy.setCompoundDrawables(img_on, null, null, null);
			}

			// Flips the flag and keeps the purchase page's checkbox in step when that page has
			// been built.
			cb_zdbuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 是否有自动购买
					if (!SPUtil.getBoolean(bookid + "_zdbuy", false)) {
						// 没有，赋值状态，设置图标
						img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
						cb_zdbuy.setCompoundDrawables(img_on, null, null, null);
						SPUtil.putBoolean(bookid + "_zdbuy", true);
						if (zdbuy_checkBox != null) {

							zdbuy_checkBox.setChecked(true);// 当点击自动购买的时候选中复选框
						}
						LogUtil.e(this, "1812-3  自动购买");
					} else {
						img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
						cb_zdbuy.setCompoundDrawables(img_off, null, null, null);
						if (zdbuy_checkBox != null) {

							zdbuy_checkBox.setChecked(false);// 当点击自动购买的时候取消选中复选框
						}
						SPUtil.putBoolean(bookid + "_zdbuy", false);
						
						LogUtil.e(this, "01 SPUtil.putBoolean(bookid + \"_zdbuy\", false) = " + SPUtil.putBoolean(bookid + "_zdbuy", false));
						LogUtil.e(this, "1812-4  不自动购买");
					}

				}
			});
			// Opens the book's detail screen.
			tv_bookdes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, BookDesActivity.class);
					intent.putExtra("bookId", bookid);
					startActivity(intent);
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void setJianju(int i) {
		// Each value gives one icon the unsuffixed drawable and the other two the _s variants: −1
		// marks the small one, 0 the middle one and 1 the large one.
		switch (i) {
		case -1:
			jianju_da.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_d_s));
			jianju_zhong.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_z_s));
			jianju_xiao.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_x));
			break;
		case 0:
			jianju_da.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_d_s));
			jianju_zhong.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_z));
			jianju_xiao.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_x_s));
			break;
		case 1:
			jianju_da.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_d));
			jianju_zhong.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_z_s));
			jianju_xiao.setImageDrawable(getResources().getDrawable(
					R.drawable.mt_reader_jj_x_s));
			break;

		}
	}

	private void flushpb() {
		// Re-inits the helper with the stored screen size, then repaginates the current chapter at
		// the stored font size and restores the saved page.
		stx.init(SPUtil.getInt("screenWidth", 0), SPUtil.getInt("screenHeight", 0));
		list = stx.publishHtml(chap_name, mData.getContent(), zzs,
				SPUtil.getInt("reader_point_size", 0), color);
		plan_size = list.size();
		pos_flag = true;
		setView(list, 0);
	}

	/**
	 * 加入书架请求
	 */
	private void collect() {
		// 封装请求参数
		HashMap<String, String> map = new HashMap<String, String>();

		// Sends the token to the follow endpoint.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/follow/"
				+ bookid + "/2/add", params,
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						new BaseDataBean<Object>();
						try {
							// Treated as success when the reply has a "result" key, whatever its
							// value. A missing key throws JSONException and shows "解析失败".
							new JSONObject(json).getString("result");
							BookFileUtils.addFirstBook(bookDes);
							SPUtil.putBoolean("readFile_booklist", true);

							ToastAlone.showShortToast("已加入");
							exit();
						} catch (JSONException e1) {
							ToastAlone.showShortToast("解析失败");
							e1.printStackTrace();
						}
					}

					@Override
					public void returnDataError() {
					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。41" );

						returnDataError();
					}
				});
	}

	private void setAnimToBottom() {
		// Hides the shelf panel and plays the slide-out animation.
		shoucang_layout.setVisibility(View.GONE);
		shoucang_layout.startAnimation(animation1);
	}

	/**
	 * 夜间、白天模式颜色变化
	 */
	private void isModel() {
		// Night: dark background drawable and #CCCCCC text, with the switch labelled "日间".
		if (SPUtil.getBoolean("model_flag", false)) {
			mt_reader_bg_img.setBackgroundResource(R.drawable.mt_reader_bg6);
			for (SimpleTextView view : list) {
				view.refresh("#CCCCCC");
			}

			iv_reader_mode.setBackgroundResource(R.drawable.mt_reader_light_more);
			tv_reader_mode.setText("日间");

		} else {
			mt_reader_bg_img.setBackgroundResource(R.drawable.mt_reader_bg1);
			for (SimpleTextView view : list) {
				view.refresh("#333333");
			}
			int bg_model = SPUtil.getInt("bg_model", 0);

			// Clears first so that checking the stored button fires the group's listener, which
			// repaints the background, even if that button was already checked.
			rg_bg_color.clearCheck();
			((RadioButton) rg_bg_color.getChildAt(bg_model)).setChecked(true);

			iv_reader_mode.setBackgroundResource(R.drawable.mt_reader_liangdu);
			tv_reader_mode.setText("夜间");
		}

	}

	/**
	 * 点击退出键，弹出添加图书到书架确认框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Menu key toggles the bars the same way a centre tap does.
			if (!xs_flag) {
				xs_flag = !xs_flag;
				lin_bottom.setVisibility(View.VISIBLE);
				lin_top.setVisibility(View.VISIBLE);
				zzc_view.setVisibility(View.VISIBLE);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cancelFullScreen(); // 取消全屏标记
					getWindow()
							.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				}
			} else {
				xiaoshi();
			}
			return true;

		case KeyEvent.KEYCODE_BACK:
			// Back asks once, and only when this book is not already on the shelf. Otherwise it
			// exits.
			if (!back_flag && !BookFileUtils.isExistsInBooks(bookid)) {
				back_flag = !back_flag;
				if ("book_des".equals(flag)) {
					shoucang_layout.setVisibility(View.VISIBLE);
					shoucang_layout.startAnimation(animation);
				} else {
					exit();
				}
			} else {
				exit();
			}
			return true;
		// Volume keys are consumed and do nothing, so the system volume is not changed while
		// reading.
		case KeyEvent.KEYCODE_VOLUME_UP:// 音量+

			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// 退出前取消全屏和屏幕常亮
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears full screen and keep-screen-on before leaving.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The activity finishes 300 ms after exit is called.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 300);
	}

	// 电池广播接收者
	BatteryReceiver batteryReceiver;

	/**
	 * Picks a battery icon in 20% steps from the broadcast's level and scale.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Percent is level × 100 / scale in integer maths: level 45 with scale 100 gives
				// 45, which shows mt_reader_power50.
				int percent = (level * 100) / scale;

				// 0% matches no range, so the previous icon stays.
				if (percent > 0 && percent <= 20) {
					power_num_rel.setBackgroundResource(R.drawable.mt_reader_power0);
				} else if (percent > 20 && percent <= 40) {
					power_num_rel.setBackgroundResource(R.drawable.mt_reader_power25);

				} else if (percent > 40 && percent <= 60) {
					power_num_rel.setBackgroundResource(R.drawable.mt_reader_power50);

				} else if (percent > 60 && percent <= 80) {
					power_num_rel.setBackgroundResource(R.drawable.mt_reader_power75);

				} else if (percent > 80 && percent <= 100) {
					power_num_rel.setBackgroundResource(R.drawable.mt_reader_power100);

				}

			}
		}
	}
	
	/**
	 * 前一章
	 */
	public void qian() {
		ToastAlone.showShortToast("前");
	}

	/**
	 * 后一章
	 */
	public void hou() {
		ToastAlone.showShortToast("后");
	}

	// 1 刷新时间；2 再次从网络获取章节；3 检查目录是否需要更新
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 1 refreshes the clock, 2 retries a chapter fetch and 3 checks the chapter list for
			// updates.
			switch (msg.what) {
			case 1:

				power_time.setText(PublicUtil.timeStamp2DateFormatString(
						System.currentTimeMillis(), "HH:mm"));

				break;
			
			case 2:
				
				// isReaderBook is set by any reply to getData. Without one, the chapter from the
				// last readFile call is requested again.
				if(!isReaderBook){
					LogUtil.e(this, "再次从网络获取该章节内容");
					getData(mChapterid);
				}else{
					LogUtil.e(this, "无需再次从网络获取该章节内容");
				}
				
				break;
				
			case 3:
				// Passes the cached last chapter id. chapData must be non-empty here, since size()
				// − 1 is indexed.
				isUpdateBookDirectory(bookid, chapData.get(chapData.size() - 1).getId());
				
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * 章节名称
	 */
	private String chap_name;

	/**
	 * 章节字数
	 */
	private String chaper_zi_num;

	/**
	 * 每30秒刷新一次时间的线程
	 */
	public class MyThread implements Runnable {

		@Override
		public void run() {
			// Loops forever, posting message 1 every 30 s. An interrupt only prints a trace and
			// the loop continues.
			while (true) {
				try {
					Thread.sleep(30000); // 线程暂停30秒，单位毫秒
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message); // 发送消息给handler
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 预加载下一章
	 * 
	 * @param chapterid1 下一章的章节ID
	 */
	private void PreloadingNextChapter(final String chapterid1) {
		// Only runs with a network connection. Offline, the next chapter is loaded when it is
		// reached.
		boolean isNet = PublicUtil.isNetworkAvailable(mContext);
		if (isNet) {
			// 添加请求参数
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sd", SPUtil.getString("token", ""));
			RequestParams params = new RequestParams(map);
			// Overwrites the shared chapterid, so a later ChapterBuy or recharge retry targets
			// this next chapter.
			chapterid = chapterid1;
			asyncHttpClient.post(mContext, APIProtocol.getRootURL()
					+ "book/" + bookid + "_" + chapterid1, params,
					new SimpleAsyncHttpResponseHandler(mContext) {
						@Override
						public void onStart() {
						}

						@Override
						public void onFinish() {
						}

						@Override
						public void success(String json) {
							Gson gson = new Gson();
							Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
							}.getType();
							BaseDataBean<ChapterDetailBean> result;
							try {
								result = gson.fromJson(json, type);

							} catch (JsonSyntaxException e) {
								ToastAlone.showShortToast("数据解析失败");
								e.printStackTrace();
								return;
							}

							// Readable content is cached (except error "600"). Otherwise, with a
							// token and auto-purchase on, the chapter is bought ahead through
							// ChapterBuy(String).
							if (result != null && result.getData() != null
									&& "1".equals(result.getResult())) {

								if (!"600".equals(result.getError_no())) {
									saveFile(chapterid1, json);
								}

							} else if (SPUtil.getBoolean(bookid + "_zdbuy", false) && !"".equals(SPUtil.getString("token", ""))) {
								// 已登录并开启自动购买时，购买下一章
								ChapterBuy(chapterid1);
								Log.e("", "预加载下一章 chapterid1 2 = " + chapterid1);
							}

						}

						@Override
						public void failure(Throwable error, String content) {
							ToastAlone.showShortToast("网络不给力，请重试。");
							LogUtil.e(this, "2578 网络不给力，请重试。72" );
							
							returnDataError();
						}

						@Override
						public void returnDataError() {
						}
					});
		}
	}

	private void acquireWakeLock() {
		// Created at most once while held. SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full
		// brightness until releaseWakeLock runs.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass()
							.getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * 当显示停. 释放休眠锁
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			// Cleared so acquireWakeLock builds a new lock on the next resume.
			wakeLock = null;
		}
	}


}
