/*
 * Works as a message-driven state machine for the payment flow. Each msg.what selects one
 * TelneliaPayActivity operation, and msg.obj carries a title, exit text, hint or PayResult where
 * one is needed. A null obj becomes empty text or a null result. Some cases feed messages back
 * into this handler: 1011 schedules 1013 for a retry, and 1015 schedules 1002. The activity's last
 * query result and timed-out flag are also read or set by UiHandler, so the order of these
 * messages decides how a payment ends.
 */
package com.telnelia.vsofopay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches work messages to TelneliaPayActivity on the looper given to the constructor. Dialog work
 * is forwarded to UiHandler, where 1002 becomes 1020.
 */
class PayHandler extends Handler {

	final TelneliaPayActivity activity;

	/**
	 * Messages run on the thread of curLoop, which does not have to be the main looper.
	 */
	public PayHandler(TelneliaPayActivity activity, Looper curLoop) {
		super(curLoop);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		AppLog.info(TelneliaPayActivity.getLogTag(activity), "handler msg.what=" + msg.what);

		switch (msg.what) {
		// A non-null obj is cast to String, so senders must put a String there.
		case 1001: {
			Object title = msg.obj;
			if (title != null) {
				String target = (String) title;
				TelneliaPayActivity.updateTitle(this.activity, target);
			} else {
				TelneliaPayActivity.updateTitle(this.activity, "");
			}
			break;
		}

		// Case 1015 posts this message with a delay. Its removeMessages(1002) call drops any
		// earlier pending copy first.
		case 1002: {
			TelneliaPayActivity.getUiHandler(this.activity).sendEmptyMessage(1020);
			break;
		}

		// 1003 and 1004 share one path and both submit the attached result.
		case 1003:
		case 1004: {
			Object payResult = msg.obj;
			if (payResult != null) {
				PayResult result = (PayResult) payResult;
				TelneliaPayActivity.submitPay(this.activity,result);
			} else {
				TelneliaPayActivity.submitPay(this.activity,(PayResult) null);
			}
			break;
		}

		case 1005: {
			TelneliaPayActivity.refreshChannel(this.activity);
			break;
		}

		case 1006: {
			TelneliaPayActivity.cancelPay(this.activity);
			break;
		}

		case 1007: {
			Object exit = msg.obj;
			if (exit != null) {
				String target = (String) exit;
				TelneliaPayActivity.updateExitText(this.activity,target);
			} else {
				TelneliaPayActivity.updateExitText(this.activity,"");
			}
			break;
		}

		case 1008: {

			TelneliaPayActivity.continuePay(this.activity);
			break;
		}

		case 1009: {
			Object hint = msg.obj;
			if (hint != null) {
				String target = (String) hint;
				TelneliaPayActivity.updateHint(this.activity,target);
			} else {
				TelneliaPayActivity.updateHint(this.activity,"");
			}
			break;
		}

		// The count is raised before the check. If it starts at 0, the first 1011 makes it 1 and
		// schedules 1013 after 2000 ms. The second 1011 makes it 2 and ends the payment through
		// one of the two branches below.
		case 1011: {
			TelneliaPayActivity.increaseRetryCount(this.activity);
			if (TelneliaPayActivity.getRetryCount(this.activity)< 2) {
                if (msg.obj != null) {
                    PayResult payResult = (PayResult) msg.obj;
                    TelneliaPayActivity.sendDelayedMessage(this.activity,
                            1013,
                            0,
                            0, payResult,
                            2000L);
                } else {
                    TelneliaPayActivity.sendDelayedMessage(this.activity,
                            1013,
                            0,
                            0, null,
                            2000L);
                }
			} else if (TelneliaPayActivity.getQueryResult(this.activity) != null
					&& "0".equals(TelneliaPayActivity.getQueryResult(this.activity).resultCode) &&
					!"".equals(TelneliaPayActivity.getQueryResult(this.activity).resultData)) {
                // Result 102 with "user_confirm" is used when the last query returned code "0"
                // with non-empty data. Any other query result ends with 101 and "pay_fail"
                // followed by "[1002]".
                TelneliaPayActivity.finishPay(this.activity,
	            	102,
	    			activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "user_confirm")),
	    			TelneliaPayActivity.getPayManager(activity).getOrderNo());
			} else {
                TelneliaPayActivity.finishPay(this.activity,
		    			101,
						activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "pay_fail")) + "[1002]",
		    			TelneliaPayActivity.getPayManager(activity).getOrderNo());
			}
			break;
		}

		case 1012: {
			TelneliaPayActivity.initChannel(this.activity);
			break;
		}
		case 1013: {
			Object payResult = msg.obj;
			if (payResult != null) {
				PayResult result = (PayResult) payResult;
				TelneliaPayActivity.retryPay(this.activity,result);
			} else {
				TelneliaPayActivity.retryPay(this.activity,(PayResult) null);
			}
			break;
		}
		case 1014: {

			// 100 is the success result code.
			TelneliaPayActivity.finishPay(this.activity,
					100,
					activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "pay_success")),
					TelneliaPayActivity.getPayManager(activity).getOrderNo());
			break;
		}
		case 1015: {

			// Clearing any pending 1002 first makes each new 1015 restart the 15-second wait
			// rather than queue several hand-offs. When resultData is empty, the payment finishes
			// at once as a success with code 100.
			TelneliaPayActivity.getPayHandler(this.activity).removeMessages(1002);
			if (!"".equals(TelneliaPayActivity.getQueryResult(this.activity).resultData)) {
				// 15 秒后转交界面线程继续处理
				TelneliaPayActivity.getPayHandler(this.activity).sendEmptyMessageDelayed(1002,15000L);
				TelneliaPayActivity.setTimedOut(this.activity,false);
			} else {
				TelneliaPayActivity.finishPay(this.activity,
						100,
						activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "pay_success")),
						TelneliaPayActivity.getPayManager(activity).getOrderNo());
			}

			break;
		}
		case 1016: {
			TelneliaPayActivity.queryPayState(this.activity);
			break;
		}
		// Unlisted codes are ignored.
		default:
			break;
		}

	}

}
