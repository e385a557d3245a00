/*
 * Turns a dismissed InputDialog into the next payment step. The dialog type, masked to its low 16
 * bits, tells which prompt closed. In the phone case (1001), a cancel sends the activity back to
 * step index 3. A phone confirm stores the number, calls requestWithPhone with the channel and
 * device data, and posts 1008 so PayHandler runs continuePay. In the SMS case (1002), a confirm
 * calls confirmSmsCode when the last query result has code "0" and non-empty data; otherwise it
 * puts the code into the pay result and submits it. An SMS cancel finishes with result 101 and the
 * "order_error" text followed by "[1004]".
 */
package com.telnelia.vsofopay;

import android.content.DialogInterface;

class PayDismissListener implements android.content.DialogInterface.OnDismissListener {

	final TelneliaPayActivity activity;

    PayDismissListener(TelneliaPayActivity activity) {   
        this.activity = activity;
    }
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The cast assumes this listener is attached only to InputDialog instances. The null check
		// covers only a null argument.
		InputDialog baseDialog = (InputDialog) dialog;
		if (baseDialog == null) {
			AppLog.error(TelneliaPayActivity.getLogTag(activity), "baseDialog is null....");
			return;
		}
		
        String numberTxt = baseDialog.getInputValue();
		// Keeps the low 16 bits, so type 1001 (0x3E9) stays 1001. Any value other than 1001 or
		// 1002 matches no case and is ignored.
		int req = baseDialog.getType() & 0xffff;
		AppLog.info(TelneliaPayActivity.getLogTag(activity), "------onDismiss req = " + req);
		switch (req) {
		case 1001: {
			if (!baseDialog.isConfirmed()){
				AppLog.info(TelneliaPayActivity.getLogTag(activity), "confirmDialog------cancel");
				TelneliaPayActivity.goToStep(activity, TelneliaPayActivity.getSteps(activity)[3]);
			} else {
				TelneliaPayActivity.getUserInfo(activity).setPhoneNumber(numberTxt);
				TelneliaPayActivity.requestWithPhone(
		            		activity,
		            		numberTxt,
		            		TelneliaPayActivity.getChannelInfo(activity),
		            		TelneliaPayActivity.getDeviceInfo(activity).getImsi(TelneliaPayActivity.getAppContext(activity)),
		            		TelneliaPayActivity.getDeviceInfo(activity).getImei(),
		            		TelneliaPayActivity.getDeviceInfo(activity).getModel());
				TelneliaPayActivity.getPayHandler(activity).sendEmptyMessage(1008);
			}
			break;
		}
         case 1002: {
            AppLog.info(TelneliaPayActivity.getLogTag(activity), "confirmDialog numberTxt=" + numberTxt);
            if (baseDialog.isConfirmed()){
                AppLog.info(TelneliaPayActivity.getLogTag(activity), "confirmDialog numberTxt=" + numberTxt);

                if ("0".equals(TelneliaPayActivity.getQueryResult(activity).resultCode) &&
                        !"".equals(TelneliaPayActivity.getQueryResult(activity).resultData)) {
                    TelneliaPayActivity.confirmSmsCode(activity, numberTxt);
                } else {     
                    TelneliaPayActivity.getPayResult(activity).setSmsCode(numberTxt);
                    TelneliaPayActivity.submitPay(activity,TelneliaPayActivity.getPayResult(activity));
                }
            } else {
                AppLog.info(TelneliaPayActivity.getLogTag(activity), "confirmDialog------cancel");
				TelneliaPayActivity.finishPay(activity,
    					101,
    					activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "order_error")) + "[1004]",
    					TelneliaPayActivity.getPayManager(activity).getOrderNo());
            }
            break;
        }
        }
	}

}
