/*
 * Lists spending records, looking its views up again on every call. The content splits on "》" into
 * a title line and a detail line, the amount shows with a minus sign, and the type codes 65 and 68
 * are labelled as reading vouchers while every other code gets the coin label.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.Consume;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Personal_Consume_Adapter extends LormeliaBaseAdapter<Consume>{

	public Personal_Consume_Adapter(Context context, ImageLoader imageLoader,
			ArrayList<Consume> moreList) {
		super(context, imageLoader, moreList);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.personal_consume_item, null);
		}else {	
			view = convertView;
		}
	
		TextView content1 = (TextView) view.findViewById(R.id.text1);
		TextView content2 = (TextView) view.findViewById(R.id.text2);
		TextView time = (TextView) view.findViewById(R.id.text3);
		TextView money = (TextView) view.findViewById(R.id.text4);
		TextView type = (TextView) view.findViewById(R.id.text5);
		// For example "《Book》Chapter 3" splits into "《Book》" and "Chapter 3". Content with no "》"
		// leaves one piece: the first line still gets "》" appended, and the missing second piece
		// throws and clears the detail line.
		String[] str =datas.get(position).getContent().split("》");
		try {
			content1.setText(str[0]+"》");
			content2.setText(str[1]);
		} catch (Exception e) {
			content2.setText("");
		}
		
		time.setText(datas.get(position).getDate());
		
		float f= Float.parseFloat(datas.get(position).getMoney())/ 100;
		money.setText("-"+ datas.get(position).getMoney());
		
		// Only the exact strings "65" and "68" choose the voucher label.
		if (datas.get(position).getType().equals("65")||datas.get(position).getType().equals("68")) {
			type.setText("阅读券");
		}else {
			type.setText("磨铁币");
		}
		
		return view;
	}
}
