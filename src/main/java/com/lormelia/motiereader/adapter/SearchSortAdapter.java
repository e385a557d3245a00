/*
 * Fills a grid of SortBean categories using mt_search_grid_item cells, each showing a category
 * name and either a count or, when the count is "0", the search_img image. Cells are recycled
 * through a ViewHolder tag. Both the text and the image visibility are reset on every bind, so a
 * reused cell never mixes the two states.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.SortBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchSortAdapter extends LormeliaBaseAdapter<SortBean> {

	public SearchSortAdapter(Context context, ImageLoader imageLoader,
			ArrayList<SortBean> datas) {
		super(context, imageLoader, datas);
	}

	/**
	 * Holds the three cell views, looked up once at inflation and reused through the view tag.
	 */
	private class ViewHolder{
		public TextView sort_num,sort_name;
		public ImageView search_img;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_search_grid_item, null);
			holder.sort_num = (TextView) convertView.findViewById(R.id.sort_num);
			holder.sort_name = (TextView) convertView.findViewById(R.id.sort_name);
			holder.search_img = (ImageView) convertView.findViewById(R.id.search_img);
			convertView.setTag(holder);
		}else holder = (ViewHolder) convertView.getTag();
		holder.sort_name.setText(datas.get(position).getSortName());
		// A sort number of "0" shows search_img instead of a count, and sort_num text is
		// cleared in that case. "0".equals also accepts a null sort number, which falls into the
		// else branch.
		if("0".equals(datas.get(position).getSortNum())){
			holder.sort_num.setText("");
			holder.search_img.setVisibility(View.VISIBLE);
		}else{
			holder.sort_num.setText(datas.get(position).getSortNum());
			holder.search_img.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
