/*
 * Prompt activity whose action button shows the "name" extra or a default label and opens
 * LoginActivity when tapped. Every way out (cancel, close icon, back key, and after the button)
 * goes through exit, which finishes the activity after a 500 ms delay.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;

public class RegisterFestivalCouponActivity extends LormeliaBaseActivity implements
		View.OnClickListener {
	private TextView tv_register, tv_cancel;
	private ImageView iv_close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_register_festival_coupon);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			exit();
			break;
		case R.id.iv_close:
			exit();
			break;
		case R.id.tv_register: {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			exit();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Each call makes a new Handler bound to the calling thread's Looper and posts finish 500 ms
	 * later; two presses within that window post finish twice.
	 */
	private void exit() {
		Handler handler = new Handler() {
		};
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}

	@Override
	protected void initView() {
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_close = (ImageView) findViewById(R.id.iv_close);
	}

	@Override
	protected void initData() {
		String name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			tv_register.setText("领取");
		} else {
			tv_register.setText(name);
		}

	}

	@Override
	protected void setListener() {
		tv_register.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	/**
	 * Back is consumed and routed through exit, so the activity closes on the same delay instead
	 * of through the default handling; other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			bool = true;
			break;

		default:
			bool = super.onKeyDown(keyCode, event);
			break;
		}
		return bool;
	}
}
