/*
 * Lets the user pick one of four fixed top-up amounts and starts a virtual-currency payment for
 * it. A click on a tile sets the shared fields money and wzm, then getOrder posts the amount, the
 * stored token, a millisecond timestamp and the channel id to the order endpoint, signed with an
 * MD5 of their concatenation. When the reply has result "1", the server's order id goes to
 * getVPay. getVPay signs the same fields again with that id, builds the payment URL and hands it
 * to the payment SDK with wzm as the item label. The SDK reports back through payResultCallback to
 * onResult.
 */
package com.lormelia.motiereader.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.Order;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.MD5Util;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.TelneLiaPay;
import com.telnelia.vsofopay.IPayResultCallback;
import com.telnelia.vsofopay.SDKAPI;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择充值的虚拟支付金额
 * 
 */
public class VPayMoney extends LormeliaBaseActivity implements View.OnClickListener{
	/**
	 * Clickable tiles for the four amounts; onClick maps each to a fixed money and wzm pair.
	 */
	private RelativeLayout ten,twenty,thirty,fifty;
	private ImageView back;
	/**
	 * Both are set in onClick just before getOrder; money is copied into the request at once,
	 * while wzm is read later, when getVPay runs inside the network callback.
	 */
	private String wzm,money;
	/**
	 * text1 to text4 are corner labels rotated in initView and, like the amount texts, shown only
	 * when payAction is true.
	 */
	private TextView ten_text,twenty_text,thirty_text,fifty_text,text1,text2,text3,text4;
	
