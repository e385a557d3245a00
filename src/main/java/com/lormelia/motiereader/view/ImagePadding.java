/*
 * Draws a row of book cover bitmaps over a full-width background and reports which cover was
 * tapped. Callers add bitmaps with AddImage and then call ReClacView, which resizes the covers,
 * computes their overlapping positions and starts a background task that rebuilds bg from the
 * first cover. onDraw paints bg, then the covers from last to first, so the first cover ends up on
 * top. A tapped cover moves to the front and the layout is recomputed; the loading flag blocks
 * touches until the task has finished and redrawn.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lormelia.android.utils.LogUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.interfaces.OnClickBook;

import java.util.ArrayList;
import java.util.List;

public class ImagePadding extends RelativeLayout{
	/**
	 * Images and ImagesPos are parallel lists: ReClacView stores the rectangle for Images.get(i)
	 * at ImagesPos index i.
	 */
	List<Bitmap> Images=	new ArrayList<Bitmap>();
	List<Rect> ImagesPos=new ArrayList<Rect>();
	float density = 0.0f;
	int quarter=0;
	Bitmap bg=null;
	public int marginTop  = 20;
	public int gap = 10;
	int mHeight;
	int mWidth;
	/**
	 * Covers at odd indices are scaled to this fraction of the full cover box.
	 */
	public float wratio=0.818f;
	/**
	 * Height-to-width ratio of a full-size cover box.
	 */
	public float imgRatio=1.75f;
	public boolean loading=false;
	public ImagePadding(Context context) {
		this(context, null);
	}
	public ImagePadding(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ImagePadding(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mWidth = wm.getDefaultDisplay().getWidth();
		setWillNotDraw(false);
		density = getContext().getApplicationContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels: at density 2.0, marginTop 20 becomes 40 and gap 10 becomes 20.
		marginTop = (int) (marginTop * density);
		gap = (int) (gap * density);
		quarter = mWidth/4;
		// Example: a screen 1080 wide gives quarter 270 and a cover height of 472 (472.5
		// truncated), so with marginTop 40 the view is 512 tall.
		mHeight = (int) (quarter*imgRatio) +  marginTop;
		// Passing false stretches the default background to exactly the view size, ignoring its
		// aspect ratio.
		bg= zoomImg(BitmapFactory.decodeResource(this.getResources(), R.drawable.mt_book_recently_read_bg),mWidth,mHeight,false);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try{
			if(bg!=null)
			 canvas.drawBitmap(bg,0,0, new Paint());
			// Drawing in reverse index order paints index 0 last, so it sits on top.
			for (int i = Images.size()-1; i >=0; i --) {
				Rect rect=ImagesPos.get(i);
				canvas.drawBitmap(Images.get(i),rect.left,rect.top, new Paint());
			}
	 	}catch(Throwable e){LogUtil.e(this,"99 Canvas: trying to use a recycled bitmap");}
	}
	
	public void AddImage(Bitmap bitmap){
		Images.add(bitmap);
	}
	
	/**
	 * Brightens each channel by up to 150, falling off linearly from the point (centerX, centerY)
	 * to zero at radius. Only interior pixels are changed; the outer row and column on each side
	 * are copied unchanged. The result is an opaque RGB_565 bitmap.
	 */
	public static Bitmap warmthFilter(Bitmap bmp, int centerX, int centerY,int radius) {
	    int width = bmp.getWidth();
	    int height = bmp.getHeight();
	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    int pixR = 0;
	    int pixG = 0;
	    int pixB = 0;
	 
	    int pixColor = 0;
	 
	    int newR = 0;
	    int newG = 0;
	    int newB = 0;
	 
	    int[] pixels = new int[width * height];
	    bmp.getPixels(pixels, 0, width, 0, 0, width, height);
	 
	    for (int i = 1,length = height - 1; i < length; i++) {
	        for (int k = 1,len = width - 1; k < len; k++) {
	            pixColor = pixels[width * i + k];
	            pixR = Color.red(pixColor);
	            pixG = Color.green(pixColor);
	            pixB = Color.blue(pixColor);
	             
	            newR = pixR; 
	            newG = pixG; 
	           newB = pixB;
	            // Squared distance, compared against radius squared so no square root is taken for
	            // pixels outside the circle.
	            int distance =   (int) (Math.pow((centerY - i), 2) + Math.pow(centerX - k, 2)) ;
	            if(distance < radius*radius){
	                // Example with radius 500: a pixel at the centre gains 150, and one 250 away
	                // gains 75.
	                int result = (int) (150.0* (1.0- Math.sqrt(distance) / radius));
	                 
	                newR += result;
	                newG += result;
	                newB += result;
	                 
	            }
	            // Clamps each channel to 0..255 so that bright pixels do not overflow.
	            newR = Math.min(255, Math.max(0, newR));
	            newG = Math.min(255, Math.max(0, newG));
	            newB = Math.min(255, Math.max(0, newB));
	             
	            pixels[width * i + k] = Color.argb(255, newR, newG, newB);
	        }
	    }
	     
	   bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	    return bitmap;
	}
	
 	
	public void clearImages(){
		if(Images!=null ){
			Images.clear();
		}
	}
	
	
	
	
	  /**
	   * Rebuilds the size and position of every cover from the current order of Images, then lets
	   * the background task refresh bg and redraw.
	   */
	  public void ReClacView(){
		 try{
		   int n=Images.size();
		   ImagesPos.clear();
		   int w1=quarter;
		   int h1=(int)(quarter*imgRatio);
		   int w2=(int) (w1*wratio);
		   int h2=(int) (h1*wratio);
		   int wTotal=0;
		   QueryAsyncTask2 asyncTask = new QueryAsyncTask2();
		   asyncTask.execute();
		   for (int i = 0; i < n; i++) { 
			   Bitmap bitmap=Images.get(i);
			   // Even indices fit a w1 x h1 box and odd ones a box 0.818 as large; zoomImg keeps
			   // the aspect ratio, so a cover can be narrower or shorter than its box.
			   bitmap=zoomImg(bitmap,(i%2==0?w1:w2),(i%2==0?h1:h2));
		 	   wTotal+=bitmap.getWidth();
			   Images.set(i, bitmap);
		    }
		  // Centres the row, whose width is wTotal less one gap for each overlap. Example: mWidth
		  // 1080, widths 270, 220 and 270 (wTotal 760) and gap 20 give a row 720 wide and x1 =
		  // 180.
		  int x1 = (mWidth-(wTotal-(n-1)*gap))/2;
		  LogUtil.e(this, "236 Images.size() = " + Images.size());
		   for (Bitmap bitmap : Images) {
			   // Covers are aligned at the bottom edge of the view, so the smaller ones stand
			   // lower.
			   int iTop=mHeight-bitmap.getHeight();
		       ImagesPos.add(new Rect(x1,iTop,x1+bitmap.getWidth(),mHeight));  
		       // Each next cover starts gap pixels before the previous one ends, so neighbours
		       // overlap.
		       x1+=(bitmap.getWidth()-gap);
		    }
		  }catch(Throwable e){e.printStackTrace();}
	  }
	  
	  
	  public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
	    	return zoomImg(bm, newWidth, newHeight, true);
	    }
	  /**
	   * With keepRatio the smaller of the two scales is used for both axes, so the image fits
	   * inside the box. Example: 400x600 into 270x472 gives scales 0.675 and 0.787, and the result
	   * is 270x405.
	   */
	  public static Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight,boolean keepRatio){
	    	// 获得图片的宽高
	    	int width = bm.getWidth();
	    	int height = bm.getHeight();
	    	// 计算缩放比例
	    	float scaleWidth = ((float) newWidth) / width;
	    	float scaleHeight = ((float) newHeight) / height;
	    	if(keepRatio){
	    		//取小，保持图像的比例
	    		scaleWidth = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
		    	scaleHeight = scaleWidth;
	    	}
	    	// 取得想要缩放的matrix参数
	    	Matrix matrix = new Matrix();
	    	matrix.postScale(scaleWidth, scaleHeight);
	    	// 得到新的图片
	    	Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height,
	    			matrix, true);
	    	if(bm.isRecycled()){
	    		bm.recycle();
	    	}
	    	return newbm;
	    }
	
	 @Override 
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	      // Ignores the parent's measure specs and always takes the screen width and mHeight.
	      setMeasuredDimension(mWidth,  mHeight);
	    }
	  
	  
	  public OnClickBook onClickBook;
	  @Override
	  public boolean onTouchEvent(MotionEvent e) {
		// While a relayout is pending, touches are consumed and ignored.
		if(loading) return true; 
		
		if (e.getPointerCount() > 1) {
			return false;
		}
		if(e.getAction()==MotionEvent.ACTION_UP){
			for (int i = 0; i < ImagesPos.size(); i++) {
			    	   
			    	  // Checking from index 0, the cover drawn on top, means taps on an overlap go
			    	  // to the visible cover.
			    	  if(ImagesPos.get(i).contains((int)e.getX(), (int)e.getY())){
			    		  //当前点击书籍需要移动到数组第一个
			    		  loading=true;
			    		  Bitmap btp = Images.get(i);
			    		  Images.remove(i);
			    		  Images.add(0,btp);
			    		  
			    		  ReClacView();
			    		  if(onClickBook != null) {
				    			// openBook receives the index the cover had before it was moved to
				    			// the front.
				    			onClickBook.openBook(i);
				    		}
			    		  
			    		  LogUtil.e(this, "317 点击书架顶部 第"+i+"本书");
			    		  break;
			    		  
			    	  }
			    	  
			    }
		}
		
		
		return true;
	  }
	
	  private class QueryAsyncTask2 extends AsyncTask<Object, Object, Object>  {  
	        @Override  
	        protected void onPostExecute(Object result) {  
	            // onPostExecute runs on the UI thread, so the redraw happens there, and only
	            // afterwards are touches allowed again.
	            invalidate(); 
	            loading=false;
	            super.onPostExecute(result);  
	        }  
	  
	        @Override  
	        protected Object doInBackground(Object... params) {  
	        	try{
	        	 if(Images.size()>0){
	        	  Bitmap bitmap = Images.get(0);
	        	  // The first cover is stretched to the view size, blurred, then brightened from
	        	  // the top-left corner with radius 500 to form the new background.
	        	  bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
	        	  bitmap=BlurImage.BoxBlurFilter(bitmap);
	        	  bitmap=  warmthFilter(bitmap,0,0,500);
	        	  bg=bitmap;
	        	 }else{
	        		 // With no covers, the default background image is restored.
	        		 bg= zoomImg(BitmapFactory.decodeResource(ImagePadding.this.getResources(), R.drawable.mt_book_recently_read_bg),mWidth,mHeight,false);
	        	 }
	        	}catch(Throwable e){e.printStackTrace();}
	        	return null;  
	        }  
	  
	    }
      
	  
	  public void setOnClickTopBooksListener(OnClickBook onClickBook) {
			this.onClickBook = onClickBook;
		}
	
}
