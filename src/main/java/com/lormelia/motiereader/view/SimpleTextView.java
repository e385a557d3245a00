/*
 * Draws one page of Text items at the x and y positions already stored in them. onDraw styles each
 * item by its content type: author-note items use tailColor with a slanted skew, titles are 8 px
 * larger with the baseline lowered, and body text uses colorStr, all sized from the
 * reader_point_size preference. A separator line is then drawn under the last title. Items come
 * from setStrList, and refresh schedules a redraw after a color or size change.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.bean.Text;

import java.util.List;

public class SimpleTextView extends TextView {

	String str = null;
	Paint paint = new Paint();
	/**
	 * Items for this page only, already in page coordinates; onDraw reads x, y and string from
	 * each.
	 */
	List<Text> strList = null;


	int text_size = 65;
	String colorStr = "#424542";
	/**
	 * Color for items whose content type value is 3.
	 */
	String tailColor = "#38ab25"; //作者说
	/**
	 * Replaced on every onDraw from the model_flag preference, so a value set here does not last
	 * past the first draw.
	 */
	String titleColor = "#333333";

	/**
	 * Number of items on this page, filled in by SimpleTextViewHelper.cutList.
	 */
	public int words = 0;

	Context context;


	public SimpleTextView(Context context, AttributeSet attrs, String str) {
		super(context, attrs);
		this.context = context;
		this.str = str;
	}

	public SimpleTextView(Context context) {
		super(context);
		this.context = context;
	}

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleTextView(Context context, String str) {
		super(context);
		this.context = context;
		this.str = str;
	}


	/**
	 * 刷新字体大小
	 *
	 * @param textSize 字体大小
	 */
	private void refresh(int textSize) {
		if (textSize > 0) {
			this.setText_size(textSize);
		}
		// postInvalidate queues onDraw, so this can be called from any thread.
		postInvalidate();
	}

	/**
	 * 刷新字体的颜色
	 *
	 * @param color 字体的颜色
	 */
	public void refresh(String color) {
		if (color != null) {
			this.setColorStr(color);
		}
		// A null color keeps the current one but still redraws.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Resets color and size on the shared paint, because the previous draw left it with the
		// last item's style.
		init(canvas, paint);
		// A true model_flag selects the light title color "#CCCCCC"; otherwise the dark "#333333"
		// is used.
		boolean model = SPUtil.getBoolean("model_flag", false);
		if (model) {
			titleColor = "#CCCCCC";
		} else {
			titleColor = "#333333";
		}
		float lasty = 0;
		float startx = 0;
		// Set by the first title item, so startx stays at that item's x and later title lines do
		// not move the separator's start.
		boolean flags = false;
		// 分割线
		Paint paintLine = new Paint();
		paintLine.setStrokeWidth(3);
		paintLine.setColor(Color.parseColor(titleColor));

		paint.setColor(Color.parseColor(titleColor));
		paint.setStrokeWidth(4);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Width of the whole display, not of the view; the separator runs from startx to the same
		// inset on the right.
		int width = wm.getDefaultDisplay().getWidth();//屏幕的宽度


		if (strList != null) {
			for (Text text : strList) {
				if (text.getcType() != null && text.getcType().getValue() == 3) {
					// 作者说的颜色
					paint.setColor(Color.parseColor(tailColor));
					paint.setTextSkewX(-0.3f);
					// Size comes from the preference rather than text_size, so setText_size does
					// not change how items are drawn.
					paint.setTextSize(SPUtil.getInt("reader_point_size", 65));
					canvas.drawText(text.getStr(), text.getX(), text.getY(),
							paint);
				} else if (text.getcType() != null && text.getcType().getValue() == 1) {
					paint.setColor(Color.parseColor(titleColor));
					paint.setTextSkewX(0);
					paint.setTextSize(SPUtil.getInt("reader_point_size", 65) + 8);
					if (!flags) {
						startx = text.getX();
						flags = true;
					}
					// lasty is the bottom of the latest title line plus 15: a title at y 100 with
					// point size 65 gives 180, and the line is drawn at 190.
					lasty = text.getY() + SPUtil.getInt("reader_point_size", 65) + 15;
					canvas.drawText(text.getStr(), text.getX(), (text.getY() +
							SPUtil.getInt("reader_point_size", 65)), paint);


				} else if (text.getcType() == null || text.getcType().getValue() == 2) {
					paint.setColor(Color.parseColor(colorStr));
					paint.setTextSkewX(0);
					paint.setTextSize(SPUtil.getInt("reader_point_size", 65));
					canvas.drawText(text.getStr(), text.getX(), text.getY(),
							paint);
				}


			}

		}
		// lasty stays 0 unless a title item set it, so pages without a title get no line.
		if (lasty != 0) {
			canvas.drawLine(startx, lasty + 10, width - startx, lasty + 10, paintLine);
		}

	}

	/**
	 * 初始化字体大小和颜色
	 *
	 * @param canvas
	 * @param paint  画笔
	 */
	private void init(Canvas canvas, Paint paint) {
		// colorStr must be a string Color.parseColor accepts, or drawing fails.
		paint.setColor(Color.parseColor(colorStr));
		paint.setTextSize(text_size); // 字体
		paint.setAntiAlias(true); // 是否抗锯齿

	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getStr() {
		return str;
	}

	public void setStrList(List<Text> list) {
		this.strList = list;
	}

	public List<Text> getStrList() {
		return this.strList;
	}

	public int getText_size() {
		return text_size;
	}

	public void setText_size(int text_size) {
		this.text_size = text_size;
	}

	public void setColorStr(String colorStr) {
		this.colorStr = colorStr;
	}


}
