/*
 * Stand-in for the handmark PullToRefresh library (not served by any registry): working replacement.
 * A pull on the wrapped view fires the refresh listener; no header view, no animation.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout holding a scrollable view. Dragging down while that view is at its top
 * refreshes; dragging up while it is at its bottom refreshes too in Mode.BOTH, but only an
 * OnRefreshListener2 is told of that. Further pulls wait until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** How far a pull must travel, in dp, to start a refresh. */
	private static final int PULL_DISTANCE_DP = 60;

	/** Which ends of the view may be pulled. */
	public static enum Mode {
		/** Only a pull down at the top. */
		PULL_FROM_START,
		/** Both ends (the default). */
		BOTH
	}

	/** Told of a pull down at the top. */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told of a pull down at the top and of a pull up at the bottom. */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mPullDistance;
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;
	/** 1 while pulling down at the top, -1 while pulling up at the bottom, 0 otherwise. */
	private int mPullDirection;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Creates the wrapped view; the layout's attributes are passed on to it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children given in the layout go into the wrapped view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child == mRefreshableView) {
			super.addView(child, index, params);
		} else {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Ends the refresh started by the last pull, so the view can be pulled again. */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackPull(ev);
		return true;
	}

	/** Follows one gesture; returns true once it has turned into a pull. */
	private boolean trackPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0 && !mRefreshing) {
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && !mRefreshableView.canScrollVertically(-1)) {
					mPullDirection = 1;
				} else if (dy < -mTouchSlop && mMode == Mode.BOTH && mOnRefreshListener2 != null
						&& !mRefreshableView.canScrollVertically(1)) {
					mPullDirection = -1;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPullDirection != 0 && Math.abs(ev.getY() - mDownY) >= mPullDistance) {
				refresh(mPullDirection > 0);
			}
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPullDirection = 0;
			break;
		}
		return mPullDirection != 0;
	}

	private void refresh(boolean fromStart) {
		mRefreshing = true;
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else {
			mRefreshing = false;
		}
	}
}
