/*
 * Shows the featured screen: a ViewPager of SuperAwesomeCardFragment pages tied to a
 * PagerSlidingTabStrip, plus three radio buttons and a popup that pick a channel. The chosen
 * channel is stored under select_setting as 1, 2 or 3. Picking a different one updates related
 * keys, relabels the tabs, sends a "change_position" broadcast with the number and calls the
 * registered YourListener. onCreate and onResume read the key back to restore the buttons, tab
 * labels and popup text. The parent is cast to HomeActivity and given a direction flag, which the
 * search button clears.
 */
package com.lormelia.motiereader.tab.select;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.CateRankActivity1;
import com.lormelia.motiereader.activity.HomeActivity;
import com.lormelia.motiereader.activity.SearchNew;
import com.lormelia.motiereader.utils.ActivityUitl;
import com.umeng.analytics.MobclickAgent;

/**
 * @catalogue 其他界面------- This class is used to show selection of information.
 */
@SuppressLint("WrongViewCast")
public class MainActivity extends LormeliaBaseActivity implements View.OnClickListener {
    /**
     * Labels loaded from the channel string array. onResume and the popup use entries 0 to 2 for
     * channels 1 to 3, so the array needs at least three entries.
     */
    private String[] channel;
    /**
     * Its current item is saved as tab_refresh before each channel change.
     */
    public ViewPager pager;
    private MyPagerAdapter adapter;
    private SettingPopWindow setWindow;
    /**
     * The parent activity. The cast in onCreate throws ClassCastException if the parent is of
     * another type.
     */
    private HomeActivity homeActivity;
    private RadioButton mFstBtn;
    private RadioButton mSndBtn;
    private RadioButton mThdBtn;

    private PagerSlidingTabStrip tabs;

    private ImageView search_img;
    private LinearLayout ll_search_img;

    private RelativeLayout linear;
    private LinearLayout linean_pop;
    private TextView popwin;
    private ImageView mt_pop_image;
    private long mkeyTime;
    private int currentColor = 0xFF666666;
    /**
     * Tab labels for channel 3. Channels 1 and 2 and the initial adapter use other. Both arrays
     * have five entries, which matches the adapter's page count.
     */
    private String[] book_channels = {"推荐", "特价", "排行", "分类", "专题"};
    private String[] other = {"推荐", "免费", "排行", "分类", "完本"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        homeActivity = (HomeActivity) getParent();

        linean_pop = (LinearLayout) findViewById(R.id.linean_pop);

        mFstBtn = (RadioButton) findViewById(R.id.id_rb_fst);
        mFstBtn.setOnClickListener(this);
        mSndBtn = (RadioButton) findViewById(R.id.id_rb_snd);
        mSndBtn.setOnClickListener(this);
        mThdBtn = (RadioButton) findViewById(R.id.id_rb_thd);
        mThdBtn.setOnClickListener(this);
        channel = getResources().getStringArray(R.array.channel);
        popwin = (TextView) findViewById(R.id.popwin);
        mt_pop_image = (ImageView) findViewById(R.id.mt_pop_image);

        linear = (RelativeLayout) findViewById(R.id.linear);

        search_img = (ImageView) findViewById(R.id.search_img);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // With five pages, a limit of 5 covers every other page, so no page fragment is torn down
        // while the user swipes.
        pager.setOffscreenPageLimit(5);

        // The adapter is built from other, so the page count is fixed at five. Only the strip's
        // labels change later, through setIndicators.
        adapter = new MyPagerAdapter(getSupportFragmentManager(), other);

        // Converts 4 dp to pixels for the screen density. For example, at density 2.0 this gives
        // 8.0, cast to 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(adapter);
        tabs.setViewPager(pager, this, other);

        // Channel 3 gets the book labels, and channels 1 and 2 get other. With the default 0
        // (nothing stored yet) no branch runs, and the strip keeps the labels passed to
        // setViewPager.
        if (SPUtil.getInt("select_setting", 0) == 3) {
            tabs.setIndicators(book_channels);
        } else if (SPUtil.getInt("select_setting", 0) == 1) {
            tabs.setIndicators(other);
        } else if (SPUtil.getInt("select_setting", 0) == 2) {
            tabs.setIndicators(other);
        }
        // A stored 0 matches no case in choiceState, so the buttons stay as the layout defines
        // them.
        choiceState(SPUtil.getInt("select_setting", 0));

        // mt_direct defaults to true, so the parent is told true until the search button stores
        // false. After that, nothing is sent to the parent here.
        if (SPUtil.getBoolean("mt_direct", true)) {
            homeActivity.setDirection(true);
        }
    }

