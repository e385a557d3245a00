package com.lormelia.android.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base dialog that shows the given layout, then runs initView, initData and setListener in that
 * order.
 */
public abstract class LormeliaBaseDialog extends Dialog {

	public LormeliaBaseDialog(Context context, int layoutResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		initView();
		initData();
		setListener();
	}

	protected	abstract	void	initView();
	protected	abstract	void	initData();
	protected	abstract	void	setListener();
}
