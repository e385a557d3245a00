package com.lormelia.motiereader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lormelia.motiereader.R;

/**
 * ImageView (book cover) with a coloured diagonal band across one corner that carries a short
 * tag text such as "更新" or "限免". The band is drawn only while the tag is enabled and its text
 * is not empty.
 * <p>XML attributes (R.styleable.SimpleTagImageView): simple_corner_distance, simple_tag_width
 * (dimensions), simple_tag_background_color, simple_tag_textColor (colours), simple_tag_text,
 * simple_tag_textSize, simple_tag_orientation (0 left top, 1 right top, 2 left bottom, 3 right
 * bottom), simple_tag_enable, simple_tag_round_radius (rounds the image's corners).
 */
public class SimpleTagImageView extends ImageView {

	public static final int LEFT_TOP = 0;
	public static final int RIGHT_TOP = 1;
	public static final int LEFT_BOTTOM = 2;
	public static final int RIGHT_BOTTOM = 3;

	/** Distance from the corner to the band's inner edge, measured along the view's edges. */
	private float cornerDistance;
	/** Thickness of the band. */
	private float tagWidth;
	private int tagBackgroundColor;
	private String tagText;
	private int orientation;
	private boolean tagEnable;
	private float roundRadius;

	private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public SimpleTagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleTagImageView);
		cornerDistance = a.getDimension(R.styleable.SimpleTagImageView_simple_corner_distance, dip2px(20));
		tagWidth = a.getDimension(R.styleable.SimpleTagImageView_simple_tag_width, dip2px(20));
		tagBackgroundColor = a.getColor(R.styleable.SimpleTagImageView_simple_tag_background_color, 0xFFEE0022);
		tagText = a.getString(R.styleable.SimpleTagImageView_simple_tag_text);
		textPaint.setTextSize(a.getDimension(R.styleable.SimpleTagImageView_simple_tag_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics())));
		textPaint.setColor(a.getColor(R.styleable.SimpleTagImageView_simple_tag_textColor, Color.WHITE));
		orientation = a.getInt(R.styleable.SimpleTagImageView_simple_tag_orientation, LEFT_TOP);
		tagEnable = a.getBoolean(R.styleable.SimpleTagImageView_simple_tag_enable, true);
		roundRadius = a.getDimension(R.styleable.SimpleTagImageView_simple_tag_round_radius, 0);
		a.recycle();
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
		invalidate();
	}

	public void setTagBackgroundColor(int color) {
		this.tagBackgroundColor = color;
		invalidate();
	}

	/** @param width band thickness in dp */
	public void setTagWidth(int width) {
		this.tagWidth = dip2px(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (roundRadius > 0) {
			canvas.save();
			path.reset();
			path.addRoundRect(new RectF(0, 0, w, h), roundRadius, roundRadius, Path.Direction.CW);
			canvas.clipPath(path);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
		if (!tagEnable || TextUtils.isEmpty(tagText)) {
			return;
		}
		// The corner and the directions pointing into the view from it.
		boolean left = orientation == LEFT_TOP || orientation == LEFT_BOTTOM;
		boolean top = orientation == LEFT_TOP || orientation == RIGHT_TOP;
		float cx = left ? 0 : w;
		float cy = top ? 0 : h;
		float sx = left ? 1 : -1;
		float sy = top ? 1 : -1;
		// A band of thickness tagWidth at 45 degrees cuts each edge over tagWidth * sqrt(2).
		float outer = cornerDistance + tagWidth * 1.4142135f;
		path.reset();
		path.moveTo(cx, cy + sy * cornerDistance);
		path.lineTo(cx + sx * cornerDistance, cy);
		path.lineTo(cx + sx * outer, cy);
		path.lineTo(cx, cy + sy * outer);
		path.close();
		bandPaint.setColor(tagBackgroundColor);
		canvas.drawPath(path, bandPaint);
		// The text runs along the band's centre line, always from its left end to its right end.
		float mid = (cornerDistance + outer) / 2;
		float x1 = cx, y1 = cy + sy * mid, x2 = cx + sx * mid, y2 = cy;
		path.reset();
		if (x1 < x2) {
			path.moveTo(x1, y1);
			path.lineTo(x2, y2);
		} else {
			path.moveTo(x2, y2);
			path.lineTo(x1, y1);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawTextOnPath(tagText, path, 0, -(fm.ascent + fm.descent) / 2, textPaint);
	}

	private float dip2px(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}
}
