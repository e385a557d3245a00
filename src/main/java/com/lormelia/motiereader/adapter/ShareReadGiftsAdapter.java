/*
 * Lists ShareReadBean gift records in my_share_read__gifts_item rows. The icon, title, status text
 * and colours are chosen by whether the gift has been received, and the receive time is shown as a
 * date. All binding runs inside a try block, so an item that throws prints a stack trace and
 * leaves its row partly filled instead of breaking the list.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.ShareReadBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 分享阅读礼物adapter
 */
public class ShareReadGiftsAdapter extends LormeliaBaseAdapter<ShareReadBean> {

	 /**
	  * One formatter is shared by all rows; the pattern puts year, month and day with literal
	  * characters between them, using the default locale.
	  */
	 private SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日",Locale.getDefault());
	 
	public ShareReadGiftsAdapter(Context mContext) {
		super(mContext);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.my_share_read__gifts_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		try {
			ShareReadBean bean = datas.get(position);
			// A null item is skipped entirely, leaving the recycled row's previous content in
			// place.
			if (bean != null) {
				if (!bean.isReceived()) {//未领取
					holder.iv_icon.setImageResource(R.drawable.share_read_ico_un);
					holder.tv_name.setText("神秘大礼在礼包中");
					holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.C_333333));
					holder.tv_status.setText("可领取");
					holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.C_EE5048));
				} else {//已领取
					holder.iv_icon.setImageResource(R.drawable.share_read_ico_ed);
					// Received rows show the count from getShareReadSendQuan followed by a fixed
					// suffix.
					holder.tv_name.setText(bean.getShareReadSendQuan()+"阅读券");
					holder.tv_status.setText("已领取");
					holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.C_999999));
				}
				// The date is cleared first, so if the conversion below throws, the row shows no
				// date rather than a previous item's date.
				holder.tv_date.setText("");
				// The receive time becomes milliseconds for Date through Long.valueOf; if that
				// conversion throws, the catch below absorbs it and the date stays empty.
				holder.tv_date.setText(df.format(new Date(Long.valueOf(bean.getShareReadReceiveTime()))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView iv_icon;//图标
		private TextView tv_name,tv_date,tv_status;//名称，日期，状态
	}
}
