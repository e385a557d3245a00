package com.lormelia.motiereader.weixin.simcpux;

/**
 * 公共参数，引入微信SDK的开发者切记要把这里换成自己的
 */
public class Constants {
	
	/** 微信API_KEY */
	public static final String API_KEY = "YOUR_API_KEY";
	/** 微信APPID */
	public static final String APP_ID = "YOUR_APP_ID";

	/** 商户号 */
	public static final String MCH_ID = "YOUR_MCH_ID";
}
