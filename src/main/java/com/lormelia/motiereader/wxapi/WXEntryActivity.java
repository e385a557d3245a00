/*
 * Activity that WeChat opens with its results. onCreate hands the incoming intent to the shared
 * API object in Constants, which calls back onReq or onResp with this activity as the handler.
 * onResp records the outcome of a WeChat login in Constants.isWeiXinLogin and, for a successful
 * auth, stores the returned code in Constants.WX_CODE for other code to read.
 */
package com.lormelia.motiereader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.lormelia.motiereader.comment.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without an API object the intent is never handled, and the activity stays open with no
		// callback.
		if (com.lormelia.motiereader.comment.Constants.api != null) {
			com.lormelia.motiereader.comment.Constants.api.handleIntent(getIntent(), this);
		}
	}

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// A message sent from WeChat brings up the app's own launch screen.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			// Only app-extend messages are shown, as a toast of their extInfo.
			Toast.makeText(this, obj.extInfo + "22222...", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Constants.isWeiXinLogin = false;
			Toast.makeText(this, "被拒绝", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Constants.isWeiXinLogin = false;
			Toast.makeText(this, "取消!", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			// Only an auth response carries a code (a share's success does not). Only success
			// closes the screen.
			if (resp instanceof SendAuth.Resp) {
				Constants.WX_CODE = ((SendAuth.Resp) resp).code;
				Constants.isWeiXinLogin = true;
			}
			finish();
			break;
		// Any other error code counts as a failed login and leaves the activity open.
		default:
			Constants.isWeiXinLogin = false;
			Toast.makeText(this, "失败!", Toast.LENGTH_LONG).show();
			break;
		}
	}

}