    /**
     * Checks the button for state 1, 2 or 3 and unchecks the other two. Any other value leaves all
     * three buttons as they are.
     */
    private void choiceState(int state) {
        if (state == 1) {
            mFstBtn.setChecked(true);
            mSndBtn.setChecked(false);
            mThdBtn.setChecked(false);
        } else if (state == 2) {
            mFstBtn.setChecked(false);
            mSndBtn.setChecked(true);
            mThdBtn.setChecked(false);
        } else if (state == 3) {
            mFstBtn.setChecked(false);
            mSndBtn.setChecked(false);
            mThdBtn.setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending topic request left in the store opens CateRankActivity1 in "special" mode with
        // the stored url and title. The flag is cleared afterwards, so each request opens the
        // screen once.
        if (SPUtil.getBoolean("refresh_tab", false)) {
            Intent intent = new Intent();
            intent.setClass(mContext, CateRankActivity1.class);
            intent.putExtra("url", SPUtil.getString("refresh_zt_url", ""));
            intent.putExtra("mode", "special");
            intent.putExtra("title", SPUtil.getString("refresh_zt_title", ""));
            startActivity(intent);
            SPUtil.putBoolean("refresh_tab", false);
        }
        // A softInputMode of 0 means no mode is set. The keyboard is hidden from the focused view
        // and the window is set to SOFT_INPUT_STATE_HIDDEN. That makes the mode nonzero, so later
        // resumes skip this block.
        if (getWindow().getAttributes().softInputMode == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Unlike onCreate, this read defaults to 1, so with nothing stored the label shows
        // channel[0]. Values outside 1 to 3 leave the text unchanged.
        int type = SPUtil.getInt("select_setting", 1);
        switch (type) {
            case 1:
                popwin.setText(channel[0]);

                break;
            case 2:
                popwin.setText(channel[1]);

                break;
            case 3:
                popwin.setText(channel[2]);

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-press guard: the first press records the time and shows the hint. Another press
        // within 2000 ms finishes this activity, and either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mkeyTime > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages are built by position from SuperAwesomeCardFragment. The count and titles come from
     * the array given to the constructor.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES;
        private int mChildCount = 0;

        public MyPagerAdapter(FragmentManager fm, String[] other) {
            super(fm);
            TITLES = other;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions 0 to getCount()-1, so the index always falls
            // inside TITLES.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position; existing pages are reused by tag.
            return SuperAwesomeCardFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // While mChildCount is positive, each call decrements it and returns POSITION_NONE,
            // which makes the pager drop and rebuild that page on notifyDataSetChanged. At 0 the
            // default applies, which keeps existing pages.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentColor is the only value added to the saved state. onRestoreInstanceState reads it
        // back under the same key.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent.
        currentColor = savedInstanceState.getInt("currentColor");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_rb_fst:
                MobclickAgent.onEvent(mContext, "Featured_Man");
                // Example: with 2 stored, tapping the first button sets rank_flush_flag, saves the
                // current page, writes 1 to select_setting and current_channel, switches the
                // labels to other, broadcasts position 1, notifies the listener and sets result
                // code 1.
                if (SPUtil.getInt("select_setting", 0) != 1) {
                    SPUtil.putBoolean("rank_flush_flag", true);
                    SPUtil.putInt("tab_refresh", pager.getCurrentItem());
                    SPUtil.putInt("select_setting", 1);
                    SPUtil.putInt("current_channel", 1);
                    Intent it1 = new Intent("change_position");
                    it1.putExtra("position", 1);
                    tabs.setIndicators(other);
                    sendBroadcast(it1);
                    if (mYourListener != null) {
                        mYourListener.onSomeChange(true);
                    }
                    setResult(1);
                }
                break;
            case R.id.id_rb_snd:
                MobclickAgent.onEvent(mContext, "Featured_Woman");
                if (SPUtil.getInt("select_setting", 0) != 2) {
                    SPUtil.putBoolean("rank_flush_flag", true);
                    SPUtil.putInt("tab_refresh", pager.getCurrentItem());
                    SPUtil.putInt("select_setting", 2);
                    SPUtil.putInt("current_channel", 2);
                    Intent it2 = new Intent("change_position");
                    tabs.setIndicators(other);
                    it2.putExtra("position", 2);
                    sendBroadcast(it2);
                    if (mYourListener != null) {
                        mYourListener.onSomeChange(true);
                    }
                }
                break;
            case R.id.id_rb_thd:
                MobclickAgent.onEvent(mContext, "Featured_Publish");
                // This branch writes select_setting before saving the current page and does not
                // set rank_flush_flag, unlike the branches for channels 1 and 2.
                if (SPUtil.getInt("select_setting", 0) != 3) {
                    SPUtil.putInt("select_setting", 3);
                    SPUtil.putInt("tab_refresh", pager.getCurrentItem());
                    SPUtil.putInt("current_channel", 3);
                    Intent it3 = new Intent("change_position");
                    it3.putExtra("position", 3);
                    sendBroadcast(it3);
                    String[] book_channel = {"推荐", "特价", "排行", "分类", "专题"};
                    tabs.setIndicators(book_channel);
                    if (mYourListener != null) {
                        mYourListener.onSomeChange(true);
                    }
                }
                break;
        }
        // Runs after every click, including taps on the channel that is already chosen.
        SPUtil.putBoolean("isRefreshAdapter", true);
    }

    /**
     * Channel selection popup window.
     */
    public class SettingPopWindow extends PopupWindow implements View.OnClickListener {
        private View popWindow;
        private RelativeLayout boy_channel;
        private RelativeLayout girl_channel;
        private RelativeLayout book_channel;
        private RelativeLayout rela;
        private ImageView boy_channel_image;
        private ImageView grid_channel_image;
        private ImageView appear_channel_image;

        @SuppressLint("InflateParams")
        public SettingPopWindow(Context context) {
            super(context);
            mContext = context;
            popWindow = LayoutInflater.from(context).inflate(R.layout.channel,
                    null);
            boy_channel = (RelativeLayout) popWindow
                    .findViewById(R.id.boy_channel);
            girl_channel = (RelativeLayout) popWindow
                    .findViewById(R.id.girl_channel);
            book_channel = (RelativeLayout) popWindow
                    .findViewById(R.id.book_channel);

            rela = (RelativeLayout) popWindow.findViewById(R.id.rela);

            boy_channel_image = (ImageView) popWindow
                    .findViewById(R.id.boy_channel_image);
            grid_channel_image = (ImageView) popWindow
                    .findViewById(R.id.grid_channel_image);
            appear_channel_image = (ImageView) popWindow
                    .findViewById(R.id.appear_channel_image);

            // Shows the selected image on the row for the stored channel and normal images on the
            // others. The default of 1 marks the first row when nothing is stored.
            int type = SPUtil.getInt("select_setting", 1);
            switch (type) {
                case 1:
                    boy_channel_image
                            .setImageResource(R.drawable.mt_selected_boy);
                    grid_channel_image
                            .setImageResource(R.drawable.mt_normal_grid);
                    appear_channel_image
                            .setImageResource(R.drawable.mt_normal_appear);
                    break;
                case 2:
                    boy_channel_image.setImageResource(R.drawable.mt_normal_boy);
                    grid_channel_image
                            .setImageResource(R.drawable.mt_selected_grid);
                    appear_channel_image
                            .setImageResource(R.drawable.mt_normal_appear);
                    break;
                case 3:
                    boy_channel_image.setImageResource(R.drawable.mt_normal_boy);
                    grid_channel_image
                            .setImageResource(R.drawable.mt_normal_grid);
                    appear_channel_image
                            .setImageResource(R.drawable.mt_selected_appear);
                    break;
            }

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setContentView(popWindow);
            asyncHttpClient = new AsyncHttpClient();

            rela.setOnClickListener(this);
            boy_channel.setOnClickListener(this);
            girl_channel.setOnClickListener(this);
            book_channel.setOnClickListener(this);
            // Because the popup is focusable and has a background drawable, it receives key events
            // and closes on back.
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            this.setBackgroundDrawable(dw);
        }

        @Override
        public void dismiss() {
            // Every dismissal, from any path, resets the arrow icon to point down.
            super.dismiss();
            mt_pop_image.setImageResource(R.drawable.mt_pop_jiantou_down);
        }

        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rela:
                    dismiss();
                    break;
                case R.id.boy_channel:
                    // The label is updated even when the channel is unchanged. The channel change
                    // below runs only when the channel really differs, and the popup closes either
                    // way.
                    popwin.setText(channel[0]);
                    if (SPUtil.getInt("select_setting", 0) != 1) {
                        SPUtil.putBoolean("rank_flush_flag", true);
                        SPUtil.putInt("tab_refresh", pager.getCurrentItem());
                        SPUtil.putInt("select_setting", 1);
                        SPUtil.putInt("current_channel", 1);
                        Intent it1 = new Intent("change_position");
                        it1.putExtra("position", 1);
                        tabs.setIndicators(other);
                        sendBroadcast(it1);
                        if (mYourListener != null) {
                            mYourListener.onSomeChange(true);
                        }
                        setResult(1);
                    }

                    dismiss();
                    break;
                case R.id.girl_channel:
                    popwin.setText(channel[1]);
                    if (SPUtil.getInt("select_setting", 0) != 2) {
                        SPUtil.putBoolean("rank_flush_flag", true);
                        SPUtil.putInt("tab_refresh", pager.getCurrentItem());
                        SPUtil.putInt("select_setting", 2);
                        SPUtil.putInt("current_channel", 2);
                        Intent it2 = new Intent("change_position");
                        tabs.setIndicators(other);
                        it2.putExtra("position", 2);
                        sendBroadcast(it2);
                        if (mYourListener != null) {
                            mYourListener.onSomeChange(true);
                        }
                    }
                    dismiss();
                    break;
                case R.id.book_channel:
                    popwin.setText(channel[2]);
                    if (SPUtil.getInt("select_setting", 0) != 3) {
                        SPUtil.putInt("select_setting", 3);
                        SPUtil.putInt("tab_refresh", pager.getCurrentItem());
                        SPUtil.putInt("current_channel", 3);
                        Intent it3 = new Intent("change_position");
                        it3.putExtra("position", 3);
                        sendBroadcast(it3);
                        String[] book_channel = {"推荐", "特价", "排行", "分类", "专题"};
                        tabs.setIndicators(book_channel);

                        if (mYourListener != null) {
                            mYourListener.onSomeChange(true);
                        }
                    }
                    dismiss();
                    break;
            }
            // Set after every row tap, including the rela area that only dismisses.
            SPUtil.putBoolean("isRefreshAdapter", true);
        }

    }

    @Override
    protected void initView() {
        ll_search_img = (LinearLayout) findViewById(R.id.ll_search_img);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        // Tapping search stores mt_direct as false and tells the parent, so later onCreate calls
        // no longer set the direction to true. The search screen opens only when a network is
        // available; otherwise a short toast is shown.
        ll_search_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtil.putBoolean("mt_direct", false);
                homeActivity.setDirection(false);
                if (ActivityUitl.isNetworkAvailable(mContext)) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SearchNew.class);
                    startActivity(intent);
                } else {
                    ToastAlone.showShortToast("当前无网络连接");
                }
            }
        });
    }

    /**
     * Callback that is told true after each real channel change from either the buttons or the
     * popup.
     */
    public interface YourListener {
        void onSomeChange(boolean change);
    }

    private YourListener mYourListener = null;

    /**
     * Only one listener is held, so each call replaces the previous one. Passing null stops the
     * notifications.
     */
    public void setYourListener(YourListener yourListener) {
        this.mYourListener = yourListener;
    }
}
