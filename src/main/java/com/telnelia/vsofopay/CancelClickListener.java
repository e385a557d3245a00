package com.telnelia.vsofopay;

import android.view.View;

/**
 * Cancel button of an InputDialog: closes it unconfirmed, so PayDismissListener takes the cancel
 * branch.
 */
class CancelClickListener implements View.OnClickListener {

	final InputDialog dialog;

	CancelClickListener(InputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		InputDialog.setConfirmed(dialog, false);
		dialog.dismiss();
	}
}