	/**
	 * Read from the intent in initData and true when the extra is absent; false hides all eight
	 * labels and paints the tiles white.
	 */
	private boolean payAction;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.vpaymoney);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		// A positive rotation turns each label 40 degrees clockwise.
		text1.setRotation(40.0f);
		text2.setRotation(40.0f);
		text3.setRotation(40.0f);
		text4.setRotation(40.0f);
		
		ten_text = (TextView) findViewById(R.id.ten_text);
		twenty_text = (TextView) findViewById(R.id.twenty_text);
		thirty_text = (TextView) findViewById(R.id.thirty_text);
		fifty_text = (TextView) findViewById(R.id.fifty_text);

		ten = (RelativeLayout) findViewById(R.id.ten);
		twenty = (RelativeLayout) findViewById(R.id.twenty);
		thirty = (RelativeLayout) findViewById(R.id.thirty);
		fifty = (RelativeLayout) findViewById(R.id.fifty);
		
		back = (ImageView) findViewById(R.id.back);

	}
	
	@Override
	protected void initData() {
		payAction = getIntent().getBooleanExtra("payAction",true);
		if (payAction) {
			text1.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			text3.setVisibility(View.VISIBLE);
			text4.setVisibility(View.VISIBLE);
			ten_text.setVisibility(View.VISIBLE);
			twenty_text.setVisibility(View.VISIBLE);
			thirty_text.setVisibility(View.VISIBLE);
			fifty_text.setVisibility(View.VISIBLE);
		} else {
			ten_text.setVisibility(View.GONE);
			twenty_text.setVisibility(View.GONE);
			thirty_text.setVisibility(View.GONE);
			fifty_text.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			text3.setVisibility(View.GONE);
			text4.setVisibility(View.GONE);
			
			// With the labels gone, the tiles also lose their layout background in favour of plain
			// white.
			ten.setBackgroundColor(Color.WHITE);
			twenty.setBackgroundColor(Color.WHITE);
			thirty.setBackgroundColor(Color.WHITE);
			fifty.setBackgroundColor(Color.WHITE);
		}
	}
	
	@Override
	protected void setListener() {
		ten.setOnClickListener(this);
		twenty.setOnClickListener(this);
		thirty.setOnClickListener(this);
		fifty.setOnClickListener(this);
		back.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Each tier gives 50 coins per unit of money: 10 gives 500, 20 gives 1000, 30 gives 1500
		// and 50 gives 2500.
		case R.id.ten:
			money = "10";
			wzm = "500磨铁币";
			getOrder();
			break;
		case R.id.twenty:
			money = "20";
			wzm = "1000磨铁币";
			getOrder();
			break;
		case R.id.thirty:
			money = "30";
			wzm = "1500磨铁币";
			getOrder();
			break;
		case R.id.fifty:
			money = "50";
			wzm = "2500磨铁币";
			getOrder();
			break;
		default:
			break;
		}
	}

	// 用订单号签名后调起支付SDK
	public void getVPay(String mz,String uid,String oid,String spid) {
		// The signature hashes mz+uid+oid+spid in that order and passes the hash through
		// MD5Util.exChange, as getOrder does; here oid is the server's order id, not the
		// timestamp. For example mz "10", uid "ab", oid "77" and spid "s" hash the string
		// "10ab77s".
		String md5 = MD5Util.exChange(MD5Util.stringToMD5(mz+uid+oid+spid));
		// The parameters are appended to the root URL plus the SDK path as they are, with no
		// encoding step.
		String spurl = APIProtocol.getRootURL()+TelneLiaPay.spurl+"?mz="+mz+"&md5="+md5+"&uid="+uid+"&oid="+oid+"&spid="+spid;
		// The call returns before the payment ends; its outcome arrives later through
		// payResultCallback.
		SDKAPI.startPay(this,spurl, wzm, payResultCallback);
	}
	
	// 支付回调
	private IPayResultCallback payResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signValue, String resultInfo) {
			onResult(resultCode,signValue,resultInfo);
		}
	};
	
	public void onResult(int resultCode, String signValue, String resultInfo) {
		// Only signValue is shown, in a short toast; resultCode and resultInfo are not read.
		Toast.makeText(this, signValue,Toast.LENGTH_SHORT).show();
	}
	/**
	 * 获取订单号
	 */
	 public void getOrder() {
		  // The current time in milliseconds serves as the client order id that is signed and
		  // posted.
		  String curr=System.currentTimeMillis()+"";
		  String mz = money;
		  // The stored login token is sent as uid; it is an empty string when none is saved.
		  String uid = SPUtil.getString("token", "");
		  String oid = curr;
		  String spid = TelneLiaPay.spid;
		  String md5 = MD5Util.exChange(MD5Util.stringToMD5(mz+uid+oid+spid));
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("mz", mz);
		  map.put("uid", uid);
		  map.put("oid", oid);
		  map.put("spid", spid);
		  map.put("md5", md5);
		  RequestParams rp = new RequestParams(map);
		  String url = APIProtocol.getRootURL()+TelneLiaPay.postUrl;
		  asyncHttpClient.post(mContext, url, rp, new SimpleAsyncHttpResponseHandler(mContext) {
		   @Override
		   public void success(String result) {
		    Gson gson = new Gson();
		    Type type = new TypeToken<BaseDataBean<Order>>() {}
		      .getType();
		    try {
		     // The TypeToken keeps the generic Order type for Gson; malformed JSON ends in the
		     // catch below.
		     BaseDataBean<Order> base = gson.fromJson(result, type);
		     if (base != null && base.getData() != null
		       && "1".equals(base.getResult())) {
		      getVPay(mz,uid,base.getData().getOrderId(),spid);
		     } else if (base != null) {
		      ToastAlone.showShortToast(base.getError_msg());
		     }
		    } catch (JsonSyntaxException e) {
		     e.printStackTrace();
		     LogUtils.e("1684 数据解析失败");
		     ToastAlone.showShortToast("数据解析失败");
		    }
		   }

		   @Override
		   public void returnDataError() {

		   }

		   @Override
		   public void failure(Throwable error, String content) {
		    // Network failures log the response content and show a connection-failure toast.
		    LogUtils.e("1679 访问网络失败 content = " + content);
		    ToastAlone.showShortToast("服务器链接失败");
		   }
		  });
	 }
}
