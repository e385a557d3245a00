package com.telnelia.vsofopay;

/**
 * Callback the host app hands to SDKAPI.startPay. It is called once on the UI thread when the
 * payment screen closes: 100 paid, 101 failed, 102 waiting for the user's own confirmation, 109
 * left by the user. signValue is the text to show, resultInfo the order (the pay URL) it is for.
 */
public interface IPayResultCallback {

	public void onPayResult(int resultCode, String signValue, String resultInfo);
}
