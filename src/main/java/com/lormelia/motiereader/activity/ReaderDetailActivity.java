/*
 * Full-screen reading screen for one book. It loads the book's chapter directory from a cached
 * file or from the server, hands it to the Document engine, and then hosts the menus drawn over
 * the page: the top bar, the bottom menu, the settings panel (font size, line spacing, background,
 * night mode, page-turn animation, brightness) and the progress panel (page seek bar, previous and
 * next chapter). Reader preferences persist through SPUtil keys such as fontSize,
 * content_interval, PageFilp, bg_model, model_flag and the per-book <bookid>_zdbuy and
 * <bookid>chaptep_rec. xs_flag records whether the menus are showing, and xiaoshi hides all of
 * them. doc stays null until setBookDirectory runs, so the handlers that read doc.book or
 * doc.pagefactory rely on the directory having loaded.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.MeasureUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.BookTicketBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.db.DAO;
import com.lormelia.motiereader.interfaces.ProDirectoryData;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.BookNetUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.MathUtil;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.lormelia.read.engine.Document;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches on view id for most controls. onTouch only swaps pressed and normal icons,
 * and it returns false so the same views still get their click.
 */
public class ReaderDetailActivity extends LormeliaBaseActivity implements View.OnClickListener ,View.OnTouchListener{
	private LinearLayout ziti_jia, ziti_jian,shoucang_layout;
	LinearLayout document;
	private ImageView mt_reader_zd_kg;
	private String groupId;
	private TextView tv_buy, zhangjie_name, tv_filp, tv_translation, tv_none,shoucang_text,cancel_text;
	private ImageView jianju_xiao_image, jianju_zhong_image, jianju_da_image;
	private Document doc;
	private RelativeLayout seekbar_rela, rl_plan, linear_top, jianju_xiao,
			jianju_zhong, jianju_da;
	public DAO dao;
	private PopupWindow window;

	private CheckBox checkBox1, zdbuy_checkBox;
	private TextView plan_s_img, plan_x_img, plan_text,setting_more;
	private SeekBar seekBar1, seekBar2;
	private Resources res;
	private Drawable img_left, img_off, img_on;
	/**
	 * isFullPresent is set when groupId is "3", either from the intent or from the loaded
	 * directory, and it sends bulkPurchase down the whole-book price path. isSetting marks the
	 * settings panel as open so xiaoshi plays its exit animation. isShow tracks the more popup.
	 */
	private boolean isFullPresent = false, isSetting = false, isShow = false;
	/**
	 * chapterid starts as the intent's chapter. setBookDirectory clears it once matched, and
	 * getQuanbenPrice overwrites it.
	 */
	private String chap_money, bookid, bookname, writername, chapterid, flag;

