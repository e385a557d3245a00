package com.telnelia.vsofopay;

/**
 * One pay request of the current order: the SMS code the user typed (if any) and the server's
 * last answer to it. Travels as Message.obj through submit (1003/1004), retry (1011/1013).
 */
class PayResult {

	private String smsCode = "";
	private PayResponse response;

	void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	String getSmsCode() {
		return smsCode;
	}

	void setResponse(PayResponse response) {
		this.response = response;
	}

	PayResponse getResponse() {
		return response;
	}
}
