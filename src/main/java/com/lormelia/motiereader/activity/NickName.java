/*
 * Lets the user type a new nickname and posts it, with the stored login token as "sd", to the
 * user/update_user_name endpoint. A reply with result "1" and error_no "0" sets result code 5 with
 * the trimmed name under "nick", which PersonalActivity's onActivityResult reads, and then the
 * screen closes. A network failure also closes the screen, while a reply whose result is not "1"
 * leaves it open for another try.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BookDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NickName extends LormeliaBaseActivity implements View.OnClickListener {
	
	private ImageView back;
	private EditText nickname;
	private TextView submit;
	
	private String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_nickname);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		
		back = (ImageView) findViewById(R.id.back);
		nickname = (EditText) findViewById(R.id.nickname);
		submit = (TextView) findViewById(R.id.submit);
		
	}

	@Override
	protected void initData() {
	}
	
	@Override
	protected void setListener() {
		
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// 失去焦点时收起输入法
		nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Only the loss of focus hides the keyboard; the back button clears focus before
			// finishing, so this runs on the way out.
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) NickName.this.getSystemService(NickName.this.INPUT_METHOD_SERVICE);
				if (!hasFocus) 
				{
					imm.hideSoftInputFromWindow(nickname.getWindowToken(), 0);									
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			nickname.clearFocus();
			this.finish();
			break;
		case R.id.submit:
			// The name is trimmed here and reused by submit() and by the success callback, so an
			// entry of only spaces is sent as an empty string.
			userName = nickname.getText().toString().trim();
			submit();
			break;
		default:
			break;
		}
	}
	
	private void submit(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userName", userName);
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);

		asyncHttpClient.post(mContext, APIProtocol.getRootURL2() + "user/update_user_name", params, new SimpleAsyncHttpResponseHandler(mContext) {

			@Override
			public void success(String json) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseDataBean<BookDetailBean>>() {
				}.getType();
				BaseDataBean<BookDetailBean> result = null;
				try {
					result = gson.fromJson(json, type);
					// Any result "1" closes the screen, but only error_no "0" sets code 5, so with
					// another error_no the caller gets no new name. A null parse result, as Gson
					// gives for an empty body, throws below and shows the parse-failure toast.
					if ("1".equals(result.getResult())) {
						if ("0".equals(result.getError_no())) {
							ToastAlone.showShortToast("修改成功");
					        Intent i = new Intent();
					        i.putExtra("nick", userName);
					        setResult(5, i);
						}else {
							ToastAlone.showShortToast(result.getError_msg());
						}
						
						finish();
					} else {
						ToastAlone.showShortToast(result.getError_msg());
					}

				} catch (Exception e) {
					ToastAlone.showShortToast("解析失败");
					e.printStackTrace();
				}

			}
			
			@Override
			public void returnDataError() {
				// failure() calls this too, so a network error closes the screen after its toast.
				finish();
			}
			
			@Override
			public void failure(Throwable error, String content) {
				ToastAlone.showShortToast("网络不给力，请重试。");
				LogUtil.e(this, "网络不给力，请重试。" + 30);
				returnDataError();
			}
		});
	}

}
