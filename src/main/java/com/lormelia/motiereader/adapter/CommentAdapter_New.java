/*
 * Comment rows in the mt_comment_item_new layout, with a circular avatar, username, title, content
 * and created time. A divider line is hidden only under the last item. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.android.utils.PublicUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.CommentBean;
import com.lormelia.motiereader.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter_New  extends LormeliaBaseAdapter<CommentBean>{

	public CommentAdapter_New(Context context, ImageLoader imageLoader,
			ArrayList<CommentBean> datas) {
		super(context, imageLoader, datas);
	}

	/**
	 * The holder lives in a field rather than a local, but each getView call reassigns it before
	 * use, so it always belongs to the row being bound.
	 */
	ViewHolder holder = null;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_comment_item_new, null);	
			holder.view = convertView.findViewById(R.id.view_xian);
			holder.person_img = (CircleImageView) convertView.findViewById(R.id.person_img);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.comment_title = (TextView) convertView.findViewById(R.id.comment_title);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comm_username = (TextView) convertView.findViewById(R.id.comm_username);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		// The divider is hidden only on the last row. Example: with 5 comments, position 4 hides
		// it. Setting it VISIBLE otherwise restores the divider on recycled rows.
		if (datas.size()-1 == position) {
			holder.view.setVisibility(View.GONE);
		}else{
			holder.view.setVisibility(View.VISIBLE);
		}
		// The created time, not the publish time, is formatted here with the pattern yyyy-MM-dd
		// HH:mm.
		holder.comment_time.setText(PublicUtil.timeStamp2DateFormatString(datas.get(position).getCreateTime(), "yyyy-MM-dd HH:mm"));
		imageLoader.displayImage(datas.get(position).getUserIcon(), holder.person_img);
		holder.comment_content.setText(datas.get(position).getContent());
		holder.comment_title.setText(datas.get(position).getName());
		holder.comm_username.setText(datas.get(position).getUserName());
		
		return convertView;	
	}
	private class ViewHolder {
		private View view;
		private CircleImageView person_img;
		private TextView comment_content;
		private TextView comment_title;
		private TextView comment_time;
		private TextView comm_username;
	}
}
