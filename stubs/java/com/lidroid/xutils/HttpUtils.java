/*
 * Stand-in for xUtils (not served by any registry): working replacement; the HTTP is done by loopj's
 * AsyncHttpClient.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Sends a GET or POST and reports the text response, or the failure, to the callback on the
 * thread that called send (the main thread).
 */
public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onSuccess(String content) {
				callBack.onSuccess(new ResponseInfo<String>(content));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				callBack.onFailure(new HttpException(error), content);
			}
		};
		if (method == HttpRequest.HttpMethod.GET) {
			client.get(url, params, handler);
		} else {
			client.post(url, params, handler);
		}
	}
}
