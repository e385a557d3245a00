package com.lormelia.motiereader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base page that sets up shared helpers, then runs initView, initData and setListener in that
 * order once its view and the host activity's view exist.
 */
public abstract class LormeliaBaseFragment extends Fragment {

	protected	Context	mContext;

	protected	AsyncHttpClient	asyncHttpClient;
	protected	ImageLoader		imageLoader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here so onCreateView can already use them.
		mContext		=	activity;
		asyncHttpClient	=	new AsyncHttpClient();
		imageLoader		=	ImageLoader.getInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	protected	abstract	void	initView();
	protected	abstract	void	initData();
	protected	abstract	void	setListener();
}
