/*
 * Renders a book's table of contents, where each entry is either a volume header or a chapter.
 * Every getView call rescans the book's download folder into mFileList, so chapters with no stored
 * file are drawn in grey. It also reads the saved reading position to choose the one highlighted
 * current row. That position is a 1-based index stored under book_id + "chaptep_rec". chapterData,
 * built once from datas, keeps only the non-volume entries, so the saved index counts chapters
 * alone. getAllPos then maps the chosen chapter back to its row index in datas.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.utils.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookChapterAdapter extends LormeliaBaseAdapter<ChapterBean> {

	private  String book_id;
	private List<String> mFileList = new ArrayList<String>();
	/**
	 * Storage root holding the book folder: external storage when FileUtil reports an SD card,
	 * otherwise the data directory.
	 */
	private File Filejson;
	/**
	 * Row index in datas of the current chapter, recomputed on every getView call.
	 */
	private int pos;
	private Resources resources;
	private ArrayList<ChapterBean> chapterData;
	/**
	 * Guards the one-time copy of datas into chapterData; after the first getView, chapterData is
	 * not rebuilt even if datas changes.
	 */
	private boolean isInitChapterData;
	
	public BookChapterAdapter(Context context, ImageLoader imageLoader,
			ArrayList<ChapterBean> datas, String book_id) {
		super(context, imageLoader, datas);
		chapterData = new ArrayList<>();
		isInitChapterData = false;
		this.book_id = book_id;
		if (FileUtil.isHaveSDCard()) {
			Filejson = Environment.getExternalStorageDirectory();
		} else {
			Filejson = Environment.getDataDirectory();
		}
		this.resources = mContext.getResources();
		
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// View.inflate is static, so calling it through the null convertView reference is
			// legal Java and does not dereference it.
			convertView = convertView.inflate(mContext, R.layout.mt_chapter_item, null);
			holder.chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
			holder.chapter_name1 = (TextView) convertView.findViewById(R.id.chapter_name1);
			holder.chapter_name2 = (TextView) convertView.findViewById(R.id.chapter_name2);
			holder.vip_img = (ImageView) convertView.findViewById(R.id.vip_img);
			holder.vip_img2 = (ImageView) convertView.findViewById(R.id.vip_img2);
			holder.du_item = (RelativeLayout) convertView.findViewById(R.id.du_item);
			holder.juan_item = (RelativeLayout) convertView.findViewById(R.id.juan_item);
			holder.zhang_item = (RelativeLayout) convertView.findViewById(R.id.zhang_item);
			holder.text_free = (TextView) convertView.findViewById(R.id.text_free);
			holder.text_free1 = (TextView) convertView.findViewById(R.id.text_free1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Names found under <base>/LormeliaReader/book/<book_id> count as downloaded chapters.
		// getFile appends on every call, so the list can hold the same name many times; contains()
		// below gives the same answer either way.
		File f = new File(Filejson.getPath() + "/LormeliaReader/book/" + book_id);
		getFile(f);
		
		if (!isInitChapterData) {
		    for (int i = 0; i < datas.size(); i++) {
                if (!datas.get(i).isVolume()) {
                    chapterData.add(datas.get(i));
                }
            }
            isInitChapterData = true;
        }
		
		int pos1 = SPUtil.getInt(book_id + "chaptep_rec", 1);
		if (pos1 > chapterData.size()) {
			 pos1 = chapterData.size();
		}
		if (pos1 < 1) {
			 pos1 = 1;
		}
		// Example: datas = [volume, ch1, ch2, volume, ch3] and a saved 3 selects ch3 from
		// chapterData, and getAllPos returns row 4.
		pos = chapterData.isEmpty() ? 0 : getAllPos(chapterData.get(pos1 - 1).getId());
		if (position < 0) {
			position = 1;
		}
		
		// A row counts as downloaded when its id equals a file name found in the book folder, so
		// ids must match stored file names exactly.
		if (mFileList.contains(datas.get(position).getId())) {
			holder.chapter_name.setTextColor(resources.getColor(R.color.C_333333));
			holder.chapter_name1.setTextColor(resources.getColor(R.color.C_333333));
			if (pos == position) {
				holder.chapter_name2.setTextColor(resources.getColor(R.color.C_EE5048));
				holder.text_free1.setTextColor(resources.getColor(R.color.C_EE5048));
			}else{
				holder.chapter_name2.setTextColor(resources.getColor(R.color.C_333333));
				holder.text_free1.setTextColor(resources.getColor(R.color.C_333333));
			}
			
			holder.text_free.setTextColor(resources.getColor(R.color.C_333333));

		} else {
			holder.chapter_name.setTextColor(resources.getColor(R.color.C_999999));
			holder.chapter_name1.setTextColor(resources.getColor(R.color.C_999999));
			holder.chapter_name2.setTextColor(resources.getColor(R.color.C_999999));
			holder.text_free.setTextColor(resources.getColor(R.color.C_999999));
			holder.text_free1.setTextColor(resources.getColor(R.color.C_999999));
			
		}

		// Exactly one of the three row layouts is shown. The current row always uses du_item,
		// whether it is a volume or a chapter. Other rows use juan_item for volumes and zhang_item
		// for chapters.
		if (pos == position) {
			holder.du_item.setVisibility(View.VISIBLE);
			holder.juan_item.setVisibility(View.GONE);
			holder.zhang_item.setVisibility(View.GONE);
			holder.chapter_name2.setText(datas.get(position).getName());
			if (datas.get(position).isFree()){					
				holder.vip_img2.setVisibility(View.GONE);
				holder.text_free.setVisibility(View.VISIBLE);
				holder.text_free1.setVisibility(View.VISIBLE);
			}else if (!datas.get(position).isFree() && !datas.get(position).isVolume()) {
				holder.vip_img2.setVisibility(View.VISIBLE);
				holder.text_free.setVisibility(View.GONE);
				holder.text_free1.setVisibility(View.GONE);
			}
		} else {
			if (datas.get(position).isVolume()) {
				holder.du_item.setVisibility(View.GONE);
				holder.juan_item.setVisibility(View.VISIBLE);
				holder.zhang_item.setVisibility(View.GONE);
				holder.vip_img2.setVisibility(View.GONE);
				holder.chapter_name1.setText(datas.get(position).getName());
			} else {
				if (!datas.get(position).isVolume()) {
					holder.du_item.setVisibility(View.GONE);
					holder.juan_item.setVisibility(View.GONE);
					holder.zhang_item.setVisibility(View.VISIBLE);
					holder.chapter_name.setText(datas.get(position).getName());
					if (datas.get(position).isFree()){					
						holder.vip_img.setVisibility(View.GONE);
						holder.text_free.setVisibility(View.VISIBLE);
						holder.text_free1.setVisibility(View.VISIBLE);
					}else if (!datas.get(position).isFree()) {
						holder.vip_img.setVisibility(View.VISIBLE);
						holder.text_free.setVisibility(View.GONE);
						holder.text_free1.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views in the view's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public TextView chapter_name;
		public TextView chapter_name1;
		public ImageView vip_img;
		public ImageView vip_img2;
		public RelativeLayout du_item;
		public RelativeLayout juan_item;
		public RelativeLayout zhang_item;
		public TextView chapter_name2;
		public TextView text_free;
		public TextView text_free1;

	}

	// 遍历一个文件夹里面的所有文件
	public List<String> getFile(File Path) {

		// Recurses into subfolders and adds bare file names, not paths. If the folder does not
		// exist, listFiles returns null; the exception from the loop is caught and mFileList is
		// returned unchanged.
		File[] files = Path.listFiles();
		try {

			for (File f : files) {
				if (f.isFile()) {
					mFileList.add(f.getName());
				} else {
					getFile(f);
				}
			}
		} catch (Exception e) {
		}
		return mFileList;
	}
	

	/**
	 * Linear search of datas by id. It returns the first matching row, or 0 when no row has that
	 * id.
	 */
	private int getAllPos(String str) {
		for (int i = 0; i < datas.size(); i++) {
			if (str.equals(datas.get(i).getId())) {
				return i;
			}
		}
		return 0;
	}

}
