/*
 * Same ranked-row layout as the other rank adapters, but for RankDetailBean items. It shows a
 * position-based rank badge, cover, name, author label and introduction. Recycled rows are reused
 * through the ViewHolder tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.RankDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CateRankAdapter2  extends LormeliaBaseAdapter<RankDetailBean>{

	public CateRankAdapter2(Context context, ImageLoader imageLoader,
			ArrayList<RankDetailBean> datas) {
		super(context, imageLoader, datas);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_rank_cate_item, null);	
			// The tag refers to the holder object itself, so setting it before the lookups below
			// is equivalent to the second setTag call.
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
		
		// The badge number is position + 1; rows 0, 1 and 2 get red, orange and yellow, and the
		// rest get gray. Example: position 3 shows "4" on gray. Both text and background are set
		// in every branch, which resets recycled rows.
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
