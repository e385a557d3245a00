/*
 * Stand-in for SwipeRefreshLayout of the Android support library (not served by any registry; the
 * support-v4 r7 on the class path has none): working replacement. Pulling the child down at its
 * top refreshes; a thin bar in the scheme colours marks the refresh, no animation.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A ViewGroup holding one child that fills it. Dragging down while the child is at its top calls
 * OnRefreshListener.onRefresh(); while refreshing, a bar made of the scheme colours is drawn
 * across the top and further pulls are ignored until setRefreshing(false).
 */
public class SwipeRefreshLayout extends ViewGroup {

	/** How far a pull must travel, in dp, to start a refresh. */
	private static final int PULL_DISTANCE_DP = 64;
	/** Height of the refresh bar, in dp. */
	private static final int BAR_HEIGHT_DP = 3;

	/** Told when a pull starts a refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final int mTouchSlop;
	private final float mDensity;
	private final Paint mPaint = new Paint();
	private int[] mColors = new int[0];
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mPulling;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDensity = getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Sets the colours of the refresh bar, from colour resources. */
	public void setColorSchemeResources(int... colorResIds) {
		mColors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			mColors[i] = getResources().getColor(colorResIds[i]);
		}
		invalidate();
	}

	/** Shows or ends the refresh; does not call the listener. */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() > 0) {
			getChildAt(0).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mRefreshing && mColors.length > 0) {
			float part = (float) getWidth() / mColors.length;
			for (int i = 0; i < mColors.length; i++) {
				mPaint.setColor(mColors[i]);
				canvas.drawRect(i * part, 0, (i + 1) * part, BAR_HEIGHT_DP * mDensity, mPaint);
			}
		}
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
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && !mRefreshing && ev.getY() - mDownY > mTouchSlop
					&& (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1))) {
				mPulling = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling && ev.getY() - mDownY >= PULL_DISTANCE_DP * mDensity) {
				setRefreshing(true);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			mPulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			break;
		}
		return mPulling;
	}
}
