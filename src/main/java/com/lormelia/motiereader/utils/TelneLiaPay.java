package com.lormelia.motiereader.utils;

/**
 * These fields are public, static and non-final, so any code can reassign them. The two
 * addresses are paths under the server root (APIProtocol.getRootURL()).
 */
public class TelneLiaPay {

	public static String spurl = "android_vfubao/pay";
	
	public static String spid = "YOUR_SPID";
	
	//创建订单的接口地址
	public static String postUrl = "android_vfubao/create_order";
	
}
