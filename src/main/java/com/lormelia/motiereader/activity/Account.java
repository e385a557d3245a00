/*
 * Shows the account figures handed over in the launching Intent and sends taps on each row to the
 * matching detail, help or login screen. Setup runs inside the base onCreate once the layout is
 * set. The shared preference flag "switch_account" is cleared when data loads and checked on every
 * resume; if it is true by then, it is reset and this screen closes. The recharge button's
 * visibility and the payratio list it forwards both come from the same Intent.
 */
package com.lormelia.motiereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.comment.APIProtocol;

import java.util.ArrayList;

public class Account extends LormeliaBaseActivity implements View.OnClickListener{
	private RelativeLayout rela_recharge;// 充值
	private RelativeLayout rela_consume;// 消费
	private RelativeLayout rela_notes;// 阅读卷
	private RelativeLayout rela_vip;// vip
	private RelativeLayout rela_grow;// 成长值
	private RelativeLayout rela_recommend;// 推荐票
	private RelativeLayout rela_gold;// 黄金票
	private TextView recharge_btn;// 充值按钮
	private RelativeLayout rela_change;// 切换账号
	private TextView money;// 磨铁币值
	private TextView notes_num;// 阅读卷值
	private TextView vip_num;// vip值
	private TextView grow_num;// 成长值
	private TextView recommend_num;// 推荐票值
	private TextView gold_num;// 黄金票值
	private int moneys = 0;
	private String pNotes;
	private String pVip;
	private String pGrow;
	private String pRecommend;
	private String pGold;
	private boolean pPayAction;
	private ArrayList<Integer>	payratio	=	new ArrayList<Integer>();
       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because the base onCreate calls initView,
		// whose findViewById lookups would otherwise find no views.
		setContentView(R.layout.account);
	super.onCreate(savedInstanceState);
    }
	@Override
	protected void initView() {
		rela_recharge = (RelativeLayout)findViewById(R.id.rela_recharge);
		rela_consume = (RelativeLayout)findViewById(R.id.rela_consume);
		rela_notes = (RelativeLayout)findViewById(R.id.rela_notes);
		rela_vip = (RelativeLayout)findViewById(R.id.rela_vip);
		rela_grow = (RelativeLayout)findViewById(R.id.rela_grow);
		rela_recommend = (RelativeLayout)findViewById(R.id.rela_recommend);
		rela_gold = (RelativeLayout)findViewById(R.id.rela_gold);
		rela_change = (RelativeLayout)findViewById(R.id.rela_change);
		recharge_btn = (TextView)findViewById(R.id.recharge_btn);
		money = (TextView)findViewById(R.id.money);
		money = (TextView)findViewById(R.id.money);
		notes_num = (TextView)findViewById(R.id.notes_num);
		vip_num = (TextView)findViewById(R.id.vip_num);
		grow_num = (TextView)findViewById(R.id.grow_num);
		recommend_num = (TextView)findViewById(R.id.recommend_num);
		gold_num = (TextView)findViewById(R.id.gold_num);
	}

	@Override
	protected void initData() {
		// Clears the flag on entry so that only a change made after this screen opens makes
		// onResume close it.
		SPUtil.putBoolean("switch_account", false);
		
		Intent intent = getIntent();
		moneys = intent.getIntExtra("money", 0);
		pNotes = intent.getStringExtra("notes");
		pVip = intent.getStringExtra("vip");
		pGrow = intent.getStringExtra("grow");
		pRecommend = intent.getStringExtra("recommend");
		pGold = intent.getStringExtra("gold");
		// When the extra is missing, the default of true shows the recharge button.
		pPayAction	=	intent.getBooleanExtra("payAction", true);
		payratio	=	getIntent().getIntegerArrayListExtra("payratio");
		if (pPayAction) {
			recharge_btn.setVisibility(View.VISIBLE);
		} else {
			recharge_btn.setVisibility(View.GONE);
		}
		money.setText(moneys + "磨铁币");
		notes_num.setText(pNotes + "阅读券");
		// The value "-1" gets the non-member label; any other value is shown as given.
		if ("-1".equals(pVip)) {
			vip_num.setText("非会员");
		} else {
			vip_num.setText("" + pVip);
		}
		grow_num.setText(pGrow);
		recommend_num.setText(pRecommend + "张");
		gold_num.setText(pGold + "张");
		// 调节控件距离左边的位置
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margin scales with the font. For example, a text size of 40 px gives a left margin
		// of 7 × 40 = 280 px, so every value starts at the same column past its row label.
		params.leftMargin = (int) (7 * money.getTextSize());
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// One params object is given to all six value views, so they share the same margin and
		// vertical centering.
		money.setLayoutParams(params);
		notes_num.setLayoutParams(params);
		vip_num.setLayoutParams(params);
		grow_num.setLayoutParams(params);
		recommend_num.setLayoutParams(params);
		gold_num.setLayoutParams(params);
	}

	@Override
	protected void setListener() {
		rela_recharge.setOnClickListener(this);
		rela_consume.setOnClickListener(this);
		rela_notes.setOnClickListener(this);
		rela_vip.setOnClickListener(this);
		rela_grow.setOnClickListener(this);
		rela_recommend.setOnClickListener(this);
		rela_gold.setOnClickListener(this);
		rela_change.setOnClickListener(this);
		recharge_btn.setOnClickListener(this);
	}
	
	@Override
	protected	void	onResume() {
		super.onResume();
		// Reading and then resetting the flag means one switch causes one close, and a later
		// resume will not close the screen again.
		if(SPUtil.getBoolean("switch_account", false)) {
			SPUtil.putBoolean("switch_account", false);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		   case R.id.recharge_btn:
			// Passes the payratio list and payAction value from this screen's own Intent on to the
			// recharge page unchanged.
			startActivity(new Intent(mContext, RechargePage.class)
				.putIntegerArrayListExtra("payratio", payratio)
				.putExtra("payAction", pPayAction));	
			break;
		case R.id.rela_recharge:// 充值
			Intent intent = new Intent(mContext, Personal_Recharge.class);
			startActivity(intent);
			break;
		case R.id.rela_consume:// 消费
			Intent intent1 = new Intent(mContext, Personal_Consume.class);
			startActivity(intent1);
			break;
		case R.id.rela_notes:// 阅读券
			startActivity(new Intent(mContext, PersonalYdzActivity.class));
			break;
		case R.id.rela_vip:// vip
			// The four help rows open the same web screen. Each adds a different anchor to the
			// root URL and its own title.
			startActivity(new Intent(mContext, WebViewActivity2.class)
					.putExtra("url", APIProtocol.getRootURL() + "qa#weal")
					.putExtra("title", "vip等级"));
			break;
		case R.id.rela_grow:// 成长值
			startActivity(new Intent(mContext, WebViewActivity2.class)
					.putExtra("url", APIProtocol.getRootURL() + "qa#vip").putExtra(
							"title", "成长值"));
			break;
		case R.id.rela_recommend:// 推荐票
			startActivity(new Intent(mContext, WebViewActivity2.class)
					.putExtra("url", APIProtocol.getRootURL() + "qa#ticket").putExtra(
							"title", "推荐票"));
			break;
		case R.id.rela_gold:// 黄金票
			startActivity(new Intent(mContext, WebViewActivity2.class)
					.putExtra("url", APIProtocol.getRootURL() + "qa#gold").putExtra(
							"title", "黄金联赛票"));
			break;
		case R.id.rela_change:// 切换账号
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		default:
			break;
		}
	}
}
