/*
 * The public entry point. startPay silently does nothing if the callback, order number or order
 * info is null; otherwise it passes everything to PayManager to open the payment screen.
 */
package com.telnelia.vsofopay;

import android.app.Activity;

public class SDKAPI {

	public static void startPay(Activity activity, String orderNo,
			String orderInfo, IPayResultCallback resultCallback) {
		
		if (resultCallback == null || orderNo == null || orderInfo == null) {
			return;
		}

		PayManager.getInstance().launch(activity, orderNo, orderInfo,
				resultCallback);
	}
}
