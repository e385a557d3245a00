/*
 * A Dialog base class that carries an integer type, a title and an arbitrary tag. The two-argument
 * constructor looks up the style named "Dialog" by name. The four on* methods do nothing here, so
 * subclasses can override them as hooks.
 */
package com.telnelia.vsofopay;

import android.app.Dialog;
import android.content.Context;

class BaseDialog extends Dialog {

	/**
	 * Stays -1 until a constructor sets it. InputDialog passes its mode here.
	 */
	protected int type = -1;
	protected String title = "";
	protected Object tag;
	
	protected BaseDialog(Context context, int type) {
		this(context, ResourceLookup.getStyleId(context, "Dialog"), type);
	}
	
	protected BaseDialog(Context context, int theme, int type) {
		super(context, theme);
		this.type = type;
	}

	Object getTag() {
		return this.tag;
	}

	int getType() {
		return this.type;
	}
	
	void setTag(Object tag) {
		this.tag = tag;
	}
	
	void onAction(int result, int requestId) {
		
	}
	
	void onActionWithText(int result, int requestId, String text) {
		
	}

	void onTextAction(String text,int requestId) {
		
	}

	void onTextActionWithText(String text,int requestId, String result) {
		
	}
	
}
