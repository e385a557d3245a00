/*
 * Dialog-style screen that confirms buying a whole book. initData reads the book name, price and
 * BookBean from the intent extras. Pressing sure the first time posts the buy request through
 * getDate. A 604 reply calls setView, which turns the dialog into a recharge prompt and sets
 * SureFlag, so the next press of sure opens RechargePage. Tapping the backdrop view leaves through
 * onBackPressed with a closing animation; cancel just finishes.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DesBookBuy extends LormeliaBaseActivity implements
		View.OnClickListener {
	private ArrayList<ChapterBean> mData;
	private TextView title;
	private TextView name;
	private TextView price;
	private TextView sure;
	private TextView cancel;
	private String bookname;  
	private String bookid; 
	private String writername;
	private RelativeLayout long_item;
	private String countPrice;
	private String realPrice;
	/**
	 * Backdrop view behind the dialog; a tap on it closes the screen.
	 */
	private View zhezhao;
	private Intent intent;
	private LinearLayout linear;
	/**
	 * Last parsed server reply, kept as a field and passed to setView.
	 */
	private BaseDataBean result;
	/**
	 * false while the screen asks to confirm the purchase; set to true by setView, after which
	 * sure opens the recharge screen.
	 */
	private boolean SureFlag = false;
	/**
	 * Book passed in by the caller; after a successful purchase it is written to local storage
	 * through addFirstBook.
	 */
	private BookBean bookDes;
	private File Filejson = null;
	private TextView balance;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_des_group);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		balance = (TextView) findViewById(R.id.balance);
		linear = (LinearLayout) findViewById(R.id.linear);
		zhezhao = findViewById(R.id.zhezhao);
		sure = (TextView) findViewById(R.id.sure);
		cancel = (TextView) findViewById(R.id.cancel);
		long_item = (RelativeLayout) findViewById(R.id.long_item);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		realPrice = intent.getStringExtra("realPrice");
		bookname = intent.getStringExtra("bookname");
		countPrice = intent.getStringExtra("countPrice");
		bookid = intent.getStringExtra("bookid");
		writername = intent.getStringExtra("writername");
		bookDes = (BookBean)  getIntent().getSerializableExtra("bookDes");
		name.setText(bookname);
		// The price shown is the realPrice extra with the currency label appended; it is not
		// checked or used in the request.
		price.setText(realPrice+"磨铁币");
		mData = new ArrayList<ChapterBean>();
		if(FileUtil.isHaveSDCard())
		{
			Filejson=Environment.getExternalStorageDirectory();
		}else
		{
			Filejson=Environment.getDataDirectory();
		}
	}

	@Override
	protected void setListener() {
		zhezhao.setOnClickListener(this);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// Taps on long_item match no case in onClick and do nothing, but the listener makes the
		// view clickable, so it consumes them.
		long_item.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhezhao:
			onBackPressed();
			break;
		case R.id.sure:
			if(!SureFlag)
			{
				getDate();
				break;
			}else
			{
				Intent intent = new Intent(mContext,RechargePage.class);
				startActivity(intent);
			}
			break;
		case R.id.cancel:
				finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The leaving screen runs R.anim.close and the screen behind it gets no entering
		// animation.
		overridePendingTransition(0, R.anim.close);
		finish();
	}
	/**
	 * Shows the server's message in place of the price details and relabels sure; after this, sure
	 * no longer buys but opens recharge.
	 */
	public void setView(BaseDataBean result)
	{
		title.setText("提示");
		linear.setVisibility(View.GONE);
		balance.setText(result.getError_msg());
		balance.setVisibility(View.VISIBLE);
		sure.setText("充值");
		SureFlag = true;
	}
	private void getDate() 
	{

		HashMap<String, String> map = new HashMap<String, String>();
		// The buy request carries only the login token; which book is bought comes from bookid in
		// the URL.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams params = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL2()+"book_buy/"+bookid,
				params, new SimpleAsyncHttpResponseHandler(mContext) {

					@Override
					public void success(String json) {
						Gson gson = new Gson();
						// Parsed as the raw BaseDataBean with no type argument, so only the
						// top-level result, error_no and error_msg fields are read.
						Type type = new TypeToken<BaseDataBean>() {}.getType();
						try {
							result = gson.fromJson(json, type);
						} catch (Exception e) {
							ToastAlone.showShortToast("数据解析失败");
							e.printStackTrace();
							return;
						}
						// These checks are independent ifs. Result "1" stores bookDes through
						// addFirstBook, sets isReadLocalBooks, returns 102 and closes the dialog.
						// error_no 604 switches to the recharge prompt. 102 shows the message and
						// closes. Any other reply leaves the dialog unchanged.
						if(result.getResult().equals("1"))
						{
							BookFileUtils.addFirstBook(bookDes);
							SPUtil.putBoolean("isReadLocalBooks", true);
							ToastAlone.showShortToast("购买成功");
							// Result code 102 lets a caller that started this screen for a result
							// know the purchase went through.
							setResult(102);
							finish();
						}
						if("604".equals(result.getError_no()))
						{
							setView(result);
						}
						if("102".equals(result.getError_no()))
						{
							ToastAlone.showShortToast(result.getError_msg());
							finish();
						}
					}
					@Override
					public void returnDataError() {
					
					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。13");
						returnDataError();
					}
				});
		
	}
	@Override   
    protected void onDestroy() {   
        super.onDestroy();   
    } 
	
}
