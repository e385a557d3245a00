package com.lormelia.motiereader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.List;

/**
 * Horizontal pager of reader pages: each child fills the view and sits one view width right of
 * the previous one. A swipe or a tap on the left or right third turns one page and tells the
 * listener (OnLeft / OnRight with the new page index, -1 or the page count when there is no page
 * to turn to); a tap on the middle third asks for the menu. The public Scroller may be replaced
 * and driven by the caller (startScroll) to jump to a page.
 */
public class MultiViewGroup extends ViewGroup {

	public Scroller mScroller;
	private int mCurScreen;
	private ViewGroupEvent2ActivityListener l;

	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	public MultiViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	/** Sets the current page index (0-based); the caller moves the scroller to it. */
	public void setCurScreen(int curScreen) {
		mCurScreen = curScreen;
	}

	/** Adds the pages as children, in order, in place of the current ones. */
	public void setData(List<SimpleTextView> pages) {
		removeAllViews();
		for (SimpleTextView page : pages) {
			addView(page);
		}
	}

	public void setL(ViewGroupEvent2ActivityListener l) {
		this.l = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, bottom - top);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A horizontal move past the touch slop is taken from the children as a swipe.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollBy((int) (mLastX - x), 0);
				mLastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			int width = getWidth();
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				snapToScreen(current());
			} else if (mDragging) {
				float dx = x - mDownX;
				if (dx > width / 3 || velocityX > mMinFlingVelocity) {
					turnLeft();
				} else if (dx < -width / 3 || velocityX < -mMinFlingVelocity) {
					turnRight();
				} else {
					snapToScreen(current());
				}
			} else if (x < width / 3) {
				turnLeft();
			} else if (x > width * 2 / 3) {
				turnRight();
			} else {
				snapToScreen(current());
				if (l != null) {
					l.OnMenu();
				}
			}
			mDragging = false;
			break;
		}
		return true;
	}

	/** The current page, kept inside the pages present. */
	private int current() {
		return Math.max(0, Math.min(mCurScreen, getChildCount() - 1));
	}

	private void turnLeft() {
		int screen = current() - 1;
		snapToScreen(Math.max(screen, 0));
		if (l != null) {
			l.OnLeft(screen);
		}
	}

	private void turnRight() {
		int screen = current() + 1;
		snapToScreen(Math.min(screen, getChildCount() - 1));
		if (l != null) {
			l.OnRight(screen);
		}
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, screen);
		mCurScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 400));
		invalidate();
	}

	/** Page turns and menu taps, passed on to the reader activity. */
	public interface ViewGroupEvent2ActivityListener {
		/** @param pospage index of the page turned to; -1 when already on the first page */
		void OnLeft(int pospage);

		void OnMenu();

		/** @param pospage index of the page turned to; the page count when already on the last */
		void OnRight(int pospage);
	}
}
