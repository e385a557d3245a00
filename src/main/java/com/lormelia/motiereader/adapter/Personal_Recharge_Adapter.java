/*
 * Lists recharge records, one row each, with the views cached in a ViewHoder set as the row's tag.
 * Each row shows the content, the date, and the amount with a plus sign and the coin unit.
 */
package com.lormelia.motiereader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.Consume;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Personal_Recharge_Adapter extends LormeliaBaseAdapter<Consume>{

	public Personal_Recharge_Adapter(Context context, ImageLoader imageLoader,
			ArrayList<Consume> moreList) {
		super(context, imageLoader, moreList);
		
	}
	
	/**
	 * Hides the lint warnings about resource colours and about inflating with a null parent.
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder;
		if (convertView == null) {
			// Inflated with a null parent, so the list supplies the row's layout params.
			convertView = View.inflate(mContext, R.layout.personal_recharge_item, null) ;
			viewHoder = new ViewHoder();
			
			viewHoder.content1 = (TextView) convertView.findViewById(R.id.text1);
			viewHoder.time = (TextView) convertView.findViewById(R.id.text3);
			viewHoder.money = (TextView) convertView.findViewById(R.id.text4);

			viewHoder.rela_recharge = (RelativeLayout) convertView.findViewById(R.id.rela_recharge);

			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		
		viewHoder.content1.setText(datas.get(position).getContent());
		viewHoder.time.setText(datas.get(position).getDate());
		// For example a money value of "100" shows as "+100" followed by the coin unit.
		viewHoder.money.setText("+"+ datas.get(position).getMoney()+"磨铁币");

		return convertView;
	}

	public class ViewHoder {
		public TextView time, money ,content1;
		public RelativeLayout rela_recharge;
	}
}
