/*
 * Shows a book's gold-league, recommendation and anticipation vote totals passed in the intent,
 * and casts one vote per tap. onClick sets the shared type field and, for the gold and
 * recommendation kinds, refuses when a known ticket count has reached zero; send then posts type,
 * book id and stored token to the vote endpoint. When the reply has result "1", the matching
 * on-screen total and its string field rise by one, and for the two ticketed kinds the remaining
 * count falls. Leaving by the back icon or back key saves the recommendation votes cast and both
 * remaining counts to preferences.
 */
package com.lormelia.motiereader.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票页面
 * 
 * 
 */
public class VoteActivity extends LormeliaBaseActivity implements View.OnClickListener {
	private ImageView back;
	/**
	 * 黄金联赛票按钮
	 */
	private TextView vote_button_gold;
	/**
	 * 推荐票按钮
	 */
	private TextView vote_button_tj;
	/**
	 * 期待票按钮
	 */
	private TextView vote_button_qd;
	/**
	 * gold_rel is shown only when the isgold extra is true; qdp_rel is looked up but not used
	 * further here.
	 */
	private RelativeLayout gold_rel, qdp_rel;

	private TextView ranking;
	private TextView tj_num;
	private TextView qd_num;
	private TextView book_name;
	private TextView back_tv;
	/**
	 * Recommendation votes that succeeded during this visit, saved as tj_ticket on exit.
	 */
	private int count = 0;
	/**
	 * Raw ticket counts from the intent; a missing or empty value parses as 0 yet skips the zero
	 * check in onClick.
	 */
	private String userGoldMatchCount = "", userSupportCount = "";
	/**
	 * Totals are kept as strings so that each success can parse, add one and store them back; type
	 * is the vote kind of the latest tap.
	 */
	private String goldNum, qdp, tjp, bookid, bookname, type;
	private boolean isGold, isOver;

