/*
 * Binds message-centre entries to rows of mt_message_item: title, content and creation time as
 * text, the icon loaded asynchronously through the shared ImageLoader, and an unread marker.
 * Inflated rows cache their views in a ViewHolder stored as the row's tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.MessageBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 消息中心适配器类
 * 
 */
public class MessageAdapter extends LormeliaBaseAdapter<MessageBean> {

	public MessageAdapter(Context context, ImageLoader imageLoader,
			ArrayList<MessageBean> datas) {
		super(context, imageLoader, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_message_item, null);
			holder.person_img = (ImageView) convertView.findViewById(R.id.person_img);// 消息头像
			holder.message_title = (TextView) convertView.findViewById(R.id.message_title);//消息标题
			holder.message_content = (TextView) convertView.findViewById(R.id.message_content);//消息内容
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);//消息时间
			holder.message_new = (ImageView) convertView.findViewById(R.id.message_new); //未读消息标记
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read state lives in shared preferences under "message_" plus the entry id, for example
		// "message_42". A missing key counts as unread, so the marker shows until true is stored
		// under that key.
		if (!SPUtil.getBoolean("message_" + datas.get(position).getId(), false)) {
			holder.message_new.setVisibility(View.VISIBLE);
		}else {
			holder.message_new.setVisibility(View.GONE);
		}
		holder.message_title.setText(datas.get(position).getTitle());
		holder.message_content.setText(datas.get(position).getContent());
		// The creation time is displayed exactly as the bean gives it, with no formatting.
		holder.message_time.setText(datas.get(position).getCreateTime());
		imageLoader.displayImage(datas.get(position).getIcon(), holder.person_img);
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView person_img;
		private TextView message_title, message_content, message_time ;
		private ImageView message_new;
	}

}
