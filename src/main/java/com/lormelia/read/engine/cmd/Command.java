/*
 * Parses and builds the reader's tag-based command strings, and applies page styling to paints and
 * bitmaps. A command looks like ┣╋type┃setting┃…┃text╋┫. The static parsers split it on ┃, read
 * key=value settings, and take the text between the last ┃ and the closing tag. The builders write
 * chapter and paid-chapter pages as newline-separated commands. The color helpers pick a color
 * from PageStyle's night flag and the bg_model preference. They then set it on a paint or tint a
 * bitmap; a bg_model value that is not listed leaves a paint unchanged and makes the bitmap
 * helpers return null.
 */
package com.lormelia.read.engine.cmd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.read.engine.Chapter;
import com.lormelia.read.engine.Document;
import com.lormelia.read.engine.PageStyle;

import java.io.File;
import java.util.Locale;

public class Command extends CommandBase {
	
	public Command(String cmd)
	{
		
		super(cmd);
	}
	public static String GetValue(String string)
	{
		// Returns everything after the first '='. With no '=' the index is -1, so after logging
		// the whole string comes back; for example "title" gives "title".
		int i = string.indexOf('=');	
		if (i == -1)
		{
			Log.v("command Value Error","GetValue" + string);
		}
		return string.substring(i + 1);
	}
	
	public static char[] getContent(String p)
	{
		// The text is whatever lies between the last ┃ and the last ╋┫; for ┣╋font┃size=20┃Hi╋┫
		// that is Hi. Without a ┃, or without a ╋┫, the whole string is returned with its tags.
		char[] cs;
		int start = p.lastIndexOf(STag);
		if (start == -1)
		{
			cs = p.toCharArray();
		}
		else 
		{
			int end = p.lastIndexOf(ETag);		
			if(end == -1)
				cs =  p.toCharArray();
			else
				cs =  p.substring(start + 1, end).toCharArray();
		}
		return cs;
	}
	
	public static String getCommandPre(String p)
	{
		// Keeps the tag and settings before the last ┃ and drops the text, so ┣╋font┃size=20┃Hi╋┫
		// gives ┣╋font┃size=20. A string with no ┃ gives "".
		int end = p.lastIndexOf(STag);
		return end == -1 ? "" : p.substring(0, end); 
	}
	
	public static String getCommand(String string,String p)
	{
		// Puts string in place of p's text, so that p ┣╋font┃size=20┃Hi╋┫ with string Yo gives
		// ┣╋font┃size=20┃Yo╋┫. When p has no ┃, string is returned bare.
		int end = p.lastIndexOf(STag);
		return end == -1 ? string : p.substring(0, end + 1) + string + ETag; 
	
	}
	
	
	public static void SetPaint(String strLine,Paint paint,float density)
	{
			// Segment 0 is the tag and type, and the last segment is the text with ╋┫, so only the
			// middle segments are read. For example, ┣╋font┃title┃size=25┃color=0xFF000000┃Name╋┫
			// sets the size to 25×density and the color to #FF000000; title matches no key and is
			// skipped.
			String[] str = strLine.split(STag);
			for (int i = 1; i < str.length-1; i++)
			{
				if (str[i].toLowerCase(Locale.CHINA).startsWith("align"))
				{
					// Paint.Align.valueOf needs the exact enum name, such as CENTER, and throws on
					// any other value.
					paint.setTextAlign(Paint.Align.valueOf(Command.GetValue(str[i])));
				}
				else if (str[i].toLowerCase(Locale.CHINA).startsWith("size"))
				{
					// Size values are scaled by density; a value that is not a number throws
					// NumberFormatException.
					paint.setTextSize(Float.valueOf(GetValue(str[i]))*density);
				}
				else if (str[i].toLowerCase(Locale.CHINA).startsWith("font"))
				{
					paint.setTypeface(Typeface.createFromFile(GetValue(str[i])));
				}
				else if (str[i].toLowerCase(Locale.CHINA).startsWith("color"))
				{
					// A 0x prefix becomes # so that Color.parseColor accepts it; parseColor throws
					// on formats it does not know.
					paint.setColor(Color.parseColor(GetValue(str[i]).replace("0x", "#")));
				}
			}
			//更换自定义字体
			changeFontType(paint);
	}
	
	
	/**
	 * 换字体
	 * @param paint
	 */
	public static void changeFontType(Paint paint) {
		String fontTypePath = "/LormeliaReader/font/";
		// SetPaint calls this last, so its choice overrides any font= segment. Setting 1, the
		// default, resets the typeface to null, and settings 2 to 4 replace it when their file
		// exists.
		int fontype = SPUtil.getInt("typeface_check", 1);
		File filePath = null;
		// Font files are looked up under this folder of external storage when an SD card is
		// present, and otherwise under the data directory.
		if (FileUtil.isHaveSDCard()) {
			filePath = Environment.getExternalStorageDirectory();
		}else {
			filePath = Environment.getDataDirectory();
		}
		File file = null;
		if (fontype == 1) {//默认
			paint.setTypeface(null);
		}else if (fontype == 2) {
			file = new File(filePath.getPath() + fontTypePath + "FZXKT.ttf");
		}else if (fontype == 3) {
			file = new File(filePath.getPath() + fontTypePath + "FZLTHJW.ttf");
		}else if (fontype == 4) {
			file = new File(filePath.getPath() + fontTypePath + "FZXY.ttf");
		}
		// If the chosen file is missing, or the setting is not 1 to 4, the paint keeps its current
		// typeface.
		if (file != null && file.exists()) {
			Typeface tf = Typeface.createFromFile(file);
			paint.setTypeface(tf);
		}
	}

