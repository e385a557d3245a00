/*
 * Custom title bar that inflates the common_title layout into itself, shows a title text and
 * background read from XML attributes, and finishes the hosting Activity when the back image is
 * tapped. Only the constructor taking an AttributeSet inflates the layout and fills the child view
 * fields. Its steps run in a fixed order: inflate, read attributes, look up child views, attach
 * the click handler, then apply the title and background. An optional CommonTitleListener is told
 * about the back tap before the Activity finishes.
 */
package com.lormelia.motiereader.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.lormelia.motiereader.R;

public class CommonTitleLayout extends RelativeLayout {
	
	private CommonTitleListener mCommonTitleListener;
	private RelativeLayout rl_title;
	private ImageView iv_back;
	private TextView tv_title;
	
//	attr title
	private TypedArray ta;
	private String title;
	private int bg;
	private final int ANDROID_BACKGROUND = 1;
	
	public interface CommonTitleListener{
		void onBack();
	}

	public CommonTitleLayout(Context context) {
		super(context);
	}
	
	public CommonTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation must come first, because initView finds the child views inside this layout.
		LayoutInflater.from(context).inflate(R.layout.common_title, this);
		initAttrs(context, attrs);
		initView();
		setListener();
		// Runs last because it needs both the attribute values from initAttrs and the views from
		// initView.
		initData();
	}

	public CommonTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initData() {
		tv_title.setText(title);
		rl_title.setBackgroundResource(bg);
	}

	private void setListener() {
		// The cast assumes the view's context is an Activity.
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCommonTitleListener != null) {
					mCommonTitleListener.onBack();
				}
				((Activity)getContext()).finish();
			}
		});
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	public void initAttrs(Context context, AttributeSet attrs) {
		ta = context.obtainStyledAttributes(attrs, R.styleable.common_title);
		// Both the title string and the background resource are read from index ANDROID_BACKGROUND
		// (1) of the common_title attributes; bg falls back to 0 when no resource is given.
		title = ta.getString(ANDROID_BACKGROUND);
		bg = ta.getResourceId(ANDROID_BACKGROUND, 0);
		LogUtils.e("my_title_title = " + title);
		// The values are copied into fields first, so the array can go back to the pool here and
		// must not be used afterwards.
		ta.recycle();
	}
	
	/**
	 * A null listener is allowed; the back tap then only finishes the Activity.
	 */
	public void setCommonTitileListener(CommonTitleListener l) {
		mCommonTitleListener = l;
	}
	
	public void setTitle(String title) {
		tv_title.setText(title);
	}
	
	public void setIvBackBackground(int resid) {
		iv_back.setBackgroundResource(resid);
	}
}
