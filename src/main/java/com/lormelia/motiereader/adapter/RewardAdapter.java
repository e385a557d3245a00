/*
 * Lists RewardBean donation records in rows of mt_reward_item1_new. Each row shows the donor name
 * rendered as HTML, a count prefixed with X, a gift icon, the donor avatar loaded through the
 * image loader, the donation text and a formatted time. getView recycles rows through a ViewHolder
 * kept in the view tag and calls setTag to pick the icon from the donation type.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.android.utils.PublicUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.RewardBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RewardAdapter extends LormeliaBaseAdapter<RewardBean> {
	public RewardAdapter(Context context, ImageLoader imageLoader,
			ArrayList<RewardBean> datas) {
		super(context, imageLoader, datas);
	}

	private class ViewHolder {
		public TextView content,donateContent,time,tv_count;
		public ImageView person_img,iv_tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_reward_item1_new,
					null);
			holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.person_img = (ImageView) convertView
					.findViewById(R.id.person_img);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.donateContent = (TextView) convertView.findViewById(R.id.donateContent);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Html.fromHtml lets the user name carry markup such as bold or colour tags; text without
		// tags is shown as written.
		holder.content.setText(Html.fromHtml(datas.get(position).getUserName()));
		// The count is appended after X, so a count of 5 shows X5.
		holder.tv_count.setText("X"+datas.get(position).getCount());
		setTag(holder.iv_tag,datas.get(position).getDonateType());
		imageLoader.displayImage(datas.get(position).getUserIcon(),
				holder.person_img);
		holder.donateContent.setText(datas.get(position).getDonateContent());
		// Uses a full year-to-minute pattern, unlike the reply list's shorter form.
		holder.time.setText(PublicUtil
				.timeStamp2DateFormatString(datas.get(position).getDonateTime(),
						"yyyy-MM-dd HH:mm"));
		return convertView;
	}
	/**
	 * Maps a donation type to one of the eight drawables mt_dj_01 to mt_dj_08 by testing
	 * substrings in a fixed order, so the first keyword found wins. When no keyword matches, the
	 * image is left as it was and a reused row keeps its previous icon. A null donateType throws
	 * from contains.
	 */
	private void setTag(ImageView iv_tag, String donateType) {
		if(donateType.contains("磨铁币")){
			iv_tag.setImageResource(R.drawable.mt_dj_01);
		}else if(donateType.contains("鲜花")){
			iv_tag.setImageResource(R.drawable.mt_dj_02);
		}else if(donateType.contains("咖啡")){
			iv_tag.setImageResource(R.drawable.mt_dj_03);
		}else if(donateType.contains("美酒")){
			iv_tag.setImageResource(R.drawable.mt_dj_04);
		}else if(donateType.contains("钻石")){
			iv_tag.setImageResource(R.drawable.mt_dj_05);
		}else if(donateType.contains("皇冠")){
			iv_tag.setImageResource(R.drawable.mt_dj_06);
		}else if(donateType.contains("跑车")){
			iv_tag.setImageResource(R.drawable.mt_dj_07);
		}else if(donateType.contains("别墅")){
			iv_tag.setImageResource(R.drawable.mt_dj_08);
		}
		
	}
}
