/*
 * Password sign-in posts the typed number and password. On result "1" it writes the account fields
 * to the settings file, registers push for the user id, starts the bookshelf sync and closes
 * through done. Registration takes a separate path: the token is read just before ResigterActivity
 * opens and compared when it returns, so only a fresh login closes this screen. The Weibo and
 * Baidu callbacks never call done, so those sign-ins leave the screen open.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.baidu.frontia.api.FrontiaUser;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.comment.Constants;
import com.lormelia.motiereader.db.DAO;
import com.lormelia.motiereader.utils.AccessTokenKeeper;
import com.lormelia.motiereader.utils.BookNetUtils;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录: phone number and password sign-in, with links to registration and password reset and the
 * third-party buttons of the sign-ins the settings' logout ends (WeChat, Weibo, Baidu). A caller that asked
 * for a result gets 102 with its "buyCode" back. A third-party sign-in is kept as its SDK keeps it (the
 * WeChat code by WXEntryActivity, the Weibo token by AccessTokenKeeper, Baidu's by Frontia); the code holds
 * no request that turns one into an account of the app's server.
 */
public class LoginActivity extends LormeliaBaseActivity implements View.OnClickListener {

	/**
	 * Request code for ResigterActivity; onActivityResult acts only on this code.
	 */
	private static final int REGISTER = 1;