	/**
	 * 设置字体颜色，正常字体没有背景颜色
	 * @param css
	 * @param p
	 * @param type
	 */

	public static void setNightPaint(PageStyle css,Paint p,int type){
		// Night mode uses NightColor whatever the type. By day, types 1, 3 and 4 get gray
		// 0xff999999 and any other type gets DayColor.
		if(css.isNighttime){
			p.setColor(css.NightColor);
		}else{
			if (type == 1) {
				p.setColor(0xff999999);
			}else if (type == 2) {
				p.setColor(css.DayColor);
			}else if (type == 3) {
				p.setColor(0xff999999);
			}else if (type == 4) {
				p.setColor(0xff999999);
			}else {
				p.setColor(css.DayColor);
			}
		}
	}

	/**
	 * 设置标题字体颜色
	 * @param css
	 */
	public static void setTitlePaintColor(PageStyle css){
		// The context is only used to look up color resources, in the night branch and for
		// bg_model 8 to 18.
		Context context = Document.Instance().context;
		Paint p = css.getTitlePaint();
		if(css.isNighttime){
			p.setColor(context.getResources().getColor(R.color.C_CCCCCC));
		} else{
			// bg_model 0, 2, 4 and 6 use the style's DayColor, and 8 to 18 map to fixed resource
			// colors. Any other value, an odd one for example, leaves the paint's color as it was.
			int bg_model = SPUtil.getInt("bg_model", 0);
			switch (bg_model) {
				case 0://默认
				case 2://胶片
				case 4://戈壁黄
				case 6://羊皮纸
					p.setColor(css.DayColor);
					break;
				case 8:
					p.setColor(context.getResources().getColor(R.color.C_1D1D1D));
					break;
				case 10:
					p.setColor(context.getResources().getColor(R.color.C_777777));
					break;
				case 12:
					p.setColor(context.getResources().getColor(R.color.C_EFEFEF));
					break;
				case 14:
					p.setColor(context.getResources().getColor(R.color.C_677E94));
					break;
				case 16:
					p.setColor(context.getResources().getColor(R.color.C_72634F));
					break;
				case 18:
					p.setColor(context.getResources().getColor(R.color.C_86B4B2));
					break;
			}
		}
	}

