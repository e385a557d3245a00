/*
 * Reports a completed share to the server: each message handled here carries the share Platform in
 * msg.obj, its name is turned into a numeric share type, and the stored token, that type and the
 * share id are posted to share/update/sharebook. The share type lives in a field, so formName must
 * run before the request parameters are built. The response body is only printed.
 */
package com.lormelia.motiereader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.comment.APIProtocol;

import java.util.HashMap;

public class LormeliaUIHeadler extends Handler
{

	private Context context;
    private String bookId;
    private String shareId;
    /**
     * Written only by formName and read by handleMessage; it keeps its last value between
     * messages.
     */
    private String shareType;
    private AsyncHttpClient asyncHttpClient;
	
	public LormeliaUIHeadler(Context context, String bookId,String shareId)
	{
		this.shareId = shareId;
		this.context = context;
		this.bookId = bookId;
		asyncHttpClient = new AsyncHttpClient();
	}

    @Override
    public void handleMessage(Message msg) 
    {
        super.handleMessage(msg);
        // The cast requires every message sent to this handler to carry a Platform as its obj.
        Platform pl = (Platform) msg.obj;
        // Must run before the map is filled, because it sets the shareType that the map reads.
        formName(pl.getName());
   
        HashMap<String,String> map = new HashMap<String,String>();
        // A missing token is sent as an empty string.
        map.put("sd", SPUtil.getString("token", ""));
        map.put("shareType", shareType);
        map.put("shareId", shareId);
        RequestParams params = new RequestParams(map);     
        // Passing false means no loading dialog is created, so the request runs with no visible
        // progress.
        asyncHttpClient.post(context, APIProtocol.getRootURL2()+"share/update/sharebook", params, new SimpleAsyncHttpResponseHandler(context,false) {
			
			@Override
			public void success(String content) {
				System.out.println(content);
			}
			
			@Override
			public void returnDataError() {
				
			}
			
			@Override
			public void failure(Throwable error, String content) {
				// returnDataError is empty here, so a failed post has no visible effect.
				returnDataError();
				
			}
		});
    }
    public void formName(String name )
    {
		// A name matching none of these branches leaves shareType unchanged, which is null if no
		// earlier message matched.
		if (name.equals("QQ")){
			shareType = "3";
		}else if(name.equals("WechatMoments")){
			shareType = "2";
		}else if(name.equals("SinaWeibo")){
			shareType = "5";
		}else if(name.equals("Wechat")){
			shareType = "0";
		}else if(name.equals("QZone")){
			shareType = "4";
		}else if(name.equals("WechatFavorite")){
			shareType = "1";
		}
	}
}
