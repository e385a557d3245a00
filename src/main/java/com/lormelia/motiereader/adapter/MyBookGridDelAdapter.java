/*
 * Builds one grid cell per shelf book with no extra cells, for the shelf view where books are
 * picked, so the selection mark is always made visible. Each cell loads the cover over a shadow
 * background, wraps long names, shows reading progress from shared preferences and sets an update
 * tag whose colour setTagColor picks from the tag text. The constructor chooses external storage
 * or the data directory as the root, as the main shelf adapter does.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.view.GridItem;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 我的书架Adapter
 */
public class MyBookGridDelAdapter extends LormeliaBaseAdapter<BookBean>{
	
	private File File = null;
	
	public MyBookGridDelAdapter(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);
		if (FileUtil.isHaveSDCard()) {
			this.File = Environment.getExternalStorageDirectory();
		}else {
			this.File = Environment.getDataDirectory();
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled ImageView is not reused: a new GridItem is built and its holder is filled.
		if(convertView != null && !(convertView instanceof ImageView)) {
			holder = (ViewHolder)convertView.getTag();
		}else {
			GridItem gridItem = new GridItem(mContext);
			gridItem.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			convertView = gridItem;
			holder = new ViewHolder();
			holder.book_pic = (SimpleTagImageView)convertView.findViewById(R.id.book_pic);
			holder.select = (ImageView)convertView.findViewById(R.id.select);
			holder.book_name = (TextView)convertView.findViewById(R.id.book_name);
			holder.tv_read_record = (TextView) convertView.findViewById(R.id.tv_read_record);
			convertView.setTag(holder);
		}
		
		// With an empty list no cell is bound, and the bare GridItem is returned.
		if(datas.size() > 0) {
			holder.select.setVisibility(View.VISIBLE);
			imageLoader.displayImage(datas.get(position).getIcon(), holder.book_pic);
			
			holder.book_pic.setBackgroundResource(R.drawable.mt_mybook_shadow);
			
			StringBuilder bookName = new StringBuilder(datas.get(position).getName());
			String book_id = datas.get(position).getId();//得到这本书的ID
			int chapCount = SPUtil.getInt("chap_count_"+book_id, 0);//获取指定书的章节数
			// The position the reader stores, with a default of 1, so a book with a known count but
			// no stored position shows "1/count".
			int chapPos = SPUtil.getInt(book_id+"chaptep_rec", 1);
			// Names of seven or more characters break after the sixth character, as on the main
			// shelf.
			if (bookName.length() >= 7){
				bookName = bookName.insert(6, "\r\n");
			}
			holder.book_name.setText(bookName);
			
			// With no stored chapter count the progress text is cleared.
			if(chapCount!=0){
				holder.tv_read_record.setText(""+chapPos+"/"+chapCount);
			}else {
				holder.tv_read_record.setText("");
			}
			BookBean book = datas.get(position);
			// Tagged only when the update flag is stored for the book and its status is not "完本"
			// (finished).
			if(SPUtil.getBoolean("isUpdata_"+book.getId(), false) && !"完本".equals(book.getStatus())) {
				holder.book_pic.setTagWidth(15);
				holder.book_pic.setTagText("更新");
			}else {
				// A recycled cell drops the tag of the book it showed before.
				holder.book_pic.setTagText(null);
			}
			setTagColor(holder.book_pic, holder.book_pic.getTagText());
		}
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView select;
		private SimpleTagImageView book_pic;
		private TextView book_name;
		private TextView tv_read_record;//阅读记录
	}
	
	/**
	 * Same mapping of tag text to colour as the main shelf; any other tag leaves the colour as it
	 * was.
	 */
	private void setTagColor(SimpleTagImageView pic, String tag) {
		if("更新".equals(tag)) {
			pic.setTagBackgroundColor(mContext.getResources().getColor(R.color.C_88BB00));
		}else if("限免".equals(tag)) {
			pic.setTagBackgroundColor(mContext.getResources().getColor(R.color.C_3399FF));
		}else if("一折".equals(tag)) {
			pic.setTagBackgroundColor(mContext.getResources().getColor(R.color.C_EE0022));
		}
	}
}