	private EditText username, password;
	private View back_btn, login_btn, register, findpsw, login_weixin, xllogin, baidulogin;
	/**
	 * Read only in login, for the deviceId field.
	 */
	private TelephonyManager tm;
	private DAO dao;
	/** Token before ResigterActivity opened; a new one afterwards means it logged in. */
	private String tokenBefore = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		back_btn = findViewById(R.id.back_btn);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login_btn = findViewById(R.id.login_btn);
		register = findViewById(R.id.register);
		findpsw = findViewById(R.id.findpsw);
		login_weixin = findViewById(R.id.login_weixin);
		xllogin = findViewById(R.id.xllogin);
		baidulogin = findViewById(R.id.baidulogin);
	}

	@Override
	protected void initData() {
		dao = new DAO(mContext);
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void setListener() {
		back_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register.setOnClickListener(this);
		findpsw.setOnClickListener(this);
		login_weixin.setOnClickListener(this);
		xllogin.setOnClickListener(this);
		baidulogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.login_btn:
			// Both fields are trimmed and sent even when empty; the server's error_msg then tells
			// the user what is missing.
			login(username.getText().toString().trim(), password.getText().toString().trim());
			break;
		case R.id.register:
			// Taken on every tap, so an earlier visit to registration cannot make a later return
			// look like a new login.
			tokenBefore = SPUtil.getString("token", "");
			startActivityForResult(new Intent(mContext, ResigterActivity.class), REGISTER);
			break;
		case R.id.findpsw:
			startActivity(new Intent(mContext, FindPswActivity.class));
			break;
		case R.id.login_weixin:
			// WXEntryActivity receives the answer and keeps Constants.WX_CODE.
			Constants.api = WXAPIFactory.createWXAPI(mContext, com.lormelia.motiereader.weixin.simcpux.Constants.APP_ID);
			Constants.api.registerApp(com.lormelia.motiereader.weixin.simcpux.Constants.APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo asks WeChat for an authorisation that covers the user's profile, not
			// only the openid.
			req.scope = "snsapi_userinfo";
			// A false return from sendReq is shown as WeChat not being installed; no other cause
			// is told apart.
			if (!Constants.api.sendReq(req)) {
				ToastAlone.showShortToast("未安装微信");
			}
			break;
		case R.id.xllogin:
			new SsoHandler(this, new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_REDIRECT_URL", "all")).authorize(new WeiboAuthListener() {
				@Override
				public void onComplete(Bundle values) {
					// Only the token is stored; the screen stays open and no server request
					// follows.
					AccessTokenKeeper.writeAccessToken(mContext, Oauth2AccessToken.parseAccessToken(values));
				}

				@Override
				public void onWeiboException(WeiboException e) {
					ToastAlone.showShortToast("微博登录失败");
				}

				@Override
				public void onCancel() {
					ToastAlone.showShortToast("取消登录");
				}
			});
			break;
		case R.id.baidulogin:
			// Frontia is initialised on each tap, right before authorize, because this class sets
			// it up nowhere else.
			Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");
			Frontia.getAuthorization().authorize(this, FrontiaAuthorization.MediaType.BAIDU.toString(), new FrontiaAuthorizationListener.AuthorizationListener() {
				// A successful Baidu sign-in leaves the settings and this screen as they were.
				@Override
				public void onSuccess(FrontiaUser user) {
				}

				@Override
				public void onFailure(int errCode, String errMessage) {
					ToastAlone.showShortToast("百度登录失败");
				}

				@Override
				public void onCancel() {
					ToastAlone.showShortToast("取消登录");
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ResigterActivity logs in by itself and finishes without a result.
		if (requestCode == REGISTER && SystemUtil.isLogin() && !tokenBefore.equals(SPUtil.getString("token", ""))) {
			// For example, a tokenBefore of "" and a stored token of "abc" after registration
			// closes this screen. A cancelled registration leaves the token equal to the snapshot,
			// so the screen stays open.
			done();
		}
	}

	/**
	 * Same request and settings as ResigterActivity's Login: the phone number goes as "email".
	 */
	private void login(final String mName, String mPassword) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("email", mName);
		map.put("password", mPassword);
		map.put("deviceId", tm.getDeviceId());
		map.put("ua", Build.MODEL);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/accounts/login?", new RequestParams(map),
				new SimpleAsyncHttpResponseHandler(mContext) {
					@Override
					public void success(String json) {
						try {
							JSONObject obj = new JSONObject(json);
							// The reply's result is a string; anything other than "1" shows the
							// server's error_msg.
							if ("1".equals(obj.getString("result"))) {
								// Keeps the number as typed, next to the name the server returns
								// under user_name.
								SPUtil.putString("user_name_temp", mName);
								JSONObject data = obj.getJSONObject("data");
								SPUtil.putString("token", data.getString("token"));
								SPUtil.putString("user_id", data.getString("id"));
								SPUtil.putString("user_name", data.getString("name"));
								SPUtil.putString("user_score", data.getString("score"));
								SPUtil.putString("user_level", data.getString("level"));
								SPUtil.putString("user_icon", data.getString("icon"));
								SPUtil.putBoolean("switch_account", true);
								// dao.distributionTask runs before previousUserId is replaced, so
								// at that moment the setting still holds the id of the earlier
								// login.
								dao.distributionTask();
								SPUtil.putString("previousUserId", data.getString("id"));
								SPUtil.putBoolean("refresh_book", true);
								SPUtil.putBoolean("login_lormelia_setting", true);
								ToastAlone.showShortToast("登录成功");
								// Push registration uses the server's user id as the account name.
								XGPushManager.registerPush(getApplicationContext(), data.getString("id"));
								BookNetUtils.synTheLocalBookshelf(mContext);
								done();
							} else {
								ToastAlone.showShortToast(obj.getString("error_msg"));
							}
						} catch (JSONException e) {
							// getString throws for a missing key, so a reply without one of the
							// data fields ends here, with the earlier putString calls already
							// written.
							ToastAlone.showShortToast("解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void returnDataError() {
					}

					@Override
					public void failure(Throwable error, String content) {
						// Every network failure shows the same retry message; error and content go
						// unused.
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。");
					}
				});
	}

	/** Closes the screen, handing "buyCode" back with result 102 to a caller that waits for it. */
	private void done() {
		// getCallingActivity is non-null only when this screen was opened with
		// startActivityForResult.
		if (getCallingActivity() != null) {
			// A caller that passed no buyCode gets 601 back.
			setResult(102, new Intent().putExtra("buyCode", getIntent().getIntExtra("buyCode", 601)));
		}
		finish();
	}
}
