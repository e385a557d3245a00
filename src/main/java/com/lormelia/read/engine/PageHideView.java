/*
 * Page-turn variant with no shadow: the lower page stays fixed while the upper page is translated
 * across it by x - mWidth. The drag hooks choose the bitmap pair, and the down, move and up hooks
 * steer mScroller; each of those three hooks requests a redraw when it acts. A tap held longer
 * than three seconds produces no flip.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PageHideView extends PageViewBase {
    public PageHideView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Does not call super.onDraw. It paints either the current page alone, or the fixed lower
        // page followed by the shifted upper page.
        if (isLeft==0&&isTop==0||isDrawAnim==false) {
            drawCurPage(canvas, GetBitmap(1));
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
     * @param next
     */
    private void drawRightPageArea(Canvas canvas, Bitmap next) {
        if (next == null) {
            drawCurPage(canvas,GetCurBitmap());
        } else {
            canvas.save();
            // The lower page is always drawn at the origin; only the upper page moves.
            canvas.drawBitmap(next, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * 画当前页左边
     */
    private void drawLeftPageAreaAndShadow(Canvas canvas, Bitmap cur) {
        if (cur == null)
            drawCurPage(canvas,GetCurBitmap());
        else {
            canvas.save();
            // Puts the page's right edge at screen x. For example, x = 400 with mWidth 1080 shifts
            // the page by -680.
            canvas.translate(x - mWidth, 0);
            canvas.drawBitmap(cur, 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    public boolean OnDraging2Left(){
        // The current page moves away from over the next page.
        mlPageBitmap=GetCurBitmap();
        mrPageBitmap=GetNxtBitmap();
        return super.OnDraging2Left();
    }
    @Override
    public boolean OnDraging2Right(){
        // The previous page moves in over the current page.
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
            // Anchor for the move deltas, reset at each press.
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
        // There is no interval gate here, so every move event with animation on restarts the
        // scroller.
        if (isDrawAnim==false)
            return false;
        else {
            abortAnimation();
            int x=mScroller.getCurrX();
            int y=mScroller.getCurrY();
            float dx=em.x-ed1.x;
            float dy=em.y-ed1.y;
            if (isLeft==0){
                if(isTop!=0){
                    if(isTop>0){
                        mScroller.startScroll(x,y,(int)dy,0,300);
                    }
                    else {
                        mScroller.startScroll(x,y,(int)dy,0,300);
                    }
                }
            }
            else{
                // Horizontal drags scroll by dx over 300 ms, the same way for either sign of
                // isLeft.
                if(isLeft>0){
                    mScroller.startScroll(x,y,(int)dx,0,300);
                }
                else{
                    mScroller.startScroll(x,y,(int)dx,0,300);
                }
            }
            // Advances the anchor so the next move measures only the new travel.
            ed1=em;
            postInvalidate();
            return true;
        }
    }
    @Override
    public boolean OnStartUpAnimation() {
        // MotionEvent times are in milliseconds, so a press held over 3000 ms returns false
        // without flipping; a shorter tap flips according to which side of mWidth/2 it lands on.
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
        if (isDrawAnim==false){
            return false;
        }
        else{
            abortAnimation();
            int x=mScroller.getCurrX();
            int y=mScroller.getCurrY();
            // Targets are absolute: a positive isTop or isLeft scrolls to 0, a negative one to
            // mWidth. For example, currX 300 with isLeft -1 scrolls by 780 to reach 1080. Unlike
            // the other page views, no edge test resets isLeft here.
            if(isLeft==0){
                if(isTop!=0){
                    if(isTop>0){
                        mScroller.startScroll(x,y,-x,0,300);
                    }
                    else{
                        mScroller.startScroll(x,y,mWidth-x,0,300);
                    }
                }
            }
            else{
                if(isLeft>0){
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
}
