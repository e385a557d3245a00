package com.telnelia.vsofopay;

/**
 * Screen states of the payment activity, each with its hint (a string name) and whether the pay
 * button is usable. ORDER (index 3) is where the user starts or restarts a payment.
 */
enum PayStep {
	LOADING("waitting", false),
	PHONE("input_phonenum", false),
	SMS("input_smscode", false),
	ORDER("prompt_payment", true),
	PAYING("waitting", false);

	final String hint;
	final boolean payable;

	PayStep(String hint, boolean payable) {
		this.hint = hint;
		this.payable = payable;
	}
}
