/*
 * Shows a fixed list of coupon explanations taken from the couponInfo string array. initData
 * copies the array into a list for the inner adapter. The adapter reuses row views through a
 * ViewHolder kept in the view's tag and shades rows in alternating colors.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 优惠券问题
 */
public class CouponInfoActivity extends LormeliaBaseActivity
{
	private ListView lv_coupon_des;
	private String[] mData;
	private CouponInfoAdapter mAdapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.mt_coupon_info);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView()
	{
		lv_coupon_des = (ListView) findViewById(R.id.lv_coupon_des);
	}

	@Override
	protected void initData()
	{
		mData = getResources().getStringArray(R.array.couponInfo);
		mAdapter = new CouponInfoAdapter(mContext);
		// Arrays.asList gives a fixed-size list backed by the array; copying it into an ArrayList
		// gives the adapter an ordinary list it can change.
		mAdapter.setDatas(new ArrayList<String>(Arrays.asList(mData)));
		lv_coupon_des.setAdapter(mAdapter);
	}

	@Override
	protected void setListener()
	{

	}

	class CouponInfoAdapter extends LormeliaBaseAdapter<String>
	{
		public CouponInfoAdapter(Context mContext)
		{
			super(mContext);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2)
		{
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in the tag gives the TextView without another findViewById.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.mt_coupon_info_item, null);
				holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Even positions (0, 2, 4…) get C_F1F1F1 and odd ones get C_FFFFFF. The color is set
			// on every call because a recycled row may carry the other shade.
			if (position % 2 == 0)
			{
				holder.tv_des.setBackgroundColor(getResources().getColor(R.color.C_F1F1F1));
			}
			else
			{			
				holder.tv_des.setBackgroundColor(getResources().getColor(R.color.C_FFFFFF));
			}
			holder.tv_des.setText(datas.get(position));
			return convertView;
		}
		private class ViewHolder
		{
			private TextView tv_des;
		}

	}
}
