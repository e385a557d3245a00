/*
 * Renders ReplyBean items as rows of mt_reply_item showing the user name, creation time and
 * content. getView reuses rows through a ViewHolder kept in the view tag. It formats the timestamp
 * with PublicUtil.timeStamp2DateFormatString using a month-day hour:minute pattern, so the year is
 * never shown.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.android.utils.PublicUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.ReplyBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReplyAdatper extends LormeliaBaseAdapter<ReplyBean>{

	private class ViewHolder{
		private TextView username,reply_time,reply_content;
	}
	
	public ReplyAdatper(Context context, ImageLoader imageLoader,
			ArrayList<ReplyBean> datas) {
		super(context, imageLoader, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_reply_item, null);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.reply_time = (TextView) convertView.findViewById(R.id.reply_time);
			holder.reply_content = (TextView) convertView.findViewById(R.id.reply_content);
			convertView.setTag(holder);
		}else holder = (ViewHolder) convertView.getTag();
		// Each field is written only when its value is non-null, so a reused row keeps the
		// previous reply's text for any field that is null here.
		if(datas.get(position).getReplyUserName()!=null)holder.username.setText(datas.get(position).getReplyUserName());
		// The raw creation time goes straight to the formatter; a null value skips this line
		// entirely rather than clearing the text.
		if(datas.get(position).getReplyCreateTime()!=null)holder.reply_time.setText(PublicUtil.timeStamp2DateFormatString(datas.get(position).getReplyCreateTime(), "MM-dd HH:mm"));
		if(datas.get(position).getReplyContent()!=null)holder.reply_content.setText(datas.get(position).getReplyContent());
		return convertView;
	}

}
