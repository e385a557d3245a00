/*
 * Hosts the personal-center tab as an ActivityGroup whose LinearLayout shows the decor view of one
 * embedded child activity. On creation the stored user_id picks the child: LoginActivity when the
 * value is null, empty or "0", otherwise PersonalActivity. While the activity is resumed, a
 * receiver listens for the "view" action and swaps the content to PersonalActivity. The receiver
 * is registered in onResume and unregistered in onPause, so those two calls must stay paired.
 */
package com.lormelia.motiereader.tab;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.LoginActivity;
import com.lormelia.motiereader.activity.PersonalActivity;

/**
 * @catalogue 个人中心----------个人中心的一些操作都在此界面执行 This class is used to show
 * user personal information
 */
@SuppressWarnings("deprecation")
public class Personage extends ActivityGroup {
    /**
     * Container for the embedded child's decor view. It is assigned in init, which onCreate calls
     * before the container is first used.
     */
    private LinearLayout linear;
    private MyBroadcast broadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.three);
        broadcast = new MyBroadcast();
        init();

        if (SPUtil.getString("user_id", "") == null || "0".equals(SPUtil.getString("user_id", ""))|| "".equals(SPUtil.getString("user_id", ""))) {
            // Clearing first keeps only one child view in the container at a time.
            linear.removeAllViews();
            // The ids "item1" and "item2" name the children in the local activity manager. The
            // receiver below starts PersonalActivity under the same "item2" id.
            linear.addView(getLocalActivityManager()
                    .startActivity("item1",new Intent(this, LoginActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView());// 用户登陆页面
        } else {
            linear.removeAllViews();
            linear.addView(getLocalActivityManager()
                    .startActivity("item2",	new Intent(this, PersonalActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());	// 个人中心页面
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("view");
        this.registerReceiver(broadcast, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so these calls must stay balanced.
        unregisterReceiver(broadcast);
    }

    @SuppressWarnings("static-access")
    private void init() {
        linear = (LinearLayout) findViewById(R.id.linear);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        PersonalActivity activity = (PersonalActivity) getLocalActivityManager().getCurrentActivity();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * @catalogue 监听广播, 从而更换布局.
     */
    class MyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the "view" filter switches to the personal page, whatever
            // extras the intent carries.
            linear.removeAllViews();
            linear.addView(getLocalActivityManager().startActivity("item2", new Intent(Personage.this, PersonalActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        }
    }
}
