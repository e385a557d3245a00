/*
 * Base screen whose onCreate stores the context, creates an HTTP client, fetches the shared image
 * loader, then runs initView, initData and setListener in that order. Subclasses must set their
 * layout before calling super.onCreate, since the view lookups run inside it. The title-bar
 * callbacks default to doing nothing.
 */
package com.lormelia.motiereader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.lormelia.motiereader.view.TitleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class LormeliaBaseActivity extends FragmentActivity implements TitleLayout.TitleBackFunc {

	protected	Context	mContext;

	protected	AsyncHttpClient	asyncHttpClient;
	protected	ImageLoader		imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext		=	this;
		asyncHttpClient	=	new AsyncHttpClient();
		imageLoader		=	ImageLoader.getInstance();
		
		// Order matters: initData and setListener use views that initView looks up.
		initView();
		initData();
		setListener();
		
		LogUtils.e("35 activity = " + this.getClass().getSimpleName());
	}
	
	protected	abstract	void	initView();
	protected	abstract	void	initData();
	protected	abstract	void	setListener();
	
	@Override
	public	void	onBack() {
		
	}
	
	@Override
	public	void	onFunc() {
		
	}
}