	private RelativeLayout rel_plan, lin_top;
	/**
	 * INTERVAL is in milliseconds and is compared against System.currentTimeMillis differences in
	 * preChapterButton and nexChapterButton.
	 */
	public final long INTERVAL = 1000;// 两次正确点击间隔大于1秒  
    /**
     * Last accepted click times, one per chapter button, so the two buttons are debounced
     * independently.
     */
    private long preLastClickTime = 0,nexLastClickTime = 0;
    private BookBean bookDes;
    private BroadcastReceiver local_activity_receiver;
    private LocalBroadcastManager localBroadcastManager;
    Animation animation,animation1;
    Animation mHiddenAction,mShowAction;
    private MyBroadcast broadcast;
    MoreBroadcast moreBroadcast;
    /**
     * isRecycle is set only by MyBroadcast, and it makes onDestroy skip doc.onDestroy().
     * IsMoreShow makes the next xiaoshi skip the bottom menu's exit animation.
     */
    private boolean isRecycle=false,IsMoreShow=false;
	private LinearLayout lin_bottom;
	private LinearLayout lin_setting;
	/**
	 * Empty after initData, then replaced by the list parsed in setBookDirectory. The last
	 * element's id serves as the book's latest chapter id.
	 */
	private ArrayList<ChapterBean> chapData;
	/**
	 * True while the menus are showing. The menu listener and the menu key show the menus when it
	 * is false, and xiaoshi resets it.
	 */
	private boolean xs_flag;
	/**
	 * Status bar height in pixels, used as the top margin of lin_top. It stays 0 if the reflection
	 * lookup in getTitleBarHeight fails.
	 */
	int sbar=0;
	private ImageView iv_font;
	private ImageView iv_mulu;
	private ImageView image_more;
	private ImageView image_huiying;
	private ImageView image_pinglun;
	private ImageView image_dashan;
	private ImageView iv_reader_mode;
	private BitmapDrawable draw_mulu;
	private BitmapDrawable draw_mulu_ed;
	private BitmapDrawable draw_font;
	private BitmapDrawable draw_font_ed;
	private BitmapDrawable draw_mode_r;
	private BitmapDrawable draw_mode_r_ed;
	private BitmapDrawable draw_mode_n;
	private BitmapDrawable draw_mode_n_ed;
	private Bitmap read_xiao;
	private Bitmap read_zhong;
	private Bitmap read_da;
	private Bitmap read_border;
	private Bitmap read_mulu;
	private Bitmap read_font;
	private Bitmap read_mode_r;
	private Bitmap read_mode_n;
	Drawable drawable_xiao;
	Drawable drawable_zhong;
	Drawable drawable_da;
	Drawable drawable_xiao_r;
	Drawable drawable_zhong_r;
	Drawable drawable_da_r;
	Drawable drawable_border;
	Drawable drawable_border_r;
	/**
	 * Display size read in initData. Background bitmaps are scaled to it before they are handed to
	 * the page factory.
	 */
	private int screenW;
	private int screenH;
	private ImageView iv_btn01;
	private ImageView iv_btn02;
	private ImageView iv_btn03;
	private ImageView iv_btn04;
	private ImageView iv_btn05;
	private ImageView iv_btn06;
	private ImageView iv_btn07;
	private ImageView iv_btn08;
	private ImageView iv_btn09;
	private ImageView iv_btn10;
	private LinearLayout setting;
	private LinearLayout plan;
	private LinearLayout model;
	private LinearLayout catalog;
	private LinearLayout new_bottom_menu;
	private TextView back_tv;
	private TextView fontSizeShow;
	private View zzc_view;
	/**
	 * Storage root (external storage when a card is present, otherwise the data directory) under
	 * which locationPos looks for the cached directory.
	 */
	private File Filejson = null;
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 3:
				isUpdateBookDirectory(bookid, chapData.get(chapData.size() - 1).getId());
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The full-screen flag is set before the layout is inflated. The receivers registered here
		// are unregistered in onDestroy.
		setFullScreen();
		setContentView(R.layout.mt_reader_detail);
		super.onCreate(savedInstanceState);
		broadcast = new MyBroadcast();
		moreBroadcast = new MoreBroadcast();
		IntentFilter filter=new IntentFilter("notifactionbroad");
		this.registerReceiver(broadcast, filter);
		IntentFilter morefilter=new IntentFilter("noti_anim");
		this.registerReceiver(moreBroadcast, morefilter);
		registLocalBroadcast();
		getClass().getSimpleName();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(doc!=null)
		doc.save();
	}
	

	@SuppressLint("NewApi")
	protected void initView() {
		zhangjie_name = (TextView) findViewById(R.id.zhangjie_name);
		seekbar_rela = (RelativeLayout) findViewById(R.id.seekbar_rela);
		rl_plan = (RelativeLayout) findViewById(R.id.rl_plan);
		jianju_xiao = (RelativeLayout) findViewById(R.id.jianju_xiao);
		jianju_zhong = (RelativeLayout) findViewById(R.id.jianju_zhong);
		jianju_da = (RelativeLayout) findViewById(R.id.jianju_da);
		jianju_xiao_image = (ImageView) findViewById(R.id.jianju_xiao_image);
		jianju_zhong_image = (ImageView) findViewById(R.id.jianju_zhong_image);
		jianju_da_image = (ImageView) findViewById(R.id.jianju_da_image);
		shoucang_text = (TextView) findViewById(R.id.shoucang_text);
		cancel_text = (TextView) findViewById(R.id.cancel_text);
		shoucang_layout = (LinearLayout) findViewById(R.id.shoucang_layout);
		zzc_view = findViewById(R.id.zzc_view);
		mt_reader_zd_kg = (ImageView) findViewById(R.id.mt_reader_zd_kg);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		seekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		plan_s_img = (TextView) findViewById(R.id.plan_s_img);
		plan_x_img = (TextView) findViewById(R.id.plan_x_img);
		plan_text = (TextView) findViewById(R.id.plan_text);
		rel_plan = (RelativeLayout) findViewById(R.id.rel_plan);
		seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
		ziti_jian = (LinearLayout) findViewById(R.id.ziti_jian);
		ziti_jia = (LinearLayout) findViewById(R.id.ziti_jia);
		lin_bottom = (LinearLayout)findViewById(R.id.lin_bottom);
		lin_top = (RelativeLayout)findViewById(R.id.lin_top);
		linear_top = (RelativeLayout)findViewById(R.id.linear_top);
		back_tv = (TextView)findViewById(R.id.back_tv);
		model = (LinearLayout) findViewById(R.id.model);
		setting = (LinearLayout) findViewById(R.id.setting);
		plan = (LinearLayout) findViewById(R.id.plan);
		catalog = (LinearLayout) findViewById(R.id.catalog);
		image_dashan = (ImageView) findViewById(R.id.image_dashan);
		image_huiying = (ImageView) findViewById(R.id.image_huiying);
		image_pinglun = (ImageView) findViewById(R.id.image_pinglun);
		lin_setting = (LinearLayout)findViewById(R.id.lin_settings);
		image_more=(ImageView)findViewById(R.id.image_more);
		iv_mulu=(ImageView)findViewById(R.id.iv_mulu);
		iv_font=(ImageView)findViewById(R.id.iv_font);
		iv_reader_mode=(ImageView)findViewById(R.id.iv_reader_mode);
		tv_buy=(TextView)findViewById(R.id.tv_buy);
		tv_buy.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_buy.getPaint().setFakeBoldText(true);
		tv_translation=(TextView)findViewById(R.id.tv_translation);
		tv_filp=(TextView)findViewById(R.id.tv_filp);
		tv_none=(TextView)findViewById(R.id.tv_none);
		iv_btn01 = (ImageView) findViewById(R.id.iv_btn01);
		iv_btn02 = (ImageView) findViewById(R.id.iv_btn02);
		iv_btn03 = (ImageView) findViewById(R.id.iv_btn03);
		iv_btn07 = (ImageView) findViewById(R.id.iv_btn07);
		iv_btn08 = (ImageView) findViewById(R.id.iv_btn08);
		
		
        res = getResources();
        img_off = res.getDrawable(R.drawable.ic_choice_norma); 
        img_on = res.getDrawable(R.drawable.ic_choice_selected);
        img_left = res.getDrawable(R.drawable.mt_book_zdgm); 
        // setCompoundDrawables draws each drawable with its existing bounds, so the drawables used
        // in the popup's auto-buy item need explicit bounds here.
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        img_on.setBounds(0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        img_left.setBounds(0, 0, img_left.getMinimumWidth(), img_left.getMinimumHeight());
        
        int content_interval=SPUtil.getInt("content_interval", 2);
        new_bottom_menu=(LinearLayout)findViewById(R.id.new_bottom_menu);
        int anim=SPUtil.getInt("PageFilp",2);
        setting_more=(TextView)findViewById(R.id.setting_more);
        fontSizeShow=(TextView) findViewById(R.id.fontSize);
        fontSizeShow.setText(""+SPUtil.getInt("fontSize",22));
        System.out.println(anim);

        setAnimColorBtn(anim);
        // Alpha is out of 255, so 229 leaves the panels about 90% opaque and 215 about 84%.
        lin_setting.getBackground().setAlpha(229);
        new_bottom_menu.getBackground().setAlpha(229);
        rl_plan.getBackground().setAlpha(215);
        initBmp();
        setIntervalBtn(content_interval);
	}
	
	/**
	 * Builds tinted copies of each icon bitmap. The spacing icons and their borders get one color
	 * unselected and another selected, and the menu icons get a normal and a pressed tint, which
	 * setIntervalBtn, pressedState and upState swap between.
	 */
	public void initBmp(){
		read_xiao=PublicUtil.readBitMap(this, R.drawable.njianju_xiao);
		read_zhong=PublicUtil.readBitMap(this, R.drawable.njianju_zhong);
		read_da=PublicUtil.readBitMap(this, R.drawable.njianju_da);
		read_border=PublicUtil.readBitMap(this, R.drawable.read_menu_border);
		read_mulu=PublicUtil.readBitMap(this, R.drawable.mt_reader_mulu);
		read_font=PublicUtil.readBitMap(this, R.drawable.mt_reader_font);
		read_mode_r=PublicUtil.readBitMap(this, R.drawable.mt_reader_mode);
		read_mode_n=PublicUtil.readBitMap(this, R.drawable.mt_reader_light_more);
		drawable_xiao=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_xiao, Color.parseColor("#666666")));
		drawable_zhong=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_zhong, Color.parseColor("#666666")));
		drawable_da=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_da, Color.parseColor("#666666")));
		
		drawable_xiao_r=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_xiao, Color.parseColor("#ee5048")));
		drawable_zhong_r=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_zhong, Color.parseColor("#ee5048")));
		drawable_da_r=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_da, Color.parseColor("#ee5048")));
		drawable_border=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_border, Color.parseColor("#666666")));
		drawable_border_r=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_border, Color.parseColor("#ee5048")));
		
		draw_mulu=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_mulu, Color.parseColor("#cccccc")));
		draw_mulu_ed=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_mulu, Color.parseColor("#bbbbbb")));
		draw_font=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_font, Color.parseColor("#cccccc")));
		draw_font_ed=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_font, Color.parseColor("#bbbbbb")));
		draw_mode_r=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_mode_r, Color.parseColor("#cccccc")));
		draw_mode_r_ed=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_mode_r, Color.parseColor("#bbbbbb")));
		draw_mode_n=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_mode_n, Color.parseColor("#cccccc")));
		draw_mode_n_ed=new BitmapDrawable(PublicUtil.getAlphaBitmap(read_mode_n, Color.parseColor("#bbbbbb")));
		iv_mulu.setImageDrawable(draw_mulu);
		iv_font.setImageDrawable(draw_font);
	}
	
	
	@SuppressLint("NewApi")
	private void setIntervalBtn(int content_interval){
		 switch (content_interval) {
		case 1:
			jianju_xiao_image.setImageDrawable(drawable_xiao_r);
			jianju_zhong_image.setImageDrawable(drawable_zhong);
			jianju_da_image.setImageDrawable(drawable_da);
			
			jianju_xiao.setBackground(drawable_border_r);
			jianju_zhong.setBackground(drawable_border);
			jianju_da.setBackground(drawable_border);
			
			break;
			
		case 2:
			jianju_xiao_image.setImageDrawable(drawable_xiao);
			jianju_zhong_image.setImageDrawable(drawable_zhong_r);
			jianju_da_image.setImageDrawable(drawable_da);
			
			jianju_xiao.setBackground(drawable_border);
			jianju_zhong.setBackground(drawable_border_r);
			jianju_da.setBackground(drawable_border);
			break;
			
		case 3:
			jianju_xiao_image.setImageDrawable(drawable_xiao);
			jianju_zhong_image.setImageDrawable(drawable_zhong);
			jianju_da_image.setImageDrawable(drawable_da_r);
			
			jianju_xiao.setBackground(drawable_border);
			jianju_zhong.setBackground(drawable_border);
			jianju_da.setBackground(drawable_border_r);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Colors the chosen page-turn option (1, 2 or 3) blue and the other two grey. Other values
	 * change nothing.
	 */
	private void setAnimColorBtn(int anim){
		 switch (anim) {
			case 1:
				tv_translation.setTextColor(Color.parseColor("#2299DD"));
				tv_filp.setTextColor(Color.parseColor("#BDBDBD"));
				tv_none.setTextColor(Color.parseColor("#BDBDBD"));
				
				break;
				
			case 2:
				tv_translation.setTextColor(Color.parseColor("#BDBDBD"));
				tv_filp.setTextColor(Color.parseColor("#2299DD"));
				tv_none.setTextColor(Color.parseColor("#BDBDBD"));
				break;
				
			case 3:
				tv_translation.setTextColor(Color.parseColor("#BDBDBD"));
				tv_filp.setTextColor(Color.parseColor("#BDBDBD"));
				tv_none.setTextColor(Color.parseColor("#2299DD"));
				break;

			default:
				break;
			}
	}
	
	@Override
	protected void initData() {
		dao = new DAO(this);
		// Only a logged-in user triggers distributionTask. The query size is just printed.
		if(SystemUtil.isLogin()){
		System.out.println(dao.query().size());
		dao.distributionTask();}
		screenW = this.getWindowManager().getDefaultDisplay().getWidth();
		screenH = this.getWindowManager().getDefaultDisplay().getHeight();
		
		if(SPUtil.getBoolean(getIntent().getStringExtra("bookid")+"_zdbuy", false)==false){
			mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt);
		}else{
			mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt_s);
		}
		// System brightness (0–255) is shown on a 0–100 bar. For example, 128 / 2.55 = 50.2, which
		// truncates to progress 50.
		seekBar1.setProgress((int) (getScreenBrightness()/2.55));
			
		bookid = getIntent().getStringExtra("bookid");
		bookname = getIntent().getStringExtra("bookname");
		writername = getIntent().getStringExtra("writername");
		chapterid = getIntent().getStringExtra("chapterid");
		groupId=getIntent().getStringExtra("groupId");
		// A groupId of "3" marks the book for whole-book purchase. setBookDirectory sets the same
		// flag again from the server data.
		if("3".equals(groupId)){
			isFullPresent = true;
		}
		// Positions lin_top below the status bar, so initView must already have bound lin_top.
		getTitleBarHeight();
		bookDes = (BookBean)getIntent().getSerializableExtra("bookDes");
		chapData = new ArrayList<ChapterBean>();
		// Runs after bookid and chapData are set, because the directory load reads both.
		locationPos();
	     animation= AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        animation1= AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        mShowAction=AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        mHiddenAction=AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
		
		// With auto brightness on, the window takes the current system brightness instead of a
		// value from seekBar1.
		if(SPUtil.getBoolean("isAutoBrightness", false)){
			setScreenBrightness(getScreenBrightness());
			checkBox1.setChecked(true);
		}else{
			checkBox1.setChecked(false);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
	}
	
	
    /**
     * Any local broadcast with the action finish_reader_detail_activity closes this screen. The
     * receiver is unregistered in onDestroy.
     */
    private void registLocalBroadcast() {
		local_activity_receiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        parseLocalBroadCast(intent);
                    }
                };
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(local_activity_receiver, new IntentFilter("finish_reader_detail_activity"));
	}

	private void parseLocalBroadCast(Intent intent) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1234 == requestCode) {
			if (data != null) {
				boolean b = data.getBooleanExtra("isResOpenDoc", false);
				if (b) {
					seekBar2.setMax(doc.book.GetCurChapter().PageSize() - 1);
					doc.GotoChapter(SPUtil.getInt(bookid+"chaptep_rec", 0) + 1);
					
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The chapter seek bar, the brightness bar, the buy button and the three page-turn options get
	 * their own listeners. Every other control routes to onClick, and the menu buttons also route
	 * to onTouch for pressed icons.
	 */
	protected void setListener() {
		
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
		model.setOnTouchListener(this);
		setting.setOnClickListener(this);
		setting.setOnTouchListener(this);
		plan.setOnClickListener(this);
		catalog.setOnClickListener(this);
		catalog.setOnTouchListener(this);
		
		image_dashan.setOnClickListener(this);
		image_huiying.setOnClickListener(this);
		image_pinglun.setOnClickListener(this);
		image_more.setOnClickListener(this);
		tv_buy.setOnClickListener(this);
		
		lin_setting.setOnClickListener(this);
		lin_top.setOnClickListener(this);
		rl_plan.setOnClickListener(this);
		iv_btn01.setOnClickListener(this);
		iv_btn02.setOnClickListener(this);
		iv_btn03.setOnClickListener(this);
		iv_btn07.setOnClickListener(this);
		iv_btn08.setOnClickListener(this);
		setting_more.setOnClickListener(this);
		setting_more.setOnTouchListener(this);
		
		// seekBar1's listener runs on any progress change, and it clears this box and the stored
		// flag. The setChecked(true) and putBoolean(true) therefore come after setProgress, to
		// restore both.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					seekBar1.setProgress((int) (getScreenBrightness()/2.55));
					setScreenBrightness(getScreenBrightness());
					checkBox1.setChecked(true);
					SPUtil.putBoolean("isAutoBrightness", true);
					
				}else{
					SPUtil.putBoolean("isAutoBrightness", false);
				}
			}
		});
		
		// Progress is a 0-based page index within the current chapter, and GotoPage takes a
		// 1-based page. For example, a 12-page chapter gives max 11, and dragging to 4 shows
		// "5/12" and then opens page 5 when released.
		seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//seekbar的监听
			int progressIn;
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekbar_rela.setVisibility(View.INVISIBLE);
				doc.book.GotoPage(progressIn + 1);
				doc.RefreshPages();
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Seeds progressIn so that a touch without a drag returns to the page the bar
				// started on.
				progressIn = seekBar.getProgress();
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					progressIn = progress;
					zhangjie_name.setText(doc.getCurChapterName());
					seekbar_rela.setVisibility(View.VISIBLE);
					plan_text.setText((progress + 1) + "/"
							+ doc.book.GetCurChapter().PageSize());
				}
			}
		});
		
		// Any move, including setProgress calls made from code, turns auto brightness off.
		// Progress of 10 or below leaves the window brightness unchanged, and progress 50 sets
		// (int)(50 × 2.55) = 127.
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {//seekbar的监听
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				checkBox1.setChecked(false);
				SPUtil.putBoolean("isAutoBrightness", false);
				
				if (progress > 10) {
					setScreenBrightness((int) (progress * 2.55));
				}
			}
		});
		
		// This listener replaces the activity that was registered as tv_buy's click listener
		// above, so onClick never sees tv_buy.
		tv_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ReaderDetailActivity.this, "mt_buy_more");
				// Buying first puts the book on the local shelf, if the intent carried its
				// details.
				if(	bookDes!=null){
				BookFileUtils.addFirstBook(bookDes);
				SPUtil.putBoolean("isReadLocalBooks", true);}
				// A purchase needs at least one chapter after the current one. With 50 entries,
				// index 48 passes (49 < 50) and index 49 shows the toast.
				if(doc.book.chapterDataIndex+1<chapData.size()){
				if(BookFileUtils.isNoLogin()){
					Intent intent=new Intent(ReaderDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
				bulkPurchase();
				}
				}else{
				ToastAlone.showShortToast("没有可购买章节");
				
				}
			}
		});
		
		tv_translation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each option stores its mode, switches the Document's animation and re-highlights
				// the buttons. Modes 1 and 2 also re-add doc.pageView to the container, and mode 3
				// does not.
				SPUtil.putInt("PageFilp", 1);
				doc.setAnim(1);
				document.removeAllViews();
				document.addView(doc.pageView);
				setAnimColorBtn(1);
			}
		});
		
		tv_filp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SPUtil.putInt("PageFilp", 2);
				doc.setAnim(2);
				document.removeAllViews();
				document.addView(doc.pageView);
				setAnimColorBtn(2);
			}
		});
		
		tv_none.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SPUtil.putInt("PageFilp", 3);
				doc.setAnim(3);
				setAnimColorBtn(3);
			}
		});
	}
	
	
	/**
	 * With whole-book pricing, the price is requested using the second-to-last chapter's id.
	 * Otherwise the chapter purchase screen opens, starting from the current chapter's cid.
	 */
	public void bulkPurchase() {

		if (isFullPresent) {
			getQuanbenPrice(chapData.get(chapData.size() - 2).getId());
		} else {

			Intent intent = new Intent();
			intent.setClass(this, DesChapterBuy.class);
			intent.putExtra("book_id", bookid);
			intent.putExtra("bookname", bookname);
			intent.putExtra("state", "1");
			intent.putExtra("writername", writername);
			intent.putExtra("startChapeterID", doc.book.GetCurChapter().cid);
			Bundle bundle=new Bundle();
			bundle.putSerializable("bookDes",bookDes);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	
	/**
	 * Hides the status bar. xiaoshi and the settings button call this again after the menus have
	 * exposed the status bar.
	 */
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	

	// 取消全屏
		private void cancelFullScreen() {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		flag = getIntent().getStringExtra("flag");
	
		if(doc!=null&&doc.pageView!=null){
		if(doc.pageView.resOpenBook){
		doc.OpenBook();
		
		doc.pageView.resOpenBook = false;
		}
		}
		
		
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * Restores full screen, hides every menu panel, the overlay and the popup, and resets xs_flag
	 * so that the next tap opens the menus again. It can be called when nothing is showing, and
	 * onDestroy relies on that.
	 */
	public void xiaoshi(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			setFullScreen();
		}
		xs_flag = false;
		seekbar_rela.setVisibility(View.GONE);
		lin_bottom.setVisibility(View.GONE);
		// The slide-out animation plays only while IsMoreShow is false; opening the extra settings
		// screen sets it to true, which skips the animation once.
		if(IsMoreShow==false){
		// Without the guard, the bottom menu would slide out behind ReaderSettingMore as it opens.
		lin_bottom.startAnimation(animation1);
		}else{
		IsMoreShow=false;}
		lin_top.setVisibility(View.GONE);
		linear_top.setVisibility(View.GONE);
		lin_setting.setVisibility(View.GONE);
		// The settings panel plays its exit animation only if it was actually opened. Clearing the
		// flag stops the animation from repeating on the next call.
		if(isSetting){
		isSetting=false;
		lin_setting.startAnimation(animation1);}
		rel_plan.setVisibility(View.GONE);
		zzc_view.setVisibility(View.GONE);
		dismiss();
	}
	
	/**
	 * isShow is cleared even when no popup exists, so the next more-button tap always builds a
	 * fresh popup.
	 */
	public void dismiss() {
		isShow= false;
		if ((window != null) && (window.isShowing() == true)) {
			LogUtils.e("802 window.dismiss() isShow ="+isShow);
			window.dismiss();//弹出的popwindow消失
		}
	}
	
	private void setScreenMode(int i) {
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE, i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveScreenBrightness(int paramInt) {
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, paramInt);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
		/**
		 * Changes only this window's brightness and leaves the system setting alone. The 0–255
		 * input is scaled to 0–1, so 204 becomes 0.8.
		 */
		private void setScreenBrightness(int i) { //设置当前窗口的亮度
		Window localWindow = getWindow();
		WindowManager.LayoutParams localLayoutParams = localWindow
				.getAttributes();
		float f = i / 255.0F;
		localLayoutParams.screenBrightness = f;
		localWindow.setAttributes(localLayoutParams);
	}
	
	private int getScreenMode() {
		int screenMode = 0;
		try {
			screenMode = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception localException) {

		}
		return screenMode;
	}
	
	private int getScreenBrightness() { //获取系统默认亮度
		int screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception localException) {

		}
		return screenBrightness;// 找不到直接返回255 亮度最高
	}
	
	
	/**
	 * When the cached directory file exists, the book is built from it immediately and the update
	 * check is scheduled. Otherwise the directory is downloaded, and loadDirectory builds the book
	 * once the response arrives.
	 */
	private void locationPos() {
		if (FileUtil.isHaveSDCard())
			Filejson = Environment.getExternalStorageDirectory();
		else
			Filejson = Environment.getDataDirectory();
		try {
			// Cache layout: <storage>/LormeliaReader/book/<bookid>/chapter.
			File chapterFile = new File(Filejson.getPath() + "/LormeliaReader/book/" + bookid + "/chapter");
			if (chapterFile.exists()) {
				LogUtil.i(this, bookname + "目录文件存在");
				BaseDataBean<BaseListDataBean<ChapterBean>> data = BookFileUtils.readBookDirectory(bookid);
				setBookDirectory(data);
				// Records the cached book's last chapter id under <bookid>_lastChapterId and
				// updates the chapter total before the delayed check compares ids.
				SPUtil.putString(bookid + "_lastChapterId", chapData.get(chapData.size() - 1).getId());
				BookFileUtils.totalChapter(bookid, chapData);
				handler.sendEmptyMessageDelayed(3,2000);
			} else {
				loadDirectory(bookid);
				LogUtil.i(this, bookname + "目录文件不存在,下载目录文件");
			}
				
		} catch (Exception e) {
			// Any exception here is logged and the directory is downloaded instead, including one
			// from an empty chapter list in the lines above.
			LogUtil.e(this, "locationPos() " + e.getMessage());
			loadDirectory(bookid);
		}

	}
	
	
	/**
	 * Skipped when offline. A null book from the server leads to no reload, and any difference in
	 * last chapter id triggers loadDirectory, which rebuilds the Document through
	 * setBookDirectory.
	 */
	private void isUpdateBookDirectory(final String bookId, final String lastChapterId){
		boolean isNet=PublicUtil.isNetworkAvailable(this);
	    if(isNet){
		BookNetUtils.getBookInfoAsync(this, bookId, new ProDirectoryData(){

			@Override
			public void proDirectoryData(BookBean b) {
				if (b!=null&&lastChapterId.equals(b.getLastChapterId())==false) {
					loadDirectory(bookId);
					LogUtil.e(this, "1210 重新获取" + bookId + "目录" + "当前lastChapterId = " + lastChapterId + ";网络最新lastChapterId = " + b.getLastChapterId());
				} else
					LogUtil.e(this, "1212 无需 重新获取" + bookId + "目录");
			}
		});
	   }
	}

	/**
	 * A null result is ignored and the current book stays as it is. Clearing chapterid after the
	 * match means a later rebuild from the update check leaves the saved position untouched.
	 */
	private void setBookDirectory(BaseDataBean<BaseListDataBean<ChapterBean>> data){
		if(data!=null){
		chapData = data.getData().getData();
		writername=data.getData().getAuthorName();
		// The chapter the caller names (chapterid) opens at its first page: its place counts the
		// chapters before it (volumes left out) after the cover, as Document reads <bookid>chaptep_rec.
		int pos = 0;
		// For example, with entries [volume, A, B, volume, C] and chapterid equal to C's id, pos
		// counts A=1, B=2, C=3 and stores 3. If the stored value was different, recCurPage is
		// reset to 1.
		for (int i = 0; chapterid != null && i < chapData.size(); i++) {
			if (chapData.get(i).isVolume())
				continue;
			pos++;
			if (chapterid.equals(chapData.get(i).getId())) {
				if (SPUtil.getInt(bookid + "chaptep_rec", 0) != pos)
					SPUtil.putInt(bookid + "recCurPage", 1);
				SPUtil.putInt(bookid + "chaptep_rec", pos);
				chapterid = null;
			}
		}
		// The page view is placed in the document container, so any view already there from an
		// earlier build is removed first.
		document=(LinearLayout)findViewById(R.id.document);
		doc = Document.Instance();
		doc.Init(this, bookid, bookname, writername, chapData);
		document.removeAllViews();
		document.addView(doc.pageView);
		// Taps that the page view passes up toggle the menus. Opening them syncs seekBar2 to the
		// current chapter and leaves full screen.
		doc.setOnMenuListener(new Document.OnMenuListener(){
			@Override
			public void setShowMenuListener() {
				if (xs_flag == false) {
					xs_flag = !xs_flag;
					lin_bottom.setVisibility(View.VISIBLE);
					lin_bottom.startAnimation(animation);
					lin_top.setVisibility(View.VISIBLE);
					linear_top.setVisibility(View.VISIBLE);
					zzc_view.setVisibility(View.VISIBLE);
					rel_plan.setVisibility(View.VISIBLE);
					// curIndex is the 1-based page within the chapter. A 20-page chapter opened at
					// page 7 gives max 19 and progress 6.
					seekBar2.setMax(doc.book.GetCurChapter().PageSize() - 1);
					seekBar2.setProgress(doc.book.curIndex - 1);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					cancelFullScreen();
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					}
				}else{
					xiaoshi();
				}
				
			}
		});
		// The Document can ask for a bulk purchase from within the page, for example at a paywall
		// page, and that request takes the same path as the buy button.
		doc.setOnDocBulkPurchase(new Document.OnDocBulkPurchaseListener() {
			
			@Override
			public void docBulkPurchase() {
				bulkPurchase();
			}
		});
		
		// Each chapter id the Document reports is inserted into the local database, and for a
		// logged-in user it is also inserted with the stored user_id.
		doc.setInserDBListener(new Document.InserDB() {
			
			@Override
			public void addData(String chapterId) {
				if(SystemUtil.isLogin()){
				dao.insertDataAndUserId(SPUtil.getString("user_id", ""), chapterId);
				}
				dao.insertData(chapterId);
			}
		});
		// Applies the stored night or day mode, font color and background before the book opens,
		// so the first page is drawn with them.
		setBackground();
		seekBar2.setMax(doc.book.GetCurChapter().PageSize() - 1);
		groupId=data.getData().getGroupId();
		if("3".equals(groupId)){
			isFullPresent = true;
		}
		// OpenBook comes last, after every listener and the background are in place.
		doc.OpenBook();}
	}
	/**
	 * Sends a GET to /book/<id>/chapter with the stored user_id, defaulting to "0". A response
	 * that fails to parse shows a toast and stops. A well-formed response with another result
	 * shows its error_msg.
	 */
	private void loadDirectory(final String book_id2){
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("userId", SPUtil.getString("user_id", "0"));
		RequestParams params=new RequestParams(map);
		
		asyncHttpClient.get(this, APIProtocol.getRootURL()+"/book/"+book_id2+"/chapter"+"?", params, new SimpleAsyncHttpResponseHandler(this){

			@Override
			public void success(String json) {
				BaseDataBean<BaseListDataBean<ChapterBean>> result=null;
				Gson gson=new Gson();
				Type type=new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>(){}.getType();
				try {
					result=gson.fromJson(json, type);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
					return;
				}
				
				// Only a response with result "1" builds the book and is written to the cache.
				if(result!=null&&result.getData()!=null&&"1".equals(result.getResult())){
					// Builds the book first. The raw JSON is then saved as the cache file, so the
					// next opening of this book goes through the cached branch of locationPos.
					setBookDirectory(result);
					ArrayList<ChapterBean> data2 = result.getData().getData();
					SPUtil.putString(book_id2+"_lastChapterId",data2.get(data2.size() - 1).getId());
					BookFileUtils.totalChapter(book_id2, data2);
					SPUtil.putBoolean("isReadLocalBooks", true);
					BookFileUtils.saveBookDirectory(json,book_id2);				
				}else if(result!=null)
					ToastAlone.showShortToast(result.getError_msg());
				LogUtil.e(this, "loadDirectory() -> 更新 " + bookname + book_id2 + "目录");
				
			}

			@Override
			public void returnDataError() {
				
			}

			@Override
			public void failure(Throwable error, String content) {
				// On a network failure, only a toast and a log line appear, and doc stays null
				// until some later load succeeds.
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。69");
				returnDataError();
			}});
	}
	/**
	 * Hides the menus and popup, releases the Document unless a notifactionbroad broadcast ended
	 * the screen, and unregisters all three receivers. doc is nulled afterwards, so later
	 * callbacks find no Document.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		xiaoshi();
		dismiss();
		if(isRecycle==false&&doc!=null)
		doc.onDestroy();
		if(broadcast!=null){
			unregisterReceiver(broadcast);
		}
		
		if(moreBroadcast!=null){
			unregisterReceiver(moreBroadcast);
		}
		localBroadcastManager.unregisterReceiver(this.local_activity_receiver);
		doc = null;
		System.gc();
		System.gc();
		System.gc();// 发出垃圾回收信息，系统会在合适的时间处理
	}
	/**
	 * Posts the token, bookId and a fixed chapterId of "1" to bookprice/<bookid>_<chapterid1>. On
	 * result "1", DesBookBuy opens with the returned price and whether the book is on the shelf,
	 * as request 101.
	 */
	private void getQuanbenPrice(String chapterid1) {
		HashMap<String, String> map =new HashMap<String, String>();
		map.put("sd",SPUtil.getString("token",  ""));
		map.put("bookId", bookid);
		map.put("chapterId", "1");
		RequestParams params=new RequestParams(map);
		this.chapterid=chapterid1;
		String url=APIProtocol.getRootURL2()+"bookprice/"+bookid+"_"+chapterid1;
		asyncHttpClient.post(this, url, params, new SimpleAsyncHttpResponseHandler(this){

			@Override
			public void success(String json) {
				try {
					JSONObject obj = new JSONObject(json);
					String error_msg=obj.getString("error_msg");
					String  result=obj.getString("result");
					if("1".equals(result)){
						chap_money = obj.getJSONObject("data").getString("price");

						Intent intent = new Intent(ReaderDetailActivity.this,DesBookBuy.class);
						intent.putExtra("bookname", bookname);
						intent.putExtra("bookid", bookid);
						intent.putExtra("realPrice", chap_money);
						intent.putExtra("writername", writername);
						if(BookFileUtils.isExistsInBooks(bookid)){
							intent.putExtra("isFollow", true);
						}else{
							intent.putExtra("isFollow", false);
						}
						Bundle bundle=new Bundle();
						bundle.putSerializable("bookDes",bookDes);
						intent.putExtras(bundle);
						startActivityForResult(intent, 101);								
					}else {
						ToastAlone.showShortToast(error_msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void returnDataError() {
				
			}

			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("服务器链接失败");
				returnDataError();
				
			}});
	}

	
	
	/**
	 * After the id switch, every click also goes through bgColorBtn, which acts only on the
	 * background color buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A book that is not yet on the shelf gets the collect prompt instead of closing. The back
		// key does the same thing.
		case R.id.back_tv:
			if(!BookFileUtils.isExistsInBooks(bookid)){
			xiaoshi();
			shoucang_layout.setVisibility(View.VISIBLE);
			shoucang_layout.startAnimation(animation);
			}else{
			finish();			
			}
			break;
		// These panels have click listeners so that they are clickable, and a tap on their empty
		// area is then handled here and does nothing.
		case R.id.lin_top:
		case R.id.lin_settings:
		case R.id.rl_plan:
			LogUtils.e("1274 无需做任何操作");
			break;
		// Settings are refused while the first or last entry of the directory is showing.
		case R.id.setting:
			if(doc.book.chapterDataIndex==doc.book.chapterData.size() - 1||doc.book.chapterDataIndex==0){
				ToastAlone.showShortToast("当前页不能进行设置");
				dismiss();
				break;
			}
			lin_bottom.setVisibility(View.GONE);
			lin_setting.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				setFullScreen();
			}
			isSetting=true;
			linear_top.setVisibility(View.GONE);
			lin_setting.startAnimation(animation);
			rel_plan.setVisibility(View.GONE);
			dismiss();
			break;
		case R.id.cancel_text:
			setAnimToBottom();
			exit();
			break;
		// The three spacing buttons pair 0.282, 0.382 and 0.75 with stored values 1, 2 and 3,
		// which setIntervalBtn highlights on the next start.
		case R.id.jianju_xiao:
			doc.pagefactory.setLineSpace(0.282f);
			SPUtil.putInt("content_interval", 1);
			setIntervalBtn(1);
			MobclickAgent.onEvent(this, "lineSpacing_small");
			break;
		case R.id.jianju_zhong:
			doc.pagefactory.setLineSpace(0.382f);
			SPUtil.putInt("content_interval", 2);
			setIntervalBtn(2);
			MobclickAgent.onEvent(this, "lineSpacing_middle");
			break;
		case R.id.jianju_da:
			doc.pagefactory.setLineSpace(0.75f);
			SPUtil.putInt("content_interval", 3);
			setIntervalBtn(3);
			MobclickAgent.onEvent(this, "lineSpacing_big");
			break;
		case R.id.image_more:
			morePopupWindow();//popwindow菜单
			break;
		case R.id.image_pinglun:
			MobclickAgent.onEvent(this, "readpage_comment");
			startActivity(new Intent().setClass(getApplicationContext(), CommentActivity.class).putExtra("bookname", bookname).putExtra("bookid", bookid));
			break;
		case R.id.image_huiying:
			startActivity(new Intent().setClass(getApplicationContext(), HuiYingActivity.class).putExtra("bookname", bookname));
			break;
		case R.id.image_dashan:
			MobclickAgent.onEvent(this, "readpage_boost");
			Intent intent=new Intent();
			intent.setClass(this, RewardActivity1.class);
			intent.putExtra("bookid", bookid);
			intent.putExtra("bookname", bookname);
			startActivity(intent);
			break;
		case R.id.zzc_view://涂层view让回到阅读界面
			xiaoshi();
			break;
		// Sizes step by 2, and sizes below 18 are refused, so 16 is the smallest reachable size.
		// From the default of 22, one tap gives 20.
		case R.id.ziti_jian://增大减小字体
			int fontSize=SPUtil.getInt("fontSize",22);
			if(fontSize>=18){
				fontSize=fontSize-2;
				
		        LogUtils.e("1170 fontSize = " + fontSize);
		        fontSizeShow.setText(""+fontSize);
		        // Builds the page factory's font directive from the new size.
		        doc.pagefactory.setFont("┣╋font┃size="+fontSize+"┃╋┫");
		        SPUtil.putInt("fontSize",fontSize);
		    }else{
		    	ToastAlone.showShortToast("字体已经最小");
		    }
			break;
		// Sizes up to 30 may grow, so 32 is the largest reachable size. From 30, a tap gives 32,
		// and at 32 the toast shows.
		case R.id.ziti_jia:
		    int fontSize1=SPUtil.getInt("fontSize",22);
			if(fontSize1<=30){
				fontSize1=fontSize1+2;
		        fontSizeShow.setText(""+fontSize1);
		        doc.pagefactory.setFont("┣╋font┃size="+fontSize1+"┃╋┫");
		        SPUtil.putInt("fontSize",fontSize1);
		    }else{
		    	ToastAlone.showShortToast("字体已经最大");
		    }
			break;
		case R.id.setting_more:
			Intent intent2=new Intent(this,ReaderSettingMore.class);
			intent2.putExtra("anim", SPUtil.getInt("PageFilp",2));
			intent2.putExtra("typeface_check_dex", SPUtil.getInt("typeface_check", 1));
			startActivity(intent2);	
			isSetting=false;
			// IsMoreShow is set before xiaoshi so the bottom menu hides without its slide-out
			// animation.
			IsMoreShow=true;
			xiaoshi();
			break;
		// Flips the per-book auto-buy flag. The popup's auto-buy item reads and writes the same
		// key.
		case R.id.mt_reader_zd_kg:
			if(SPUtil.getBoolean(bookid+"_zdbuy", false)==false){
				SPUtil.putBoolean(bookid+"_zdbuy", true);
			    mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt_s);
			    ToastAlone.showShortToast("自动购买开启");
			}else{
				SPUtil.putBoolean(bookid+"_zdbuy", false);
				mt_reader_zd_kg.setBackgroundResource(R.drawable.mt_reader_bt);
				ToastAlone.showShortToast("自动购买关闭");
			}
			break;
		// At the first entry, the button only closes the menus. A click within INTERVAL of the
		// last accepted one is dropped.
		case R.id.plan_s_img:
			if(doc.book.chapterDataIndex==0){
				xiaoshi();
				break;
			}
		boolean is_m =preChapterButton();
		    if(is_m==true){
			doc.GotoPreChapter();
			// The page bar restarts at 0, and its max becomes the newly opened chapter's page
			// count minus 1.
			seekBar2.setProgress(0);
			seekBar2.setMax(doc.book.GetCurChapter().PageSize()-1);
		   }
			break;
	case R.id.plan_x_img:
		// At the last entry, the button only closes the menus. Otherwise it is debounced and reset
		// the same way as the previous button.
		if(doc.book.chapterDataIndex==doc.book.chapterData.size() - 1){
			xiaoshi();
			break;
		}
		boolean is =nexChapterButton();
	    if(is==true){
			doc.GotoNxtChapter();
			seekBar2.setProgress(0);
			seekBar2.setMax(doc.book.GetCurChapter().PageSize()-1);
		}
			break;
	// The chapter list opens for result 1234, which onActivityResult uses to jump. The menus close
	// at the same time.
	case R.id.catalog:
		Intent intent1=new Intent();
		intent1.setClass(this, BookChapter.class);
		intent1.putExtra("book_id", bookid);
		intent1.putExtra("bookname", bookname);
		intent1.putExtra("writername", writername);
		startActivityForResult(intent1, 1234);
		xiaoshi();
		break;
	// Shows the progress panel in place of settings and syncs seekBar2 to the current page.
	case R.id.plan:
		if(doc.book.chapterDataIndex==doc.book.chapterData.size() - 1||doc.book.chapterDataIndex==0){
			ToastAlone.showShortToast("当前页不能进行设置");
			break;
		}
		rel_plan.setVisibility(View.VISIBLE);
		
		lin_setting.setVisibility(View.GONE);
		seekBar2.setProgress(doc.book.curIndex - 1);
		seekBar2.setMax(doc.book.GetCurChapter().PageSize() - 1);
		break;
		case R.id.model:
			if(doc.book.chapterDataIndex==doc.book.chapterData.size() - 1||doc.book.chapterDataIndex==0){
				ToastAlone.showShortToast("当前页不能进行设置");
				break;
			}
			// Inverts the stored night-mode flag, applies it and then saves it. isModel(false)
			// restores the saved background, which also writes model_flag false.
			boolean flag = SPUtil.getBoolean("model_flag", false);
			if (flag == false)
				flag = true;
			else
				flag = false;
			isModel(flag);
			SPUtil.putBoolean("model_flag", flag);
			break;
		// Hides the prompt and asks the server to follow the book. collect closes the screen on
		// success.
		case R.id.shoucang_text:
			setAnimToBottom();
			collect();
			break;
			default:
				break;

		}
		bgColorBtn(v);
	}

	
	 /**
	  * Maps each bound background button to its even mode number (0, 2, 4, 12, 14), as stored
	  * under bg_model.
	  */
	 private void bgColorBtn(View v){
			switch (v.getId()) {
			case R.id.iv_btn01:
				setBgBtnState( 0,true);
				break;
				
			case R.id.iv_btn02:
				setBgBtnState( 2,true);
				break;
				
			case R.id.iv_btn03:
				setBgBtnState( 4,true);
				break;
			
			case R.id.iv_btn07:
				setBgBtnState( 12,true);
				break;
				
			case R.id.iv_btn08:
				setBgBtnState( 14,true);
				break;

			default:
				break;
			}
			
		}
	 
	 /**
	  * Clears the current selection, marks the button for the even mode number and applies its
	  * image or color. isModel uses it to restore the stored bg_model, which defaults to 0.
	  */
	 private void setBgBtnState(int bg_model,boolean flag){
		 clearImgBtnSelected();
		 switch(bg_model){
		 case 0:
			 iv_btn01.setSelected(true);
			 changeBgColor(iv_btn01, 0, R.drawable.mt_reader_bg1,flag);
			 break;
		 case 2:
			 iv_btn02.setSelected(true);
			 changeBgColor(iv_btn02, 2, R.color.C_CCEEDD,flag);
			 break;
		 case 4:
			 iv_btn03.setSelected(true);
			 changeBgColor(iv_btn03, 4, R.color.C_CCDDED,flag);
			 break;
		 case 6:
			 iv_btn04.setSelected(true);
			 changeBgColor(iv_btn04, 6, R.color.C_EEDDCD,flag);
			 break;
		 case 8:
			 iv_btn05.setSelected(true);
			 changeBgColor(iv_btn05, 8, R.color.C_CCCCCC,flag);
			 break;
		 case 10:
			 iv_btn06.setSelected(true);
			 changeBgColor(iv_btn06, 10, R.color.C_121212,flag);
			 break;
		 case 12:
			 iv_btn07.setSelected(true);
			 changeBgColor(iv_btn07, 12, R.color.C_2A2A2A,flag);
			 break;
		 case 14:
			 iv_btn08.setSelected(true);
			 changeBgColor(iv_btn08, 14, R.color.C_17232F,flag);
			 break;
		 case 16:
			 iv_btn09.setSelected(true);
			 changeBgColor(iv_btn09, 16, R.color.C_26231F,flag);
			 break;
		 case 18:
			 iv_btn10.setSelected(true);
			 changeBgColor(iv_btn10, 18, R.color.C_354043,flag);
			 break;
		 }
		 
	 }
	 
	 /**
	  * With flag false, nothing happens. Choosing a background switches back to day mode: night
	  * font color off, model_flag false and the day icon shown, then mode 0 loads an image scaled
	  * to the screen and every other mode loads a color resource.
	  */
	 public void changeBgColor(ImageView v, int bg_model, int resId,boolean flag){
		 if(flag){
		 clearImgBtnSelected();
		 v.setSelected(true);
		 doc.pagefactory.setFotColor(false);
		 doc.pagefactory.css.bg=null;
		 SPUtil.putBoolean("model_flag", false);
		 SPUtil.putInt("bg_model", bg_model);
	     iv_reader_mode.setImageDrawable(draw_mode_r);
		 /** Background picture **/
		 if(bg_model==0){
					Bitmap mBitmap = PublicUtil.readBitMap(this, resId);
					doc.pagefactory.setBgBitmap(PublicUtil.resizeBitmap(mBitmap, screenW, screenH));
				
		 }else{/** Background color **/
					doc.pagefactory.setBgColor(this.getResources().getColor(resId));
			}
		 }
	 }
	 
	 /**
	  * Only the five bound background buttons are cleared.
	  */
	 private void clearImgBtnSelected() {
			iv_btn01.setSelected(false);
			iv_btn02.setSelected(false);
			iv_btn03.setSelected(false);
			iv_btn07.setSelected(false);
			iv_btn08.setSelected(false);
	 }
			
	
	
	@SuppressLint("NewApi")
	private void morePopupWindow() {
		if(isShow){
			dismiss();
		}else if (isShow == false) {
			isShow = true;
			View contentView = View.inflate(this, R.layout.popupwindow_checkbox, null);

			window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// measure(0,0) is an unspecified measure that gives the content's natural width before
			// the popup is shown.
			window.getContentView().measure(0,0);
			int windowW = window.getContentView().getMeasuredWidth();
			windowW = windowW + MeasureUtil.px2dip(this, 10);
			int marginleft = MeasureUtil.px2dip(this, 10);

			window.showAsDropDown(lin_top, screenW - windowW, marginleft);//让popwindow显示出来位置在哪里
			
			AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
			aa.setDuration(200);

			// Grows from half size while fading in from 0.2 alpha over 200 ms, pivoting on the
			// popup's left edge at mid-height.
			ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa.setDuration(200);

			AnimationSet set = new AnimationSet(false);
			set.addAnimation(aa);
			set.addAnimation(sa);

			contentView.startAnimation(set);
			TextView tv_book_vote = (TextView) contentView.findViewById(R.id.tv_book_vote);
			TextView tv_bookdes = (TextView) contentView.findViewById(R.id.tv_bookdes);

			final TextView cb_zdbuy = (TextView) contentView.findViewById(R.id.cb_zdbuy);

			// The auto-buy item shows the per-book flag as its right-hand icon, using the bounds
			// set in initView.
			if (SPUtil.getBoolean(bookid + "_zdbuy", false) == false)
				cb_zdbuy.setCompoundDrawables(img_left, null, img_off, null);// 设置左边的图片, 右边的图片
			else
				cb_zdbuy.setCompoundDrawables(img_left, null, img_on, null);// 设置左边的图片, 右边的图片
			
			cb_zdbuy.setOnClickListener(new View.OnClickListener() {//popwindow的点击事件
				public void onClick(View v) {
					MobclickAgent.onEvent(ReaderDetailActivity.this, "mt_read_auto_buy");
					if (SPUtil.getBoolean(bookid + "_zdbuy", false) == false) {
						cb_zdbuy.setCompoundDrawables(img_left, null, img_on, null);// 设置左边的图片, 右边的图片
						SPUtil.putBoolean(bookid + "_zdbuy", true);
						if (zdbuy_checkBox != null)
							zdbuy_checkBox.setChecked(true);
						LogUtil.e(this, "1812-3  自动购买");
					} else {
						cb_zdbuy.setCompoundDrawables(img_left, null, img_off, null);// 设置左边的图片, 右边的图片
						if (zdbuy_checkBox != null)
							zdbuy_checkBox.setChecked(false);
						SPUtil.putBoolean(bookid + "_zdbuy", false);
					}
					// Pages are redrawn after the flag changes so that any page depending on
					// auto-buy shows the new state.
					doc.RefreshPages();
				}
			});
			
			tv_bookdes.setOnClickListener(new View.OnClickListener() {//简介

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ReaderDetailActivity.this, "mt_read_des");
					Intent intent = new Intent();
					intent.setClass(ReaderDetailActivity.this, BookDesActivity.class);
					intent.putExtra("bookId", bookid);
					startActivity(intent);
				}
			});
			
			tv_book_vote.setOnClickListener(new View.OnClickListener() {//投票点击事件

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(ReaderDetailActivity.this, "readpage_vote");
					getBookTicket();
				}
			});
		}
	}
	
	/**
	 * Posts the token to /follow/<bookid>/2/add. Success puts the book at the front of the local
	 * shelf and closes the screen.
	 */
	private void collect() {
		HashMap<String, String> map =new HashMap<String, String>();
		map.put("sd",SPUtil.getString("token",  ""));
		RequestParams params=new RequestParams(map);
		
		String url=APIProtocol.getRootURL()+"/follow/"+bookid+"/2"+"/add";
		asyncHttpClient.post(this, url, params, new SimpleAsyncHttpResponseHandler(this){

			@Override
			public void success(String json) {
				try {
					BookFileUtils.addFirstBook(bookDes);
					SPUtil.putBoolean("readFile_booklist", true);
					ToastAlone.showShortToast("已加入");
					exit();
				} catch (Exception e) {
					ToastAlone.showShortToast("解析失败");
					e.printStackTrace();
				}
				
			}
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。41");
				returnDataError();
			}
			
			@Override
			public void returnDataError() {
				
				
			}});
	}
	
	/**
	 * Hides the collect prompt with its exit animation. Both prompt buttons call this first.
	 */
	private void setAnimToBottom(){
		shoucang_layout.setVisibility(View.GONE);
		shoucang_layout.startAnimation(animation1);
	}
	
	
	
	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		// Every key goes to the page view first, then is handled here (none before the directory loads).
		if(doc!=null)
		doc.pageView.onKeyDown(paramInt, paramKeyEvent);
		switch (paramInt) {
		// The back key mirrors back_tv: the collect prompt for a book not on the shelf, and finish
		// for one that is.
		case KeyEvent.KEYCODE_BACK:
			if(!BookFileUtils.isExistsInBooks(bookid)){
				xiaoshi();
				shoucang_layout.setVisibility(View.VISIBLE);
				shoucang_layout.startAnimation(animation);
				}else{
				finish();			
				}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		// The menu key shows or hides the menus the same way as a tap on the page, and it does
		// nothing before the book loads.
		case KeyEvent.KEYCODE_MENU:
			if (doc == null)
				return true;
			if (xs_flag == false) {
				xs_flag = !xs_flag;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				cancelFullScreen();
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);}
				seekBar2.setMax(doc.book.GetCurChapter().PageSize() - 1);
				seekBar2.setProgress(doc.book.curIndex - 1);
				lin_bottom.setVisibility(View.VISIBLE);
				lin_bottom.startAnimation(animation);
				lin_top.setVisibility(View.VISIBLE);
				linear_top.setVisibility(View.VISIBLE);
				zzc_view.setVisibility(View.VISIBLE);
				rel_plan.setVisibility(View.VISIBLE);
			}else{
				xiaoshi();
			}
			return true;
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}
	
	/**
	 * Leaves full screen and drops the layout flags, then finishes after 300 ms so the window
	 * change can take effect before the screen closes.
	 */
	private void exit() {
		  WindowManager.LayoutParams attrs = getWindow().getAttributes();  
		  attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		    getWindow().setAttributes(attrs);  
	        //取消状态栏全屏  
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
		  Handler handler = new Handler();
		  Runnable r = new Runnable() {
		   public void run() {
		    ReaderDetailActivity.this.finish();
		   }
		  };
		  handler.postDelayed(r, 300);
		  
		 }
	
	/**
	 * Reads the status bar height through the platform's internal dimen class. On failure, sbar
	 * stays 0 and the 48 dp top bar sits at the very top.
	 */
	private void getTitleBarHeight() {
		//获取状态栏高度
	    try {
	        Class<?> c = Class.forName("com.android.internal.R$dimen");
	        
	        Object obj = c.newInstance();
	        Field field = c.getField("status_bar_height");
	        
	        int x = Integer.parseInt(field.get(obj).toString());
	        sbar = getResources().getDimensionPixelSize(x);
	    } catch (Exception e1) {
	        e1.printStackTrace(); 
	    }
	    
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.MATCH_PARENT, MathUtil.dip2px(this, 48));
	    lp.setMargins(0, sbar, 0, 0);// 通过自定义坐标来放置你的控件
	    lin_top.setLayoutParams(lp);

	}


	/**
	 * Applies the stored night-mode flag, which defaults to day.
	 */
	private void setBackground() {
		boolean model_flag = SPUtil.getBoolean("model_flag", false);// 是否夜间模式
		InitIsModel(model_flag);
	}
	
	/**
	 * Sets the mode icon and then applies the mode. IsNotify is set so the page factory picks up
	 * the change.
	 */
	private void InitIsModel(boolean flag) {
		if (flag) 
			iv_reader_mode.setImageDrawable(draw_mode_n);
		else 
			iv_reader_mode.setImageDrawable(draw_mode_r);
		isModel(flag);
		doc.pagefactory.IsNotify = true;
	}

	
	/**
	 * Night mode sets a light font color and a fixed night background image. Day mode sets a dark
	 * font color and reapplies the stored bg_model through setBgBtnState. Both keep the stored
	 * font size (default 22).
	 */
	private void isModel(boolean flag) {
		int fontSize=SPUtil.getInt("fontSize",22);
		if (flag) {
			doc.pagefactory.setFotColor(true);
			doc.pagefactory.setFont("┣╋font┃size="+fontSize+"┃color=0xFFcccccc┃╋┫");
			Bitmap mBitmap = PublicUtil.readBitMap(this, R.drawable.mt_reader_bg6);
			doc.pagefactory.setBgBitmap(PublicUtil.resizeBitmap(mBitmap, screenW, screenH));
			iv_reader_mode.setImageDrawable(draw_mode_n);
		} else {
			doc.pagefactory.setFotColor(false);
			doc.pagefactory.setFont("┣╋font┃size="+fontSize+"┃color=0xFF333333┃╋┫");
			int bg_model = SPUtil.getInt("bg_model", 0);
			 setBgBtnState( bg_model,true);
			iv_reader_mode.setImageDrawable(draw_mode_r);

		}
		doc.pagefactory.IsNotify = true;

	}
	
	/**
	 * A notifactionbroad broadcast closes the screen and marks isRecycle, so onDestroy leaves the
	 * Document unreleased.
	 */
	class MyBroadcast extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				isRecycle=true;
				finish();
			}
		}
		
		
		/**
		 * A noti_anim broadcast reapplies the stored page-turn mode (default 2) to the Document.
		 * Modes 1 and 2 re-add the page view, and mode 3 does not.
		 */
		class MoreBroadcast extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				int animdex=SPUtil.getInt("PageFilp", 2);
				if(animdex==1){
					SPUtil.putInt("PageFilp", 1);
					doc.setAnim(1);
					document.removeAllViews();
					document.addView(doc.pageView);
					
				}else if(animdex==2){
					SPUtil.putInt("PageFilp", 2);
					doc.setAnim(2);
					document.removeAllViews();
					document.addView(doc.pageView);
				}else if(animdex==3){
					SPUtil.putInt("PageFilp", 3);
					doc.setAnim(3);
				}
			}
			
		}

	
	public interface MenuInterFace {

		void setBrightness();

		void setReadBg();

		void setAddFont();

		void setMinusFont();

		void setChapterSeek(int chapter);

		void setSmallLineSpace();

		void setCentreLineSpace();

		void setBigLineSpace();

		void setParagraphRatio();

	}

	/**
	 * A click is accepted only when more than INTERVAL ms have passed since the last accepted one.
	 * For example, with the last click at 4500, a click at 5000 (500 ms) is rejected and the time
	 * stays 4500, while a click at 5600 (1100 ms) is accepted.
	 */
	public boolean preChapterButton()
	{
		boolean flag = true;
        long time = System.currentTimeMillis();  
          
        if (time - preLastClickTime > INTERVAL) {  
            preLastClickTime = time;  
        } else {
        	 flag = false;
        }
		return flag;
	}
	
	/**
	 * Works the same way with its own timestamp, so a previous-chapter click does not block a
	 * next-chapter click.
	 */
	public boolean nexChapterButton()
	{
		 boolean flag = true;
        long time = System.currentTimeMillis();  
          
        if (time - nexLastClickTime > INTERVAL) {  
            nexLastClickTime = time; 
        } else
        	flag = false;
		return flag;
	}
	
	
	/**
	 * Posts the token and bookId to bookticket/<bookid>. Result "1" opens the vote screen with the
	 * ticket counts, result "0" shows error_msg, and any other result does nothing. Network
	 * failures are only logged.
	 */
	private void getBookTicket(){
			HashMap<String, String> map =new HashMap<String, String>();
			map.put("sd",SPUtil.getString("token",  ""));
			map.put("bookId", bookid);
			RequestParams params=new RequestParams(map);
			
			String url=APIProtocol.getRootURL2()+"bookticket/"+bookid;
			asyncHttpClient.post(this, url, params, new SimpleAsyncHttpResponseHandler(ReaderDetailActivity.this){

				@Override
				public void success(String json) {
					LogUtils.e("1673 json = " + json);
					Gson gson=new Gson();
					Type type=new TypeToken<BaseDataBean<BookTicketBean>>(){}.getType();
					try {
						BaseDataBean<BookTicketBean> result = (BaseDataBean<BookTicketBean>)gson.fromJson(json, type);
						if(result!=null&&!"0".equals(result.getResult())){
							
						if("1".equals(result.getResult())){
						BookTicketBean bt = result.getData();
						startActivity(new Intent()
						.setClass(ReaderDetailActivity.this, VoteActivity.class)
						.putExtra("userGoldMatchCount", bt.getUserGoldMatchCount()).putExtra("userSupportCount", bt.getUserSupportCount())
						.putExtra("bookname", bookname).putExtra("bookid", bookid)
						.putExtra("isgold", bt.isGolden()).putExtra("tjp", bt.getSupportCount())
						.putExtra("qdp", bt.getAwaitCount()).putExtra("goldNum", bt.getGoldMatchCount()));
						}else if("2".equals(result.getResult())){
							
						}
						
					}else if(result!=null)
						ToastAlone.showShortToast(result.getError_msg());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						LogUtils.e("1684 数据解析失败");
						ToastAlone.showShortToast("数据解析失败");
					}
					
				}

				@Override
				public void failure(Throwable error, String content) {
					LogUtils.e("1679 访问网络失败 content = " + content);
				}
				@Override
				public void returnDataError() {
					
				}});
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedState(v);
			break;
		case MotionEvent.ACTION_UP:
			upState(v);
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Restores the normal icon or text color when the finger lifts. The mode icon follows the
	 * stored night-mode flag.
	 */
	public void upState(View v){
		switch (v.getId()) {
		case R.id.setting:
			iv_font.setImageDrawable(draw_font);
			break;
		case R.id.setting_more:
			setting_more.setTextColor(this.getResources().getColor(R.color.C_CCCCCC));
			break;
		case R.id.catalog:
			iv_mulu.setImageDrawable(draw_mulu);
			break;
		case R.id.model:
			boolean model_flag = SPUtil.getBoolean("model_flag", false);// 是否夜间模式
			if(model_flag)
			iv_reader_mode.setImageDrawable(draw_mode_n);
			else
			iv_reader_mode.setImageDrawable(draw_mode_r);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the pressed icon or text color on touch down, picking the night or day variant of the
	 * mode icon.
	 */
	public void pressedState(View v){
		switch (v.getId()) {
		case R.id.setting:
			iv_font.setImageDrawable(draw_font_ed);
			break;
		case R.id.setting_more:
			setting_more.setTextColor(this.getResources().getColor(R.color.C_BBBBBB));
			break;
		case R.id.catalog:
			iv_mulu.setImageDrawable(draw_mulu_ed);
			break;
		case R.id.model:
			boolean model_flag = SPUtil.getBoolean("model_flag", false);// 是否夜间模式
			if(model_flag)
			iv_reader_mode.setImageDrawable(draw_mode_n_ed);
			else
			iv_reader_mode.setImageDrawable(draw_mode_r_ed);
			break;

		default:
			break;
		}
	}
}
