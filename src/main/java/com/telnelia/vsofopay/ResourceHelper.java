/*
 * Resolves resource ids by name through reflection on the nested R classes of a single package.
 * getInstance takes the package name from the first Context and builds one shared instance. The
 * constructor loads each R$ class in its own try, so a missing class only prints a stack trace and
 * leaves that slot null. Each typed getter reads a public static int field by name. A null class
 * throws IllegalArgumentException, and a missing field returns -1.
 */
package com.telnelia.vsofopay;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 通过反射宿主应用的 R 类读取资源 id
 */
class ResourceHelper {
	
	/**
	 * These fields are static, so constructing another ResourceHelper replaces the classes for
	 * every caller.
	 */
	private static Class layoutClass = null;
	private static Class drawableClass = null;
	private static Class idClass = null;
	private static Class stringClass = null;
	private static Class attrClass = null;
	private static Class styleClass = null;
	private static Class colorClass = null;
	
	/**
	 * Set on the first getInstance call and kept afterward, so contexts from later calls do not
	 * change the package.
	 */
	private static String packageName = null;
	private static ResourceHelper instance = null;
	
	
	/**
	 * 构造函数（通过包名反射资源文件R.class）
	 * @param packageName
	 */
	ResourceHelper(String packageName) {

		try {
			// "R$layout" is the binary name of the nested class R.layout, which is the form
			// Class.forName expects. For a package "com.example.app" this loads
			// "com.example.app.R$layout".
			layoutClass = Class.forName(packageName+".R$layout");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		
		}
		
		try{
			drawableClass = Class.forName(packageName+".R$drawable");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			idClass = Class.forName(packageName+".R$id");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			stringClass = Class.forName(packageName+".R$string");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			attrClass = Class.forName(packageName+".R$attr");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {			
			styleClass = Class.forName(packageName+".R$style");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {			
			colorClass = Class.forName(packageName+".R$color");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * 读取资源类中的静态字段值，失败时返回 -1
	 */
	private int getResourceId(Class resClass, String resName) {
		int resId = -1;

		if (resClass == null) {
			throw new IllegalArgumentException("ResClass is not initialized. Please make sure you have added neccessary resources. Also make sure you have " + packageName + ".R$* configured in obfuscation. field=" + resName);
		}
		try {
			Field field = resClass.getField(resName);
			// For a static field the argument to getInt is ignored. A missing field, or one that
			// is not an int, ends in the catch block and leaves -1.
			resId = field.getInt(resName);
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error("ResourceHelper", "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project.");
		}
		return resId;
	}
	
	static ResourceHelper getInstance(Context context) {
		
		if (instance == null) {
			packageName = packageName == null ? context.getPackageName() : packageName;
			instance = new ResourceHelper(packageName);
		} 
		return instance;
	}
	
	
	int getColor(String name) {
		return getResourceId(colorClass, name);
	}
	
	
	int getStyle(String name) {
		return getResourceId(styleClass, name);
	}
	
	int getAttr(String name) {
		return getResourceId(attrClass, name);
	}	
	
	int getString(String name) {
		return getResourceId(stringClass, name);
	}
		
	int getId(String name) {
		return getResourceId(idClass, name);
	}	
	
	int getLayout(String name) {
		return getResourceId(layoutClass, name);
	}
	
	int getDrawable(String name) {
		return getResourceId(drawableClass, name);
	}

}
