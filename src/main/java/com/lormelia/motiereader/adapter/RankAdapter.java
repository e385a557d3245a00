/*
 * Lists ranking names, one row each, inflated from mt_rank_item when no recycled row is given. The
 * TextView is cached in a ViewHolder set as the row's tag, and each call sets it to the name of
 * the item at that position.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.RankBookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RankAdapter extends LormeliaBaseAdapter<RankBookBean>{
	
	public RankAdapter(Context context, ImageLoader imageLoader,
			ArrayList<RankBookBean> datas) {
		super(context, imageLoader, datas);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
    	if(convertView == null) {
    		holder = new ViewHolder();
	        convertView = View.inflate(mContext, R.layout.mt_rank_item, null);
	        holder.rank_name = (TextView) convertView.findViewById(R.id.rank_name);
	        convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
    	// Only the name is bound, so a recycled row has nothing else left over to reset.
    	holder.rank_name.setText(datas.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		public TextView rank_name;
	}
}
