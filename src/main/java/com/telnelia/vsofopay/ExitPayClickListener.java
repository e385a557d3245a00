/*
 * Handles the exit button by ending the payment through finishPay with result 109, the localized
 * "exit_pay" text followed by "[1007]", and the current order number from PayManager.
 */
package com.telnelia.vsofopay;

import android.view.View;

class ExitPayClickListener implements View.OnClickListener {
	
	final TelneliaPayActivity activity;

    ExitPayClickListener(TelneliaPayActivity activity) {   
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        TelneliaPayActivity.finishPay(
		            		activity,
		            		109,
		            		activity.getString(ResourceLookup.getStringId(TelneliaPayActivity.getAppContext(activity), "exit_pay")) + "[1007]",
		            		TelneliaPayActivity.getPayManager(activity).getOrderNo());
    }
}
