/*
 * Same callback adapter as SimpleAsyncHttpResponseHandler, but it always creates a loading dialog
 * and keeps the context as a plain Context. It therefore requires an Activity context, because
 * onStart and onFinish cast it to Activity. The five-second forced dismissal and the order in
 * onFailure match the other adapter.
 */
package com.lormelia.motiereader.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class SimpleAsyncHttpResponseHandler_Tab extends
		AsyncHttpResponseHandler {
	private LoadingDialog mLoadingDialog;
	private Context mContext;

	public abstract void success(String content);

	public abstract void failure(Throwable error, String content);

	public abstract void returnDataError();

	/**
	 * No try block here: any context is accepted at construction, and a non-Activity context only
	 * fails later at the cast in onStart.
	 */
	public SimpleAsyncHttpResponseHandler_Tab(Context context) {
		mContext = context;
		mLoadingDialog = new LoadingDialog(mContext);
	}

	@Override
    public void onStart()
    {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            if(!((Activity) mContext).isFinishing())
            {
            	// Unlike the other adapter, show() is not wrapped in a try block, so an exception
            	// from it reaches the caller of onStart.
            	mLoadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (mLoadingDialog != null) {
                        	try {
                        		mLoadingDialog.dismiss();
							} catch (Exception e) {
								
							}
                        }
                    }
                }, 5000);
            }
        }
    }
	@Override
	public void onFinish() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			if(mContext != null)
			{
				if(!((Activity) mContext).isFinishing())
				{
					mLoadingDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onSuccess(String content) {
		success(content);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// onFinish closes the dialog before the subclass's failure hook runs.
		onFinish();
		failure(error, content);

	}

}
