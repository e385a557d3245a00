/*
 * Displays BookBean search results in mt_search_item rows showing the cover, name, introduction
 * and an author line. Rows are inflated once and their views are cached in a ViewHolder tag. Every
 * field is rewritten for each position, so recycled rows show the current book.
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

public class SearchResultAdapter extends LormeliaBaseAdapter<BookBean> {

	public SearchResultAdapter(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);
	}

	private class ViewHolder {
		public TextView book_name, book_des, book_whiter;
		public ImageView book_pic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_search_item, null);
			holder.book_pic = (ImageView) convertView
					.findViewById(R.id.book_pic);
			holder.book_des = (TextView) convertView
					.findViewById(R.id.book_des);
			holder.book_name = (TextView) convertView
					.findViewById(R.id.book_name);
			holder.book_whiter = (TextView) convertView
					.findViewById(R.id.book_whiter);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// The author name follows a fixed label; because this is string concatenation, a null
		// author name appears as the text "null".
		holder.book_whiter.setText("作者：" + datas.get(position).getAuthorName());
		holder.book_des.setText(datas.get(position).getIntroduce());
		holder.book_name.setText(datas.get(position).getName());
		imageLoader.displayImage(datas.get(position).getIcon(),
				holder.book_pic);
		return convertView;
	}
}
