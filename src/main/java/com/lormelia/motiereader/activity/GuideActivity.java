/*
 * Shows four onboarding pages in a ViewPager; the last page holds three choice images and a submit
 * button. The images act as a single-choice group: checkFlag1 to checkFlag3 record which image
 * shows its "on" drawable, and check1 starts selected. Each image click selects that image and
 * clears the other two, so exactly one flag is set at any time. Submit stores the chosen value 1,
 * 2 or 3 under select_setting and current_channel through SPUtil, logs a matching analytics event,
 * sets first_app to true and moves on to HomeActivity.
 */
package com.lormelia.motiereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.ViewPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * App引导页
 *
 */
public class GuideActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private ArrayList<View> views;
    private View view1, view2, view3, view4;
    /**
     * Choice images inside the fourth page; their selected state lives in the checkFlag fields,
     * not in the views.
     */
    private ImageView check1, check2, check3;
    private TextView submit;
    private boolean checkFlag1 = false;
    private boolean checkFlag2 = false;
    private boolean checkFlag3 = false;
    /**
     * 开始按钮
     */
    private Button startBt;
    /**
     * Checked and unchecked images for each choice, loaded once in initView and swapped by
     * onClick.
     */
    private Drawable boy_on, boy_off, gril_on, gril_off, pub_on, pub_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        initView();
        initData();
    }

    /**
     * Must run before initData, which hands the adapter built here to the pager.
     */
    private void initView() {
        Resources res = getResources();
        boy_on = res.getDrawable(R.drawable.welcome4_boy_checked);
        boy_off = res.getDrawable(R.drawable.welcome4_boy_unchecked);
        gril_on = res.getDrawable(R.drawable.welcome4_gril_checked);
        gril_off = res.getDrawable(R.drawable.welcome4_gril_unchecked);
        pub_on = res.getDrawable(R.drawable.welcome4_pub_checked);
        pub_off = res.getDrawable(R.drawable.welcome4_pub_unchecked);
        LayoutInflater mLi = LayoutInflater.from(this);
        view1 = mLi.inflate(R.layout.guide_view01, null);
        view2 = mLi.inflate(R.layout.guide_view02, null);
        view3 = mLi.inflate(R.layout.guide_view03, null);
        view4 = mLi.inflate(R.layout.guide_view04, null);
        // Looked up on view4 rather than on the activity because these widgets live in the
        // inflated fourth page, not in the welcome layout.
        check1 = (ImageView) view4.findViewById(R.id.check1);
        check2 = (ImageView) view4.findViewById(R.id.check2);
        check3 = (ImageView) view4.findViewById(R.id.check3);
        check1.setOnClickListener(this);
        check2.setOnClickListener(this);
        check3.setOnClickListener(this);
        submit = (TextView) view4.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        vpAdapter = new ViewPagerAdapter(views);
        // Default selection, so submitting without touching any choice stores 1.
        check1.setImageDrawable(boy_on);
        checkFlag1 = true;
    }

    private void initData() {
        viewPager.setAdapter(vpAdapter);
    }

    /**
     * Finishes the guide so that Back from the home screen does not return to it.
     */
    private void startbutton() {
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check1:
                // Each case sets its own flag only if it was off and clears only the flags that
                // are on, so repeated clicks on the selected image change nothing.
                if (!checkFlag1) {
                    check1.setImageDrawable(boy_on);
                    checkFlag1 = true;
                }
                if (checkFlag2) {
                    check2.setImageDrawable(gril_off);
                    checkFlag2 = false;
                }
                if (checkFlag3) {
                    check3.setImageDrawable(pub_off);
                    checkFlag3 = false;
                }
                break;
            case R.id.check2:
                if (!checkFlag2) {
                    check2.setImageDrawable(gril_on);
                    checkFlag2 = true;
                }
                if (checkFlag1) {
                    check1.setImageDrawable(boy_off);
                    checkFlag1 = false;
                }
                if (checkFlag3) {
                    check3.setImageDrawable(pub_off);
                    checkFlag3 = false;
                }
                break;
            case R.id.check3:
                if (!checkFlag3) {
                    check3.setImageDrawable(pub_on);
                    checkFlag3 = true;
                }
                if (checkFlag1) {
                    check1.setImageDrawable(boy_off);
                    checkFlag1 = false;
                }
                if (checkFlag2) {
                    check2.setImageDrawable(gril_off);
                    checkFlag2 = false;
                }
                break;
            case R.id.submit:
                // Since one flag is always set, one branch always runs; for example, choosing the
                // second image stores 2 in both select_setting and current_channel.
                if (checkFlag1) {
                    MobclickAgent.onEvent(this, "default_man");
                    SPUtil.putInt("select_setting", 1);
                    SPUtil.putInt("current_channel", 1);
                } else if (checkFlag2) {
                    MobclickAgent.onEvent(this, "default_woman");
                    SPUtil.putInt("select_setting", 2);
                    SPUtil.putInt("current_channel", 2);
                } else if (checkFlag3) {
                    MobclickAgent.onEvent(this, "default_publish");
                    SPUtil.putInt("select_setting", 3);
                    SPUtil.putInt("current_channel", 3);
                }
                startbutton();
                // Runs after startbutton because finish does not end this method, so the flag is
                // still written before onClick returns.
                SPUtil.putBoolean("first_app", true);
                break;
            default:
                break;
        }
    }

}