	/**
	 * 设置字体颜色
	 * @param css
	 * @param p
	 */
	public static void setPaintColor(PageStyle css,Paint p){
		// Same mapping as setTitlePaintColor, but applied to the paint passed in rather than the
		// style's title paint.
		Context context = Document.Instance().context;
		if(css.isNighttime){
			p.setColor(context.getResources().getColor(R.color.C_CCCCCC));
		}else{
			int bg_model = SPUtil.getInt("bg_model", 0);
			switch (bg_model) {
			case 0://默认
			case 2://胶片
			case 4://戈壁黄
			case 6://羊皮纸
				p.setColor(css.DayColor);
				break;
			case 8:
				//设置1D1D1D
				int color8 = context.getResources().getColor(R.color.C_1D1D1D);
				p.setColor(color8);
				break;
			case 10:
				//设置777777
				int color10 = context.getResources().getColor(R.color.C_777777);
				p.setColor(color10);
				break;
			case 12:
				//设置EFEFEF
				int color12 = context.getResources().getColor(R.color.C_EFEFEF);
				p.setColor(color12);
				break;
			case 14:
				//设置677E94
				int color14 = context.getResources().getColor(R.color.C_677E94);
				p.setColor(color14);
				break;
			case 16:
				//设置72634F
				int color16 = context.getResources().getColor(R.color.C_72634F);
				p.setColor(color16);
				break;
			case 18:
				//设置86B4B2
				int color18 = context.getResources().getColor(R.color.C_86B4B2);
				p.setColor(color18);
				break;
			}
		}
	}

	/***
	 * 电池模块颜色
	 */
	public static Bitmap setBatteryColor(PageStyle css, Bitmap mBitmap){
		Context context = Document.Instance().context;
		// Stays null for a bg_model outside the listed cases, so the caller can get null back.
		Bitmap bitmap = null;
		if(css.isNighttime){
			bitmap = PublicUtil.getAlphaBitmap(mBitmap,css.NightColor);
		} else {
			int bg_model = SPUtil.getInt("bg_model", 0);
			switch (bg_model) {
				case 0://默认
				case 2://胶片
				case 4://戈壁黄
				case 6://羊皮纸
					// For the four default backgrounds the bitmap passed in is returned untinted,
					// whereas setBitmapColor tints it with DayColor.
					bitmap = mBitmap;
					break;
				case 8:
					int color8 = context.getResources().getColor(R.color.C_1D1D1D);
					bitmap = PublicUtil.getAlphaBitmap(mBitmap,color8);
					break;
				case 10:
					int color10 = context.getResources().getColor(R.color.C_777777);
					bitmap = PublicUtil.getAlphaBitmap(mBitmap,color10);
					break;
				case 12:
					int color12 = context.getResources().getColor(R.color.C_EFEFEF);
					bitmap = PublicUtil.getAlphaBitmap(mBitmap,color12);
					break;
				case 14:
					int color14 = context.getResources().getColor(R.color.C_677E94);
					bitmap = PublicUtil.getAlphaBitmap(mBitmap,color14);
					break;
				case 16:
					int color16 = context.getResources().getColor(R.color.C_72634F);
					bitmap = PublicUtil.getAlphaBitmap(mBitmap,color16);
					break;
				case 18:
					int color18 = context.getResources().getColor(R.color.C_86B4B2);
					bitmap = PublicUtil.getAlphaBitmap(mBitmap,color18);
					break;
			}
		}
		return bitmap;
	}

	/***
	 * 按背景模式给图片着色
	 * @param css
	 * @param mBitmap
	 * @return
	 */

