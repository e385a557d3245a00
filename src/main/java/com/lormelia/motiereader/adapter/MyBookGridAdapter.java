/*
 * Builds the bookshelf grid in three kinds of cell, and getCount adds two cells to the book count
 * to make room for the extra two. Position 0 is a daily recommendation tile that shows four covers
 * from a cached JSON file, the last position is an add cell, and the positions between show the
 * shelf books shifted back by one. For the tile, getView calls printImageViewHW before
 * showFreeBenefits: the width and height it stores in kw and kh size the tile title and, through
 * small and zoomBitmap, scale each loaded cover. getRecommendBookListByChannel also sets
 * freeBenefitsName, the text the tile shows as its title.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaBaseAdapter;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.FreeBookBean;
import com.lormelia.motiereader.bean.GridListDataBean;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.view.GridItem;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyBookGridAdapter extends LormeliaBaseAdapter<BookBean>{
	
	/**
	 * Root directory for the recommendation cache path, set by the constructor to external storage
	 * when FileUtil reports an SD card and to the data directory otherwise.
	 */
	private File File = null;
	private ImageView iv01, iv02, iv03, iv04;
	/**
	 * Written only by printImageViewHW and read by the tile title width and by small when scaling
	 * covers.
	 */
	private int kh, kw;//控件的宽高
	/**
	 * Filled by showFreeBenefits from the cache file, with the current channel's books first.
	 */
	private ArrayList<FreeBookBean> gridShelf;//每日推荐的书籍
	private String freeBenefitsName;
	/**
	 * Returned by getItemViewType: TYPE_2 for the last (add) cell and TYPE_1 for every other cell.
	 */
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	private String Tag = "MyBookGridAdapter";
	
	public MyBookGridAdapter(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);
		if (FileUtil.isHaveSDCard()) {
			this.File = Environment.getExternalStorageDirectory();
		}else {
			this.File = Environment.getDataDirectory();
		}
	}
	
	@Override
	public int getCount() {
		// Two extra cells, the tile and the add cell; for example 3 books give 5 cells: 0 is the
		// tile, 1 to 3 are books and 4 is the add cell. A null list gives an empty grid.
		return datas != null ? datas.size() + 2 : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder = null;
			// A recycled view that is a LinearLayout is not reused: a new GridItem is built and
			// its holder is filled instead.
			if(convertView != null && !(convertView instanceof LinearLayout)) {
				holder = (ViewHolder)convertView.getTag();
			}else {
				GridItem gridItem = new GridItem(mContext);
				gridItem.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
				convertView = gridItem;
				holder = new ViewHolder();
				holder.book_pic = (SimpleTagImageView)convertView.findViewById(R.id.book_pic);
				holder.book_name = (TextView)convertView.findViewById(R.id.book_name);
				holder.tv_read_record = (TextView) convertView.findViewById(R.id.tv_read_record);
				convertView.setTag(holder);
			}
			// The tile is built only when the view is not a LinearLayout; it returns early, so
			// none of the book binding below runs for it.
			if(position == 0 && !(convertView instanceof LinearLayout)) {
				RelativeLayout rl_imgs = (RelativeLayout)convertView.findViewById(R.id.rl_imgs);
				rl_imgs.setVisibility(View.VISIBLE);
				// Measuring first sets kw and kh, which the title width just below and the cover
				// scaling in small both read.
				printImageViewHW(rl_imgs);
				rl_imgs.setBackgroundColor(mContext.getResources().getColor(R.color.C_DDDDDD));
				/** 每日推荐 */
				holder.book_pic = (SimpleTagImageView)convertView.findViewById(R.id.book_pic);
				holder.book_name = (TextView)convertView.findViewById(R.id.book_name);
				holder.book_pic.setVisibility(View.GONE);
				holder.book_name.setWidth(kw);
				holder.book_name.setText(freeBenefitsName);
				holder.book_name.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.book_name.setTextColor(mContext.getResources().getColor(R.color.C_FF0000));
				iv01 = (ImageView)rl_imgs.findViewById(R.id.iv01);
				iv02 = (ImageView)rl_imgs.findViewById(R.id.iv02);
				iv03 = (ImageView)rl_imgs.findViewById(R.id.iv03);
				iv04 = (ImageView)rl_imgs.findViewById(R.id.iv04);
				//加载每日推荐图标
				showFreeBenefits();
				//我的书架列表中移除假数据
				if(datas.size() > 0) {
					// A first entry with a null id is a placeholder. It is dropped once, so later
					// getCount calls see one item fewer, and the grid is told so at once.
					if(datas.get(position).getId() == null) {
						datas.remove(0);
						notifyDataSetChanged();
					}
				}
				return convertView;
			}
			// The last cell comes from its own layout on every call, so it never reuses the book
			// holder.
			if(position+1 == getCount()) {
				//最后一项
				convertView = View.inflate(mContext, R.layout.mt_book_grid_add, null);
				return convertView;
			}else if (position > 0){
				// Turns the grid position into a list index, since the tile takes position 0; for
				// example position 1 reads datas index 0.
				position = position -1;
			}
			if(datas.size() > 0 && !(convertView instanceof LinearLayout)) {
				// A cell recycled from the recommendation tile gets back its cover and title colour.
				holder.book_pic.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rl_imgs).setVisibility(View.GONE);
				holder.book_name.setTextColor(mContext.getResources().getColor(R.color.C_333333));
				// The loader holds the cover only weakly and hands a collected one over as null: the failure
				// keeps its own reference.
				final ImageView cover = holder.book_pic;
				// The placeholder image is set as loading starts and set again on failure, so a
				// cover that fails to load never keeps the image of the book the recycled cell
				// showed before.
				imageLoader.displayImage(datas.get(position).getIcon(), cover, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						//显示占位图片
						((ImageView)arg1).setImageResource(R.drawable.mt_des_imgbg);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						//显示加载失败的提示图片
						cover.setImageResource(R.drawable.mt_des_imgbg);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
				
				// The shadow is set as the background, so it stays behind whatever bitmap the
				// loader puts in.
				holder.book_pic.setBackgroundResource(R.drawable.mt_mybook_shadow);
				
				StringBuilder bookName = new StringBuilder(datas.get(position).getName());
				String book_id = datas.get(position).getId();//得到这本书的ID
				// Both counts are read from shared preferences by book id; a chapter position of
				// -1 (the default) means no reading record is stored.
				int chapCount = SPUtil.getInt("chap_count_"+book_id, 0);//获取指定书的章节数
				int chapPos = SPUtil.getInt(book_id+"chaptep_rec", -1);
				// A name of seven or more characters gets a line break after its sixth; an
				// eight-character name shows as six characters, a break, then two.
				if (bookName.length() >= 7){
					bookName = bookName.insert(6, "\r\n");
				}
				holder.book_name.setText(bookName);
				
				// Shows "未读" (unread) when either value is missing; otherwise shows position over
				// count, e.g. 12 and 300 give "12/300".
				if(chapCount==0 || chapPos==-1){
					holder.tv_read_record.setText("未读");
				}else{
					holder.tv_read_record.setText(""+chapPos+"/"+chapCount);
				}
				BookBean book = datas.get(position);
				// The "更新" (updated) tag shows only when the update flag is stored for this book
				// and its status is not "完本" (finished).
				if(SPUtil.getBoolean("isUpdata_"+book.getId(), false) && !"完本".equals(book.getStatus())) {
					holder.book_pic.setTagWidth(15);
					holder.book_pic.setTagText("更新");
				}else {
					// A recycled cell drops the tag of the book it showed before.
					holder.book_pic.setTagText(null);
				}
				// The colour follows the tag text set just above.
				setTagColor(holder.book_pic, holder.book_pic.getTagText());
			}
		} catch (Exception e) {
			// Any exception while binding is logged, and the view is returned as it stands.
			LogUtil.e(Tag, "getView e = " + e.toString());
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Reads the first four recommended books into iv01 to iv04, so getView must look these image
	 * views up before calling it.
	 */
	private void showFreeBenefits() {
		gridShelf = getFreeBenefits();//每日推荐书籍
		if (gridShelf != null && gridShelf.size() > 0) {
			// Each cover gets its own listener, which scales the loaded bitmap to the tile size.
			imageLoader.displayImage(gridShelf.get(0).getIcon(), iv01, myImageLoadingListener());
			imageLoader.displayImage(gridShelf.get(1).getIcon(), iv02, myImageLoadingListener());
			imageLoader.displayImage(gridShelf.get(2).getIcon(), iv03, myImageLoadingListener());
			imageLoader.displayImage(gridShelf.get(3).getIcon(), iv04, myImageLoadingListener());
		}
	}
	
	/**
	 * Only onLoadingComplete acts, and it hands the bitmap and its view to small; the other
	 * callbacks do nothing.
	 */
	private ImageLoadingListener myImageLoadingListener() {
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				//将图片压缩
				small(arg2, (ImageView)arg1);
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		};
	}
	
	/**
	 * Each cover is scaled to 45% of the measured tile; for example kw 200 and kh 160 give a 90 by
	 * 72 bitmap.
	 */
	private void small(Bitmap srcBitmap, ImageView iv) {
		int sw = (int)(kw * 0.45f);
		int sh = (int)(kh * 0.45f);
		Bitmap zoomBitmap = zoomBitmap(srcBitmap, sw, sh);
		iv.setImageBitmap(zoomBitmap);
	}
	
	
	/**
	 * 获取每日推荐的书籍
	 * @return
	 */
	private ArrayList<FreeBookBean> getFreeBenefits() {
		//文件不存在时返回null
		ArrayList<FreeBookBean> list = null;
		try {
			// The cache path is built under the chosen root; if no file is there, the method
			// returns null and showFreeBenefits loads nothing.
			File cacheFile = new File(File.getPath()+"/LormeliaReader/book/MyBook/recommendBookList");
			if(cacheFile.exists()) {
				String json = FileUtil.readFileString(File.getPath()+"/LormeliaReader/book/MyBook/recommendBookList");
				// A TypeToken keeps the nested generic type, so Gson can build the full wrapper
				// down to the FreeBookBean items.
				Type type = new TypeToken<BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>>>(){}.getType();
				Gson gson = new Gson();
				BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result = gson.fromJson(json, type);
				
				// The channel comes from shared preferences and defaults to 1.
				list = getRecommendBookListByChannel(SPUtil.getInt("current_channel", 1), result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 根据当前频道获取相应的列表
	 */
	protected ArrayList<FreeBookBean> getRecommendBookListByChannel(int current_channel, BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result) {
		// Puts the channel's own grid first, then the other two in a fixed order, and takes the
		// title from the channel's own grid. The list returned is the one held inside result, with
		// the others appended to it in place. A channel other than 1, 2 or 3 gives an empty list
		// and leaves the title unchanged.
		ArrayList<FreeBookBean> freeBooks = new ArrayList<FreeBookBean>();
		switch (current_channel) {
		case 1:
			freeBenefitsName = result.getData().getGrid_1().getName();
			freeBooks = result.getData().getGrid_1().getBookList();
			freeBooks.addAll(result.getData().getGrid_3().getBookList());
			freeBooks.addAll(result.getData().getGrid_2().getBookList());
			break;
		case 2:
			freeBenefitsName = result.getData().getGrid_2().getName();
			freeBooks = result.getData().getGrid_2().getBookList();
			freeBooks.addAll(result.getData().getGrid_3().getBookList());
			freeBooks.addAll(result.getData().getGrid_1().getBookList());
			break;
		case 3:
			freeBenefitsName = result.getData().getGrid_3().getName();
			freeBooks = result.getData().getGrid_3().getBookList();
			freeBooks.addAll(result.getData().getGrid_1().getBookList());
			freeBooks.addAll(result.getData().getGrid_2().getBookList());
			break;
		}
		return freeBooks;
	}
	
	/**
	 * Caches the cell's cover, title and progress views so a recycled GridItem skips the lookups.
	 */
	private class ViewHolder{
		private SimpleTagImageView book_pic;
		private TextView book_name;
		private TextView tv_read_record;
	}
	
	/**
	 * Picks the tag background by tag text; a null or unknown tag leaves the colour it already
	 * had.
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
	
	@Override
	public int getItemViewType(int position) {
		// For example, with 5 cells position 4 gives TYPE_2 and positions 0 to 3 give TYPE_1.
		return (position+1) != getCount() ? TYPE_1 : TYPE_2;
	}
	
	/** 获得此项布局的宽高 */
	private void printImageViewHW(RelativeLayout rl_imgs) {
		// UNSPECIFIED specs with size 0 let the layout measure at its natural size, before it is
		// attached to the grid.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		rl_imgs.measure(w, h);
		kh = rl_imgs.getMeasuredHeight();
		kw = rl_imgs.getMeasuredWidth();
	}
	
	/**
	 * 将bitmap图片压缩
	 * 
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bgimage, int newWidth, int newHeight) {
		// Scales each axis on its own, so the aspect ratio may change; for example 300 by 400
		// scaled to 90 by 72 uses factors 0.3 and 0.18. The true flag asks for filtering while
		// scaling.
		int w = bgimage.getWidth();
		int h = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / w;
		float scaleHeight = ((float) newHeight) / h;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bgimage, 0, 0, w, h, matrix, true);
	}
}
