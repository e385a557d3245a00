/*
 * Renders the reader's non-text pages onto a Canvas: chapter status and error pages, per-chapter
 * and whole-book purchase pages, the cover, a bottom action bar and the end-of-book page with
 * three recommended books. Most methods follow one pattern. They build StaticLayouts from
 * TextPaints sized by screen density or page height, add up the layout heights to find an offset
 * that centers the block, then draw each layout inside a save/translate/restore pair so the canvas
 * transform is left unchanged. Methods that take a CanvasTag also store button rectangles in its
 * clickRanges under a CanvasTag.ClickRange key, in the same page coordinates used for drawing, so
 * tap handling can hit-test what is shown.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.read.engine.cmd.Command;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * 类型描述：Canvas中的状态页加载
 */
public class DrawStatus {

    /**
     * Draws the chapter name with a message below it, as one block centered vertically, and
     * registers no tap areas. The block height counts the title, the message and a fixed 50dp gap,
     * and the title starts at half of the space that remains.
     */
    public static void LoadData(Canvas c,Chapter chapter,int mWidth,int mHeight,PageStyle css,String message) {
        //**绘制状态
        TextPaint contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        final int SizeFont=23;
        contentPaint.setTextSize(SizeFont * PublicUtil.density);
        // Runs before the content paint's color is copied on the next line, so the title gets the
        // color Command assigns for this style.
        Command.setContentPaintColor(css);
        contentPaint.setColor(css.GetContentPaint().getColor());

   		// The layout width is the full page width with centered alignment. A long chapter name
   		// wraps into several centered lines, and getHeight() grows with them, which moves the
   		// centering below.
   		final StaticLayout sl_title =  new StaticLayout(chapter.name, 
   				contentPaint, mWidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        
        // A new paint is created instead of resizing the title paint, because a StaticLayout keeps
        // the paint it was built with and draws with that paint's state at draw time.
        contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setTextSize(18 * PublicUtil.density);
   		Command.setPaintColor(css,contentPaint);
        final StaticLayout sl_tips = new StaticLayout(message,contentPaint, mWidth, 
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        
        // Worked example at density 2: a 60px title and a 50px message give 60 + 50 + 100 = 210,
        // and on a 1000px page centenHeight = (1000 - 210) / 2 = 395.
        final float statusHeight=sl_title.getHeight()+sl_tips.getHeight()+(50*PublicUtil.density);
        final float centenHeight=(mHeight-statusHeight)/2;        

        // Each layout draws at its own origin, so the translate moves it into place, and restore
        // keeps the shift from affecting later draws on the same canvas.
        c.save();
		c.translate((float) (0.0), centenHeight);
        sl_title.draw(c);
        c.restore();
        
        c.save();
		// The message top is the block top plus the title height plus the message's own height;
		// with the numbers above that is 395 + 60 + 50 = 505.
		c.translate((float) (0.0), centenHeight+sl_title.getHeight()+sl_tips.getHeight());
        sl_tips.draw(c);
        c.restore();
        
    }
    
    //封底页加载
    public static void vLoad(Canvas c,int mWidth,int mHeight,PageStyle css) {
        
        //**绘制状态
        TextPaint contentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Draws a single loading line for the back-cover page, using the style's text color at
        // 18dp.
        contentPaint.setTextSize(18 * PublicUtil.density);
   		Command.setPaintColor(css,contentPaint);
        final StaticLayout sl_tips = new StaticLayout("封底页加载中...",contentPaint, mWidth, 
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        c.save();
        
   		// The top is set to half the page height minus half the text size. For a one-line layout
   		// this places the text near the vertical middle; the layout's real height also includes
   		// font ascent and descent.
   		c.translate((float) (0.0), mHeight/2-contentPaint.getTextSize()/2);
   		sl_tips.draw(c);
        c.restore();
    }
    
    
    /**
     * Draws the chapter name, a message and a red rounded button with white text, then registers
     * the button under the caller's clickRangeType and returns the same CanvasTag. The whole group
     * is centered vertically: text, a 50dp gap, a 20dp margin and the 40dp button.
     */
    public static  Canvas errData(CanvasTag c,Chapter chapter,CanvasTag.ClickRange clickRangeType,
    		String msg,String btnMsg,int mWidth,int mHeight,PageStyle css){
    	
    	 // Sets the style's title paint so that its color can be copied into both the title paint
    	 // and the message paint.
    	 Command.setTitlePaintColor(css);
    	float density=PublicUtil.density;
    	//标题绘制
    	TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	paint.setTextSize(23 * density);
    	paint.setColor(css.getTitlePaint().getColor());
   		final StaticLayout sl_title =  new StaticLayout(chapter.name, paint, mWidth, 
   				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
   		
   		//提示绘制
   		TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   		tipPaint.setTextSize(18 * density);
   		tipPaint.setColor(css.getTitlePaint().getColor());
        final StaticLayout sl_tips = new StaticLayout(msg,tipPaint, mWidth, 
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
   		
   		//按钮绘制
   		TextPaint buyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   		buyPaint.setTextSize(18*density);
   		buyPaint.setColor(Color.WHITE);
   	
   		// Holds only the two text heights; the gaps and the button height are added separately in
   		// rectStartHeight and centenHeight.
   		final float statusHeight=sl_title.getHeight()+sl_tips.getHeight();//状态文字高度
   		final float betweenMarTop=50*density;//状态和按钮中间距离
   		final float rectMarTop = 20 * density;//矩形离状态文字距离
   		final float rectHeight = 40 * density;//按钮高度
   		final float rectDisLeft = 30 * density;//按钮到左边距离
   		// Measured from the top of the centered block, not from the page top; centenHeight is
   		// added wherever this value becomes a page coordinate.
   		final float rectStartHeight = statusHeight + betweenMarTop + rectMarTop;//按钮开始位置距离
   		// The button text wraps within the button width (page width minus 30dp on each side). It
   		// is drawn from rectDisLeft, so ALIGN_CENTER places it over the middle of the button.
   		final StaticLayout sl_tipBtn = new StaticLayout(btnMsg, buyPaint,(int) (mWidth - rectDisLeft * 2),
   				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
   		
   		// Worked example at density 2 on a 1000px page with a 60px title and a 40px message:
   		// statusHeight = 100, and (1000 - 100 - 100 - 40 - 80) / 2 = 340. The button then spans y
   		// = 100 + 100 + 40 + 340 = 580 to 660.
   		final float centenHeight=(mHeight-statusHeight-betweenMarTop-rectMarTop-rectHeight)/2;
   		final RectF outerRect=new RectF(rectDisLeft, rectStartHeight + centenHeight,
   				mWidth - rectDisLeft, rectStartHeight + rectHeight + centenHeight);
   		
   		// The rectangle stored here is the same one filled by drawRoundRect below, so a tap test
   		// against it matches the visible button.
   		c.clickRanges.put(clickRangeType, outerRect);
   		
   		// Centers the text layout inside the button. With an 80px button and a 40px layout: (80 -
   		// 40) / 2 + 580 = 600.
   		final float rectTextStartHeight = (rectHeight - sl_tipBtn.getHeight()) / 2
   				+rectStartHeight+centenHeight;
   		
   		Paint rectP=new Paint();
   		rectP.setColor(Color.RED);
   		
   		c.save();
        
		c.translate((float) (0.0), centenHeight);
        sl_title.draw(c);
        
        c.restore();
        
        c.save();
        
		c.translate((float) (0.0), centenHeight+sl_title.getHeight()+sl_tips.getHeight());
        sl_tips.draw(c);
        
        c.restore();
        
        //画出圆角矩形作为按钮背景
        c.drawRoundRect(outerRect, 10, 10, rectP);
        //画出文字
        c.save();
		// The x offset equals the button's left edge, because the layout width already matches the
		// button's inner width.
		c.translate(rectDisLeft,rectTextStartHeight);
        sl_tipBtn.draw(c);
        c.restore();
   		
        return c;
   		        
    }
    
    /**
     * Draws the per-chapter purchase page: the chapter name, then a red price and a gray word
     * count sharing one row, a red buy button, and an auto-buy checkbox with a label. Registers
     * A_Buy for the button and B_AutoBuy for the checkbox row, and returns the same CanvasTag.
     */
    public static  Canvas payCancas(CanvasTag c,Chapter chapter,int mWidth,int mHeight,PageStyle css){
    	//购买状态页
    	
    	//定义一些常量
    	String price=chapter.price;
    	// Both fields are joined into labels by string concatenation, so a null field shows as the
    	// text "null" rather than failing.
    	String words=chapter.words;
    	String btnMsg = "点击购买本章节";
    	String autoBuyTitle="自动购买下一章节不再提示";
    	
    	//标题绘制
    	final float density = PublicUtil.density;
    	
    	TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	final int TitleFontSize=23;
    	paint.setTextSize(TitleFontSize * density);
    	
    	// Applies the style's color to the title paint through Command.setNightPaint; the same
    	// call with the same argument colors the auto-buy label further down.
    	Command.setNightPaint(css, paint, 5);//设置字体颜色
   		final StaticLayout sl_title =  new StaticLayout(chapter.name, paint, mWidth,
   				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
   		
   		//绘制章节名下面的价格文字1：价格数字标签
   		TextPaint priceNumPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   		priceNumPaint.setTextSize(18 * density);
   		priceNumPaint.setColor(Color.RED);
        // The price is laid out in half the width with ALIGN_OPPOSITE, so it ends at the page
        // center. The word count is drawn from mWidth/2 with ALIGN_NORMAL, so the two labels meet
        // in the middle.
        final StaticLayout priceNumText = new StaticLayout(price+"青川币", priceNumPaint
                , mWidth/2,Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F, false);

        //绘制章节名下面的价格文字2：字数标签
        TextPaint priceWordsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        priceWordsPaint.setTextSize(18 * density);
        priceWordsPaint.setColor(Color.GRAY);
        final StaticLayout priceWordsText= new StaticLayout("/"+words+"字", priceWordsPaint
                , mWidth/2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
   		
   		//按钮绘制
   		TextPaint buyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   		buyPaint.setTextSize(18*density);
   		buyPaint.setColor(Color.WHITE);
   	
   		// Counts only the price layout for the price row; the word-count layout uses the same text
   		// size, so the row height is the same.
   		final float statusHeight=sl_title.getHeight()+priceNumText.getHeight();//状态文字高度
   		final float betweenMarTop=50*density;//状态和按钮中间距离
   		final float rectMarTop = 20 * density;//矩形离状态文字距离
   		final float rectHeight = 40 * density;//按钮高度
   		final float rectDisLeft = 30 * density;//按钮到左边距离
   		final float rectStartHeight = statusHeight + betweenMarTop + rectMarTop;//按钮开始位置距离
   		final StaticLayout sl_tipBtn = new StaticLayout(btnMsg, buyPaint,(int) (mWidth - (rectDisLeft * 2)),
   				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

   		//绘制 自动购买
        SPUtil.getBoolean("_zdbuy", false);
        // The auto-buy flag is stored per book under the current book id followed by "_zdbuy", and
        // defaults to false when nothing is stored. Here it only chooses the selected or the
        // unselected checkbox image.
        boolean is_autoBuy = SPUtil.getBoolean(Document.Instance().bookid + "_zdbuy", false);
        Bitmap autoBuyIconRes = null;
        if (is_autoBuy)
        {
           autoBuyIconRes = PublicUtil.readBitMap(Document.Instance().context,R.drawable.ic_choice_selected);
        }
        else
        {
            autoBuyIconRes =PublicUtil.readBitMap(Document.Instance().context,R.drawable.ic_choice_norma);
        }

        final float autoBuyIconMarTop=10*density;//图标离间隔

        //绘制自动购买文字
        final float AutoBuypaddingLeft=8*density;//自动购买文字离icon的间隔
        // This is the pixel height of the decoded resource. The icon is drawn at a different size,
        // resized later to the label layout's height.
        final float AutoBuyIcoHeight=autoBuyIconRes.getHeight();//自动购买icon的高度

        TextPaint autoBuyTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        autoBuyTextPaint.setTextSize(13 * density);
        Command.setNightPaint(css, autoBuyTextPaint, 5);//设置字体颜色

        // The label layout is given exactly its measured width so that it stays on a single line;
        // its getWidth() is then used to center the icon and label pair.
        final float autoBuyTitleWidth = autoBuyTextPaint.measureText(autoBuyTitle);

        final StaticLayout sl_autoBuyTitle =  new StaticLayout(autoBuyTitle, autoBuyTextPaint,
                (int)autoBuyTitleWidth,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

   		 // Same centering as the button-only pages, with room also kept below the button for the
   		 // checkbox row: a 10dp gap plus one 13dp text size.
   		 float centenHeight = (mHeight - statusHeight - betweenMarTop - rectMarTop - rectHeight - autoBuyIconMarTop
                         -autoBuyTextPaint.getTextSize())
                         / 2;
   		 final RectF outerRect=new RectF(rectDisLeft, rectStartHeight + centenHeight,
   				mWidth - rectDisLeft, rectStartHeight + rectHeight + centenHeight);
   		
   		 final float rectTextStartHeight = (rectHeight - sl_tipBtn.getHeight()) / 2
   				+rectStartHeight+centenHeight;
   		
   		 // The top of the checkbox row is 10dp below the bottom of the button.
   		 final float iconStartHeight=rectStartHeight + rectHeight + centenHeight + autoBuyIconMarTop;//自动购买图标距离顶部的高度
   		
   		 // Centers icon, gap and label as a group. Example: width 1080, icon 48, gap 16, label 300
   		 // gives (1080 - 48 - 16 - 300) / 2 = 358.
   		 final float iconStartWidth=(mWidth-autoBuyIconRes.getWidth()-AutoBuypaddingLeft-sl_autoBuyTitle.getWidth())
   				 /2;//icon最左边往右的宽度

         c.clickRanges.put(CanvasTag.ClickRange.A_Buy,outerRect);//定义购买按钮范围

         //定义自动购买范围
         final RectF outerRectBuy=new RectF(iconStartWidth,iconStartHeight-autoBuyIconMarTop,
                 iconStartWidth+autoBuyTitleWidth+AutoBuypaddingLeft,autoBuyTextPaint.getTextSize()+iconStartHeight);

         // The auto-buy tap area starts at iconStartWidth and spans the label width plus the gap.
         // Vertically it runs from the button's bottom edge to one text size below the row top, so
         // the 10dp gap above the row also counts as a tap.
         c.clickRanges.put(CanvasTag.ClickRange.B_AutoBuy,outerRectBuy);//定义自动购买范围

         Paint rectP=new Paint();
         rectP.setColor(Color.RED);
         
         //绘制价格标题
         c.save();
 		 c.translate((float) (0.0), centenHeight);
         sl_title.draw(c);
         c.restore();


        //**绘制章节名下面的价格文字
        c.save();

        // The price row is placed one price-layout height below the title, so the space between
        // the title and the row equals that height.
        c.translate((float) (0.0), centenHeight + sl_title.getHeight() + priceNumText.getHeight());
        priceNumText.draw(c);

        c.restore();

        //**绘制章节名下面的价格文字2：字数标签
        c.save();
        // The word count starts exactly at the page center, where the right-aligned price ends.
        c.translate((float) (mWidth/2), centenHeight + sl_title.getHeight() + priceNumText.getHeight());
        priceWordsText.draw(c);
        c.restore();

        //画出圆角矩形作为按钮背景
         c.drawRoundRect(outerRect, 10, 10, rectP);
         //画出文字
         c.save();
         c.translate(rectDisLeft,rectTextStartHeight);
         sl_tipBtn.draw(c);
         c.restore();

         //画出自动购买文字
        c.save();
        // The label's x adds the label layout's own height in place of the decoded icon width.
        // This matches the square size the icon is resized to below, so the label starts just
        // after the drawn icon plus the 8dp gap.
        c.translate(sl_autoBuyTitle.getHeight()+iconStartWidth+AutoBuypaddingLeft,
                iconStartHeight-(iconStartHeight-outerRectBuy.top)/3);
        sl_autoBuyTitle.draw(c);

        c.restore();

        //画出自动购买图标
        Bitmap b = PublicUtil.resizeBitmap(autoBuyIconRes,
                sl_autoBuyTitle.getHeight(), sl_autoBuyTitle.getHeight());
        // The resized icon goes at the tap area's left edge and at the same y as the label. That y
        // is iconStartHeight minus a third of the 10dp gap, for example 20 / 3 ≈ 6.7px higher at
        // density 2.
        c.drawBitmap(b,outerRectBuy.left,iconStartHeight-(iconStartHeight-outerRectBuy.top)/3,null);


    	return c;
    	
    }


    /**
     * Draws the whole-book purchase page: the chapter name, a price followed by a whole-book
     * suffix, and a red buy button. It registers only A_Buy. Vertical centering still keeps room
     * below the button for a checkbox row, so the block sits higher than on the error page.
     */
    public static  Canvas payAppearCancas(CanvasTag c,Chapter chapter,int mWidth,int mHeight,PageStyle css){
    	//买断图标消失立即购买界面
    	
    	String price=chapter.price+"青川币";
    	String words="/全本";
    	String btnMsg = "点击全本购买";//按钮字样
    	
    	//标题绘制
    	final float density=PublicUtil.density;
    	final int TitleFontSize=23;
    	TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	paint.setTextSize(TitleFontSize * density);

        Command.setNightPaint(css, paint, 5);//设置字体颜色

   		final StaticLayout sl_title =  new StaticLayout(chapter.name, paint, mWidth, 
   				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
   		
   		//绘制章节名下面的价格文字1：价格数字标签
   		final int PriceFontSize=18;
   		TextPaint priceNumPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   		priceNumPaint.setTextSize(PriceFontSize * density);
   		priceNumPaint.setColor(Color.WHITE);
        priceNumPaint.setColor(Color.RED); //价格数字颜色(红色)
   		
        final StaticLayout priceNumText = new StaticLayout(price, priceNumPaint
                , mWidth/2,Layout.Alignment.ALIGN_OPPOSITE, 1.0F, 0.0F, false);

        //绘制章节名下面的价格文字2：字数标签
        TextPaint priceWordsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        priceWordsPaint.setTextSize(PriceFontSize * density);
        priceWordsPaint.setColor(Color.WHITE);
        priceWordsPaint.setColor(Color.GRAY); //灰色
        final StaticLayout priceWordsText= new StaticLayout(words, priceWordsPaint
                , mWidth/2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        
        //价格与词条文字宽度差的一半，用于整体居中偏移
        final float priceWordsStartMargin=
        		(priceNumPaint.measureText(price)-priceWordsPaint.measureText(words))/2;
        
   		
   		//按钮绘制
   		final int BuyFontSize=18;
   		TextPaint buyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
   		buyPaint.setTextSize(BuyFontSize*density);
   		buyPaint.setColor(Color.WHITE);
   	
   		final float statusHeight=sl_title.getHeight()+priceNumText.getHeight();//状态文字高度
   		final float betweenMarTop=50*density;//状态和按钮中间距离
   		final float rectMarTop = 20 * density;//矩形离状态文字距离
   		final float rectHeight = 40 * density;//按钮高度
   		final float rectDisLeft = 30 * density;//按钮到左边距离
   		final float rectStartHeight = statusHeight + betweenMarTop + rectMarTop;//按钮开始位置距离
   		final StaticLayout sl_tipBtn = new StaticLayout(btnMsg, buyPaint,(int) (mWidth - rectDisLeft * 2),
   				Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

   		//绘制 自动购买
        SPUtil.getBoolean("_zdbuy", false);
        // Reads the same per-book auto-buy flag as payCancas.
        boolean is_autoBuy = SPUtil.getBoolean(Document.Instance().bookid + "_zdbuy", false);
        Bitmap autoBuyIconRes = null;
        if (is_autoBuy)
        {
            autoBuyIconRes = PublicUtil.readBitMap(Document.Instance().context,R.drawable.ic_choice_selected);
        }
        else
        {
            autoBuyIconRes = PublicUtil.readBitMap(Document.Instance().context,R.drawable.ic_choice_norma);
        }

        final float autoBuyIconMarTop  = 10 * density;//图标离间隔

        //自动购买文字画笔
        TextPaint autoBuyTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        autoBuyTextPaint.setTextSize(13 * density);
        autoBuyTextPaint.setColor(Color.BLACK);

   		// Subtracts the checkbox gap and a 13dp text size, matching payCancas, so both purchase
   		// pages place the title and button at the same heights for the same text.
   		float centenHeight = (mHeight - statusHeight - betweenMarTop - rectMarTop - rectHeight - autoBuyIconMarTop
   				-autoBuyTextPaint.getTextSize())
                        / 2;
        final RectF outerRect=new RectF(rectDisLeft, rectStartHeight + centenHeight,
   				mWidth - rectDisLeft, rectStartHeight + rectHeight + centenHeight);
   		
   		final float rectTextStartHeight = (rectHeight - sl_tipBtn.getHeight()) / 2
   				+rectStartHeight+centenHeight;

        // Only the buy button becomes tappable on this page.
        c.clickRanges.put(CanvasTag.ClickRange.A_Buy,outerRect);//定义购买按钮范围

         Paint rectP=new Paint();
         rectP.setColor(Color.RED);

   		//绘制价格标题
   		c.save();
        
		// The title is centered across the full width at the top of the centered block.
		c.translate((float) (0.0), centenHeight);
        sl_title.draw(c);
        
        c.restore();

        //**绘制章节名下面的价格文字
        c.save();
        
		// Both price pieces are shifted right by half of (price width - suffix width). The price
		// ends at the page center and the suffix starts there, so the shift centers the combined
		// text. Example: a 200px price and a 100px suffix give a shift of 50, and the text then
		// spans from center - 150 to center + 150.
		c.translate(priceWordsStartMargin, centenHeight+sl_title.getHeight()+priceNumText.getHeight());
        priceNumText.draw(c);
        
        c.restore();

        //**绘制章节名下面的价格文字2
        c.save();
 		// The suffix uses the same shift, so it stays directly after the price.
 		c.translate((float) (mWidth/2)+priceWordsStartMargin, centenHeight + sl_title.getHeight() + priceNumText.getHeight());
 		priceWordsText.draw(c);
         c.restore();
         
         //画出圆角矩形作为按钮背景
         c.drawRoundRect(outerRect, 10, 10, rectP);
         //画出文字
         c.save();
         // The button text is centered vertically by rectTextStartHeight and horizontally by its
         // centered layout, which is as wide as the button.
         c.translate(rectDisLeft,rectTextStartHeight);
         sl_tipBtn.draw(c);
         c.restore();

    	return c;
    	
    }
    
    //封面页加载
    public static Canvas coverCancas(CanvasTag c,String bookName,String bookAuthor,
    		int mWidth,int mHeight,PageStyle css){
    	
        final float NameFontSize = 0.03203125f * mHeight;

        final float authSize=0.0234375f * mHeight;

        final float verSize=0.0140625f * mHeight;
        final String appearCon="本书由青川中文网进行电子版制作与发行";
        final String copyrightCon="版权所有  侵权必究";
        // At mHeight 1280 the title top is 1280 × 0.328125 = 420px.
        final float nameTopScale=(float) 0.328125;//名字外边距
        final float authorTopNameScale=(float) 0.0078125;//作者距离书名高度
        final float bottomScale=(float) 0.0359375;//最底层文字
        final float bottomTScale=(float) 0.06015625;//介绍文字
        final float bottomIcomScale=(float) 0.109375;//icon距离底部的距离
        final float lognWidth=0.11111111f * mWidth;//logo宽度
        final float lognHeight=0.03125f*mHeight;//logo高度
        //封面书名
        TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        namePaint.setTextSize(NameFontSize);
        namePaint.setFakeBoldText(true);
        Command.setPaintColor(css, namePaint);
        // The title wraps within the page width minus css.GetMarginWidth() and is drawn shifted
        // right by css.marginHorizontal. The author line, by contrast, uses the full width with no
        // shift.
        StaticLayout  cBookName = new StaticLayout(bookName, namePaint,mWidth-css.GetMarginWidth(),
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        //封面作者
        TextPaint authPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        authPaint.setTextSize(authSize);
        Command.setPaintColor(css, authPaint);
        StaticLayout  cBookAuthor = new StaticLayout(bookAuthor, authPaint,mWidth,
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
     
       
        //增加一个机构制作行
        TextPaint verPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        verPaint.setTextSize(verSize);
        Command.setPaintColor(css,verPaint);
        // The two footer lines share one paint, so they always have the same size and color.
        StaticLayout appear=new StaticLayout(appearCon, verPaint,mWidth,
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        //增加一个版权行
        StaticLayout copyright=new StaticLayout(copyrightCon, verPaint,mWidth,
        		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        
        //加载logo

        Bitmap cover_logo=PublicUtil.readBitMap(Document.Instance().context,R.drawable.cover_logo);
        		
        // Scales the logo to 11.1% of the width by 3.125% of the height, without keeping the
        // image's aspect ratio. On a 1080 × 1280 page that is 120 × 40px.
        cover_logo=Bitmap.createScaledBitmap(cover_logo, (int)lognWidth, (int)lognHeight, true);
        // The tinted bitmap returned by Command is assigned back and is the one drawn.
        cover_logo=Command.setBitmapColor(css, cover_logo);
        
        c.save();
        c.translate(css.marginHorizontal, mHeight*nameTopScale);
        cBookName.draw(c);
        c.restore();
        
        c.save();
        // The author line sits below the title by the title's full height plus 0.78% of the page
        // height (10px at 1280).
        c.translate((float) (0), (mHeight*nameTopScale)+cBookName.getHeight()
        		+(mHeight*authorTopNameScale));
        cBookAuthor.draw(c);
        c.restore();

        //画logo
        c.drawBitmap(cover_logo, (mWidth-cover_logo.getWidth())/2, 
                mHeight*(1-bottomIcomScale), null);

        //画制作介绍
        c.save();
        c.translate((float) (0), mHeight*(1-bottomTScale));
        appear.draw(c);
        c.restore();
        //画版权文字
        c.save();
        c.translate((float) (0), mHeight*(1-bottomScale));
        copyright.draw(c);
        c.restore();
        
        return c;
    }

    /**
     * Divides a pixel size by the font scale and rounds half up by adding 0.5 before the int cast.
     * For example 36px at scale 2.0 gives 18, and 37px gives 19. For negative inputs the cast
     * truncates toward zero, so those do not round the same way.
     */
    public static int px2sp(final float pxValue, final float fontScale) {
        return (int) ((pxValue / fontScale) + 0.5f);
    }

    /**
     * 封底页：完结状态、互动按钮与推荐书籍
     */
    public  static Canvas versoCancas(CanvasTag c, int mWidth, int mHeight, PageStyle css, VersoBean result) {

        // Everything runs in one try block. Any exception while building or drawing stops the
        // method at that point, is logged, and c is still returned with whatever was already
        // drawn. Because the click ranges are registered last, a failure anywhere leaves none of
        // them set.
        try {
            ImageLoader imageLoader= ImageLoader.getInstance();

            String text1Content;

            String text2Content;

            // The finished flag only chooses the two heading strings; the rest of the page is the
            // same in both cases.
            if(result.isFinished()) {
                text1Content="本书已完结";
                text2Content="快来和小伙伴们互动吧";
            }else {
                text1Content="作者努力码字中...";
                text2Content="后续章节敬请期待";
            }

            final float density = PublicUtil.density;


            // At mHeight 1280 the headings are 36px, the icon labels 32px and the recommended book
            // names 28px.
            final float textSize = 0.028125f * mHeight;//标题字体，作者努力码字中...
            final float iconTextSize = 0.025f * mHeight;//三个icon下面的字

            final float bookNameSize = 0.021875f * mHeight;//推荐书名字体
            final float Scale1=0.2671875f;//作者努力码字中
            final float Scale2=0.30859375f;//后续章节敬请期待
            final float Scale3=0.3578125f;//icon高度
            final float Scale4=0.39453125f;//icon下面的字体位置
            final float Scale5=0.446875f;//矩形按钮高度
            final float Scale6=0.5625f;//喜欢这里
            // Three equal columns, each 25.69% of the width, centered as a group. At width 1080
            // each column is 277.5px and the first starts at (1080 - 832.5) / 2 = 123.75.
            final float threeScale=mWidth*0.25694445f;//三个icon的分布宽度
            final float rectMarLeft = mWidth*0.097222224f;//按钮到左边的距离
            final float rectHeight = mHeight*0.053125f;
            final float imageWidth=0.22638889f*mWidth;
            // Cover height keeps a 224:163 ratio to the width: at width 1080 a cover is 244.5 ×
            // 336px.
            final float imageHeight =224*imageWidth/163f;
            final float iconWidth= 0.025f * mHeight;
            final float text_image=0.015625f * mHeight;

            //作者努力码字中
            TextPaint text1 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            text1.setTextSize(textSize);
            Command.setPaintColor(css, text1);
            // Both heading lines share the paint text1, so they have the same size and style
            // color.
            StaticLayout static1 =   new StaticLayout(text1Content, text1, mWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            StaticLayout static2 =   new StaticLayout(text2Content, text1, mWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            //下面三个icon
            TextPaint text2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            text2.setTextSize(iconTextSize);
            text2.setColor(Color.parseColor("#ee5048"));
            StaticLayout static_vote =   new StaticLayout("投票", text2, (int)threeScale,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            StaticLayout static_comment =   new StaticLayout("评论", text2, (int)threeScale,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            StaticLayout static_share =   new StaticLayout("享读", text2,  (int)threeScale,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            //加载图片
            Bitmap verso_vote = Bitmap.createScaledBitmap(
                    PublicUtil.readBitMap(Document.Instance().context, R.drawable.c_vote), (int)iconWidth, (int)iconWidth, true);
            Bitmap verso_comment = Bitmap.createScaledBitmap(
                    PublicUtil.readBitMap(Document.Instance().context, R.drawable.c_comment), (int)iconWidth, (int)iconWidth, true);
            Bitmap verso_share = Bitmap.createScaledBitmap(
                    PublicUtil.readBitMap(Document.Instance().context, R.drawable.icon_share_e), (int)iconWidth, (int)iconWidth, true);
            // Only the share icon is recolored with the accent color, through
            // PublicUtil.getAlphaBitmap; the vote and comment icons are drawn as decoded.
            verso_share=PublicUtil.getAlphaBitmap(verso_share,  Color.parseColor("#ee5048"));
            // The separator is scaled to 1px wide and as tall as the icon label text size.
            Bitmap separator = Bitmap.createScaledBitmap(
                    PublicUtil.readBitMap(Document.Instance().context, R.drawable.verso_separator),1,(int) text2.getTextSize(),true);

            //打赏按钮文字
            TextPaint text3= new TextPaint(Paint.ANTI_ALIAS_FLAG);
            text3.setTextSize(iconTextSize);
            text3.setColor(Color.WHITE);
            final String reText="来即是客,客官捧个场吧~";
            final float reTextWidth=text3.measureText(reText);//打赏的文字长度
            // The layout width equals the measured text width, so the text stays on one line and
            // can be centered from reTextWidth alone.
            StaticLayout recfText = new StaticLayout(reText, text3, (int)reTextWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            //喜欢这里
            TextPaint text4 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            text4.setTextSize(iconTextSize);
            text4.setColor(Color.parseColor("#999999"));
            final String likeText="猜你喜欢";
            final float likeTextWidth=text4.measureText(likeText);//喜欢这里的文字长度
            StaticLayout sLikeText = new StaticLayout(likeText, text4, (int)likeTextWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

            //加载图片
            Bitmap image = Bitmap.createScaledBitmap(
                    PublicUtil.readBitMap(Document.Instance().context, R.drawable.mt_des_imgbg), (int)imageWidth, (int)imageHeight, true);
            //底部推荐图片背景
            c.drawBitmap(image, rectMarLeft, mHeight*0.615625f, null);
            // Three cover slots share the top 61.5625% of the height: one at the left margin, one
            // centered, one mirrored on the right. The background image is drawn first so that a
            // cover which loads later paints over it.
            c.drawBitmap(image, mWidth/2-imageWidth/2, mHeight*0.615625f, null);
            c.drawBitmap(image, mWidth-imageWidth-rectMarLeft, mHeight*0.615625f, null);

            // Universal Image Loader loads asynchronously. When the first cover arrives, the
            // callback scales it to the slot size, draws it onto the same canvas at the left slot,
            // and invalidates the page view so it is shown. A null bitmap, a failure or a
            // cancellation leaves the background in the slot.
            imageLoader.loadImage(result.getTuijianBookList().get(0).getIcon(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage != null) {
                        Bitmap b = Bitmap.createScaledBitmap(loadedImage, (int) imageWidth, (int) imageHeight, true);
                        c.drawBitmap(b, rectMarLeft, mHeight * 0.615625f, null);
                        Document.Instance().pageView.invalidate();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // Same as above for the second recommendation, drawn in the centered slot.
            imageLoader.loadImage(result.getTuijianBookList().get(1).getIcon(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage != null) {
                        Bitmap b = Bitmap.createScaledBitmap(loadedImage, (int) imageWidth, (int) imageHeight, true);
                        c.drawBitmap(b, mWidth/2-imageWidth/2, mHeight * 0.615625f, null);
                        Document.Instance().pageView.invalidate();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // Same as above for the third recommendation, drawn in the right slot.
            imageLoader.loadImage(result.getTuijianBookList().get(2).getIcon(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if(loadedImage != null) {
                        Bitmap b = Bitmap.createScaledBitmap(loadedImage, (int) imageWidth, (int) imageHeight, true);
                        c.drawBitmap(b, mWidth - imageWidth-rectMarLeft, mHeight * 0.615625f, null);
                        Document.Instance().pageView.invalidate();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });



            //底部推荐图片文字
            TextPaint text5= new TextPaint(Paint.ANTI_ALIAS_FLAG);
            text5.setTextSize(bookNameSize);
            Command.setPaintColor(css, text5);
            // Book names wrap left-aligned within the cover width, so a long name adds lines below
            // its cover.
            StaticLayout image1 = new StaticLayout(result.getTuijianBookList().get(0).getName(), text5, (int) imageWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            StaticLayout image2 = new StaticLayout(result.getTuijianBookList().get(1).getName(), text5, (int) imageWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            StaticLayout image3 = new StaticLayout(result.getTuijianBookList().get(2).getName(), text5, (int) imageWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            //作者努力码字中
            c.save();
            // The headings are placed at fixed fractions of the height (26.7% and 30.9%) rather
            // than by measuring.
            c.translate(0, mHeight*Scale1);
            static1.draw(c);
            c.restore();

            //后续章节敬请期待
            c.save();
            c.translate(0, mHeight*Scale2);
            static2.draw(c);
            c.restore();

            //三个icon
            c.drawBitmap(verso_vote, (mWidth-3*threeScale)/2+(threeScale-verso_vote.getWidth())/2, mHeight*Scale3, null);
            // Each icon is centered in its column: the first column's start plus (column width -
            // icon width) / 2. The comment icon adds one column width and the share icon two.
            c.drawBitmap(verso_comment, (mWidth-3*threeScale)/2+(threeScale-verso_comment.getWidth())/2+threeScale, mHeight*Scale3, null);
            c.drawBitmap(verso_share, (mWidth-3*threeScale)/2+(threeScale-verso_share.getWidth())/2+2*threeScale, mHeight*Scale3, null);

            //分隔符
            c.drawBitmap(separator, (mWidth-3*threeScale)/2+threeScale, mHeight*Scale4+text2.getTextSize()-separator.getHeight(), null);
            // Separators stand on the two inner column boundaries. Their bottom lines up with the
            // bottom of the label row (the label top plus one text size).
            c.drawBitmap(separator, (mWidth-3*threeScale)/2+2*threeScale, mHeight*Scale4+text2.getTextSize()-separator.getHeight(), null);

            //三个字体
            c.save();
            // Each label layout is a full column wide and centered, so translating to the column
            // start is enough to center it.
            c.translate((mWidth-3*threeScale)/2, mHeight*Scale4);
            static_vote.draw(c);
            c.restore();

            c.save();
            c.translate((mWidth-3*threeScale)/2+threeScale, mHeight*Scale4);
            static_comment.draw(c);
            c.restore();

            c.save();
            c.translate((mWidth-3*threeScale)/2+2*threeScale, mHeight*Scale4);
            static_share.draw(c);
            c.restore();

            //打赏按钮
            Paint paint = new Paint();
            // The reward button uses the same accent color as the icons and icon labels above it.
            paint.setColor(Color.parseColor("#ee5048"));

            //打赏按钮
            final RectF outerRect = new RectF(rectMarLeft,  mHeight * Scale5,
                    mWidth - rectMarLeft, (mHeight * Scale5) + rectHeight);

            //画出圆角矩形作为按钮背景
            c.drawRoundRect(outerRect, 10, 10, paint);

            //打赏按钮字
            c.save();
            // Centers the measured text inside the button: x = (mWidth - 2 × margin - textWidth) /
            // 2 + margin. Vertically it is offset by half of (button height - layout height).
            c.translate((mWidth-2*rectMarLeft-reTextWidth)/2+rectMarLeft, (mHeight*Scale5 )
                    +(rectHeight-recfText.getHeight())/2);
            recfText.draw(c);
            c.restore();

            //喜欢这里
            c.save();
            // The "guess you like" label is centered from its measured width.
            c.translate((mWidth-likeTextWidth)/2, mHeight*Scale6);
            sLikeText.draw(c);
            c.restore();

            //喜欢这里旁边的线
            Paint paint2 = new Paint();
            paint2.setColor(Color.parseColor("#999999"));
            // Two gray lines flank the label at its vertical middle. Each runs from a side margin
            // to 8dp short of the text.
            c.drawLine(rectMarLeft, (mHeight * Scale6 + sLikeText.getHeight()/2)-1,
                    (mWidth-likeTextWidth)/2-8*density,
                    (mHeight * Scale6 + sLikeText.getHeight()/2)+1, paint2);
            c.drawLine((mWidth-likeTextWidth)/2+likeTextWidth+8*density, (mHeight * Scale6 + sLikeText.getHeight()/2)-1,
                    mWidth-rectMarLeft,
                    (mHeight * Scale6+sLikeText.getHeight()/2)+1, paint2);

            //底部推荐图片文字
            c.save();
            // Names sit below each cover, separated by a gap of 1.5625% of the height.
            c.translate(rectMarLeft, mHeight*0.615625f+imageHeight+text_image);
            image1.draw(c);
            c.restore();

            c.save();
            c.translate(mWidth/2-imageWidth/2, mHeight*0.615625f+imageHeight+text_image);
            image2.draw(c);
            c.restore();

            c.save();
            c.translate(mWidth-imageWidth-rectMarLeft, mHeight*0.615625f+imageHeight+text_image);
            image3.draw(c);
            c.restore();

            // Each action's tap area covers its whole column, from the icon top to the bottom of
            // the label row.
            final RectF votef=new RectF((mWidth-3*threeScale)/2, mHeight*Scale3,
                    (mWidth-3*threeScale)/2+threeScale, mHeight*Scale4+text2.getTextSize());
            final RectF commentf=new RectF((mWidth-3*threeScale)/2+threeScale,
                    mHeight*Scale3,(mWidth-3*threeScale)/2+2*threeScale, mHeight*Scale4+text2.getTextSize());
            final RectF sharef=new RectF((mWidth-3*threeScale)/2+2*threeScale,
                    mHeight*Scale3,(mWidth-3*threeScale)/2+3*threeScale, mHeight*Scale4+text2.getTextSize());
            final RectF rewardf=new RectF(rectMarLeft,
                    mHeight * Scale5,  mWidth - rectMarLeft, mHeight * Scale5 + rectHeight);
            final RectF image1f = new RectF(rectMarLeft, mHeight*0.615625f, rectMarLeft+imageWidth,
                    mHeight*0.615625f+imageHeight);
            final RectF image2f = new RectF(mWidth/2-imageWidth/2, mHeight * 0.615625f,
                    mWidth/2+imageWidth/2, mHeight*0.615625f+imageHeight);
            final RectF image3f = new RectF(mWidth-imageWidth-rectMarLeft, mHeight*0.615625f,
                    mWidth-rectMarLeft, mHeight*0.615625f+imageHeight);

            // Ranges are registered only after all drawing has finished without an exception.
            c.clickRanges.put(CanvasTag.ClickRange.J_Verso_Vote,votef);//投票
            c.clickRanges.put(CanvasTag.ClickRange.K_Verso_Comment,commentf);//评论
            c.clickRanges.put(CanvasTag.ClickRange.L_Verso_Share,sharef);//享读
            c.clickRanges.put(CanvasTag.ClickRange.I_Verso_Reward,rewardf);//打赏
            c.clickRanges.put(CanvasTag.ClickRange.M_End_image1,image1f);//第一本书
            c.clickRanges.put(CanvasTag.ClickRange.M_End_image2,image2f);//第二本书
            c.clickRanges.put(CanvasTag.ClickRange.M_End_image3,image3f);//第三本书

        }catch (Exception e){
            // Failures are logged and not rethrown; callers receive the canvas either way.
            e.printStackTrace();
            LogUtils.e("e.getMessage() = " + e.getMessage());
        }

        return  c;
    }


    /**
     * Decodes an image file down-sampled by a power of two. The factor comes from the dimension
     * whose size differs most from the target.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth,
                                            int targetHeight) {

        // A bounds-only pass fills outWidth and outHeight without allocating pixels. The same
        // Options object is reused for the real decode below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        double sampleSize = 0;
       
        // Picks the axis with the larger absolute difference. Example: a 4000 × 3000 image with a
        // 1000 × 1000 target has a height difference of 2000 and a width difference of 3000, so it
        // scales by width.
        Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math
                .abs(options.outWidth - targetWidth);
        
        // Images at or below the size threshold keep sampleSize 0 and are decoded at full size.
        if(options.outHeight * options.outWidth * 2 >= 1638){
        	if (scaleByHeight) {
        		// Integer division. A target of zero throws ArithmeticException here, outside the
        		// retry loop. A target larger than the image gives 0, which passes through log and
        		// pow as 0.
        		sampleSize = (options.outHeight / targetHeight);
        	} else {
        		sampleSize = (options.outWidth / targetWidth);
        	}
        
        	// Rounds down to a power of two: 5000 / 1000 = 5 gives floor(log2 5) = 2, so 4; 4000 /
        	// 1000 = 4 also gives 4.
        	sampleSize = (int) Math.pow(2.0d,
        			Math.floor(Math.log(sampleSize) / Math.log(2.0d)));
        }
        options.inJustDecodeBounds = false;
        // A small scratch buffer is given to the decoder for temporary use.
        options.inTempStorage = new byte[128];
        // Each decode that throws an Exception or runs out of memory is retried with twice the
        // sample size (at least 2). The loop ends only when a decode call returns.
        while (true) {
            try {
                options.inSampleSize = (int) sampleSize;
                // Sample sizes of 0 or 1 decode at full size. decodeFile returns null, rather than
                // throwing, when the file cannot be decoded, and that null ends the loop.
                return BitmapFactory.decodeFile(filePath, options);
            } catch (Exception ex) {
                sampleSize = sampleSize < 1 ? 2 : sampleSize * 2;
            } catch (OutOfMemoryError ex) {
                sampleSize = sampleSize < 1 ? 2 : sampleSize * 2;
            }
        }
    }
    
    /**
     * Draws the full purchase page using PageStyle.screenWidth and screenHeight. It shows the
     * title, a summary cut to three lines, a divider at mid-screen, price and balance rows, the
     * auto-buy checkbox, a buy button chosen by balance, and a thanks line. For groups other than
     * "3" it also shows a bulk-purchase link. It registers B_AutoBuy, then either A_Buy or
     * F_InsufficientBalance, then H_BulkPurchase.
     */
    public static void drawPurchasePage(CanvasTag c,Chapter chapter,PageStyle css) {
    	
    	Context context = Document.Instance().context;

        // These calls set the style's title, content and state paints, whose colors are read
        // further down.
        Command.setTitlePaintColor(css);
        Command.setContentPaintColor(css);
        Command.setStatePaintColor(css);
        
        final String TWOSPACE="　　";
        int ch_price;
        // A null or empty value becomes 0 (TextUtils.isEmpty treats null as empty). Non-numeric
        // text throws NumberFormatException, which this method does not catch; the same holds for
        // balance and ydq_num.
        if (TextUtils.isEmpty(chapter.price))
        {
        	ch_price=0;
        }else {
        	ch_price=Integer.parseInt(chapter.price);
		}
        int u_balance;
        if (TextUtils.isEmpty(chapter.balance))
        {
        	u_balance=0;
        }else {
        	u_balance=Integer.parseInt(chapter.balance);
		}
        int u_ydq;
        if (TextUtils.isEmpty(chapter.ydq_num))
        {
        	u_ydq=0;
        }else {
        	u_ydq=Integer.parseInt(chapter.ydq_num);
		}
        // Group "3" switches the page to whole-book wording, a whole-book marker instead of the
        // word count, stricter balance checks, and no bulk-purchase link.
        String group=chapter.group;
        
        //状态常量

        final int interval=(int) (PageStyle.screenHeight * 0.057f);//各个元素间距
        // On a 1080 × 1920 screen, interval = (int)(1920 × 0.057) = 109, the divider is at y 960,
        // and startX leaves 10% of the width on each side, (1080 - 864) / 2 = 108. spaceScale sets
        // the gap between the price and balance rows as 0.382 of the text size.
        final float spaceScale=0.382f;
        final float lineY=PageStyle.screenHeight/2;
        // Text wraps inside the screen width minus the style's horizontal margin on both sides.
        final int outerwidth = PageStyle.screenWidth - css.marginHorizontal * 2;
        final int startX = (int)((PageStyle.screenWidth - PageStyle.screenWidth*0.8)/2);

        //标题
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // One TextPaint is reused for almost every layout on this page. A StaticLayout draws with
        // the paint's state at draw time, so each layout is drawn before the paint is changed for
        // the next one; reordering the draws would change their colors and sizes.
        paint.setFakeBoldText(true);

        paint.setTextSize(23 * PageStyle.density);

        paint.setColor(css.getTitlePaint().getColor());

        final StaticLayout sl_title = new StaticLayout(chapter.name, paint,outerwidth,
        		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        
        // The title top is one interval below the top of the screen.
        translateAndDraw(c,css.marginHorizontal,interval,sl_title);

        //摘要
        int summaryY=(int) (sl_title.getHeight()+interval*1.5);

        paint.setFakeBoldText(false);

        paint.setTextSize(18 * PageStyle.density);

        paint.setColor(css.GetContentPaint().getColor());

        paint.setStrokeWidth(1);

        // Two full-width spaces indent the first paragraph, and each <br/> becomes a newline
        // followed by the same indent.
        StringBuilder summary = new StringBuilder(TWOSPACE+chapter.content.replace("<br/>", "\n"+TWOSPACE));

        // This layout is used only to count lines and find where the third line ends; it is never
        // drawn.
        StaticLayout sl_summary = new StaticLayout(summary,paint,
        		outerwidth, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F,false);
        
        // Only when there are more than four lines, the text is cut at the end of the third line
        // (index 2), its last character is dropped and "..." is added. A summary of exactly four
        // lines is kept whole.
        if (sl_summary.getLineCount() > 4) { //总共显示3行
          		
        	final int lineEnd = sl_summary.getLineEnd(2);//截取到第三行末尾
           		
        	summary = new StringBuilder(summary.substring(0, lineEnd - 1));
           		
        	summary.append("...");
               		
        }
        
        // The drawn layout uses 1.5× line spacing and includes font padding, so it is taller than
        // the measuring layout for the same text.
        StaticLayout sl_subSummary = new StaticLayout(summary, paint,
        		outerwidth, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F,true);
        
        // Example: a 70px title and an interval of 109 give summaryY = (int)(70 + 163.5) = 233.
        translateAndDraw(c,css.marginHorizontal, summaryY, sl_subSummary);
        
      //划线
        float lineEndX = PageStyle.screenWidth - startX;
        // A 4px divider in the state paint's color runs from startX to screenWidth - startX at
        // mid-screen.
        paint.setColor(css.GetStatePaint().getColor());
        paint.setStrokeWidth(4.0F);
        c.save();
        c.drawLine(startX,lineY, lineEndX, lineY, paint);
        c.restore();
        
        //提示文字
        String priceStr="价格 : ";
        String motiebi=ch_price+"青川币 ";
        String fontCount="| "+chapter.words+"字";
        String balance="余额 : "+u_balance+"青川币 | "+u_ydq+"阅读券";
        String autoBuy="自动购买下一章不再提醒";
        if ("3".equals(group))
        {
        	autoBuy="自动购买不再提醒";
        	
        }
        
        paint.setTextSize(18*PageStyle.density);
        paint.setColor(context.getResources().getColor(R.color.C_333333));
        
        Command.setNightPaint(css, paint, 5);//设置字体颜色

        // The price row starts half an interval below the divider.
        final int priceFontStartY=(int) (interval/2+lineY);
        
        //绘制价格标题
        paint.setColor(css.GetContentPaint().getColor());
        StaticLayout sl_price = new StaticLayout(priceStr,paint,outerwidth,
        		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        translateAndDraw(c, startX, priceFontStartY, sl_price);

        //绘制价格数字
        paint.setColor(context.getResources().getColor(R.color.C_EE5048));
        StaticLayout sl_motiebi = new StaticLayout(motiebi,paint,outerwidth,
        		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        // The price number starts where the "price" label's first line ends, found with
        // getLineRight(0).
        translateAndDraw(c, (int) (startX+sl_price.getLineRight(0)),
        		priceFontStartY, sl_motiebi);
        
        // Adding the two right edges works because both layouts are left-aligned from their own
        // origins.
        float fontCountStartX = sl_price.getLineRight(0) + sl_motiebi.getLineRight(0);

        //绘制字数
        Command.setNightPaint(css, paint, 5);//设置字体颜色
        paint.setColor(css.GetContentPaint().getColor());
        StaticLayout sl_fontCount;
        // Group "3" shows a whole-book marker in place of the word count.
        if("3".equals(group))
        {
        	sl_fontCount = new StaticLayout("| 全本",paint,outerwidth,
            		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        }else{
        	sl_fontCount = new StaticLayout(fontCount,paint,outerwidth,
            		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
		}
        translateAndDraw(c, (int) (startX+fontCountStartX), priceFontStartY
        		, sl_fontCount);

        //绘制余额标题
        int lineSpace=(int) (paint.getTextSize()*spaceScale);
        // The balance row sits one price-row height plus 0.382 of the text size below the price
        // row. At 18dp and density 3 that is (int)(54 × 0.382) = 20px.
        int balanceStartY=(int) (interval/2+lineY+sl_price.getHeight()+lineSpace);
        StaticLayout sl_balance = new StaticLayout(balance,paint,outerwidth,
        		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        translateAndDraw(c, startX, balanceStartY,sl_balance);
       
        //绘制自动购买图标
        Rect rect = new Rect();
        // Switches to 14dp and measures the auto-buy label's bounds. Those bounds decide the
        // checkbox size and the tap area.
        paint.setTextSize(14*PageStyle.density);
        paint.getTextBounds(autoBuy, 0, autoBuy.length(), rect);

        // lineSpace now equals the 14dp text size. It pads the auto-buy tap area and sets the gap
        // above the buy button.
        lineSpace=(int) paint.getTextSize();
        //下面的是有一样的基准
        final float autoBuyIcoStartY=interval/2+lineY+sl_price.getHeight()+sl_balance.getHeight()+lineSpace;
        
        Bitmap autoBuy_ico;
        
        // Reads the same per-book auto-buy flag as the other purchase pages to choose the checkbox
        // image.
        if (SPUtil.getBoolean(Document.Instance().bookid+"_zdbuy", false))
        {
        	autoBuy_ico = PublicUtil.readBitMap(Document.Instance().context,R.drawable.ic_choice_selected);//选中
        }else {
        	autoBuy_ico=PublicUtil.readBitMap(Document.Instance().context,R.drawable.ic_choice_norma);//未选中
		}

        // The checkbox is resized to a square as tall as the label's text bounds.
        Bitmap b = PublicUtil.resizeBitmap(autoBuy_ico, rect.height(), rect.height());
        c.drawBitmap(b, startX,autoBuyIcoStartY,null);
        
        // The label starts half a text size to the right of the checkbox.
        int autoBuyStartX= (int) (b.getWidth()+startX+paint.getTextSize()/2);//自动购买文字的起始x坐标
        // The label starts 2dp above the checkbox top. The tap area registered next extends
        // lineSpace above and below the label and spans the checkbox plus the label's bound width.
        int autoBuyStartY=(int) (autoBuyIcoStartY-2*PageStyle.density);//文字开始的位置应该比icon的稍微靠上一点

        //绘制自动购买文字
        StaticLayout sl_autoBuy = new StaticLayout(autoBuy,paint,outerwidth,
        		Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        translateAndDraw(c, autoBuyStartX, autoBuyStartY,sl_autoBuy);
        
        //定义自动购买范围
        c.clickRanges.put(CanvasTag.ClickRange.B_AutoBuy,
        		new RectF(startX,autoBuyStartY-lineSpace,
        				b.getWidth()+startX+rect.width(),rect.height()+autoBuyStartY+lineSpace));
        
        //绘制购买按钮
        float buyBtnStartY=autoBuyStartY+sl_autoBuy.getPaint().getTextSize()+lineSpace;//购买按钮距离顶部间距
        						
        // The button height equals startX, for example 108px on a 1080-wide screen; its width is
        // the screen width minus 2 × startX.
        final float btnBottom=startX;//按钮高度
        								
        final float btnRight=PageStyle.screenWidth-startX*2;//按钮长度
        								
        paint.setColor(context.getResources().getColor(R.color.C_EE5048));
        								
        // The rectangle is built at the origin and moved into place by translate, so the tap area
        // below rebuilds the same bounds in page coordinates.
        RectF refBtn = new RectF(0, 0, btnRight, btnBottom);//宽度距离左右起始位置相同
        								
        c.save();//保存画布状态
        								
        c.translate(startX, buyBtnStartY);
        				        				
		c.drawRoundRect(refBtn,10, 10, paint);//画按钮背景
		        			        			
        c.restore();//恢复画布状态
        //绘制购买按钮 end
        
        //绘制购买文字
        
        String btnContent;//购买按钮上的内容

        // Replaced in every branch below, so one of A_Buy or F_InsufficientBalance is always
        // registered.
        CanvasTag.ClickRange clickRangeType=CanvasTag.ClickRange.NotSelected;
        
        if("3".equals(group))
        {
        	// The whole-book checks use strict greater-than, while the chapter checks use >=. With
        	// price 50 and balance 50, group "3" falls through to the voucher check, and without
        	// more than 50 vouchers the button asks for a top-up; a chapter purchase would allow
        	// it.
        	if (u_balance>ch_price)
        	{
        		btnContent="购买全本";
        		
        		clickRangeType=CanvasTag.ClickRange.A_Buy;
        	}else if(u_ydq>ch_price) {
        		btnContent="购买全本";
        		
        		clickRangeType=CanvasTag.ClickRange.A_Buy;
        	}else {
        		btnContent="余额不足,充值阅读全本";
        		
        		clickRangeType=CanvasTag.ClickRange.F_InsufficientBalance;
        	}
        } else {
        	//非3则表示本章节
        	
    		if(u_balance>=ch_price)
    		{
    			btnContent="立即购买本章";
    			clickRangeType=CanvasTag.ClickRange.A_Buy;
    		}else if(u_ydq>=ch_price) {
    			// When coins are short but vouchers cover the price, the button names the voucher
    			// cost.
    			btnContent="阅读券购买本章节:"+ch_price+"阅读券";
    			
    			clickRangeType=CanvasTag.ClickRange.A_Buy;
    		}else {
    			btnContent="余额不足,充值阅读本章";

    			//定义余额不足范围
    			clickRangeType=CanvasTag.ClickRange.F_InsufficientBalance;
    		}

		}

        // Sets the 16dp button text size and measures the chosen text, so its width can be used to
        // center it.
        paint.setTextSize(16*PageStyle.density);
        paint.getTextBounds(btnContent, 0, btnContent.length(), rect);

        StaticLayout sl_btnContent = new StaticLayout(btnContent,paint,
        		outerwidth,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);

        // White is set after the layout is built but before it is drawn; because the layout draws
        // with this shared paint, the text appears white.
        paint.setColor(Color.WHITE);
        
        // Centers by the text bounds width rather than the layout width, because the layout is as
        // wide as outerwidth.
        final int btnContentStartX=(PageStyle.screenWidth-rect.width())/2;
        final int btnContentStartY = (int) ((refBtn.height()-sl_btnContent.getHeight())/ 2 
	        		+ buyBtnStartY); //距离顶部的高度
    	
        translateAndDraw(c,btnContentStartX,btnContentStartY,sl_btnContent);
      		
        // The tap area matches the drawn button: startX, buyBtnStartY, and btnRight by btnBottom
        // in size.
        c.clickRanges.put(clickRangeType,new RectF(startX, buyBtnStartY,
        		startX + btnRight, buyBtnStartY + btnBottom));
        //绘制购买按钮 end
        
        //感谢支持
        String thanks="感谢支持作者    支持正版阅读 ";
        // The thanks line is 12dp, and its bounds are measured for centering and for placing the
        // side lines.
        paint.setTextSize(12*PageStyle.density);
        paint.setColor(css.GetContentPaint().getColor());
        paint.getTextBounds(thanks, 0, thanks.length(), rect);
        StaticLayout sl_thanks = new StaticLayout(thanks,paint,
        		outerwidth,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        paint.setColor(context.getResources().getColor(R.color.C_999999));
        
        final int thanksStartX=(PageStyle.screenWidth-rect.width())/2;
        // Placed below the button by one text-bound height.
        final int thanksStartY= (int)(refBtn.height()+ buyBtnStartY+rect.height());
        
        translateAndDraw(c,thanksStartX, thanksStartY, sl_thanks);
        
        //画左右线
        final float HLinterval=paint.getTextSize()/2;
        // The left line is two text sizes long and ends half a text size before the centered text.
        final float HLLStartX=((PageStyle.screenWidth-rect.width())/2)-paint.getTextSize()*2-HLinterval;
        final float HLLength=paint.getTextSize()*2;
        // Both lines sit at half the thanks layout's height below its top.
        final float HLStartY=sl_thanks.getHeight()/2+thanksStartY;//横线y坐标
        
        // Stroke and color are reset here because the paint still holds the gray used for the
        // thanks text.
        paint.setStrokeWidth(1);
        paint.setColor(css.GetContentPaint().getColor());
        //左
        c.save();
        c.translate(HLLStartX, HLStartY);
        c.drawLine(0, 0, HLLength, 0, paint);
        c.restore();
        //右
        final float HLRStartX=rect.width()+thanksStartX+HLinterval;
        // The right line starts half a text size after the text's right edge.
        c.save();
        c.translate(HLRStartX, HLStartY);
        c.drawLine(0, 0, HLLength, 0, paint);
        c.restore();
        
        //批量购买更优惠
        if(!"3".equals(group))
        {

        // Only pages for groups other than "3" show the bulk-purchase link and register its tap
        // area.
        String bulkPurchase="批量购买更优惠,可离线阅读 >";
        paint.setTextSize(16*PageStyle.density);
        paint.setColor(context.getResources().getColor(R.color.C_FF7E00));
        paint.getTextBounds(bulkPurchase, 0, bulkPurchase.length()
        		, rect);
        StaticLayout sl_bulkPurchase = new StaticLayout(bulkPurchase,paint,
        		outerwidth,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);
        
        final int bulkPurchaseStartX=(PageStyle.screenWidth-rect.width())/2;
        // Placed one interval below the thanks line.
        final int bulkPurchaseStartY=sl_thanks.getHeight()+ thanksStartY+interval; 
        translateAndDraw(c,bulkPurchaseStartX,bulkPurchaseStartY,sl_bulkPurchase);
        								
        // The tap area is the link text's measured bounds, starting at its top-left corner.
        c.clickRanges.put(CanvasTag.ClickRange.H_BulkPurchase,
        		new RectF(bulkPurchaseStartX,bulkPurchaseStartY,
        		rect.width()+bulkPurchaseStartX,rect.height()+bulkPurchaseStartY));		
        }
       
    }
    
    

	/**
	 * Draws a layout with its top-left corner at (dx, dy). save and restore leave the canvas
	 * transform as it was, so calls can be chained in any order.
	 */
	public static void translateAndDraw(CanvasTag c,int dx,int dy,StaticLayout sl_title) {
		
		c.save();//保存画布状态

		c.translate((float)(dx), (float)(dy));
		
		sl_title.draw(c); //绘制文字

		c.restore();//恢复画布状态
	}
	
	//非买断介绍点击完成评论以后的消息框
	public static Canvas interactionC(CanvasTag c , int mWidth , int mHeight, PageStyle css){
        // A bottom bar with four equal columns for reward, vote, comment and share. At mHeight
        // 1280 the icons are 32px and sit at y 1182, the labels at 1230, and the dividers start at
        // 1191.
        final float iocnMarTop = 0.9234375f * mHeight;//评论icon距离顶部的距离
        final float iconHeight= 0.025f * mHeight;//icon高度和宽度

        final float textMarTop = 0.9609375f * mHeight;//评论文字顶部距离
        final float lineMarTop=0.93046874f * mHeight;//线段顶部距离
        final float textSize=0.021875f * mHeight;//文字大小

        //加载图片
        Bitmap verso_reward = Command.setBitmapColor(css, Bitmap.createScaledBitmap(
                PublicUtil.readBitMap(Document.Instance().context, R.drawable.c_reward_w), (int)iconHeight, (int)iconHeight, true));
        Bitmap verso_vote = Command.setBitmapColor(css, Bitmap.createScaledBitmap(
                PublicUtil.readBitMap(Document.Instance().context, R.drawable.c_vote_w), (int)iconHeight, (int)iconHeight, true));
        Bitmap verso_comment = Command.setBitmapColor(css, Bitmap.createScaledBitmap(
                PublicUtil.readBitMap(Document.Instance().context, R.drawable.c_comment_w), (int)iconHeight, (int)iconHeight, true));
        Bitmap verso_share = Command.setBitmapColor(css, Bitmap.createScaledBitmap(
                PublicUtil.readBitMap(Document.Instance().context, R.drawable.icon_share_e), (int)iconHeight, (int)iconHeight, true));

        Command.setBitmapColor(css, verso_reward);
        Command.setBitmapColor(css, verso_vote);
        Command.setBitmapColor(css, verso_comment);
        Command.setBitmapColor(css, verso_share);

        //图标起始x坐标
        float iconStart = (mWidth/4 - verso_reward.getWidth())/2;
       // Centers each icon in its quarter column using int arithmetic: at width 1080, (270 - 32) /
       // 2 = 119, then one quarter width is added per column.
       c.drawBitmap(verso_reward, iconStart, iocnMarTop, null);
       c.drawBitmap(verso_vote, mWidth/4+iconStart, iocnMarTop, null);
       c.drawBitmap(verso_comment, mWidth/4*2+iconStart, iocnMarTop, null);
       c.drawBitmap(verso_share, mWidth/4*3+iconStart, iocnMarTop, null);

        //打赏,投票,评论,享读字样
        TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(textSize);
        text.setColor(Color.parseColor("#999999"));
        Command.setPaintColor(css, text);
        // Each label layout is a quarter of the width and centered, so translating to the column
        // start centers it under its icon.
        StaticLayout static_reward =   new StaticLayout("打赏", text, mWidth/4,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        StaticLayout static_vote =   new StaticLayout("投票", text, mWidth/4,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        StaticLayout static_comment =   new StaticLayout("评论", text, mWidth/4,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        StaticLayout static_share =   new StaticLayout("享读", text, mWidth/4,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        c.save();
        c.translate(0, textMarTop);
        static_reward.draw(c);
        c.restore();

        c.save();
        c.translate(mWidth/4, textMarTop);
        static_vote.draw(c);
        c.restore();

        c.save();
        c.translate(mWidth/4*2, textMarTop);
        static_comment.draw(c);
        c.restore();

        c.save();
        c.translate(mWidth/4*3, textMarTop);
        static_share.draw(c);
        c.restore();

        Paint p = new Paint();
        p.setColor(Color.parseColor("#999999"));
        Command.setPaintColor(css, p);
        // Dividers stand on the three inner quarter boundaries, from the divider top to the bottom
        // of the label row.
        c.drawLine( mWidth/4-0.5f, lineMarTop, mWidth/4+0.5f, textMarTop+text.getTextSize(), p);
        c.drawLine( mWidth/4*2-0.5f, lineMarTop, mWidth/4*2+0.5f, textMarTop+text.getTextSize(), p);
        c.drawLine( mWidth/4*3-0.5f, lineMarTop, mWidth/4*3+0.5f, textMarTop+text.getTextSize(), p);

        // Each tap area covers its whole quarter column, from the icon top to the page bottom.
        final RectF reward=new RectF(0,
                iocnMarTop ,mWidth/4, mHeight);
        final RectF vote=new RectF(mWidth/4,
                iocnMarTop ,mWidth/4*2, mHeight);
        final RectF comment=new RectF(mWidth/4*2,
                iocnMarTop ,mWidth/4*3, mHeight);
        final RectF share=new RectF(mWidth/4*3,
                iocnMarTop ,mWidth, mHeight);

        //添加点击事件
        c.clickRanges.put(CanvasTag.ClickRange.I_Reward,reward);//打赏
        c.clickRanges.put(CanvasTag.ClickRange.J_Vote,vote);//投票
        c.clickRanges.put(CanvasTag.ClickRange.K_Comment,comment);//评论
        c.clickRanges.put(CanvasTag.ClickRange.L_Share,share);//享读

        return null;
	}
	
	//购买界面
	public static Canvas BuyCancas(CanvasTag c , int mWidth , int mHeight, PageStyle css
    		){
    	
    	// Text size is 15dp scaled by the device density.
    	float density=PublicUtil.density;
    	float textSizeFloat=density*15 ;
				
    	TextPaint text = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	text.setTextSize(textSizeFloat);
    	
    	text.setColor(Color.parseColor("#999999"));

        Command.setNightPaint(css, text, 5);
    	
    	// The width budget is three lines of content width minus two text sizes. At width 1080, a
    	// 48px margin and density 3: 984 × 3 - 90 = 2862.
    	float textLength=(mWidth-css.marginHorizontal*2)*3-text.getTextSize()*2;
    	
    	String message="  后者一般并不涂上颜料,后者一般并不涂上颜料后者一般并不涂上颜料,后者一涂上颜料后者"
    			+ "一般并不涂上颜料,后者";
    	
    	// TextUtils.ellipsize shortens the message from the end until it fits the width budget and
    	// adds an ellipsis; text that already fits is returned unchanged.
    	String temp=(String) TextUtils.ellipsize(message, text, textLength, TextUtils.TruncateAt.END);
    	
    	new StaticLayout(temp, text, mWidth-css.marginHorizontal*2,
    			Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
    	
    	c.translate(css.marginHorizontal, 0);
    	
        return c;
    }
}
