/*
 * Styling is read from XML once in the constructor and applied to each tag as setTextViews builds
 * it, so tags added later share that style. onMeasure and onLayout apply the same wrap rule: a tag
 * starts a new row when it is not the first in its row and would pass the right edge.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormelia.motiereader.R;

import java.util.List;

/**
 * Tag cloud: one TextView per string, laid out left to right in rows that wrap at the view's
 * width. A tap on a tag reports the tag view and its index to the listener.
 * <p>XML attributes (R.styleable.MyView): textColors, textSizes, textBackground, textWordMargin
 * (gap between tags in a row), textLineMargin (gap between rows), textPaddingLeft/Top/Right/Bottom.
 */
public class MultipleTextView extends RelativeLayout {

	private OnMultipleTVItemClickListener listener;
	private int textColor;
	private float textSize;
	private int textBackground;
	private int wordMargin;
	private int lineMargin;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Missing attributes fall back to grey 14sp text, 10dp gaps between tags and rows, and
		// 10dp side and 5dp top and bottom padding inside each tag.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyView);
		textColor = a.getColor(R.styleable.MyView_textColors, 0xFF666666);
		// Kept in pixels; setTextViews applies it with COMPLEX_UNIT_PX so it is not scaled a
		// second time.
		textSize = a.getDimension(R.styleable.MyView_textSizes,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		// Zero means no background, so tags then keep the TextView default.
		textBackground = a.getResourceId(R.styleable.MyView_textBackground, 0);
		wordMargin = a.getDimensionPixelSize(R.styleable.MyView_textWordMargin, dip2px(10));
		lineMargin = a.getDimensionPixelSize(R.styleable.MyView_textLineMargin, dip2px(10));
		paddingLeft = a.getDimensionPixelSize(R.styleable.MyView_textPaddingLeft, dip2px(10));
		paddingTop = a.getDimensionPixelSize(R.styleable.MyView_textPaddingTop, dip2px(5));
		paddingRight = a.getDimensionPixelSize(R.styleable.MyView_textPaddingRight, dip2px(10));
		paddingBottom = a.getDimensionPixelSize(R.styleable.MyView_textPaddingBottom, dip2px(5));
		a.recycle();
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		this.listener = listener;
	}

	/** Replaces the tags with one TextView per string, in list order. */
	public void setTextViews(List<String> texts) {
		// A null list leaves the view empty.
		removeAllViews();
		if (texts == null) {
			return;
		}
		for (int i = 0; i < texts.size(); i++) {
			// Final copy so each click listener reports its own index rather than the loop's last
			// value.
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(texts.get(i));
			tv.setSingleLine(true);
			tv.setTextColor(textColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if (textBackground != 0) {
				tv.setBackgroundResource(textBackground);
			}
			tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onMultipleTVItemClick(v, position);
					}
				}
			});
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit nothing wraps and all tags share one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
		// Math.max keeps the size at zero or more when the padding is wider than the spec.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
				maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0, rowHeight = 0, height = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			int cw = child.getMeasuredWidth();
			// Example with maxWidth 300, wordMargin 10 and three tags 120 wide: after two tags x
			// is 260, and 260 + 120 > 300 moves the third to a new row; a tag wider than the row
			// still gets a row to itself.
			if (x > 0 && x + cw > maxWidth) {
				// Wraps to a new row.
				height += rowHeight + lineMargin;
				x = 0;
				rowHeight = 0;
			}
			x += cw;
			// Taken before the margin is added, so the trailing gap does not widen the view.
			usedWidth = Math.max(usedWidth, x);
			x += wordMargin;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row adds no lineMargin; an empty list measures as padding only.
		height += rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Same rule as onMeasure, shifted by the padding, so rows match the measured height.
		int maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > maxX) {
				y += rowHeight + lineMargin;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + wordMargin;
			rowHeight = Math.max(rowHeight, ch);
		}
	}

	private int dip2px(float dp) {
		// Rounds to the nearest pixel: at density 1.5, 5dp gives 8.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Receives taps on a tag. */
	public interface OnMultipleTVItemClickListener {
		/** @param position index of the tapped tag in the list given to setTextViews */
		void onMultipleTVItemClick(View view, int position);
	}
}
