package com.telnelia.vsofopay;

/**
 * What the payment screen shows about the order: merchant, product and the amount to pay. Sent to
 * UiHandler as the obj of message 1018.
 */
class PaymentInfo {

	String merchantName;
	String productName;
	String amount;

	PaymentInfo(String merchantName, String productName, String amount) {
		this.merchantName = merchantName;
		this.productName = productName;
		this.amount = amount;
	}
}
