/*
 * Hosts the bookshelf tab. On creation it inflates the one layout and places a new
 * MyNewBookFragement in the myBookFragment container under the tag "MYBOOKFRAGEMENT", so the
 * fragment can be looked up by that tag later. The base activity's init hooks are left empty. The
 * back key is intercepted for a press-twice-to-exit guard, timed with mkeyTime.
 */
package com.lormelia.motiereader.tab;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.fragement.MyNewBookFragement;

/**
 * @catalogue 书架界面--------------------. This class is used to show books
 * information in the bookcase.
 */
public class BookRack extends LormeliaBaseActivity {
    /**
     * Wall-clock time of the last back press that showed the hint. It starts at 0, so the first
     * press is always far more than 2000 ms later and shows the hint.
     */
    private long mkeyTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one);

        FragmentManager mFmm = getSupportFragmentManager();
        FragmentTransaction transaction = mFmm.beginTransaction();
        MyNewBookFragement shelfFragement = new MyNewBookFragement();
        // replace removes any fragment already in the container, so on recreation the restored
        // fragment is swapped for a fresh one rather than stacked under it.
        transaction.replace(R.id.myBookFragment, shelfFragement,
                "MYBOOKFRAGEMENT");
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Back button: the first press shows a hint; a second press within
     * 2000 milliseconds exits the program.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: the hint was shown at t=10000. A press at 11500 gives 1500, which is not
            // over 2000, so the activity finishes. A press at 12500 gives 2500, which re-arms the
            // hint instead.
            if (System.currentTimeMillis() - mkeyTime > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs. Other
            // keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
