/*
 * Builds a title bar in code: the two-argument constructor reads the TitleLayout styleable
 * attributes, then adds a centred title TextView, a back Button at the left (only when a back icon
 * is given) and a function Button at the right. Clicks on both buttons go to one TitleBackFunc
 * callback passed to setBackAndFunc. Only the two-argument constructor creates the child views, so
 * setTitleName, setFuncIconRes, setFuncShow and isFuncShow depend on the view having been inflated
 * from XML.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelia.motiereader.R;

/**
 * 通用title
 */
public class TitleLayout extends RelativeLayout {

	/** 返回,功能按键接口*/
	private TitleBackFunc mTitleBackFunc; 
	
	/** 标题 */
	private String titleName;
	/** 返回键的背景图片 */
	private int backIconRes;
	/** 功能键的背景图片 */
	private int funcIconRes;
	
	/** 标题字体大小*/
	private int textSize;
	/** 标题字体颜色*/
	private int textColor;
	
	/** 是否显示返回按键 */
	private boolean isShowBack;
	/** 是否显示功能按键 */
	private boolean isShowFunc;
	
	/** 标题 */
	private TextView tvTitleName;
	/** 返回按键 */
	private Button btnBack;
	/** 功能按键 */
	private Button btnFunc;
	
	/** 图标的宽度 */
	private int iconWidth;
	/** 图标的高度 */
	private int iconHeight;
	
	public TitleLayout(Context context) {
		super(context);
	}

	public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TitleLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		// 属性按 R.styleable.TitleLayout 中的下标读取
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.TitleLayout);
		// 标题
		titleName = t.getString(0);
		
		// 返回按键和功能按键的图片资源
		backIconRes = t.getResourceId(5, 0);
		funcIconRes = t.getResourceId(7, 0);
		
		// 是否显示返回按键和功能按键
		isShowBack = t.getBoolean(6, true);
		isShowFunc = t.getBoolean(8, true);
		
		// 标题颜色
		textColor = t.getColor(1, 0);
		// Text size is read in pixels, with 15 px when the attribute is absent; it is converted to
		// a dip count before use.
		textSize = t.getDimensionPixelSize(2, 15);
		
		// getDimension gives a float pixel size, which the cast truncates to an int; both icon
		// sizes default to 10 px.
		iconWidth = (int) t.getDimension(3, 10);
		iconHeight = (int) t.getDimension(4, 10);
		
		// All attribute reads must come before recycle, because the TypedArray may not be used
		// after it.
		t.recycle();
		
		// 如果返回按键和功能按键的图片资源为默认时， 则不显示
		if(backIconRes == 0){
			// A missing back icon hides the back button even when its show attribute is true.
			isShowBack = false;
		}
		
		if(funcIconRes == 0){
			isShowFunc = false;
		}

		// The title view is built even without a title attribute, so setTitleName can give the
		// title from code.
		tvTitleName = new TextView(context);
		RelativeLayout.LayoutParams rlpTitleName = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rlpTitleName.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tvTitleName.setGravity(Gravity.CENTER);
		tvTitleName.setLayoutParams(rlpTitleName);

		tvTitleName.setText(titleName);
		// setTextSize takes sp, so the pixel size is divided by density first: 45 px at density
		// 3.0 gives 45 / 3 + 0.5 = 15.5, truncated to 15.
		tvTitleName.setTextSize(px2dip(context, textSize));
		tvTitleName.setTextColor(textColor);
		addView(tvTitleName);
		
		// btnBack stays null when hidden, and setBackAndFunc checks for that before attaching a
		// listener.
		if(isShowBack){
			RelativeLayout.LayoutParams rlpBack = new RelativeLayout.LayoutParams(
					iconWidth, iconHeight);
			btnBack = new Button(context);
			rlpBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			// The 20 margin is in raw pixels and is not scaled by density.
			rlpBack.setMargins(20, 0, 0, 0);
			btnBack.setLayoutParams(rlpBack);
			btnBack.setBackgroundResource(backIconRes);
			addView(btnBack);
		}
		
		// Unlike the back button, the function button is always created and is only set to GONE,
		// so setFuncShow and setFuncIconRes can reveal or restyle it later.
		RelativeLayout.LayoutParams rlpFunc = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		btnFunc = new Button(context);
		rlpFunc.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlpFunc.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rlpFunc.setMargins(0, 0, 20, 0);
		btnFunc.setLayoutParams(rlpFunc);
		btnFunc.setBackgroundResource(funcIconRes);
		addView(btnFunc);
		if(!isShowFunc){
			btnFunc.setVisibility(View.GONE);
		}

	}
	
	/** 根据手机的分辨率从 dip 的单位 转成为 px */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 7 dip at density
		// 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dipValue * scale + 0.5f);
	}

	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dip */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 设置返回和功能的点击事件，如果设置了点击事件，一般是重写里面的方法实现
	 * @param titleBackFunc
	 */
	public void setBackAndFunc(final TitleBackFunc titleBackFunc){
		mTitleBackFunc = titleBackFunc;
		// A null callback leaves any listeners set earlier in place.
		if(mTitleBackFunc != null){
			if(btnBack != null)
				btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each non-null call installs new listeners, so only the most recent
						// callback receives clicks.
						titleBackFunc.onBack();
					}
				});
			
			if(btnFunc != null)
				btnFunc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						titleBackFunc.onFunc();
					}
				});
		}
	}
	
	/**
	 * 设置功能按键的图片
	 * @param resId
	 */
	public void setFuncIconRes(int resId) {
		// btnFunc is always created from the XML attributes; it is hidden when not shown there.
		btnFunc.setBackgroundResource(resId);
	}
	
	/**
	 * 判断功能按键是否显示
	 * @return
	 */
	public boolean isFuncShow(){
		// isShown is true only if the button and every ancestor are visible and attached to a
		// window, so it returns false while the whole title bar is hidden.
		return btnFunc.isShown();
	}
	
	/**
	 * 设置功能按键是否显示
	 * @param isShow true表示显示， false表示不显示
	 */
	public void setFuncShow(boolean isShow) {
		if(isShow){
			btnFunc.setVisibility(View.VISIBLE);
		}else{
			// GONE also frees the button's space in the layout.
			btnFunc.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置title的名称
	 * @param name
	 */
	public void setTitleName(String name){
		tvTitleName.setText(name);
	}
	
	/**
	 * 标题栏的返回和功能接口
	 */
	public interface TitleBackFunc{
		/**
		 * 点击返回，里面的方法需要重写
		 */
		abstract void onBack();
		
		/**
		 * 点击功能键， 里面的方法需要重写
		 */
		abstract void onFunc();
	}
}
