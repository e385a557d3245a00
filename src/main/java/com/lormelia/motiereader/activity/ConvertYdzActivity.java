/*
 * Redeems a code the user types in. A TextWatcher enables the confirm button only while the field
 * holds text. Clicking it posts the code, the stored login token and the phone's device id to the
 * moticket_give endpoint. The server's error_msg is always shown as a toast. Unless error_no is
 * "1", the field is cleared and the button disabled again.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书币兑换
 */
public class ConvertYdzActivity extends LormeliaBaseActivity
{
	/** 兑换码 */
	private EditText et_redemption_code;
	/** 确认兑换 */
	private TextView tv_confirm_exchange;
	/** 获取手机IMEI码 */
	private TelephonyManager tm;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.convert_ydz);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView()
	{
		et_redemption_code = (EditText) findViewById(R.id.et_redemption_code);
		tv_confirm_exchange = (TextView) findViewById(R.id.tv_confirm_exchange);

	}
	@Override
	protected void initData()
	{
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}
	@Override
	protected void setListener()
	{
		et_redemption_code.addTextChangedListener(new TextWatcher()
		{
			/** 最初输入的状态 */
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// onTextChanged runs before afterTextChanged for each edit, so temp holds the
				// current text by the time afterTextChanged reads it.
				temp = s;
			}
			/** 输入之前 */
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
				
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				// Example: typing one character enables the button; deleting back to empty
				// disables it.
				if (0<temp.length())
				{
					tv_confirm_exchange.setEnabled(true);

				}
				else
				{
					tv_confirm_exchange.setEnabled(false);
				}
			}
		});
		tv_confirm_exchange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				convertYdz();
			}
		});
	}
	/** 兑换书币 */
	private void convertYdz()
	{
		// The code is sent exactly as typed, without trimming, and the handler below clears it on
		// a non-"1" reply.
		String seq = et_redemption_code.getText().toString();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sd", SPUtil.getString("token", ""));
		map.put("seq", seq);
		// tm is set in initData, which must have run first. getDeviceId needs the phone-state
		// permission on Android.
		map.put("deviceId", tm.getDeviceId());
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL2()+"moticket_give", params, new SimpleAsyncHttpResponseHandler(mContext)
		{
			@Override
			public void returnDataError()
			{
			}

			@Override
			public void success(String json)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(json);
					// The message is shown before error_no is read, so it appears even if error_no
					// is then missing and getString throws.
					String error_msg = jsonObject.getString("error_msg");
					ToastAlone.showShortToast(error_msg);
					String error_no = jsonObject.getString("error_no");
					if (!"1".equals(error_no))
					{
						et_redemption_code.setText("");
						tv_confirm_exchange.setEnabled(false);
					}
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void failure(Throwable error, String content)
			{
				// Failures show only a toast; the field and button stay as they were, so the user
				// can try again.
				ToastAlone.showShortToast("网络不给力，请重试。");
			}
		});
	}
	
}
