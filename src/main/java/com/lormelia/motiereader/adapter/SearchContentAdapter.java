/*
 * Shows Search results in mt_cate_item rows with the name, author, introduction and a cover loaded
 * by the image loader. getView inflates a row only when no recycled view is offered; otherwise it
 * reads the ViewHolder back from the view tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.Search;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchContentAdapter extends LormeliaBaseAdapter<Search> { 
	
	public SearchContentAdapter(Context context, ImageLoader imageLoader,
			ArrayList<Search> moreList) {
		super(context, imageLoader, moreList);
	}
	private class ViewHolder {
		public TextView book_name,book_tag,book_des;
		public ImageView book_pic;
	}
	/**
	 * Reassigned at the top of every getView call, so it only refers to the row being bound.
	 */
	ViewHolder holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_cate_item, null);
			convertView.setTag(holder);
			holder.book_name  = (TextView) convertView.findViewById(R.id.book_name);
			holder.book_tag  = (TextView) convertView.findViewById(R.id.book_tag);
			holder.book_des = (TextView) convertView.findViewById(R.id.book_des);
			holder.book_pic = (ImageView) convertView.findViewById(R.id.book_pic);
		}else holder = (ViewHolder) convertView.getTag();
		holder.book_name.setText(datas.get(position).getName());
		// The book_tag view receives the author name, not a tag.
		holder.book_tag.setText(datas.get(position).getAuthorName());
		holder.book_des.setText(datas.get(position).getIntroduce());
		// displayImage runs on every bind, so a recycled row's image view is pointed at this
		// item's icon.
		imageLoader.displayImage(datas.get(position).getIcon(), holder.book_pic);
		return convertView;
	}
}
