/*
 * Comment list rows showing avatar, title, summary, formatted publish time and a marker for best
 * comments. The row view mt_comment_item is inflated only when no recycled view is supplied. Child
 * views are cached in a ViewHolder tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.android.utils.PublicUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.CommentBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter  extends LormeliaBaseAdapter<CommentBean>{

	public CommentAdapter(Context context, ImageLoader imageLoader,
			ArrayList<CommentBean> datas) {
		super(context, imageLoader, datas);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_comment_item, null);	
			holder.person_img = (ImageView) convertView.findViewById(R.id.person_img);
			holder.comment_ding = (ImageView) convertView.findViewById(R.id.comment_ding);
			holder.comment_jing = (ImageView) convertView.findViewById(R.id.comment_jing);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.comment_title = (TextView) convertView.findViewById(R.id.comment_title);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);	
		} else {
			holder = (ViewHolder) convertView.getTag();	
		}
		// The publish timestamp is turned into text by PublicUtil using the pattern yyyy-MM-dd
		// HH:mm.
		holder.comment_time.setText(PublicUtil.timeStamp2DateFormatString(datas.get(position).getPublishTime(), "yyyy-MM-dd HH:mm"));
		imageLoader.displayImage(datas.get(position).getUserIcon(), holder.person_img);
		holder.comment_content.setText(datas.get(position).getSummary());
		holder.comment_title.setText(datas.get(position).getTitle());
		// Both branches set the marker's visibility, because a recycled row could otherwise keep
		// the marker of an earlier best comment.
		if (datas.get(position).isBest()) {
			holder.comment_jing.setVisibility(View.VISIBLE);
		}else{
			holder.comment_jing.setVisibility(View.GONE);
		}
		
		return convertView;	
	}
	private class ViewHolder {
		private ImageView person_img;
		private ImageView comment_ding;
		private ImageView comment_jing;
		private TextView comment_content;
		private TextView comment_title;
		private TextView comment_time;
	}
}
