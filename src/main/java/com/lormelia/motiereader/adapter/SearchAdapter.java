/*
 * Builds a ranked list of Search items in mt_searchnew_item rows showing a one-based rank, the
 * author and the name. Positions 0 to 2 get the rank_bg_red, rank_bg_org and rank_bg_yellow
 * backgrounds, and every later position gets rank_bg_gray. The ViewHolder lives in a field, but
 * getView reassigns it on every call before reading it.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.Search;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchAdapter extends LormeliaBaseAdapter<Search> {

	public SearchAdapter(Context context, ImageLoader imageLoader,
			ArrayList<Search> moreList) {
		super(context, imageLoader, moreList);
	}

	private class ViewHolder {
		public TextView book_auto, book_name, rank_num;
	}

	/**
	 * Shared holder field, overwritten at the start of each getView call either with a new
	 * instance or with the recycled row's tag.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(mContext, R.layout.mt_searchnew_item,null);
			// Setting the tag before filling the holder works because the tag stores a reference
			// to the same object the following lines fill.
			convertView.setTag(holder);
			holder.book_name  = (TextView) convertView.findViewById(R.id.book_name);
			holder.book_auto  = (TextView) convertView.findViewById(R.id.book_auto);
			holder.rank_num = (TextView) convertView.findViewById(R.id.rank_num);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Both the text and the background are set in every branch, so a reused row never keeps an
		// old rank style; for example, position 4 falls to default and shows 5 on gray.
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
			// position+1 is added before the string concatenation because evaluation runs left to
			// right, so position 9 gives "10", not "91".
			holder.rank_num.setText(position+1+"");
			holder.rank_num.setBackgroundResource(R.drawable.rank_bg_gray);
			break;
		}
		holder.book_auto.setText(datas.get(position).getAuthorName());
		holder.book_name.setText(datas.get(position).getName());
		return convertView;
	}
}