	public static Bitmap setBitmapColor(PageStyle css,Bitmap mBitmap){
		Context context = Document.Instance().context;
		// Returns the result of PublicUtil.getAlphaBitmap for the chosen color, or null when
		// bg_model is not listed.
		Bitmap bitmap = null;
		if(css.isNighttime){
			//设置暗黑模式 css.NightColor
			bitmap = PublicUtil.getAlphaBitmap(mBitmap,css.NightColor);
		} else{
			int bg_model = SPUtil.getInt("bg_model", 0);
			switch (bg_model) {
			case 0://默认
			case 2://胶片
			case 4://戈壁黄
			case 6://羊皮纸
				//设置字体颜色
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,css.DayColor);
				break;
			case 8:
				//设置1D1D1D
				int color8 = context.getResources().getColor(R.color.C_1D1D1D);
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,color8);
				break;
			case 10:
				//设置777777
				int color10 = context.getResources().getColor(R.color.C_777777);
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,color10);
				break;
			case 12:
				//设置EFEFEF
				int color12 = context.getResources().getColor(R.color.C_EFEFEF);
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,color12);
				break;
			case 14:
				//设置677E94
				int color14 = context.getResources().getColor(R.color.C_677E94);
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,color14);
				break;
			case 16:
				//设置72634F
				int color16 = context.getResources().getColor(R.color.C_72634F);
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,color16);
				break;
			case 18:
				//设置86B4B2
				int color18 = context.getResources().getColor(R.color.C_86B4B2);
				bitmap = PublicUtil.getAlphaBitmap(mBitmap,color18);
				break;
			}
		}
		return bitmap;
	}


	/**
	 * 设置正文部分字体颜色
	 * @param css
	 */
	public static void setContentPaintColor(PageStyle css){
		Context context = Document.Instance().context;
		// Colors the style's own content paint. For the default backgrounds it uses resource color
		// C_333333 rather than DayColor.
		Paint p = css.GetContentPaint();
		if(css.isNighttime){
			//设置夜间模式
			p.setColor(context.getResources().getColor(R.color.C_CCCCCC));
		} else{
			int bg_model = SPUtil.getInt("bg_model", 0);
			switch (bg_model) {
			case 0://默认
			case 2://胶片
			case 4://戈壁黄
			case 6://羊皮纸
				//设置字体
				p.setColor(context.getResources().getColor(R.color.C_333333));
				break;
			case 8:
				//设置1D1D1D
				p.setColor(context.getResources().getColor(R.color.C_1D1D1D));
				break;
			case 10:
				//设置4D4D4D
				p.setColor(context.getResources().getColor(R.color.C_4D4D4D));
				break;
			case 12:
				//设置D3D3D3
				p.setColor(context.getResources().getColor(R.color.C_D3D3D3));
				break;
			case 14:
				//设置49607B
				p.setColor(context.getResources().getColor(R.color.C_49607B));
				break;
			case 16:
				//设置635640
				p.setColor(context.getResources().getColor(R.color.C_635640));
				break;
			case 18:
				//设置5E8089
				p.setColor(context.getResources().getColor(R.color.C_5E8089));
				break;
			}
		}
	}

	/**
	 * 设置下方状态栏字体颜色
	 * @param css
	 */
	public static void setStatePaintColor(PageStyle css){
		Context context = Document.Instance().context;
		// Colors the style's status paint with its own set of resource colors; an unlisted
		// bg_model leaves the color unchanged.
		Paint p = css.GetStatePaint();
		if(css.isNighttime){
			//设置夜间模式
			p.setColor(context.getResources().getColor(R.color.C_CCCCCC));
		} else{
			int bg_model = SPUtil.getInt("bg_model", 0);
			switch (bg_model) {
			case 0://默认
			case 2://胶片
			case 4://戈壁黄
			case 6://羊皮纸
				p.setColor(context.getResources().getColor(R.color.C_999999));
				break;
			case 8:
				p.setColor(context.getResources().getColor(R.color.C_333333));
				break;
			case 10:
				//设置4D4D4D
				p.setColor(context.getResources().getColor(R.color.C_4D4D4D));
				break;
			case 12:
				//设置CDCDCD
				p.setColor(context.getResources().getColor(R.color.C_CDCDCD));
				break;
			case 14:
				//设置445A73
				p.setColor(context.getResources().getColor(R.color.C_445A73));
				break;
			case 16:
				//设置5D513D
				p.setColor(context.getResources().getColor(R.color.C_5D513D));
				break;
			case 18:
				//设置5C7D86
				p.setColor(context.getResources().getColor(R.color.C_5C7D86));
				break;
			}
		}
	}

	/**
	 * Reads "price=" from the middle segments, as in SetPaint, and "words=" from every segment
	 * after the tag; a trailing ETag is dropped from "words=". Values stay strings.
	 */
	public static void SetBuyChpter(String strLine,Chapter chapter)
	{
		// For example, the needpay line from createPayCmd, ┣╋needpay┃price=10┃words=2000╋┫, splits
		// into three parts. price=10 sits at index 1, below length-1, and words=2000╋┫ at index 2
		// becomes 2000.
		String[] str = strLine.split(STag);
		for (int i = 1; i < str.length; i++)
		{
			if (i < str.length-1 && str[i].toLowerCase(Locale.CHINA).startsWith("price"))
			{
				chapter.price = Command.GetValue(str[i]);;
			}
			else if (str[i].toLowerCase(Locale.CHINA).startsWith("words"))
			{
				chapter.words = Command.GetValue(str[i]).replace(ETag, "");
			}
			
		}
	}
	
	public static String GetFont(String fontSet,String text)
	{
		// fontSet is inserted as given, so it may hold several ┃-separated settings; size=20 with
		// Hi gives ┣╋font┃size=20┃Hi╋┫.
		return BTag + CmdType.font + STag + fontSet + STag + text + ETag; 
	}
	public static String Proccess(String str)
	{
		// Drops ASCII and full-width spaces, carriage returns and tabs. The double-newline
		// collapse runs twice, so a run of up to four newlines becomes one, while a run of five
		// becomes two.
		return str.replace(" ", "").replace("　", "").replace("\r", "").replace("\t", "").replace("\n\n", "\n").replace("\n\n", "\n").replace("\n　　┣╋","\n┣╋").trim();
	}


	/**
	 * 正文命令：章节名、分割线、正文、作者的话（逐段），最后是互动命令
	 * @param chapterName (章节名)
	 * @param content(正文)
	 */
	public static String createNormalCmd(String chapterName, String content, String zzs){
		// Collapsing double spaces twice turns any run of up to four spaces into one.
		chapterName = chapterName.replace("  ", " ").replace("  ", " ");
		// <br/> breaks become real newlines, so the content follows the commands as plain lines.
		content = content.replace("<br/>", "\n");
		StringBuilder sb = new StringBuilder();
		// The title segment has no '=' and matches no SetPaint key, so only its size and color are
		// applied.
		sb.append("┣╋font┃title┃size=25┃color=0xFF000000┃").append(chapterName).append("╋┫");
		sb.append("\n┣╋line┃lineWidth=2┃lineColor=0xffffff╋┫");

			sb.append("\n"+content);


		if (!TextUtils.isEmpty(zzs)){
			boolean isFristP = true;
			// Spaces are removed first, and a trailing newline is added so the loop flushes the
			// last paragraph like the others.
			char[] arr = (zzs.replace(" ", "")+"\n").toCharArray();
			int pos = 0;
			StringBuilder paragraph = new StringBuilder(200);
			for (char ch:arr){
				if (ch != '\n'){
					paragraph.append(ch);
					continue;
				}else{
					String p = paragraph.toString();
					// The buffer is cleared before the empty check, so blank lines between
					// paragraphs are skipped and nothing carries into the next paragraph.
					paragraph.setLength(0);
					pos += p.toCharArray().length;

					p = p.trim();
					if(p.equals(""))
						continue;
					// Each non-empty, trimmed paragraph becomes its own zzs font command of size
					// 20.
					if (isFristP) {
						isFristP = false;
						sb.append("\n┣╋font┃zzs┃size=20┃color=0xFF00ff00┃").append(p).append("╋┫");
					} else {
						sb.append("\n┣╋font┃zzs┃size=20┃color=0xFF00ff00┃").append(p).append("╋┫");
					}
				}

			}
		}
		// Every normal chapter ends with an interaction command, which WordLine turns into a
		// CmdAction.
		sb.append("\n┣╋interaction╋┫\n");
		return sb.toString();
	}
	/**
	 * 付费章节命令：书名、分割线、价格与字数
	 * @param bookName
	 */
	public static String createPayCmd(String bookName,String price,String words) {
		StringBuilder sb = new StringBuilder();
		sb.append("┣╋font┃size=32┃color=0xFFff0000┃").append(bookName).append("╋┫\n");
		sb.append("┣╋line┃lineWidth=2┃lineColor=0xffffff╋┫\n");
		// This is the line format SetBuyChpter parses: price must stay in a middle segment and
		// words in the last one.
		sb.append("┣╋needpay┃price=" + price +"┃words=" + words + "╋┫\n");
		sb.append("┣╋interactionf╋┫");
		return sb.toString();
	}

}
