/*
 * Runs the app's three-tab home screen, pairing a TabHost with a RadioGroup so that checking a
 * radio button switches the tab and switching a tab in code also checks the matching button. On
 * creation it builds the tabs, sets up and registers push notifications and, when a network is
 * available, posts the stored token to a version-check endpoint whose parsed reply drives a
 * red-dot indicator through shared-preference flags. While resumed it listens for a
 * "change_position_tab" broadcast and routes to a tab based on the push notification that opened
 * it.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.tab.BookRack;
import com.lormelia.motiereader.tab.select.MainActivity;
import com.lormelia.motiereader.utils.ActivityUitl;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends TabActivity {

	/**
	 * Static so that setCheckById and the receiver can switch tabs without an instance; it holds
	 * whichever instance ran onCreate last and is unset until then.
	 */
	private static TabHost tabhost;
	private RadioButton radioBtn;

	private static RadioGroup group;
	protected AsyncHttpClient asyncHttpClient;
	private ImageView shopcar_number;
	/**
	 * Holds the time of the last back press in milliseconds; it starts at 0, so the first press is
	 * always more than 2000 ms after it.
	 */
	private long mkeyTime;
	private MyBroadcast broadcast;
	private View direct_view;
	private ImageView direct_image;
	private File file;
	private String bookid;
	private String TAG = "TableHost";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main_tab);


		tabhost = getTabHost();
		LormeliaApplication.disPlay = getWindowManager().getDefaultDisplay();
		shopcar_number = (ImageView) findViewById(R.id.shopcar_number);
		asyncHttpClient = new AsyncHttpClient();

		initNotificationBuilder(this);
		// Registers for push anonymously when no user id is stored, and otherwise binds the
		// registration to the stored id.
		if ("".equals(SPUtil.getString("user_id",""))) {
			XGPushManager.registerPush(getApplicationContext());
		}else{
			XGPushManager.registerPush(getApplicationContext(),SPUtil.getString("user_id",""));
		}

		// init must run before the setCurrentTab and group.check calls below, because it assigns
		// group and adds the three tabs those calls index into.
		init();
		broadcast = new MyBroadcast();

		initView();

		if (ActivityUitl.isNetworkAvailable(getApplicationContext())) {
			checkVersion();
		}else{
			ToastAlone.showShortToast("当前无网络连接");
		}
		// Restores the red dot from the flag that setView persists, so it shows before the version
		// reply arrives; selecting the third tab clears this flag.
		if (SPUtil.getBoolean("home_isVersion", false)) {
			shopcar_number.setVisibility(View.VISIBLE);
		}else{
			shopcar_number.setVisibility(View.GONE);
		}

	
		tabhost.setCurrentTab(0);
		// Checking the button also fires checkedChangeListen, which selects tab 0 again.
		group.check(R.id.radio0);

		
		
		// Cleared on every launch, so only a type "2" push handled in onResume sets it true.
		SPUtil.putBoolean("refresh_tab", false);
		
	}

	BaseDataBean result = new BaseDataBean();

	/**
	 * The dot is decided twice, and the isShowRedDian check wins. For example, if the stored
	 * messageVersion is "1" and the server sends "2", isVersion and home_isVersion become true;
	 * but if isShowRedDian has already been set false by the third tab, the dot ends up hidden.
	 */
	public void setView(BaseDataBean result) {
		LormeliaApplication.messageVersion = result.getMessageVersion();
		if (!TextUtils.isEmpty(result.getAppStart())) {
			ToastAlone.showToast(this,result.getAppStart(),2000);
		}
		if (SPUtil.getString("messageVersion", "1").equals(result.getMessageVersion())) {
			shopcar_number.setVisibility(View.GONE);
			SPUtil.putBoolean("isVersion", false);
		} else {
			shopcar_number.setVisibility(View.VISIBLE);
			SPUtil.putBoolean("isVersion", true);
			SPUtil.putBoolean("home_isVersion", true);
		}
		if (SPUtil.getBoolean("isShowRedDian", true)) {
			shopcar_number.setVisibility(View.VISIBLE);
		} else {
			shopcar_number.setVisibility(View.GONE);
		}
	}

	private void getData() {
		HashMap<String, String> map = new HashMap<String, String>();
		RequestParams params = new RequestParams(map);
		// Sends a GET to the same endpoint with no parameters, because the map is empty, and
		// parses the reply the same way checkVersion does.
		asyncHttpClient.get( APIProtocol.getRootURL2()   + "checkversion/android",new SimpleAsyncHttpResponseHandler(HomeActivity.this) {
			@Override
			public void returnDataError() {}

			@Override
			public void success(String s) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean>() {
				}.getType();
				
				try {
					result = (BaseDataBean) gson.fromJson(s, type);
					setView(result);
				} catch (JsonSyntaxException e) {
					ToastAlone.showShortToast("数据解析失败");
					e.printStackTrace();
				}
			}

			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("与服务器连接失败");
				// returnDataError is overridden above with an empty body, so a failure only shows
				// the toast.
				returnDataError();
			}
		});
	}
	private void checkVersion() {
		HttpUtils httpUtils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		// The stored token is sent as "sd"; when no token has been saved, an empty string is
		// posted.
		params.addBodyParameter("sd", SPUtil.getString("token", ""));
		httpUtils.send(HttpRequest.HttpMethod.POST, APIProtocol.getRootURL2() + "checkversion/android",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String s = responseInfo.result;
						Gson gson = new Gson();
						Type type = new TypeToken<BaseDataBean>() {
						}.getType();
						
						try {
							result = (BaseDataBean) gson.fromJson(s, type);
							setView(result);
						} catch (JsonSyntaxException e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "1181 网络不给力，请重试。68");
					}

				});
	}

	/**
	 * Both branches register a builder under id 2 with the same sound, vibration and no-clear
	 * flag. They differ only in the small icon, which is a separate drawable on Lollipop and
	 * later.
	 */
	@SuppressLint("NewApi")
	private void initNotificationBuilder(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
			builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION)).setDefaults(Notification.DEFAULT_VIBRATE).setFlags(Notification.FLAG_NO_CLEAR)
					.setLargeIcon(PublicUtil.readBitMap(this, R.drawable.ic_launcher)).
					setSmallIcon(R.drawable.mt_small_icon);
			XGPushManager.setPushNotificationBuilder(this, 2, builder);
		} else {
			XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
			builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION)).setDefaults(Notification.DEFAULT_VIBRATE).setFlags(Notification.FLAG_NO_CLEAR)
					.setLargeIcon(PublicUtil.readBitMap(this, R.drawable.ic_launcher)).
					setSmallIcon(R.drawable.ic_launcher);
			XGPushManager.setPushNotificationBuilder(this, 2, builder);
		}
		XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();
		builder.setIcon(R.drawable.ic_launcher).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)).setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 }).setFlags(Notification.FLAG_NO_CLEAR);

	}

	private void init() {
		group = (RadioGroup) findViewById(R.id.radioGroup1);
		group.setOnCheckedChangeListener(checkedChangeListen);
		Intent intent0 = new Intent(this, BookRack.class);
		Intent intent1 = new Intent(this, MainActivity.class);
		Intent intent2 = new Intent(this, PersonalActivity.class);
		// The tab order (bookrack, MainActivity, PersonalActivity) must match radio0 to radio2 and
		// the positions used by setCheckById and MyBroadcast.
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator("tab1", getResources().getDrawable(R.drawable.ic_launcher)).setContent(intent0));
		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator("tab2", getResources().getDrawable(R.drawable.ic_launcher)).setContent(intent1));
		tabhost.addTab(tabhost.newTabSpec("tab3").setIndicator("tab3", getResources().getDrawable(R.drawable.ic_launcher)).setContent(intent2));

		radioBtn = (RadioButton) findViewById(R.id.radio1);
		ViewTreeObserver vto2 = radioBtn.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removes itself on the first layout pass, so the listener runs once.
				radioBtn.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

	}

	RadioGroup.OnCheckedChangeListener checkedChangeListen = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
			final int w1 = radioBtn.getWidth();

			// Any other checked id leaves the current tab unchanged.
			switch (checkedId) {
			case R.id.radio0:
				tabhost.setCurrentTab(0);
				break;
			case R.id.radio1:

				tabhost.setCurrentTab(1);
				break;
			// Selecting the third tab clears both dot flags, so from then on setView's final check
			// keeps the dot hidden.
			case R.id.radio2:
				tabhost.setCurrentTab(2);
				shopcar_number.setVisibility(View.GONE);
				SPUtil.putBoolean("home_isVersion", false);
				SPUtil.putBoolean("isShowRedDian", false);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter("change_position_tab");
		// Registered here and unregistered in onPause, so tab-change broadcasts are handled only
		// while this screen is in the foreground.
		registerReceiver(broadcast, filter);

		MobclickAgent.onResume(this);
		// Returns null when the activity was not opened from a notification click, and then no
		// routing happens.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.d("TPush", "XGPushClickedResult:" + click);
		if (click != null) {
			String custom = click.getCustomContent();
			if(custom != null && custom.length() != 0){
				JSONObject json;
				try {
					json = new JSONObject(custom);
					// Throws JSONException if "type" is missing; the catch below then skips all
					// routing. Types other than "2" and "3" do nothing.
					String type = json.getString("type");
					if (type.equals("2")) {
						try {
							// Waits 500 ms on the calling thread before switching tabs.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SPUtil.putBoolean("refresh_tab", true);
						setCheckById(R.id.radio1, 1);
						// The tab switch and refresh_tab are already done before these reads, so a
						// missing specialId or title ends routing with the tab switched but the
						// URL and title not stored.
						SPUtil.putString("refresh_zt_url", json.get("specialId").toString());
						SPUtil.putString("refresh_zt_title", json.get("title").toString());
					}else if (type.equals("3")) { // 通知
						try {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							setCheckById(R.id.radio2, 2);
							// message_list is stored after the third tab is selected, so a
							// consumer reading it must do so later than that switch.
							SPUtil.putBoolean("message_list", true);
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the push routing, so a non-empty bookid extra overrides any tab the
		// notification chose and returns to the first tab.
		bookid = getIntent().getStringExtra("bookid");

		if (!TextUtils.isEmpty(bookid)) {
			tabhost.setCurrentTab(0);
			group.check(R.id.radio0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onActivityStarted and MobclickAgent.onResume calls in onResume.
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPause(this);
		unregisterReceiver(broadcast);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms finish the activity. For example, a press at 10000 stores
			// 10000; a second at 11500 (difference 1500) finishes, while one at 12500 (difference
			// 2500) shows the toast again and stores 12500.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			} else {
				this.finish();
			}
			// The back key is consumed in both cases, so the default back handling never runs.
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Checking the button also fires checkedChangeListen, so passing radio2 clears the red-dot
	 * flags just as a tap would. The id and the tab index must agree, because the listener selects
	 * the tab again from the id.
	 */
	public static void setCheckById(int id, int currentTab) {
		tabhost.setCurrentTab(currentTab);
		group.check(id);
	}

	private void saveFile(String str, String fileName) {
		if (FileUtil.isHaveSDCard()) {
			file = Environment.getExternalStorageDirectory();
		} else {
			file = Environment.getDataDirectory();
		}

		// The name is joined to the base path with no separator, so fileName needs its own leading
		// slash.
		file = new File(file.getPath() + fileName);
		if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		FileUtil.writeFile(file.getPath(), str);
	}

	public void setDirection(boolean isShow) {
		if (isShow) {
			direct_view.setVisibility(View.GONE);
			direct_image.setVisibility(View.GONE);
		} else {
			direct_view.setVisibility(View.GONE);
			direct_image.setVisibility(View.GONE);
		}
	}

	private void initView() {
		direct_view = findViewById(R.id.direct_view);
		direct_image = (ImageView) findViewById(R.id.direct_image);
		// Tapping either the guide view or its image stores mt_direct as false and hides both.
		direct_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SPUtil.putBoolean("mt_direct", false);
				setDirection(false);
			}
		});
		direct_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SPUtil.putBoolean("mt_direct", false);
				setDirection(false);
			}
		});

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone into epoch milliseconds, and
	 * returns 0 when parsing fails.
	 */
	private long convertTime(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			Date date = format.parse(str);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}


	class MyBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to position 0. Positions outside 0 to 2 are still passed to
			// setCurrentTab but leave the radio group unchanged.
			int position = intent.getIntExtra("position", 0);
			tabhost.setCurrentTab(position);
			switch (position) {
			case 0:
				group.check(R.id.radio0);
				break;
			case 1:
				group.check(R.id.radio1);

				break;
			case 2:
				group.check(R.id.radio2);

				break;
			}

		}

	}

}
