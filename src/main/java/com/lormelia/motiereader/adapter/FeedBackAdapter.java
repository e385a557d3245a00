/*
 * Binds feedback entries to rows of mt_feedback_item. Each entry's content goes into the
 * right-hand or left-hand bubble according to its type. A time divider shows above the first row
 * and above any entry created more than ten minutes after the one before it. Views are found once
 * per inflated row and cached in a ViewHolder kept as the row's tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelia.android.utils.PublicUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.FeedBackBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FeedBackAdapter extends LormeliaBaseAdapter<FeedBackBean> {

	public FeedBackAdapter(Context context, ImageLoader imageLoader,
			ArrayList<FeedBackBean> datas) {
		super(context, imageLoader, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_feedback_item,
					null);
			holder.left_content = (TextView) convertView
					.findViewById(R.id.left_content);
			holder.right_content = (TextView) convertView
					.findViewById(R.id.right_content);
			holder.lin_left = (LinearLayout) convertView
					.findViewById(R.id.lin_left);
			holder.lin_right = (LinearLayout) convertView
					.findViewById(R.id.lin_right);
			holder.feedback_time = (TextView) convertView
					.findViewById(R.id.feedback_time);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		
		// This is set before the comparison below because at position 0 the lookup of position-1
		// throws, and the catch skips the whole block.
		if (position == 0) {
			holder.feedback_time.setVisibility(View.VISIBLE);
		}
		
		
		try {
			// Times are parsed as epoch milliseconds: for 1,000,000 and 300,000 the gap is
			// 700,000, above 600,000, so the divider shows. If either value fails to parse, the
			// divider keeps whatever visibility the row last had.
			long current_time = Long.parseLong(datas.get(position)
					.getCreateTime());
			long next_time = Long.parseLong(datas.get(position-1)
					.getCreateTime());
			//间隔大于10分钟
			if (current_time - next_time > 600000) {
				holder.feedback_time.setVisibility(View.VISIBLE);
			
			//第一次时间总是要显示的
			}else if (position == 0) {
				holder.feedback_time.setVisibility(View.VISIBLE);
			}else {
				holder.feedback_time.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		} 
		

		// The divider text is the entry's time, for a question (type "3") and an answer (type "2")
		// alike.
		holder.feedback_time.setText("------ "+ PublicUtil.timeStamp2DateFormatString(datas.get(position)
				.getCreateTime(), "yyyy-MM-dd HH:mm")+" -----");
		// Any type other than "3" or "2" changes neither bubble, so a recycled row keeps the
		// bubble visibility it had before.
		if ("3".equals(datas.get(position).getType())) {
			holder.lin_left.setVisibility(View.GONE);
			holder.lin_right.setVisibility(View.VISIBLE);
			holder.right_content.setText(datas.get(position).getContent());
		} else if ("2".equals(datas.get(position).getType())) {
			holder.lin_right.setVisibility(View.GONE);
			holder.lin_left.setVisibility(View.VISIBLE);
			holder.left_content.setText(datas.get(position).getContent());
		}
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout lin_right, lin_left;
		private TextView left_content, right_content, feedback_time;
	}

}
