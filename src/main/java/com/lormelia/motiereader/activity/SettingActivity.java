/*
 * A settings screen where each row or toggle leads to one action: a push-notification switch
 * stored in SPUtil and reported to the server, a version check that may offer a download, two web
 * pages opened in WebViewActivity_Mess, and a logout. The switch state under "tongzhi_click" is
 * shared by initData, onClick and send. The detailInfo field carries the server's version data
 * from checkVersion to checkVervisonSuccess and its download button. Logout clears the stored
 * session and then signs out of several SDKs, and the Weibo reply arrives later in
 * LogOutRequestListener.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.VersionDetialInfo;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.comment.Constants;
import com.lormelia.motiereader.service.AppUpdateService;
import com.lormelia.motiereader.utils.AccessTokenKeeper;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.VersionUpdateDialog;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends LormeliaBaseActivity implements OnClickListener{

	private RelativeLayout answer_lin,about_lin,update_lin,zhuxiao;
	private ImageView tong_click;
	private FrontiaAuthorization mAuthorization;
	/**
	 * Kept as a field so the Weibo logout callback still has a listener after the activity
	 * finishes.
	 */
	private LogOutRequestListener mLogoutListener=new LogOutRequestListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup done during the superclass
		// setup sees this layout.
		setContentView(R.layout.mt_setting);	
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		answer_lin = (RelativeLayout) findViewById(R.id.answer_lin);
		about_lin = (RelativeLayout) findViewById(R.id.about_lin);
		update_lin = (RelativeLayout) findViewById(R.id.update_lin);
		tong_click = (ImageView) findViewById(R.id.tong_click);
		zhuxiao = (RelativeLayout) findViewById(R.id.zhuxiao);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override    
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initData() {
		// tong_click must already be found by initView, or setting its background here fails.
		Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");
		mAuthorization = Frontia.getAuthorization();
		// A missing value counts as on, so a fresh install shows the switch as enabled.
		if (SPUtil.getBoolean("tongzhi_click", true)) {
			tong_click.setBackgroundResource(R.drawable.mt_setting_kai);
		} else {
			tong_click.setBackgroundResource(R.drawable.mt_setting_guan);
		}
	}

	@Override
	protected void setListener() {
		answer_lin.setOnClickListener(this);
		about_lin.setOnClickListener(this);
		update_lin.setOnClickListener(this);
		tong_click.setOnClickListener(this);
		zhuxiao.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The new value is stored before send() runs, because send builds its URL from the stored
		// value. For example, a stored true becomes false and the request goes to
		// "notification/receive/false?".
		case R.id.tong_click:
			if (SPUtil.getBoolean("tongzhi_click", true)) {
				SPUtil.putBoolean("tongzhi_click", false);
				tong_click.setBackgroundResource(R.drawable.mt_setting_guan);
				send();
			} else {
				SPUtil.putBoolean("tongzhi_click", true);
				tong_click.setBackgroundResource(R.drawable.mt_setting_kai);
				send();
			}
			break;
		case R.id.update_lin:
			checkVersion();
			break;
		case R.id.about_lin:
			Intent intent = new Intent();
			intent.putExtra("url", APIProtocol.getRootURL() + "gy102");
			intent.putExtra("title", "关于");
			intent.setClass(mContext, WebViewActivity_Mess.class);
			startActivity(intent);
			break;
		case R.id.answer_lin:
			Intent intent1 = new Intent();
			intent1.putExtra("url", APIProtocol.getRootURL() + "qa");
			intent1.putExtra("title", "常见问题");
			intent1.setClass(mContext, WebViewActivity_Mess.class);
			startActivity(intent1);
			break;
		case R.id.zhuxiao:
			// Logout resets the stored identity ("0" user id, empty token), clears the login flag
			// and icon, and sets push_book back to true before signing out of each SDK.
			SPUtil.putString("user_id", "0");
			SPUtil.putString("token", "");
			ToastAlone.showShortToast("注销成功");
			SPUtil.putBoolean("login_lormelia_setting", false);
			SPUtil.putBoolean("push_book", true);
			SPUtil.putString("dsf_icon", "");
			XGPushManager.unregisterPush(getApplicationContext());
			//退出百度
			mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.BAIDU.toString());
			// Broadcasts the "view" action with position 1 so any receiver registered for it can
			// react to the logout.
			Intent intent_dialog = new Intent("view");
			intent_dialog.putExtra("position", 1);
			sendBroadcast(intent_dialog);
			
			//退出微信
			Constants.isWeiXinLogin=false;
			//退出新浪
			LogoutAPI mLogoutAPI=new LogoutAPI(mContext, null, AccessTokenKeeper.readAccessToken(this));
			// Runs asynchronously; the stored Weibo token is only cleared later in
			// LogOutRequestListener.onComplete.
			mLogoutAPI.logout(mLogoutListener);
			
			// Finishes right after starting the Weibo request, without waiting for its reply.
			finish();
			break;
		}
	}
	
	
	/**
	 * Posts the current switch state to the server with the stored token as "sd". It is only
	 * called from onClick after the new value is written, so the false default is not what decides
	 * the URL there.
	 */
	private void send(){
		String url = APIProtocol.getRootURL() + "notification/receive/"
				+ SPUtil.getBoolean("tongzhi_click", false) + "?";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams requestParams = new RequestParams(map);
		asyncHttpClient.post(mContext, url, requestParams,
				new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(final String successData) {
						try {
							JSONObject jsonObject = new JSONObject(successData);
							String result = jsonObject.getString("result");
							// A result of "1" means the server accepted the setting; any other
							// value shows the server's error_msg.
							if ("1".equals(result)) {
								ToastAlone.showShortToast("设置成功");
							} else {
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
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。60");
						// returnDataError has an empty body, so a network failure only shows the
						// toast and logs.
						returnDataError();
					}
				});
	}
	
	/** 版本信息 */
	VersionDetialInfo detailInfo;

	/**
	 * Fetches the latest Android version and parses it into BaseDataBean<VersionDetialInfo> with a
	 * TypeToken, so the generic data field is filled as VersionDetialInfo.
	 */
	private void checkVersion() {
		RequestParams params = new RequestParams();
		asyncHttpClient.get(null, APIProtocol.getRootURL() + "checkversion/android", params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								
								String versionCode = LormeliaApplication.mAppVersion;
								Gson gson = new Gson();
								BaseDataBean<VersionDetialInfo> updateBean = null;
								try {
									Type type = new TypeToken<BaseDataBean<VersionDetialInfo>>() {}.getType();
									updateBean = gson.fromJson(content,type);
								} catch (JsonSyntaxException e) {
									ToastAlone.showShortToast("数据解析失败");
									e.printStackTrace();
									return;
								}
								// Gson can return null for an empty body instead of throwing, so
								// this check covers that case as well.
								if (updateBean == null) {
									ToastAlone.showShortToast("数据解析失败");
									return;
								}
								//这里的result是"1"的时候是成功获取到了版本信息
								if ("1".equals(updateBean.getResult())) {
									// This is a string inequality, not an ordering, so any version
									// that differs from LormeliaApplication.mAppVersion opens the
									// update dialog.
									if (!versionCode.equals(updateBean.getData().getVersion())) {
										// Stored before the dialog is built, because the dialog
										// text and the download intent both read this field.
										detailInfo = updateBean.getData();
										checkVervisonSuccess();
									} else {
										ToastAlone.showShortToast("版本为最新");
									}
								} else {
									ToastAlone.showShortToast(updateBean.getError_msg());
								}
							}

							@Override
							public void onFailure(int statusCode, Throwable error, String content) {
								super.onFailure(statusCode, error, content);
							}
						});
	}
	
	/**
	 * Shows the update dialog. "Update now" passes detailInfo to AppUpdateService, and "later"
	 * only dismisses the dialog.
	 */
	protected void checkVervisonSuccess() {
		try {
			final VersionUpdateDialog dialog = new VersionUpdateDialog(mContext);
			dialog.show();
			dialog.setTipContent(detailInfo.getMsg());
			dialog.setUpdateNowListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastAlone.showShortToast("开始下载");
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(mContext, AppUpdateService.class);
					// detailInfo is read when the button is clicked, not when the dialog is built,
					// so a later check that changes the field changes what is downloaded.
					intent.putExtra("updateBean", detailInfo);
					mContext.startService(intent);
				}
			});
			dialog.setUpdateLaterListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Handles the Weibo logout reply, which may arrive after the activity has finished.
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			// Empty or null replies are ignored, and so are replies whose result is not "true" (in
			// any letter case), so the stored token survives a failed logout.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(SettingActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}
	}
	
}
