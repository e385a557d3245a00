package com.lormelia.motiereader.utils;

import com.lormelia.android.utils.SPUtil;

public class SystemUtil {

	/**
	 * The user counts as logged in only when the stored user_id is non-null, non-empty and not
	 * "0".
	 */
	public static boolean isLogin(){
		//判断是否登录
		if(SPUtil.getString("user_id", "") != null && !"0".equals(SPUtil.getString("user_id", "")) && !"".equals(SPUtil.getString("user_id", ""))){
			return true;
		}else{
			return false;
		}
		
	}
}
