/*
 * Shows a modal prompt that asks for either a phone number (mode 1001) or an SMS code (mode 1002)
 * and keeps the accepted text for whoever handles the dismiss. onCreate inflates the layout by
 * resource name and attaches ConfirmClickListener and CancelClickListener. The confirm listener
 * sets the confirmed flag and then calls the matching validator through the static bridges. A
 * validator dismisses only when the input passes and otherwise shows a toast. show() resets the
 * flag and the value on each showing, so isConfirmed() and getInputValue() describe only the
 * current showing when read from a dismiss callback.
 */
package com.telnelia.vsofopay;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class InputDialog extends BaseDialog {
	
    private Context context = null;
    private Button confirmButton;
    private Button cancelButton;
    private TextView infoView;
    private TextView moreInfoView;
    private EditText inputField;
    private String tag2 = "ConfirmDialog";
    private String infoText;
    /**
     * Also passed to the superclass as its type, so getType() returns the same value. 1001 selects
     * phone entry, 1002 selects SMS-code entry, and any other value gives a plain prompt.
     */
    private int mode;
    /**
     * The confirm button sets this to true before validation. PayDismissListener reads it to tell
     * a confirm from a cancel.
     */
    private boolean confirmed = false;
    /**
     * Stays empty until a validator accepts the input.
     */
    private String inputValue = "";
    
	InputDialog(Context context, String infoText, int mode){
		super(context, ResourceLookup.getStyleId(context,"CustomDialog"), mode);
		
		this.context = context;
		this.infoText = infoText;
		this.mode = mode; 
	}


	/**
	 * These static bridges let the listener classes reach the private mode, the confirmed flag and
	 * the two validators.
	 */
	static void triggerConfirmSms(InputDialog dialog) {
		dialog.confirmSmsCode();		
	}


	static boolean setConfirmed(InputDialog dialog, boolean confirmed) {
		dialog.confirmed = confirmed;
		return dialog.confirmed;
	}


	static void triggerConfirmPhone(InputDialog dialog) {
		dialog.confirmPhoneNumber();
	}


	static int getMode(InputDialog dialog) {
		return dialog.mode;
	}
	
	
	/**
	 * Accepts any non-empty text as the code. Empty input shows the "input_smscode" toast and
	 * leaves the dialog open. The keyboard is hidden only when some view has focus, because the
	 * window token comes from that view.
	 */
	private void confirmSmsCode() {

		InputMethodManager imm;
		String smsCode = inputField.getText().toString();

		if (getCurrentFocus() != null) {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		AppLog.info(tag2, "get code = " + smsCode);
		if (!"".equals(smsCode)) {
			inputValue = smsCode;
			dismiss();			
		} else {
			Toast.makeText(context,
					context.getString(ResourceLookup.getStringId(this.context, "input_smscode")),
					Toast.LENGTH_SHORT).show();	
		}	
	}

	
	private void confirmPhoneNumber() {
		InputMethodManager imm;
		String phoneNum = inputField.getText().toString();

		if (getCurrentFocus() != null) {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (phoneNum.equals("")) {
			Toast.makeText(context,
					context.getString(ResourceLookup.getStringId(this.context, "input_phonenum")),
					Toast.LENGTH_SHORT).show();
		} else {
			AppLog.info(tag2, "get phoneNum = " + phoneNum);

			// The pattern allows an optional +86 or 86 prefix, then a 1 and ten more digits, and
			// the input is accepted only if the match equals the whole input. For example,
			// "10000000000" and "+8610000000000" pass. The ten-digit "1000000000" fails, shows the
			// "phone_error" toast and does not dismiss.
			String phoneStr = RegexUtil.findMatch("^((\\+86)|(86))?(1)\\d{10}$",phoneNum);
			if (!phoneStr.equals(phoneNum)) {
				Toast.makeText(context,
						context.getString(ResourceLookup.getStringId(this.context, "phone_error")),
						Toast.LENGTH_SHORT).show();
			} else {
				this.inputValue = phoneNum;
				dismiss();
			}
		}		
	}


	String getInputValue() {
		return this.inputValue;
	}

	boolean isConfirmed() {
		return this.confirmed;
	}


	/**
	 * Views are found by name in the context's package. In modes 1001 and 1002 the fixed prompt
	 * strings replace infoText, so infoText is shown only for other modes. The secondary text is
	 * visible only in phone mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		setContentView(context.getResources().getIdentifier("alert_dialog","layout",context.getPackageName()));
		confirmButton = (Button) findViewById(context.getResources().getIdentifier("confirm_btn","id",context.getPackageName()));
		cancelButton = (Button) findViewById(context.getResources().getIdentifier("cancel_btn","id",context.getPackageName()));
		infoView = (TextView) findViewById(context.getResources().getIdentifier("txt_info", "id", context.getPackageName()));
		moreInfoView = (TextView) findViewById(context.getResources().getIdentifier("txt_info_more", "id", context.getPackageName()));	
		inputField = (EditText) findViewById(context.getResources().getIdentifier("number_txt", "id", context.getPackageName()));	

		infoView.setText(infoText);
		moreInfoView.setVisibility(View.GONE);

		confirmed = false;
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		if (mode == 1001) {
			infoView.setText(ResourceLookup.getStringId(this.context,"phone_info"));
			moreInfoView.setVisibility(View.VISIBLE);
			inputField.setHint(ResourceLookup.getStringId(this.context,"phone_number"));
		} else if (mode == 1002) {
			infoView.setText(ResourceLookup.getStringId(this.context,"smscode_info"));
			moreInfoView.setVisibility(View.GONE);
			inputField.setHint(ResourceLookup.getStringId(this.context,"sms_code"));
		} else {
			inputField.setHint("");
		}
		inputField.requestFocus();
	}



	/**
	 * Returning false without calling super skips Dialog's own key-down handling, which is where
	 * the back key starts being tracked. As a result, the back key does not cancel this dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}


	/**
	 * The reset runs after every super.show(), so a reused dialog never reports a confirm or a
	 * value from an earlier showing.
	 */
	@Override
	public void show() {
		super.show();
		confirmed = false;
		inputValue = "";
	}

}
