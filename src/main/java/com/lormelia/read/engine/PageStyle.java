/*
 * Holds the reader's layout and appearance settings in one lazily created shared instance. Init
 * must run after the static screen size and density are set. It scales some margins by density
 * once, derives the top and side margins from the screen size, and picks line spacing and
 * background from stored preferences. The paint getters create their Paint on first use and keep
 * it, and the margin getters combine the fields into sizes for layout.
 */
package com.lormelia.read.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.read.engine.cmd.Command;

import java.io.File;

public class PageStyle {
	public static float scaledDensity;
	public static int screenHeight;
	public static int screenWidth;
	/**唯一实例**/
	private static volatile PageStyle instance = null;
	public static float density = 1;
	public int imageWidth = 200, imageHeight = 200, imagePadding = 0;
	/**
	 * These initializers read the static screenWidth when the instance is built, so they are 0 if
	 * it is not yet set. Init replaces marginTop and marginHorizontal.
	 */
	public int marginTop = screenWidth/16, marginBottom = 45, marginHorizontal = (int) (screenWidth * 0.0468);//单位:px
    public int marginBottomRigth = 90; 
    public float lineSpaceingRatio = 0.382f;
    public float paragraphSpacingRatio = 0.5f;
    public float paragraphIndentRatio = 2;
    public int StatusHeight;
    public float wordSpacingRatio = 0;
    public int brightness = 50;
    public Boolean isAutoBrightness = false;
    public Boolean isNighttime = false;
    public Bitmap bg = null;
    public int bgColor = Color.WHITE;
    Paint  contentPaint = null;
    Paint  statePaint = null;
    /**
     * Set once DeviceIndependent has multiplied the margins by density; the margin getters check
     * it so they do not scale a second time.
     */
    public Boolean isDeviceDependent = false;// 是否需要对不同显示设备适配
    String titleColor = "#333333";
    public Boolean isFullScreen = true; //是否全图屏
    public Boolean isShowChapterName = true;
    public Boolean isShowState = false;
    public Boolean isUseDF = true;
    public Boolean isShowBookTop = true;
    public Boolean isShowBookBottom = true;
    public Boolean isShowActionRect = true;
    public Boolean isShowBookAuthor = true;
    public int ReadBreak = 45;
    public int LockScreenTime = 0 ;
    
    public int distanceTop = 50;
    public int zzsDistanceTop = 30 ;

	private Paint titlePaint;

    public int NightColor =0xFFCCCCCC;
    public int DayColor = 0xFF333333;
    
    
	/**
	 * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads from both creating
	 * one.
	 */
	public static PageStyle Instance(){
		//查看实例是否存在？存在，返回实例；不存在，创建实例返回
		if(instance==null){
			synchronized (PageStyle.class) {
				if(instance==null)
					instance = new PageStyle();
			}
		}
		return instance;
	}
	
	/**
	 * After this, the next Instance call builds a fresh object with default values.
	 */
	public void onDestroy(){
		//内存释放时清除存储的实例
		instance=null;
	}
	