	/**
	 * Remaining tickets, parsed in initData and decremented on each successful vote of that kind.
	 */
	private int userGoldMatch = 0;
	private int userSupport = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mt_vote);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		back = (ImageView) findViewById(R.id.back);
		gold_rel = (RelativeLayout) findViewById(R.id.gold_rel);
		qdp_rel = (RelativeLayout) findViewById(R.id.qdp_rel);
		ranking = (TextView) findViewById(R.id.ranking);
		tj_num = (TextView) findViewById(R.id.tj_num);
		qd_num = (TextView) findViewById(R.id.qd_num);
		book_name = (TextView) findViewById(R.id.book_name);
		vote_button_gold = (TextView) findViewById(R.id.vote_button_gold);
		vote_button_tj = (TextView) findViewById(R.id.vote_button_tj);
		vote_button_qd = (TextView) findViewById(R.id.vote_button_qd);
		back_tv = (TextView) findViewById(R.id.back_tv);
	}

	@Override
	protected void initData() {
		userGoldMatchCount = getIntent().getStringExtra("userGoldMatchCount");
		userSupportCount = getIntent().getStringExtra("userSupportCount");
		goldNum = getIntent().getStringExtra("goldNum");
		isGold = getIntent().getBooleanExtra("isgold", false);
		isOver = getIntent().getBooleanExtra("isover", false);
		qdp = getIntent().getStringExtra("qdp");
		tjp = getIntent().getStringExtra("tjp");
		bookid = getIntent().getStringExtra("bookid");
		bookname = getIntent().getStringExtra("bookname");

		book_name.setText(bookname);
		tj_num.setText(tjp);
		qd_num.setText(qdp);
		ranking.setText(goldNum);

		String bn = getIntent().getStringExtra("bookname");
		back_tv.setText(bn);
		// Empty or missing counts become 0; Integer.parseInt throws NumberFormatException on
		// non-numeric text.
		userGoldMatch = TextUtils.isEmpty(userGoldMatchCount) ? 0 : Integer.parseInt(userGoldMatchCount);
		userSupport = TextUtils.isEmpty(userSupportCount) ? 0 : Integer.parseInt(userSupportCount);
		// The button label shows the ticket count from the intent, or 0 when it is missing; for
		// "5" the label reads 投票(5张).
		if (TextUtils.isEmpty(userSupportCount)) {
			vote_button_tj.setText("投票(0张)");
		} else {
			vote_button_tj.setText("投票(" + userSupportCount + "张)");
		}
		if (TextUtils.isEmpty(userGoldMatchCount)) {
			vote_button_gold.setText("投票(0张)");
		} else {
			vote_button_gold.setText("投票(" + userGoldMatchCount + "张)");
		}
		if (isGold) {
			gold_rel.setVisibility(View.VISIBLE);
		} else {
			gold_rel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		vote_button_gold.setOnClickListener(this);
		vote_button_tj.setOnClickListener(this);
		vote_button_qd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// These three values are what the caller can read back from preferences after the
			// screen closes.
			SPUtil.putInt("tj_ticket", count);
			SPUtil.putInt("userGoldMatch", userGoldMatch);
			SPUtil.putInt("userSupport", userSupport);

			finish();
			break;
		case R.id.vote_button_gold:
			type = "huangjinliansai";
			// A count of "0" is refused here, but an empty count still sends the vote.
			if (!TextUtils.isEmpty(userGoldMatchCount) && userGoldMatch <= 0) {
				ToastAlone.showShortToast("可用票数为0");
				return;
			}
			send();
			break;
		case R.id.vote_button_tj:
			type = "tuijian";
			if (!TextUtils.isEmpty(userSupportCount) && userSupport <= 0) {
				ToastAlone.showShortToast("可用票数为0");
				return;
			}
			send();
			break;
		case R.id.vote_button_qd:
			// Anticipation votes have no local ticket check.
			type = "qidai";
			send();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the same three values as the back icon, so both exits leave preferences alike.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SPUtil.putInt("tj_ticket", count);
		SPUtil.putInt("userGoldMatch", userGoldMatch);
		SPUtil.putInt("userSupport", userSupport);

		finish();
	}

	private void send() {
		Map<String, String> map = new HashMap<String, String>();
		// The type field is read again in success when the response arrives, not a copy taken
		// here.
		map.put("type", type);
		map.put("bookId", bookid);
		// The stored token goes out as sd; it is empty when no token is saved.
		map.put("sd", SPUtil.getString("token", ""));
		RequestParams rp = new RequestParams(map);
		asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "goden", rp,
				new SimpleAsyncHttpResponseHandler(mContext) {
					public void success(String result) {
						try {
							JSONObject obj = new JSONObject(result);
							String r = obj.getString("result");
							if ("1".equals(r)) {
								ToastAlone.showShortToast("投票成功");
								// For an anticipation vote qdp "12" shows 13 and is stored as
								// "13"; no ticket is consumed.
								if ("qidai".equals(type)) {
									qd_num.setText(""
											+ (Integer.parseInt(qdp) + 1));
									qdp = "" + (Integer.parseInt(qdp) + 1);
								} else if ("tuijian".equals(type)) {
									tj_num.setText(""
											+ (Integer.parseInt(tjp) + 1));
									userSupport--;
									SPUtil.putBoolean("ticket_refresh", true);
									vote_button_tj.setText("投票("
											+ "可用"
											+ userSupport + ")");
									tjp = "" + (Integer.parseInt(tjp) + 1);
									count++;
								} else if ("huangjinliansai".equals(type)) {
									ranking.setText(""
											+ (Integer.parseInt(goldNum) + 1));
									userGoldMatch--;
									SPUtil.putBoolean("ticket_refresh", true);
									vote_button_gold.setText("投票("
											+ "可用"
											+ userGoldMatch + ")");
									goldNum = ""
											+ (Integer.parseInt(goldNum) + 1);
								}
							} else {
								// A missing error_msg key throws JSONException and shows the
								// parse-failure toast instead.
								ToastAlone.showShortToast(obj
										.getString("error_msg"));
							}
						} catch (JSONException e) {
							ToastAlone.showShortToast("解析失败");
							e.printStackTrace();
						}
					}

					@Override
					public void returnDataError() {

					}

					@Override
					public void failure(Throwable error, String content) {
						ToastAlone.showShortToast("网络不给力，请重试。");
						LogUtil.e(this, "网络不给力，请重试。63");
						// After the toast, failure calls returnDataError, which is empty here.
						returnDataError();
					}
				});
	}
}
