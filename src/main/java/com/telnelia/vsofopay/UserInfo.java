package com.telnelia.vsofopay;

/**
 * The paying user: the phone number typed in the phone dialog.
 */
class UserInfo {

	private String phoneNumber = "";

	void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	String getPhoneNumber() {
		return phoneNumber;
	}
}
