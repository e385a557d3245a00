/*
 * ViewPager that turns a tap into navigation. onTouchEvent treats an up event close to the down
 * point as a single tap, notifies an optional listener, and then opens a screen for the item at
 * pos in the data list. Type "2" opens a web page with the item's url and name, type "1" opens a
 * book detail screen by id, and other types only notify the listener. Any other movement goes to
 * the normal ViewPager paging.
 */
package com.lormelia.motiereader.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.WebViewActivity2;
import com.lormelia.motiereader.bean.SelectDetailBean;

import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class TeacherViewPager extends ViewPager {
    PointF downP = new PointF();
    PointF curp = new PointF();
    ArrayList<SelectDetailBean> mData;
    Context mContext;
    /**
     * Index into mData of the page that a tap opens; the pager never updates it, so callers keep
     * it current through changPos.
     */
    int pos = 0;
    public TeacherViewPager(Context context) {
        super(context);
        mContext = context;
    }

    public TeacherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void SetData(ArrayList<SelectDetailBean> mData) {
        this.mData = mData;
    }

    public void changPos(int position) {
        pos = position;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Claims every hover event for this view, so child pages receive none.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curp.x = event.getX();
        curp.y = event.getY();
        boolean flag = true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = event.getX();
            downP.y = event.getY();
            // Keeps the parent from taking over the gesture, so swipes inside a scrolling
            // container reach the pager.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // 抬起时位置未变，视为单击
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Movement within the system touch slop between down and up is still treated as a tap.
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // With a slop of 24 px, a press at (100, 50) lifted at (110, 60) moves 10 px on each
            // axis and counts as a tap; lifting at (130, 50) moves 30 px and is passed to the
            // pager as a swipe.
            if (Math.abs(downP.x - curp.x) < slop && Math.abs(downP.y - curp.y) < slop) {
                onSingleTouch();
                // Returning before super means the pager itself never sees the up event of a tap.
                return false;
            }

        }
        flag = super.onTouchEvent(event);

        return flag;
    }

    public void onSingleTouch() {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch();
        }
        // SetData must have been called with a list that has an item at index pos before any tap,
        // or this lookup throws.
        if ("2".equals(mData.get(pos).getType())) {
            Intent intent = new Intent();
            intent.putExtra("url", mData.get(pos).getUrl());
            intent.putExtra("title", mData.get(pos).getName());
            intent.setClass(mContext, WebViewActivity2.class);
            mContext.startActivity(intent);
        } else if ("1".equals(mData.get(pos).getType())) {
            Intent intent = new Intent();
            intent.setClass(mContext, BookDesActivity.class);
            intent.putExtra("bookId", mData.get(pos).getId());
            mContext.startActivity(intent);
        }
    }

    public interface OnSingleTouchListener {
        public void onSingleTouch();
    }

    OnSingleTouchListener onSingleTouchListener;

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
}
