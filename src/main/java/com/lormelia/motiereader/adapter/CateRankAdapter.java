/*
 * Shows More items as book rows with cover, name, author label and introduction. It inflates a new
 * mt_rank_cate_item on every call and ignores convertView, so the ViewHolder set as the tag is
 * never read back.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.More;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CateRankAdapter  extends LormeliaBaseAdapter<More>{

	public CateRankAdapter(Context context, ImageLoader imageLoader,
			List<More> moreList) {
		// The cast means callers must pass an ArrayList; any other List implementation throws
		// ClassCastException here.
		super(context, imageLoader, (ArrayList<More>) moreList);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder =new ViewHolder();
		View view = View.inflate(mContext, R.layout.mt_rank_cate_item, null);	
		view.setTag(holder);;
		
		holder.book_img = (ImageView)view.findViewById(R.id.book_img);
		holder.book_name = (TextView)view.findViewById(R.id.book_name);
		holder.book_writer = (TextView)view.findViewById(R.id.book_writer);
		holder.book_des = (TextView)view.findViewById(R.id.book_des);
		
		
		imageLoader.displayImage(datas.get(position).getIconDefault(), holder.book_img);	
		
		holder.book_name.setText(datas.get(position).getBookName());
		holder.book_writer.setText("作者： "+datas.get(position).getAuthName());
		holder.book_des.setText(datas.get(position).getIntroduce());
		
		return view;	
	}
	private class ViewHolder {
		public ImageView book_img;
		public TextView book_name;	
		public TextView book_writer;	
		public TextView book_des;
	}
}
