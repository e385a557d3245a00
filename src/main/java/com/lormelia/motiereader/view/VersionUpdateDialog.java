/*
 * Update prompt dialog over the update_version_dialog layout. initView finds the tip text and the
 * later and now buttons, and callers then set the text and attach a click listener to each button.
 * These setters rely on initView having filled the fields first.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lormelia.android.base.LormeliaBaseDialog;
import com.lormelia.motiereader.R;

public class VersionUpdateDialog extends LormeliaBaseDialog {

	private TextView updateLater, updateNow,update_tip_content;
	public VersionUpdateDialog(Context context) {
		super(context, R.layout.update_version_dialog);
	}

	@Override
	protected void initView() {
		update_tip_content=(TextView) findViewById(R.id.update_tip_content);
		updateLater = (TextView) findViewById(R.id.update_btnUpdateLater);
		updateNow = (TextView) findViewById(R.id.update_btnUpdateNow);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}
	/**
	 * 设置updatar 内容
	 * @param tipStr 传入的字符
	 */
	public void setTipContent(String tipStr){
		// The tip is parsed as HTML, so tags in tipStr format the text instead of being shown
		// literally.
		update_tip_content.setText(Html.fromHtml(tipStr));
	}
	/**
	 * 这是稍后更新按钮点击事件
	 * @param l
	 */
	public void setUpdateLaterListener(View.OnClickListener l){
		updateLater.setOnClickListener(l);
	}
	/**
	 * 这是马上更新点击事件
	 * @param l
	 */
	public void setUpdateNowListener(View.OnClickListener l){
		updateNow.setOnClickListener(l);
	}

}
