/*
 * Startup screen that shows nothing itself: it reads the first_app flag from shared preferences,
 * opens either the home screen or the guide screen, and finishes at once.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;

public class Welcome extends LormeliaBaseActivity {

	private ViewPager viewpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // A missing first_app entry reads as false and sends the user to GuideActivity. Only a
        // stored true skips straight to HomeActivity.
        boolean is_first_app = SPUtil.getBoolean("first_app", false);
		
        if (is_first_app) {
			Intent intent = new Intent();
			intent.setClass(mContext, HomeActivity.class);
			startActivity(intent);
			// Calling finish() right after startActivity drops this screen from the back stack, so
			// Back from the next screen does not return here.
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(mContext, GuideActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

	@Override
	protected void initData() {
	}
	@Override
	protected void initView() {
		viewpage = (ViewPager)findViewById(R.id.viewpage);
	}

	@Override
	protected void setListener() {
		
	}
	
	
}
