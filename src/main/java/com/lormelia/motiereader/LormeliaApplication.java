package com.lormelia.motiereader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Display;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the app Context for the static utils, sets up the image loader and holds
 * a few app-wide values.
 */
public class LormeliaApplication extends Application {

	/** Special channel build switch; false for the normal build. */
	public	static	boolean	isSpecialAPK	=	false;
	/** Version name of the installed app, compared with the server's version. */
	public	static	String	mAppVersion		=	BuildConfig.VERSION_NAME;
	public	static	Display	disPlay;
	/** Message version from the last start-up reply. */
	public	static	String	messageVersion;
	public	static	boolean	isWebRefreshed		=	false;
	/** Title of the chapter last laid out by the reader. */
	public	static	String	Char_title;

	private	static	Context	appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext	=	getApplicationContext();
		try {
			mAppVersion	=	getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (mAppVersion == null) {
			mAppVersion	=	BuildConfig.VERSION_NAME;
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The application Context, for helpers that are called without one.
	 */
	public static Context getAppContext() {
		return appContext;
	}
}
