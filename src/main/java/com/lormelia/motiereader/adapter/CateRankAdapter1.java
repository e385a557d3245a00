/*
 * Ranked list of BookBean items. Each row shows a rank badge derived from its position, plus
 * cover, name, author and introduction. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CateRankAdapter1  extends LormeliaBaseAdapter<BookBean>{

	public CateRankAdapter1(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_rank_cate_item, null);	
			convertView.setTag(holder);
			holder.book_img = (ImageView)convertView.findViewById(R.id.book_img);
			holder.book_name = (TextView)convertView.findViewById(R.id.book_name);
			holder.book_writer = (TextView)convertView.findViewById(R.id.book_writer);
			holder.book_des = (TextView)convertView.findViewById(R.id.book_des);
			holder.rank_num = (TextView)convertView.findViewById(R.id.rank_num);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		
		// The rank shown is position + 1. The first three rows get red, orange and yellow badges,
		// and every later row is gray. Example: position 7 shows "8" on gray. Each branch sets
		// both text and background, so a recycled row never keeps its old badge.
		switch (position) {
		case 0:
			holder.rank_num.setText("1");
			holder.rank_num.setBackgroundResource(R.drawable.rank_bg_red);
			break;
		case 1:
			holder.rank_num.setText("2");
			holder.rank_num.setBackgroundResource(R.drawable.rank_bg_org);
			break;		
		case 2:
			holder.rank_num.setText("3");
			holder.rank_num.setBackgroundResource(R.drawable.rank_bg_yellow);
			break;
		default:
			holder.rank_num.setText((position+1)+"");
			holder.rank_num.setBackgroundResource(R.drawable.rank_bg_gray);
			break;
		}
		imageLoader.displayImage(datas.get(position).getIcon(), holder.book_img);	
		
		holder.book_name.setText(datas.get(position).getName());
		holder.book_writer.setText("作者： "+datas.get(position).getAnthorName());
		holder.book_des.setText(datas.get(position).getIntroduce());
		
		return convertView;	
	}
	private class ViewHolder {
		public ImageView book_img;
		public TextView book_name;	
		public TextView book_writer;	
		public TextView book_des;
		public TextView rank_num;
	}
	
}
