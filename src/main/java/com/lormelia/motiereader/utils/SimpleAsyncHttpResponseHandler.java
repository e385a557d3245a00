/*
 * Adapts the async HTTP client's callbacks into three abstract hooks (success, failure,
 * returnDataError) and optionally shows a loading dialog while a request runs. onStart shows the
 * dialog and schedules a forced dismissal five seconds later, and onFinish dismisses it if the
 * owning Activity is still alive. onFailure closes the dialog before handing the error to the
 * subclass. The base class never calls returnDataError itself.
 */
package com.lormelia.motiereader.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class SimpleAsyncHttpResponseHandler extends
		AsyncHttpResponseHandler {
	private LoadingDialog mLoadingDialog;
	private Activity mContext;

	public abstract void success(String content);

	public abstract void failure(Throwable error, String content);

	public abstract void returnDataError();

	public SimpleAsyncHttpResponseHandler(Context context) {
		try {
			// If the context is not an Activity the cast throws before the dialog is built, so
			// mLoadingDialog stays null and onStart never dereferences the null mContext.
			mContext = (Activity) context;
			mLoadingDialog = new LoadingDialog(context);
		} catch (Exception e) {
			
		}

	}

	public SimpleAsyncHttpResponseHandler(Context context, boolean isLoadView) {
		try {
			mContext = (Activity) context;
			if (isLoadView) {
				mLoadingDialog = new LoadingDialog(context);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
    public void onStart()
    {
        // The isShowing check stops a second request from stacking another show and timer on a
        // dialog that is already visible.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            if(!mContext.isFinishing())
            {
            	try {
            		mLoadingDialog.show();
                    // The dialog is dismissed after 5000 ms even if the request is still running.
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
				} catch (Exception e) {
					
				}
            }
        }
    }
	@Override
	public void onFinish() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			if(mContext != null)
			{
				if(!mContext.isFinishing())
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

	/**
	 * onFinish runs first, so the dialog is closed before the subclass reacts to the error.
	 */
	@Override
	public void onFailure(Throwable error, String content) {
		onFinish();
		failure(error, content);

	}

}