	public void Init(){
		readFile();
		DeviceIndependent();
		// For example, a 1920 x 1080 screen gives marginTop 135 and marginHorizontal 50, both
		// truncated.
		this.marginTop = (int) (this.screenHeight *  0.07042254f);
	    this.marginHorizontal = (int) (this.screenWidth *  0.046875f);
	    
		isNighttime = SPUtil.getBoolean("model_flag", false);
		int  contentInterval  = SPUtil.getInt("content_interval", 2);
		// Any stored value other than 1, 2 or 3 keeps the current ratio.
		if(contentInterval == 1 ){
			 this.lineSpaceingRatio = 0.282f;
		}else if(contentInterval == 2){
			 this.lineSpaceingRatio = 0.382f;
		}else if(contentInterval == 3 ){
			 this.lineSpaceingRatio = 0.75f;
		}
		int bgModel = SPUtil.getInt("bg_model", 0);
		// Night mode always uses the bg6 image scaled to the screen and ignores bg_model.
		if(isNighttime){
			bg = PublicUtil.resizeBitmap(PublicUtil.readBitMap(Document.Instance().context, R.drawable.mt_reader_bg6),screenWidth,screenHeight);//夜间;
		}else {
			// Case 0 uses an image. The other listed even codes clear bg and set a solid colour.
			// Unlisted codes leave bg and bgColor as they were.
			switch (bgModel) {
			case 0:
				bg = PublicUtil.resizeBitmap(PublicUtil.readBitMap(Document.Instance().context, R.drawable.mt_reader_bg1),screenWidth,screenHeight);
				break;
			case 2:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_CCEEDD);
				break;
			case 4:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_CCDDED);
				break;
			case 6:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_EEDDCD);
				break;
			case 8:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_CCCCCC);
				break;
			case 10:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_121212);
				break;
			case 12:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_2A2A2A);
				break;
			case 14:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_17232F);
				break;
			case 16:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_26231F);
				break;
			case 18:
				bg = null;
				bgColor = Document.Instance().context.getResources().getColor(R.color.C_354043);
				break;
			default:
				break;
			}
		}
	}
	
	/**设置状态画笔**/
	public void SetStatePaint(String str){
		if(statePaint==null)
			statePaint=new Paint();
		// Command.SetPaint configures the paint from str, given density.
		Command.SetPaint(str,statePaint,density);
	}
	/**设置内容画笔**/
	public void SetContentPaint(String str){
		if(contentPaint==null)	
			contentPaint=new Paint();
		Command.SetPaint(str,contentPaint,density);
	}

	
	public Paint getTitlePaint(){
		if(titlePaint!=null)
			return titlePaint;
		else{
			titlePaint=new Paint();
			return titlePaint;
		}		
	}
	/**获取内容画笔**/
	public Paint GetContentPaint(){
		if(contentPaint!=null)
			return contentPaint;
		else{
			// Size and colour are fixed when this paint is first built. For example, fontSize 22
			// at density 2 gives 44 px. A later night mode change does not recolour the cached
			// paint.
			contentPaint=new Paint();
			contentPaint.setTextSize(SPUtil.getInt("fontSize", 22) * density);
			if(isNighttime){
				contentPaint.setColor(Color.parseColor("#FFCCCCCC"));
			}else{
				contentPaint.setColor(Color.parseColor("#FF333333"));
			}
		
			return contentPaint;
		}		
	}

	public Paint GetStatePaint(){
		// Unlike the content paint, the colour is reapplied on every call, so it follows
		// isNighttime.
		if(statePaint!=null){
			if(isNighttime){
				statePaint.setColor(Color.parseColor("#FFCCCCCC"));
			}else{
				statePaint.setColor(Color.parseColor("#ff999999"));
			}
			return statePaint;
		}else{
			statePaint=new Paint();
			statePaint.setTextSize(14 * density);
			//状态颜色
			if(isNighttime){
				statePaint.setColor(Color.parseColor("#FFCCCCCC"));
			}else{
				statePaint.setColor(Color.parseColor("#ff999999"));
			}
			return statePaint;
		}		
	}

	public RectF GetInteractionRect(){//滑动参数点;
		// Returns a new 60 by 60 px rectangle at the top left corner on each call.
		return new RectF(0, 0, 60, 60);
	} 
	
	public void DeviceIndependent()
	{
		if(!isDeviceDependent)
		{
			// Compound assignment truncates back to int, so marginBottom 45 at density 2.75
			// becomes 123. The flag makes repeat calls do nothing.
			marginBottom *= density;
			distanceTop *= density;
			zzsDistanceTop *= density;
			isDeviceDependent = true;
		}
	}
	public int GetMarginWidth(){
		int marginWidth;
		// Both branches give twice marginHorizontal, left plus right.
		if(isDeviceDependent)
			marginWidth = 2 * marginHorizontal;
		else 
			marginWidth = 2 *marginHorizontal;
		return marginWidth;		
	}
	
	public int GetMarginHeight(){
		int result;
		// When the flag is not set, the margins are treated as unscaled and multiplied by density
		// here.
		if(isDeviceDependent)
			result =  marginTop + marginBottom;
		else
			result =  (int) (marginTop*density + marginBottom*density);		
		return result;
	}
	
	public int GetMarginBottomRigth(){
		int result;
		if(isDeviceDependent)
			result =  marginBottomRigth;
		else
			result =  (int) (marginBottomRigth*density);		
		return result;
	}
	
	public int getVisibleWidth(){
		// For example, screenWidth 1080 with marginHorizontal 50 leaves 980 px for text.
		return screenWidth - GetMarginWidth() ;
	}
	
	public float getCurrParRio(){
		// Returns LockScreenTime widened to float.
		return(this.LockScreenTime);
	}
	
	
	private void readFile() {
		try {
			File sdcardDir;
			// Uses external storage when FileUtil reports a card, otherwise the data directory,
			// then looks under LormeliaReader/style. A NullPointerException here is caught, so
			// Init continues.
			if (FileUtil.isHaveSDCard()) {
				sdcardDir = Environment.getExternalStorageDirectory();
			} else {
				sdcardDir = Environment.getDataDirectory();
			}
			String stylePath = sdcardDir.getPath() + "/LormeliaReader/style";
			FileUtil.readFileString(stylePath);
			
		} catch (NullPointerException e) {

		}
	}
	
	private void saveFile(String size, String filePath) {
		File sdcardDir;
		if (FileUtil.isHaveSDCard()) {
			sdcardDir = Environment.getExternalStorageDirectory();
		} else {
			sdcardDir = Environment.getDataDirectory();
		}
		File dir = new File(sdcardDir.getPath() + filePath);
		if (!dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		if (!dir.exists())
			dir.mkdirs();
		FileUtil.writeFile(dir.getPath(), size);
	}
	
}
