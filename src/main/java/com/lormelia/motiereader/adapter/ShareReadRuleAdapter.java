/*
 * Shows each String in the inherited data list as one rule line in my_share_read_item rows,
 * reusing inflated rows through a ViewHolder kept in the view tag.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;

/**
 * 分享阅读规则adapter
 */
public class ShareReadRuleAdapter extends LormeliaBaseAdapter<String> {
	
	public ShareReadRuleAdapter(Context mContext) {
		super(mContext);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.my_share_read_item, null);
			holder.tv_rule = (TextView) convertView.findViewById(R.id.tv_rule);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		// The text is replaced on every bind, so a recycled row always shows the rule for its
		// current position.
		holder.tv_rule.setText(datas.get(position));
		return convertView;
	}
	
	private class ViewHolder {
		private TextView tv_rule;
	}
}
