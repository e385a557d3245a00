/*
 * Lets the user write a titled review for the book whose id arrives in the "bookid" intent extra,
 * and posts it to the server. send reads both fields, rejects content shorter than 10 characters,
 * and on a result of "1" sets the "comment_refresh" preference and closes the screen. Focus
 * listeners on the two fields and the title bar's back action manage the soft keyboard. Focusing
 * the content field scrolls to the bottom, and losing focus hides the keyboard.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.CommonTitleLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCommentActivity extends LormeliaBaseActivity implements View.OnClickListener{
	private CommonTitleLayout ctl_title;
	private EditText title_edit,content_edit;
	private TextView send_btn;
	private ScrollView mScrollView;
	/**
	 * title and content are read fresh from the fields on each send.
	 */
	private String bookid,title,content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_send_comment);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		mScrollView=(ScrollView) findViewById(R.id.mscrollview);
		ctl_title=(CommonTitleLayout) findViewById(R.id.ctl_title);
		send_btn=(TextView) findViewById(R.id.send_btn);
		title_edit=(EditText) findViewById(R.id.title_edit);
		content_edit=(EditText) findViewById(R.id.content_edit);
		content_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if(hasFocus){
					// The scroll runs 100 ms after focus arrives and brings the content field at
					// the bottom of the scroll view into view.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}, 100);
				}else{
					imm.hideSoftInputFromWindow(content_edit.getWindowToken(), 0);
				}
			}
		});
		title_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if(!hasFocus){
					imm.hideSoftInputFromWindow(title_edit.getWindowToken(), 0);
				}
			}
		});
	}

	@Override  
	public void onResume() {  
		super.onResume();
		MobclickAgent.onResume(this);
	}  
	@Override
	public void onPause() {  
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Although declared below initView, this initializer runs at construction, so mHandler exists
	 * before any focus change uses it.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void initData() {
		bookid=getIntent().getStringExtra("bookid");
	}
	@Override
	protected void setListener() {
		send_btn.setOnClickListener(this);
		ctl_title.setCommonTitileListener(new CommonTitleLayout.CommonTitleListener() {

			@Override
			public void onBack() {
				// Clearing focus drives both fields' listeners into their focus-lost branch, which
				// hides the keyboard.
				title_edit.clearFocus();
				content_edit.clearFocus();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			send();
			break;

		default:
			break;
		}
	}

	private void send(){
		title=title_edit.getText().toString().trim();
		content=content_edit.getText().toString().trim();
		// An empty title is still sent, as an empty "name".
		if(title.length()==0){
			title="";
		}
		if(content.length()==0){
			ToastAlone.showShortToast("内容不能为空");
		}else if(content.length()<10){
			ToastAlone.showShortToast("评论内容必须大于10字");
		}else{
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("content", content);
			hashMap.put("name", title);
			// "sd" carries the stored "token", or "" when none is saved.
			hashMap.put("sd",SPUtil.getString("token",""));
			RequestParams params = new RequestParams(hashMap);
			// bookid from the intent is inserted into the request path.
			asyncHttpClient.post(mContext, APIProtocol.getRootURL2()+"review/"+bookid+"/add?", params, new SimpleAsyncHttpResponseHandler(mContext) {
				@Override
				public void returnDataError() {

				}

				@Override
				public void success(String json) {
					JSONObject obj;
					try {
						obj = new JSONObject(json);
						String result=obj.getString("result");
						if("1".equals(result)){
							// The persisted comment_refresh flag is set before the screen closes.
							SPUtil.putBoolean("comment_refresh", true);
							ToastAlone.showShortToast("评论成功");
							SendCommentActivity.this.finish();
						}else{
							// A missing "error_msg" key makes getString throw JSONException, which
							// ends in the parse-failed toast below.
							ToastAlone.showShortToast(obj.getString("error_msg"));
						}
					} catch (JSONException e) {
						ToastAlone.showShortToast("解析失败");
						e.printStackTrace();
					}
				}

				@Override
				public void failure(Throwable error, String content) {
					ToastAlone.showShortToast("网络不给力，请重试。");
					LogUtil.e(this,"网络不给力，请重试。59");
					returnDataError();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only when the window's soft input mode is unspecified is the keyboard hidden for the
		// focused view and the mode then set to hidden.
		if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
			InputMethodManager m =(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (focus != null) {
				m.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);   
		}
		title_edit.clearFocus();
		content_edit.clearFocus();
	}
}
