package com.telnelia.vsofopay;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Phone identity sent to the billing server: IMSI (read on each call, the SIM may change),
 * IMEI and model. Without the phone-state permission the ids are "".
 */
class DeviceInfo {

	private final String imei;
	private final String model;

	DeviceInfo(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			AppLog.warn("DeviceInfo", "no phone state permission");
		}
		this.imei = id == null ? "" : id;
		this.model = Build.MODEL;
	}

	String getImsi(Context context) {
		String imsi = null;
		try {
			imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			AppLog.warn("DeviceInfo", "no phone state permission");
		}
		return imsi == null ? "" : imsi;
	}

	String getImei() {
		return imei;
	}

	String getModel() {
		return model;
	}
}
