/*
 * List adapter for books that shows cover, name, author and introduction for each row. It inflates
 * mt_cate_item only when no recycled row is supplied. The child views are kept in a ViewHolder
 * stored as the row's tag, so reused rows only rebind their data.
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

public class CateAdapter  extends LormeliaBaseAdapter<BookBean>{

	public CateAdapter(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_cate_item, null);	
			holder.book_pic = (ImageView)convertView.findViewById(R.id.book_pic);
			holder.book_des = (TextView)convertView.findViewById(R.id.book_des);
			holder.book_name = (TextView)convertView.findViewById(R.id.book_name);
			holder.book_tag = (TextView)convertView.findViewById(R.id.book_tag);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		
		// The author name is shown after a fixed label prefix; the introduction and name are set
		// as plain text.
		holder.book_tag.setText("作者："+datas.get(position).getAuthorName());
		holder.book_des.setText(datas.get(position).getIntroduce());
		holder.book_name.setText(datas.get(position).getName());
		// The cover is fetched by URL through the shared ImageLoader into this row's ImageView.
		imageLoader.displayImage(datas.get(position).getIconUrl(), holder.book_pic);	
		return convertView;	
	}
	private class ViewHolder {
		public ImageView book_pic;
		public TextView book_des;
		public TextView book_name;	
		public TextView book_tag;
	}
}
