/*
 * Lists reading vouchers, one row each, with views cached in a ViewHolder. Each row shows the
 * balance in bold, the face value, the expiry time formatted to the minute, and the remaining
 * time, which StringUtil.diffTime2 renders from the expiry time minus the current time.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.ReadVolumesBean;
import com.lormelia.motiereader.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PersonalYdzAdapter extends LormeliaBaseAdapter<ReadVolumesBean>{

	
	public PersonalYdzAdapter(Context context, ImageLoader imageLoader,
			ArrayList<ReadVolumesBean> mData) {
		super(context, imageLoader, mData);
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
    	if(convertView == null) {
    		holder = new ViewHolder();
	        convertView = View.inflate(mContext, R.layout.personal_ydz_item02, null);
	        holder.tv_balance = (TextView)convertView.findViewById(R.id.tv_balance);
	        holder.tv_total = (TextView)convertView.findViewById(R.id.tv_total);
	        holder.tv_activeTime = (TextView)convertView.findViewById(R.id.tv_activeTime);
	        holder.tv_expireTime = (TextView)convertView.findViewById(R.id.tv_expireTime);
	        convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	try {
			// Minute-precision pattern for the expiry line, in the device's default locale.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			
			// The expiry time is treated as milliseconds since the epoch, both in the subtraction
			// below and when building the Date. A voucher that has already expired gives a
			// negative difference.
			Long expireTimeL = new Long(datas.get(position).getExpireTime());
			Long diffTime = expireTimeL - System.currentTimeMillis();
			
			String diffTimeStr = StringUtil.diffTime2(diffTime);
			holder.tv_balance.setText(datas.get(position).getBalance());
			holder.tv_balance.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
			holder.tv_balance.getPaint().setFakeBoldText(true);
			holder.tv_total.setText("面额: "+datas.get(position).getTotal());
			holder.tv_activeTime.setText("过期: "+df.format(new Date(new Long(expireTimeL).longValue())));
			holder.tv_expireTime.setText(diffTimeStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	
	private class ViewHolder {
    	
    	private TextView tv_balance;//余额
    	private TextView tv_total;//总面额
    	private TextView tv_activeTime;//过期时间
    	private TextView tv_expireTime;//剩余时间
    	
    }
}
