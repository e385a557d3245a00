/*
 * Fan ranking rows that show a rank badge, follower name, level and follow text, plus the
 * follower's icon. Each getView call inflates a new mt_fans_item and ignores convertView. The icon
 * is fetched with ImageLoader.loadImage, and a listener applies the bitmap when loading finishes.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.FansTwo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class FansAdapter  extends LormeliaBaseAdapter<FansTwo>{

	public FansAdapter(Context context, ImageLoader imageLoader,
			ArrayList<FansTwo> moreList) {
			super(context, imageLoader, moreList);
		}
		/**
		 * A field rather than a local, but it is replaced at the start of every getView call, so
		 * it always describes the row just inflated.
		 */
		ViewHolder holder =null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			holder = new ViewHolder();
			View view = View.inflate(mContext, R.layout.mt_fans_item, null);	
			view.setTag(holder);;
			holder.book_img = (ImageView)view.findViewById(R.id.fan_book_image);
			holder.followerName = (TextView)view.findViewById(R.id.followerName);
			holder.follower_level = (TextView)view.findViewById(R.id.follower_level);
			holder.follow = (TextView)view.findViewById(R.id.follow);
			holder.rank_num = (TextView)view.findViewById(R.id.rank_num);
			
			switch (position) {
			case 0:
				holder.rank_num.setText("1");
				holder.rank_num.setBackgroundResource(R.drawable.rank_bg_red);
				break;
			case 1:
				holder.rank_num.setText("2");
				holder.rank_num.setBackgroundResource(R.drawable.rank_bg_org);
				break;		
			case 2:
				holder.rank_num.setText("3");
				holder.rank_num.setBackgroundResource(R.drawable.rank_bg_yellow);
				break;
			default:
				holder.rank_num.setText((position+1)+"");
				holder.rank_num.setBackgroundResource(R.drawable.rank_bg_gray);
				// Ranks after 101 get smaller text: position 100 shows "101" at 16, and position
				// 101 shows "102" at 12. setTextSize(float) takes scaled-pixel units.
				if (position > 100) {
					holder.rank_num.setTextSize(12);
				}else{
					holder.rank_num.setTextSize(16);
				}
				break;
			}
			
			// the load completes asynchronously, so keep this row's image view
			final ImageView bookImg = holder.book_img;
			// loadImage is not bound to any view, so the listener must set the bitmap itself. On a
			// failed or cancelled load, the image view keeps whatever the inflated layout gave it.
			imageLoader.loadImage(datas.get(position).getFollowerIcon(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					bookImg.setImageBitmap(arg2);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
			holder.followerName.setText(datas.get(position).getFollowerName());
			holder.follower_level.setText(datas.get(position).getLevel());
			holder.follow.setText(datas.get(position).getFollow());
			
			return view;	
		}
		private class ViewHolder {
			public ImageView book_img;	
			public TextView followerName;
			public TextView follower_level;	
			public TextView follow;
			public TextView rank_num;
		}
}
