/*
 * A confirm screen for deleting books. Tapping the OK text sets RESULT_OK with "mes" set to "del"
 * before finishing. Tapping the mask or the cancel text only finishes, which leaves the result at
 * RESULT_CANCELED, the Activity default. Each of the three listened views ends in finish, so any
 * tap on them closes the screen.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;

public class MyBookDelPrompt extends LormeliaBaseActivity implements View.OnClickListener{

	private View zhezhao;
	private TextView tv_book_del_ok, tv_book_del_cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_book_del_prompt);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		zhezhao = findViewById(R.id.zhezhao);
		tv_book_del_ok = (TextView) findViewById(R.id.tv_book_del_ok);
		tv_book_del_cancel = (TextView) findViewById(R.id.tv_book_del_cancel);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		zhezhao.setOnClickListener(this);
		tv_book_del_ok.setOnClickListener(this);
		tv_book_del_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_book_del_ok:
			Intent intent = new Intent();
			intent.putExtra("mes", "del");
			setResult(RESULT_OK, intent);// setResult(-1,intent) 中-1为Activity.RESULT_OK
			break;
		}
		finish();
	}
	
}
