package com.lormelia.motiereader.activity;

import android.os.Bundle;

import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.view.CommonTitleLayout;

/**
 * 回应 (readers' responses) page opened from the reader's toolbar; the title shows the book name
 * from the "bookname" extra. The code has no source for the responses themselves.
 */
public class HuiYingActivity extends LormeliaBaseActivity {

	private CommonTitleLayout ctl_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_huiying);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		ctl_title = (CommonTitleLayout) findViewById(R.id.ctl_title);
	}

	@Override
	protected void initData() {
		ctl_title.setTitle(getIntent().getStringExtra("bookname"));
	}

	@Override
	protected void setListener() {
	}
}
