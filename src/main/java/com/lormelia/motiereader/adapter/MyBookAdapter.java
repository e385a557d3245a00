/*
 * Drives the bookshelf list: row 0 is a header for a recommended free-benefits group, and each
 * later row shows one book from datas, shifted down by one. Rows are ListItem views whose children
 * are cached in a ViewHolder, and each binding switches the header-only image block on or off. The
 * header reads a cached recommendation JSON file, orders its book groups by the current channel,
 * and loads four covers scaled to 0.44 of the block's measured size. The block must be measured
 * before the loads start, because the image callbacks scale by those values.
 */
package com.lormelia.motiereader.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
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
import com.lormelia.motiereader.utils.StringUtil;
import com.lormelia.motiereader.view.ListItem;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * 书架适配器类
 * 
 */
public class MyBookAdapter extends LormeliaBaseAdapter<BookBean> {
	/**
	 * Header cover views, looked up again on each header binding and used as load targets by
	 * showFreeBenefits.
	 */
	private ImageView iv01;
	private ImageView iv02;
	private ImageView iv03;
	private ImageView iv04;
	private ArrayList<FreeBookBean> gridShelf;
	private File File = null;
	private String Tag="MyBookAdapter";
	/**
	 * Header title and description, written as a side effect of getRecommendBookListByChannel and
	 * read by the header branch of getView.
	 */
	private String freeBenefitsName;
	private String introduce;
	/**
	 * Measured width and height of the header image block, set by printImageViewHW and read by
	 * small; both stay 0 until a header has been bound.
	 */
	private int kw,kh;

	public MyBookAdapter(Context context, ImageLoader imageLoader,
			ArrayList<BookBean> datas) {
		super(context, imageLoader, datas);

	}


