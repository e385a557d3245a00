/*
 * Binds free-benefit books to rows of mt_book_cate_item: cover, name, author line and description,
 * with a channel tag drawn on the cover. The cover is loaded through the shared ImageLoader and,
 * on success, set as the view's background rather than its image. The tag is set from the book's
 * channel on each binding, before the load finishes.
 */
package com.lormelia.motiereader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.FreeBookBean;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 免费特权适配器类
 * 
 */
public class MyBookFreeBenefitsAdapter extends LormeliaBaseAdapter<FreeBookBean> {

	public MyBookFreeBenefitsAdapter(Context context, ImageLoader imageLoader,
			ArrayList<FreeBookBean> datas) {
		super(context, imageLoader, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mt_book_cate_item,
					null);
			holder.book_img = (SimpleTagImageView) convertView.findViewById(R.id.book_img);// 图书图片
			holder.book_name = (TextView) convertView
					.findViewById(R.id.book_name);// 图书名
			holder.book_writer = (TextView) convertView
					.findViewById(R.id.book_writer);// 图书作者
			holder.book_des = (TextView) convertView.findViewById(R.id.book_des);// 图书描述
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(datas.get(position).getIcon(),
				holder.book_img, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					// setBackground needs API 16, which the lint suppression covers. The failure
					// callback does nothing, so a recycled row keeps its previous background when
					// a load fails.
					@SuppressLint("NewApi")
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						SimpleTagImageView stiv = (SimpleTagImageView) view;
						stiv.setBackground(new BitmapDrawable(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
		setTagColor(holder.book_img, datas.get(position).getChannel());

		
		holder.book_name.setText(datas.get(position).getName());
		// The author gets a fixed label prefix; a null name would appear as "null".
		holder.book_writer.setText("作者： " + datas.get(position).getAuthorName());
		holder.book_des.setText(datas.get(position).getIntroduce());

		return convertView;
	}

	/**
	 * Width 15 is applied for every channel. Channels 1 and 2 both get the blue "限免" tag and
	 * channel 3 the red "特价" tag. Any other value changes neither text nor colour, so a recycled
	 * row keeps the last book's tag.
	 */
	private void setTagColor(SimpleTagImageView book_img, int channel) {
		book_img.setTagWidth(15);
		switch (channel) {
			case 1:
			case 2:
				// 限免
				book_img.setTagText("限免");
				book_img.setTagBackgroundColor(mContext.getResources()
						.getColor(R.color.C_3399FF));
				break;
			case 3:
				// 特价
				book_img.setTagText("特价");
				book_img.setTagBackgroundColor(mContext.getResources()
						.getColor(R.color.C_EE0022));
				break;
			default:
			break;
		}
	}

	private class ViewHolder {
		public SimpleTagImageView book_img;
		public TextView book_name, book_writer, book_des;
	}

}
