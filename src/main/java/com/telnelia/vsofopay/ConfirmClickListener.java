/*
 * Handles the confirm button of an InputDialog. It marks the dialog confirmed, then checks a phone
 * number in mode 1001 or an SMS code in mode 1002. Any other mode clears the flag again and just
 * dismisses.
 */
package com.telnelia.vsofopay;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

	final InputDialog dialog;
	
    ConfirmClickListener(InputDialog dialog) {   
        this.dialog = dialog;
    }
    
    
    @Override
    public void onClick(View v) {
    	
    	InputDialog.setConfirmed(dialog,true);
		if (InputDialog.getMode(dialog) == 1001){
			InputDialog.triggerConfirmPhone(dialog);
			
		} else if (InputDialog.getMode(dialog) == 1002){
			InputDialog.triggerConfirmSms(dialog);
		} else {
			InputDialog.setConfirmed(dialog,false);
			dialog.dismiss();
		}
    }

}
