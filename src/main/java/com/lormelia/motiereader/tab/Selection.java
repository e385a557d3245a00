/*
 * Shows the selection tab by inflating the two layout. It has no other behavior, and btn is never
 * assigned here.
 */
package com.lormelia.motiereader.tab;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.lormelia.motiereader.R;

/**
 * @catalogue 精选界面
 */
public class Selection extends Activity {
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two);
    }
}
