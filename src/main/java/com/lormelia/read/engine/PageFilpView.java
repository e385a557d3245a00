/*
 * Page-turn view in which one page bitmap slides over another and casts a fading grey shadow from
 * its moving edge; touch events, the scroller, the bitmaps and the offset x are inherited from
 * PageViewBase. The drag hooks choose the pair first: the sliding page goes to mlPageBitmap and
 * the page beneath it to mrPageBitmap. The down, move and up hooks then steer mScroller. onDraw
 * paints the lower page, then the sliding page shifted by x, or just the current page when there
 * is no direction or animation is off.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lormelia.android.utils.SPUtil;

public class PageFilpView extends PageViewBase {
    public PageFilpView(Context context) {
        super(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // With no drag direction on either axis, or with animation off, only GetBitmap(1) is
            // painted. Otherwise the lower page is drawn first so that the sliding page lands on
            // top of it.
            if (isLeft==0&&isTop==0||isDrawAnim==false) {
                drawCurPage(canvas, GetBitmap(1));
            } else {
                // drawRightPageArea also clamps the field x, and the clamp must happen before
                // drawLeftPageAreaAndShadow reads x.
                drawRightPageArea(canvas, mrPageBitmap);
                drawLeftPageAreaAndShadow(canvas, mlPageBitmap);
            }
        } catch (Exception e) {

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
     * 绘制阴影
     * @param canvas
     * @param bitmap
     */
    private void canvasShadow(Canvas canvas, Bitmap bitmap) {
        // The strip lies just past the page's right edge, from mWidth to mWidth + shadowWidth in
        // the page's own coordinates, so it moves with the caller's translation.
        RectF rectf = new RectF(mWidth, 0, mWidth + shadowWidth,
                mHeight);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The gradient runs from an opaque grey to the same grey with zero alpha, so the shadow
        // fades out moving away from the page edge.
        int start = 0XFF959595;
        int end = 0X959595;
        int bg_model = SPUtil.getInt("bg_model", 0);
        boolean model_flag = SPUtil.getBoolean("model_flag", false);
        // A bg_model of 12 or 14, or a true model_flag, switches both ends to a darker grey; a
        // missing key reads as 0 or false and keeps the lighter grey.
        if(bg_model==12||bg_model==14||model_flag){
            start = 0XFF141414;
            end = 0X141414;
        }
        LinearGradient lg = new LinearGradient(mWidth, 0, mWidth + shadowWidth, 0, start, end, Shader.TileMode.CLAMP);
        paint.setShader(lg);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
    }

    /**
     * 画滑动后的新的页里
     */
    private void drawRightPageArea(Canvas canvas, Bitmap next) {
        if (next == null) {
            drawCurPage(canvas,GetCurBitmap());
        } else {
            canvas.save();
            // The lower page is drawn unshifted, so the clamp only keeps x within 0 to mWidth for
            // the sliding page drawn next. For example, x of 1200 with mWidth 1080 becomes 1080.
            if (isLeft==1 && x >= mWidth) {
                x = mWidth;
            } else if (isLeft==-1 && x <= 0) {
                x = 0;
            }
            canvas.drawBitmap(next, 0, 0, null);
            canvas.restore();
        }
    }

    /**
     * 阴影画在当前页左边
     */
    private void drawLeftPageAreaAndShadow(Canvas canvas, Bitmap cur) {
        if (cur == null)
            drawCurPage(canvas,GetCurBitmap());
        else {
            canvas.save();
            // Shifting by x - mWidth puts the page's right edge at screen x with the shadow just
            // to its right. For isLeft 1, the extra -shadowWidth means that at x = mWidth the
            // shadow ends exactly at mWidth.
            if(isLeft==1)
                canvas.translate(x - mWidth - shadowWidth, 0);
            else
                canvas.translate(x - mWidth, 0);
            // The shadow is drawn before the bitmap, and both use the same translated coordinates.
            canvasShadow(canvas, cur);
            canvas.drawBitmap(cur, 0, 0, null);
            canvas.restore();
        }
    }
    @Override
    public boolean OnDraging2Left(){
        // The current page slides away over the next page; the base class decides the return
        // value.
        mlPageBitmap=GetCurBitmap();
        mrPageBitmap=GetNxtBitmap();
        return super.OnDraging2Left();
    }
    @Override
    public boolean OnDraging2Right(){
        // The previous page slides in over the current page.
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
            // ed1 anchors the deltas that OnStartMoveAnimation computes, so each gesture starts
            // measuring from the press.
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
                // Sets only the scroller's horizontal end: mWidth for a positive isLeft, 0
                // otherwise. A vertical direction gets mHeight or 0 in the same way.
                if(isLeft>0){
                    mScroller.setFinalX(mWidth);
                }
                else{
                    mScroller.setFinalX(0);
                }
            }
        }
        return true;
    }
    @Override
    public boolean OnStartMoveAnimation() {
        // Continues only when flipPageInterval() allows it or isfilpDelay is false.
        if(!(flipPageInterval()||isfilpDelay==false))
            return false;
        if (isDrawAnim) {
            abortAnimation();
            int x=mScroller.getCurrX();
            int y=mScroller.getCurrY();
            // Moves by the finger's travel since the last handled event, over 300 ms. For example,
            // ed1.x = 500 and em.x = 460 give dx = -40, a 40 px scroll to the left. Both signs of
            // isLeft start the same scroll.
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
            // Advancing the anchor makes the next delta relative to this event rather than to the
            // press.
            ed1=em;
            postInvalidate();
            return true;
        }
        else
        {
            return false;
        }
    }
    @Override
    public boolean OnStartUpAnimation() {
        // A tap in the lower half, or in the right half when flipping sideways, calls OnDrag2Left;
        // any other tap calls OnDrag2Right. With mWidth 1080 the split is at 540, so a tap at x =
        // 700 calls OnDrag2Left.
        if(isFlipUpAndDown){
            if (eu.getY()>mHeight/2){
                OnDrag2Left();
            }
            else{
                OnDrag2Right();
            }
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
            // Tests the field x, not the scroller. Once the page has reached the far edge, isLeft
            // goes back to 0 and false is returned without starting a scroll.
            if (isLeft == 1 && x >= mWidth) {
                isLeft = 0;
            } else if (isLeft == -1 && x <= 0) {
                isLeft = 0;
            } else {
                // These locals hide the field x. The scroll target is absolute: 0 for a positive
                // isLeft (dx = -x) and mWidth for a negative one, so currX 300 with mWidth 1080
                // scrolls by 780.
                int x=mScroller.getCurrX();
                int y=mScroller.getCurrY();
                if(isLeft!=0){
                    if(isLeft>0){
                        mScroller.startScroll(x,y,-x,0,300);
                    }
                    else{
                        mScroller.startScroll(x,y,-x+mWidth,0,300);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
