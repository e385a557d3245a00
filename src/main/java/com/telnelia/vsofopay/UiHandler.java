/*
 * Handles the screen-side messages. 1017 returns to step index 3, and 1018 applies a PaymentInfo.
 * 1019 shows the phone dialog. 1020, posted by PayHandler, marks the payment timed out. It then
 * shows the SMS dialog unless the last query result code is "0", in which case the payment
 * finishes with 102 and "user_confirm".
 */
package com.telnelia.vsofopay;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler {

	final TelneliaPayActivity activity;

	/**
	 * The no-argument Handler constructor binds to the looper of the current thread, so this
	 * object must be created on a thread that has one, such as the main thread for UI work.
	 */
	UiHandler(TelneliaPayActivity activity) {

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		AppLog.info(TelneliaPayActivity.getLogTag(activity), "uiHandler msg.what=" + msg.what);

		switch (msg.what) {
		case 1017: {

			TelneliaPayActivity.goToStep(this.activity, TelneliaPayActivity.getSteps(activity)[3]);
			break;
		}
		case 1018: {
			PaymentInfo paymentInfo = (PaymentInfo) msg.obj;
			TelneliaPayActivity.applyPaymentInfo(this.activity,paymentInfo);

			break;
		}
		case 1019: {
			TelneliaPayActivity.getPhoneDialog(this.activity).show();
			break;
		}

		case 1020: {
			TelneliaPayActivity.setTimedOut(this.activity,true);
			if (!"0".equals(TelneliaPayActivity.getQueryResult(this.activity).resultCode)) {
				TelneliaPayActivity.getSmsDialog(this.activity).show();
			} else {
                TelneliaPayActivity.finishPay(this.activity,
							102,
							activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "user_confirm")),
							TelneliaPayActivity.getPayManager(activity).getOrderNo());
			}
			break;
		}

		default:
			break;
		}

	}

}
