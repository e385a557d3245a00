/*
 * Page-turn view in which both bitmaps move together. The upper page is shifted by x - mWidth and
 * the lower page by x, so their edges meet at x. The drag hooks choose the pair; the down, move
 * and up hooks steer mScroller and request redraws. Moves are gated by flipPageInterval() and
 * isfilpDelay, and a drag that has reached the screen edge ends by resetting isLeft to 0.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 覆盖
 */
public class PageOverlapView extends PageViewBase {
    public PageOverlapView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no drag direction, or with animation off, only GetBitmap(1) is painted; otherwise
        // both pages are drawn with their shifts.
        if (isLeft==0&&isTop==0||isDrawAnim==false) {
            drawCurPage(canvas,GetBitmap(1));
        } else {
            drawRightPageArea(canvas, mrPageBitmap);
            drawLeftPageAreaAndShadow(canvas, mlPageBitmap);
        }
    }

    /**
     * 画滑动到一半以后的当前页里
     */
    private void drawCurPage(Canvas canvas,Bitmap cur) {
        canvas.save();
        canvas.drawBitmap(cur, 0, 0, null);
        canvas.restore();
    }

    /**
     * 画滑动后的新的页里
     */
    private void drawRightPageArea(Canvas canvas, Bitmap next) {
        if (next == null) {
            drawCurPage(canvas,GetCurBitmap());
        } else {
            canvas.save();
            // The clamp keeps x within 0 to mWidth before both translations. At x = mWidth the
            // lower page sits fully off to the right and the upper page sits at the origin.
            if (isLeft==1 && x >= mWidth) {
                x = mWidth;
            } else if (isLeft==-1 && x <= 0) {
                x = 0;
            }
            // The lower page starts at x. For example, x = 400 draws it from 400 onward, next to
            // the upper page's edge.
            canvas.translate(x, 0);
            canvas.drawBitmap(next, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * 画当前页
     */
    private void drawLeftPageAreaAndShadow(Canvas canvas, Bitmap cur) {
        if (cur == null)
            drawCurPage(canvas,GetCurBitmap());
        else {
            canvas.save();
            // The upper page's right edge lands at x, meeting the lower page drawn before it.
            canvas.translate(x - mWidth, 0);
            canvas.drawBitmap(cur, 0, 0, null);
            canvas.restore();
        }
    }
    @Override
    public boolean OnDraging2Left(){
        // The current page is the upper one and the next page follows beside it.
        mlPageBitmap=GetCurBitmap();
        mrPageBitmap=GetNxtBitmap();
        return super.OnDraging2Left();
    }
    @Override
    public boolean OnDraging2Right(){
        // The previous page is the upper one and the current page follows beside it.
        mlPageBitmap=GetPreBitmap();
        mrPageBitmap=GetCurBitmap();
        return super.OnDraging2Right();
    }
    @Override
    public boolean OnStartDownAnimation() {
        if (isDrawAnim==false){
            return false;
        }
        else
        {
            // Resets the anchor for move deltas at each press.
            ed1=em;
            if (isLeft == 0) {
                if(isTop!=0){
                    if(isTop>0){
                        mScroller.setFinalY(mHeight);
                    }
                    else{
                        mScroller.setFinalY(0);
                    }
                }
            }
            else{
                if(isLeft>0){
                    mScroller.setFinalX(mWidth);
                }
                else{
                    mScroller.setFinalX(0);
                }
            }
            postInvalidate();
            return true;
        }
    }
    @Override
    public boolean OnStartMoveAnimation() {
        // Continues only when flipPageInterval() allows it or isfilpDelay is false.
        if(!(flipPageInterval()||isfilpDelay==false))
            return false;
        if (isDrawAnim==false)
            return false;
        else {
            abortAnimation();
            // A strictly passed edge counts as a finished drag: isLeft returns to 0 and the method
            // falls through to return false.
            if (isLeft==1 && x > mWidth) {
                isLeft = 0;
            } else if (isLeft==-1 && x < 0) {
                isLeft = 0;
            } else {
                int x=mScroller.getCurrX();
                int y=mScroller.getCurrY();
                // For example, ed1.x = 500 and em.x = 540 give dx = 40, a 40 px scroll to the
                // right over 300 ms.
                float dx=em.x-ed1.x;
                float dy=em.y-ed1.y;
                if (isLeft!=0){
                    if(isLeft>0){
                        mScroller.startScroll(x,y,(int)dx,0,300);
                    }
                    else{
                        mScroller.startScroll(x,y,(int)dx,0,300);
                    }
                }
                // Advancing the anchor keeps each delta relative to the previous event.
                ed1=em;
                postInvalidate();
                return true;
            }
        }
        return false;
    }
    @Override
    public boolean OnStartUpAnimation() {
        // A press held longer than 3000 ms returns false without flipping; otherwise the tap's
        // side of mWidth/2 picks the direction.
        if (eu.getEventTime()-eu.getDownTime()>3000){
            return false;
        }
        else{
            if (eu.getX()>mWidth/2){
                OnDrag2Left();
            }
            else{
                OnDrag2Right();
            }
        }
        return true;
    }
    @Override
    public boolean OnDragUpAnimation() {
        if (isDrawAnim) {
            abortAnimation();
            // Here reaching the edge exactly is enough, whereas OnStartMoveAnimation tests for
            // strictly passing it.
            if (isLeft==1 && x >= mWidth) {
                isLeft = 0;
            } else if (isLeft==-1 && x <= 0) {
                isLeft = 0;
            } else {
                int x=mScroller.getCurrX();
                int y=mScroller.getCurrY();
                if (isLeft!=0){
                    if(isLeft>0){
                        // The scroll target is absolute: 0 when isLeft is positive, mWidth when it
                        // is negative. For example, currX 300 with mWidth 1080 scrolls by 780.
                        mScroller.startScroll(x,y,-x,0,300);
                    }
                    else{
                        mScroller.startScroll(x,y,-x+mWidth,0,300);
                    }
                }
                postInvalidate();
                return true;
            }
        }
        return false;
    }
}