	@Override
	public int getCount() {
		// One extra row for the header, so three books give four rows; a null list gives no rows
		// at all, header included.
		return datas != null ? datas.size()+1:0;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try{
		ViewHolder holder;
		if (convertView == null){
			// The row view is built in code rather than inflated, and it contains every child id
			// looked up below, including the header block rl_imgs.
			ListItem listItem=new ListItem(mContext);
			listItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			convertView=listItem;
			holder.book_pic = (SimpleTagImageView) convertView
					.findViewById(R.id.book_pic);// 书本图片
			holder.book_name = (TextView) convertView
					.findViewById(R.id.book_name);// 书本名称
			holder.new_chapter = (TextView) convertView
					.findViewById(R.id.new_chapter);// 最新章节
			holder.update_time = (TextView) convertView
					.findViewById(R.id.update_time);// 更新时间
			holder.book_new = (ImageView) convertView
					.findViewById(R.id.book_new); // 最新更新图标
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position==0){
			//第一个是免费特权
			RelativeLayout rl_imgs=(RelativeLayout)convertView.findViewById(R.id.rl_imgs);
			// The block is shown and measured before showFreeBenefits, so kw and kh are already
			// set when any cover callback scales.
			rl_imgs.setVisibility(View.VISIBLE);
			/**
			 * 得到图片的宽高
			 * */
			printImageViewHW(rl_imgs);
			rl_imgs.setBackgroundColor(mContext.getResources().getColor(R.color.C_DDDDDD));
			holder.book_name = (TextView) convertView
					.findViewById(R.id.book_name);
			// showFreeBenefits refreshes freeBenefitsName and introduce only further down, so a
			// binding shows the values from the previous header binding; the first binding sets
			// null text.
			holder.book_name.setText(freeBenefitsName);
			holder.new_chapter.setText(introduce);
			holder.book_name.setTextColor(mContext.getResources().getColor(R.color.C_FF0000));
			holder.book_new.setVisibility(View.GONE);
			holder.book_pic.setVisibility(View.GONE);
			holder.update_time.setVisibility(View.GONE);
			iv01=(ImageView)rl_imgs.findViewById(R.id.iv01);
			iv02=(ImageView)rl_imgs.findViewById(R.id.iv02);
			iv03=(ImageView)rl_imgs.findViewById(R.id.iv03);
			iv04=(ImageView)rl_imgs.findViewById(R.id.iv04);
			showFreeBenefits();
			//如果首位是null，去掉
			// The list is told at once, so its row count follows the shorter data.
			if(datas.size()>0&&datas.get(position).getId()==null){
				datas.remove(0);
				notifyDataSetChanged();
			}
		
		
		}else{
			if(position>0){
				// Row 1 maps to datas index 0, row 2 to index 1, and so on.
				position=position-1;
			}
		// A row recycled from the header gets back the book row's cover, name colour and time.
		convertView.findViewById(R.id.rl_imgs).setVisibility(View.GONE);
		holder.book_pic.setVisibility(View.VISIBLE);
		holder.book_name.setTextColor(mContext.getResources().getColor(R.color.C_333333));
		holder.update_time.setVisibility(View.VISIBLE);
		if(datas.size()>0){
			// The start and failure callbacks both put the mt_des_imgbg placeholder in the cover;
			// on success the loader's own bitmap stays.
			imageLoader.displayImage(datas.get(position).getIcon(),
					holder.book_pic, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// 加载成功之前的显示图片
							((ImageView) view)
									.setImageResource(R.drawable.mt_des_imgbg);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// 加载失败时显示的图片
							((ImageView) view)
									.setImageResource(R.drawable.mt_des_imgbg);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}

					});
			

			// Appending "" turns a null chapter name into "null", so both a null name and the
			// literal text "null" hide the line.
			if(("null").equals(datas.get(position).getLastChapterName()+"")){
				holder.new_chapter.setVisibility(View.GONE);
			}else{
				holder.new_chapter.setText("最新："+ datas.get(position).getLastChapterName());
				holder.new_chapter.setVisibility(View.VISIBLE);
			}
			holder.book_name.setText(datas.get(position).getName());
			
			// The cases are checked in order. A null time on an unfinished book shows the current
			// time. A non-empty time on an unfinished book shows the elapsed time since that
			// millisecond stamp, followed by "前". A finished book ("完本") shows "已完本". An empty
			// time on an unfinished book matches none of these and keeps the earlier text.
			if(datas.get(position).getUpdateTime()==null
					&&!"".equals(datas.get(position).getUpdateTime())
					&&!("完本").equals(datas.get(position)
							.getStatus())){
				
				holder.update_time.setText(StringUtil.showTimeShort(new Date(Long
						.parseLong("" + System.currentTimeMillis()))));
			}else if (!("完本").equals(datas.get(position)
					.getStatus())&&!"".equals(datas.get(position)
							.getUpdateTime())) {
				// A time that is not a number throws here; the outer catch logs it and the tag
				// below stays unbound.
				holder.update_time.setText(StringUtil.diffTime(Long.valueOf(Long
						.parseLong(datas.get(position)
								.getUpdateTime())))
						+ "前");
			} else if ((("完本").equals(datas.get(position).getStatus()))) {
				holder.update_time.setText("已完本");
			}
			BookBean b = datas.get(position);
			// The update tag needs a true flag under "isUpdata_" plus the book id, and it never
			// appears on a finished book.
			if (SPUtil.getBoolean("isUpdata_" + b.getId(), false) && !("完本").equals(b.getStatus())) {
				holder.book_pic.setTagWidth(15);
				holder.book_pic.setTagText("更新");
			} else {
				// A recycled row drops the tag of the book it showed before.
				holder.book_pic.setTagText(null);
			}
			// The colour follows the tag text set just above.
			setTagColor(holder.book_pic,holder.book_pic.getTagText());
		}
		}
		}catch(Exception e){
			Log.e(Tag, "getView e = "+e.toString());
			e.printStackTrace();
		}
	
		return convertView;
	}
	
	/**
	 * Once the list is non-empty, indexes 0 to 3 are read, so this relies on at least four
	 * entries; with fewer, get throws and getView's catch logs it. A null list leaves the four
	 * views untouched.
	 */
	private void showFreeBenefits(){
		gridShelf=getFreeBenefits();
		if(gridShelf!=null){
			if(gridShelf.size()>0){
				imageLoader.displayImage(gridShelf.get(0).getIcon(), iv01,myImageLoadingListener());
				imageLoader.displayImage(gridShelf.get(1).getIcon(), iv02,myImageLoadingListener());
				imageLoader.displayImage(gridShelf.get(2).getIcon(), iv03,myImageLoadingListener());
				imageLoader.displayImage(gridShelf.get(3).getIcon(), iv04,myImageLoadingListener());
			}
		}
		
	}
	

	/**
	 * A fresh listener is built per cover. Success and failure both pass a bitmap to small
	 * (failure uses the decoded mt_des_imgbg resource), so each finished load ends up scaled to
	 * the header block.
	 */
	private ImageLoadingListener myImageLoadingListener(){
		ImageLoadingListener imageLoadingListener=new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Bitmap defBmp= BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mt_des_imgbg);
				small(defBmp, (ImageView)view);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				small(loadedImage, (ImageView)view);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		};
		
		return imageLoadingListener;
	}
	
	/**
	 * For a block measured at 500 by 300, the cover is scaled to 220 by 132, whatever its own
	 * aspect ratio.
	 */
	private void small(Bitmap srcBitmap,ImageView iv){
		/**
		 * 缩放到容器宽高的0.44倍
		 * */
		int sw=(int) (kw*0.44f);
		int sh=(int) (kh*0.44f);
		Bitmap zoomBitmap=zoomBitmap(srcBitmap, sw, sh);
		iv.setImageBitmap(zoomBitmap);

	}
	
	
	/**
	 * The recommendation list is read from LormeliaReader/book/MyBook/recommendBookList, on external
	 * storage when present and otherwise under the data directory. Only a NullPointerException,
	 * for example from a missing file or JSON, is turned into null.
	 */
	private ArrayList<FreeBookBean> getFreeBenefits() {
		try{
		if (FileUtil.isHaveSDCard()) {
			File = Environment.getExternalStorageDirectory();
		} else {
			File = Environment.getDataDirectory();
		}
		Gson gson = new Gson();
		String json;
		json = FileUtil.readFileString(File.getPath()
				+ "/LormeliaReader" + "/book/MyBook"
				+ "/recommendBookList");
		
		// The anonymous TypeToken subclass keeps the full nested generic type, which Gson needs in
		// order to build the inner bean types.
		Type type = new TypeToken<BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>>>() {
		}.getType();
		BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>>  result = gson.fromJson(json, type);
		// Channel 1 is used when no current_channel value is stored.
		return getRecommendBookListByChannel(SPUtil.getInt("current_channel",1), result);
		}catch(NullPointerException e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The colour is chosen from the tag text; null or any other text leaves the colour as it was.
	 */
	private void setTagColor(SimpleTagImageView book_pic,String tagText) {
		
		if ("更新".equals(tagText)) {
			book_pic.setTagBackgroundColor(mContext.getResources().getColor(R.color.C_88BB00));
		} else if ("限免".equals(tagText)) {
			book_pic.setTagBackgroundColor(mContext.getResources().getColor(R.color.C_3399FF));
		} else if ("一折".equals(tagText)) {
			book_pic.setTagBackgroundColor(mContext.getResources().getColor(R.color.C_EE0022));
		}
	}
	private class ViewHolder {
		private SimpleTagImageView book_pic;
		private TextView book_name, new_chapter, update_time;
		private ImageView book_new;

	}
	
	/**
	 * 按当前频道得到推荐书列表，当前频道的书排在前面
	 * 
	 */
	protected ArrayList<FreeBookBean> getRecommendBookListByChannel(
			int current_channel,BaseDataBean<BaseListDataBean<GridListDataBean<FreeBookBean>>> result) {
		// Channel 1 yields grids 1, 3, 2; channel 2 yields 2, 3, 1; channel 3 yields 3, 1, 2. Any
		// other channel returns the empty list and leaves the name and description unchanged. A
		// missing grid throws NullPointerException, which getFreeBenefits turns into null.
		ArrayList<FreeBookBean> freeBooks = new ArrayList<>();
		switch (current_channel) {
		            case 1:
						freeBenefitsName = result.getData().getGrid_1()
								.getName();
						introduce=result.getData().getGrid_1().getIntroduce();
						freeBooks = result.getData().getGrid_1()
								.getBookList();
						freeBooks.addAll(result.getData().getGrid_3().getBookList());
						freeBooks.addAll(result.getData().getGrid_2().getBookList());
					break;
					case 2:
						freeBenefitsName = result.getData().getGrid_2()
								.getName();
						introduce=result.getData().getGrid_2().getIntroduce();
						freeBooks = result.getData().getGrid_2()
								.getBookList();
						freeBooks.addAll(result.getData().getGrid_3().getBookList());
						freeBooks.addAll(result.getData().getGrid_1().getBookList());
					break;
					case 3:
						freeBenefitsName = result.getData().getGrid_3()
								.getName();
						introduce=result.getData().getGrid_3().getIntroduce();
						freeBooks = result.getData().getGrid_3()
								.getBookList();
						freeBooks.addAll(result.getData().getGrid_1().getBookList());
						freeBooks.addAll(result.getData().getGrid_2().getBookList());
					break;
			 		default:
			 			break;
		}
		return freeBooks;
	}
	
	
	 /**
     * 得到长宽
     * @param rl_imgs
     */
	private void printImageViewHW(RelativeLayout rl_imgs){
		// An unspecified spec lets the block report the size its content wants, even if it has not
		// been laid out yet.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

    	rl_imgs.measure(w, h);

    	kh=rl_imgs.getMeasuredHeight();
    	kw=rl_imgs.getMeasuredWidth();
         
        LogUtil.e(this, "281 iv.getMeasuredHeight() = "+rl_imgs.getMeasuredHeight());
        LogUtil.e(this, "282 iv.getMeasuredWidth() = "+rl_imgs.getMeasuredWidth());
    }
    
    
    /**
     * Each axis is scaled independently: a 200 by 300 bitmap asked for 220 by 132 gets factors 1.1
     * and 0.44, and createBitmap filters the result.
     */
    public Bitmap zoomBitmap(Bitmap bgimage, int newWidth,int newHeight) {  
          // 获取这个图片的宽和高  
          float width = bgimage.getWidth();  
          float height = bgimage.getHeight();  
          // 创建操作图片用的matrix对象  
          Matrix matrix = new Matrix();  
          // 计算宽高缩放率  
          float scaleWidth = ((float) newWidth) / width;  
          float scaleHeight = ((float) newHeight) / height;  
          // 缩放图片动作  
          matrix.postScale(scaleWidth, scaleHeight);  
          return Bitmap.createBitmap(bgimage, 0, 0, (int) width,(int) height, matrix, true);  
       }
	

}
