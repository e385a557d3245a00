/*
 * Binds BookBean items into rows of the mt_rank_type_item layout, using the context, image loader
 * and data list inherited from LormeliaBaseAdapter. getView reuses a recycled row through a
 * ViewHolder stored as the view's tag and fills the introduction, name and icon for the position.
 * It also alternates the row background so that neighbouring rows differ.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RankDetailAdapter extends LormeliaBaseAdapter<BookBean> {

	public RankDetailAdapter(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups; it is
	 * attached with setTag when the row is first inflated and read back with getTag afterwards.
	 */
	private class ViewHolder{
		public TextView book_name,book_des;
		public LinearLayout search_lin;
		public ImageView book_pic;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_rank_type_item, null);
			holder.search_lin = (LinearLayout) convertView.findViewById(R.id.search_lin);
			holder.book_pic = (ImageView) convertView.findViewById(R.id.book_pic);
			holder.book_des = (TextView) convertView.findViewById(R.id.book_des);
			holder.book_name = (TextView) convertView.findViewById(R.id.book_name);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();
		// Every field is set on each call, not only on inflation, because a recycled row still
		// shows the previous position's data.
		holder.book_des.setText(datas.get(position).getIntroduce());
		holder.book_name.setText(datas.get(position).getName());
		imageLoader.displayImage(datas.get(position).getIcon(), holder.book_pic);
		// Odd positions get C_EEEEEE and even ones get C_FFFFFF; for example, position 3 gives 3%2
		// == 1. The background is set in both branches because a reused row keeps the colour of
		// its last position. A list position is never negative, so the else-if covers every
		// remaining case.
		if((position%2)==1){
			holder.search_lin.setBackgroundColor(mContext.getResources().getColor(R.color.C_EEEEEE));
		}else if((position%2)==0) {
			holder.search_lin.setBackgroundColor(mContext.getResources().getColor(R.color.C_FFFFFF));
		}
		return convertView;
	}
}
