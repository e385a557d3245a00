/*
 * Writes a default style as JSON to LormeliaReader/style, under external storage or the data
 * directory, then reads it back into a PageStyle using StyleType constant names as keys. setStyle
 * must run first, because readFile writes into the css it stores. Also provides bitmap helpers for
 * scaling, tiling and nine-patch drawing.
 */
package com.lormelia.read.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Style {
	/**
	 * The object readFile copies values into; null until setStyle runs.
	 */
	PageStyle css;
	/**
	 * Shared by saveFile and readFile. It ends as the style path after saving and as the storage
	 * root after reading.
	 */
	public File File = null;
	
	public void setStyle(int width,int height,PageStyle style)
	{
		css = style;
		JSONObject js = new JSONObject();
		try {
			// Concatenating with "" turns a constant into its name, so these keys match the reads
			// below. For example, width 1080 gives 67 for marginTop, marginHorizontal and
			// paragraphSpacingRatio.
			js.put(StyleType.marginTop + "", width/16);
			js.put(StyleType.marginBottom + "", 30);
			js.put(StyleType.marginHorizontal + "", width/16);
			js.put(StyleType.marginBottomRigth+ "", 60);
			js.put(StyleType.lineSpaceingRatio + "", 0.382f);
			js.put(StyleType.paragraphSpacingRatio + "", width/16);
			js.put(StyleType.paragraphIndentRatio + "", 2.0f);
			js.put(StyleType.wordSpacingRatio + "", 0.05f);
			js.put(StyleType.brightness + "", 50);
			js.put(StyleType.isAutoBrightness + "", false);
			js.put(StyleType.isNighttime + "", false);
			js.put(StyleType.bg + "", "/LormeliaReader/person.jpg");
			js.put(StyleType.bgColor + "", "#ffffff");
			js.put(StyleType.isDeviceDependent + "", false);
			js.put(StyleType.isFullScreen + "", false);
			js.put(StyleType.isShowChapterName + "", true);
			js.put(StyleType.isShowState + "", false);
			js.put(StyleType.isUseDF + "", true);
			js.put(StyleType.isShowBookTop + "", true);
			js.put(StyleType.isShowBookBottom + "", true);
			js.put(StyleType.isShowActionRect + "", true);
			js.put(StyleType.isShowBookAuthor + "", true);
			js.put(StyleType.ReadBreak + "", 45);
			js.put(StyleType.LockScreenTime+ "", 0);
			js.put(StyleType.distanceTop+ "", 50);
			js.put(StyleType.zzsDistanceTop+ "", 30);
			js.put(StyleType.density+ "", 1);
			// Reading straight after saving applies these defaults to css.
			saveFile(js.toString(), "/LormeliaReader/style");
			readFile();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void readFile() {
		 try {
			 if (FileUtil.isHaveSDCard()) {
				 File = Environment.getExternalStorageDirectory();
			 } else {
				 File = Environment.getDataDirectory();
			 }
			 String stylePath = File.getPath() + "/LormeliaReader/style";
			 String json = FileUtil.readFileString(stylePath);
			 // Any failure, such as a missing file, bad JSON or a missing key, is printed and
			 // stops the copy. Fields set before the failure keep their new values.
			 JSONObject js = new JSONObject(json);
			 css.marginTop = js.getInt(StyleType.marginTop + "");
			 css.marginBottom = js.getInt(StyleType.marginBottom + "");
			 css.marginHorizontal = js.getInt(StyleType.marginHorizontal + "");
			 css.marginBottomRigth = js.getInt(StyleType.marginBottomRigth+ "");
			 css.lineSpaceingRatio = (float) js.getDouble(StyleType.lineSpaceingRatio + "");
			 css.paragraphSpacingRatio = (float) js.getDouble(StyleType.paragraphSpacingRatio + "");
			 css.paragraphIndentRatio = (float) js.getDouble(StyleType.paragraphIndentRatio + "");
			 css.wordSpacingRatio = (float) js.getDouble(StyleType.wordSpacingRatio + "");
			 css.brightness = js.getInt(StyleType.brightness + "");
			 css.isAutoBrightness = js.getBoolean(StyleType.isAutoBrightness + "");
			 css.isNighttime = js.getBoolean(StyleType.isNighttime + "");
			 // The image comes from a fixed person.jpg under the storage root, not from the bg
			 // key. decodeFile returns null if it cannot read the file.
			 Bitmap imageBitmap = BitmapFactory.decodeFile(File.getPath() + "/LormeliaReader/person.jpg");
			 css.bg = imageBitmap;
			 css.bgColor = Color.parseColor(js.getString(StyleType.bgColor + ""));
			 css.isDeviceDependent = js.getBoolean(StyleType.isDeviceDependent + "");
			 css.isFullScreen = js.getBoolean(StyleType.isFullScreen + "");
			 css.isShowChapterName = js.getBoolean(StyleType.isShowChapterName + "");
			 css.isShowState = js.getBoolean(StyleType.isShowState + "");
			 css.isUseDF = js.getBoolean(StyleType.isUseDF + "");
			 css.isShowBookTop = js.getBoolean(StyleType.isShowBookTop + "");
			 css.isShowBookBottom = js.getBoolean(StyleType.isShowBookBottom + "");
			 css.isShowActionRect = js.getBoolean(StyleType.isShowActionRect + "");
			 css.isShowBookAuthor = js.getBoolean(StyleType.isShowBookAuthor + "");
			 css.ReadBreak = js.getInt(StyleType.ReadBreak + "");
			 css.LockScreenTime = js.getInt(StyleType.LockScreenTime + "");
			 css.distanceTop = js.getInt(StyleType.distanceTop + "");
			 css.zzsDistanceTop = js.getInt(StyleType.zzsDistanceTop + "");
			 // getLong drops any fraction, so the stored 1 becomes 1.0f. density is static on
			 // PageStyle, so the change is seen through every instance.
			 css.density = (float)js.getLong(StyleType.density + "");
	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveFile(String size, String filePath) {
		if (FileUtil.isHaveSDCard()) {
			File = Environment.getExternalStorageDirectory();
		} else {
			File = Environment.getDataDirectory();
		}
		// From here File points at the style path rather than the storage root.
		File = new File(File.getPath() + filePath);
		if (!File.isDirectory()) {
			File.delete();
			File.mkdirs();
		}
		if (!File.exists())
			File.mkdirs();
		FileUtil.writeFile(File.getPath(), size);
	}
	
	/**
	 * 缩放图片
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		// Each axis is scaled independently, so the aspect ratio is not kept. For example, 540 x
		// 960 to 1080 x 1920 scales by 2 and 2, while 100 x 100 to 200 x 50 scales by 2 and 0.5. A
		// null input returns null.
		Bitmap newbmp = null;
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidht = ((float) w / width);
			float scaleHeight = ((float) h / height);
			matrix.postScale(scaleWidht, scaleHeight);
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return newbmp;
	}
	
	public Bitmap createRepeater(int width, int height, Bitmap src) {
		// Ceiling division makes the tiles cover the whole area. For example, width 1080 with a
		// 100 px tile gives 11 columns, and the last is clipped by the bitmap edge. idx counts
		// rows and idy counts columns.
		int countX = (width + src.getWidth() - 1) / src.getWidth();
		int countY = (height + src.getHeight() - 1) / src.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < countY; ++idx)
			for (int idy = 0; idy < countX; ++idy)
				canvas.drawBitmap(src, idy * src.getWidth(), idx * src.getHeight(), null);
		return bitmap;
	}
	
	public void drawNinepath(Canvas c, Rect rect, Bitmap bmp) {
		// Stretches bmp into rect using the nine-patch chunk stored in the bitmap itself.
		NinePatch np = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
		np.draw(c, rect);
	}
}
