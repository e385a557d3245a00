/*
 * Draws a horizontal sliding page turn. While a drag animation runs, the page on the right is
 * drawn in place and the left page is drawn over it, shifted by x - mWidth; otherwise only the
 * current page is shown. The OnDraging2Left/Right overrides choose which cached bitmaps fill the
 * two sides before the base class handles the drag. The animation overrides drive mScroller toward
 * a page edge and request a redraw.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PageScorllView extends PageViewBase{

	public PageScorllView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both a drag direction and isDrawAnim must be set; otherwise bitmap 1 from GetBitmap is
		// drawn unshifted. The right page is drawn first so the shifted left page covers it.
		if((isLeft != 0 || isTop != 0) && isDrawAnim)
		{
			drawRightPageArea(canvas, mrPageBitmap);
			drawLeftPageAreaAndShadow(canvas,mlPageBitmap);
		}
		else
		{
			drawCurPage(canvas, this.GetBitmap(1));
		}

	}
	//画当前页
	private void drawCurPage(Canvas canvas, Bitmap curPage)
	{
		canvas.save();
		canvas.drawBitmap(curPage, 0, 0, null);
		canvas.restore();
	}
	//画右侧页面,为空时画当前页
	private void drawRightPageArea(Canvas canvas, Bitmap nextPage)
	{
		if(nextPage == null)
		{
			drawCurPage(canvas,GetCurBitmap());
		}
		else
		{
			canvas.save();
			canvas.drawBitmap(nextPage, 0, 0, null);
			canvas.restore();
		}

	}
	//画左侧页面,按滑动位置平移,为空时画当前页
	private void drawLeftPageAreaAndShadow(Canvas canvas, Bitmap prePage)
	{
		if(prePage == null)
		{
			drawCurPage(canvas,GetCurBitmap());
		}
		else
		{
			canvas.save();
			// When x equals mWidth the left page sits at 0 and covers the view; when x is 0 it is
			// pushed a full width off the left edge. For example, with mWidth 1080 and x 540 it is
			// drawn from -540, so half of it shows.
			canvas.translate(x - mWidth, 0);
			canvas.drawBitmap(prePage, 0, 0, null);
			canvas.restore();
		}
	}
		
	@Override
	public boolean OnDraging2Left() {
		// Dragging left slides the current page away over the next one; dragging right pulls the
		// previous page in over the current one.
		mlPageBitmap = GetCurBitmap();
		mrPageBitmap = GetNxtBitmap();
		return super.OnDraging2Left();
	}
	@Override
	public boolean OnDraging2Right() {
		mlPageBitmap = GetPreBitmap();
		mrPageBitmap = GetCurBitmap();
		return super.OnDraging2Right();
	}

    @Override
    public boolean OnStartDownAnimation() {
    	
    	if(isDrawAnim)
    	{
        	// Records the event that the next move delta is measured from.
        	ed1 = em;
    		if(isLeft != 0)
    		{
    			if(isLeft > 0)
				{
					this.mScroller.setFinalX(mWidth);
				}
				else
				{	
					this.mScroller.setFinalX(0);
				}
    		}	
    		else if(isTop != 0)
    		{
    			if(isTop > 0)
    			{				
					this.mScroller.setFinalY(mHeight);
				}
				else
				{			
					this.mScroller.setFinalY(0);
				}   
    		}
			postInvalidate();
    		return true;
    	}    	
    	return false;
    }
    @Override
    public boolean OnStartMoveAnimation()
    {
    	if(isDrawAnim)
    	{  
    		abortAnimation();
        	int currX = this.mScroller.getCurrX(); 	
        	int currY = this.mScroller.getCurrY();
        	// This is the delta since the last processed move event, not since the press. ed1 is
        	// advanced below, so repeated moves add up. Both signs use the same scroll.
        	int dx=(int)(em.x-ed1.x); 
			int dy=(int)(em.y-ed1.y);        
			if(isLeft != 0)
    		{
				if(isLeft > 0)
				{			
					this.mScroller.startScroll(currX,currY,dx,0,300); 
				}
				else
				{	
					this.mScroller.startScroll(currX,currY,dx,0,300); 
				} 
    		}	
    		else if(isTop != 0)
    		{
    			if(isTop > 0)
				{			
					this.mScroller.startScroll(currX,currY,0,dy,300); 
				}
				else
				{	
					this.mScroller.startScroll(currX,currY,0,dy,300); 
				} 
    		}
		ed1 = em;
        postInvalidate();
        return true;
    	}
    	return false;
    }
    @Override
    public boolean OnStartUpAnimation()
    {
    	// Presses held longer than 3000 ms are not treated as taps. A tap on the right half calls
    	// OnDrag2Left, and a tap on the left half calls OnDrag2Right.
    	if( ( eu.getEventTime() - eu.getDownTime() ) > 3000){
    		return false;
    	}
    	if(eu.getX() > (mWidth/2)){
    		this.OnDrag2Left();  
    	}
    	else{
    		this.OnDrag2Right();
    	}
    	return true;
    }
    @Override
	public boolean OnDragUpAnimation() 
	{
    	if(isDrawAnim)
    	{
    		abortAnimation();
			int currX = this.mScroller.getCurrX(); 	
			int currY = this.mScroller.getCurrY();
			if(isLeft != 0)
    		{
				if(isLeft > 0)
				{			
					// Scrolls the rest of the way to 0 or to the full size in 300 ms. For example,
					// with mWidth 1080 and currX 400, isLeft > 0 moves by -400 to reach 0, and
					// isLeft < 0 moves by 680 to reach 1080.
					this.mScroller.startScroll(currX,currY,-currX,0,300);
				}
				else
				{	
					this.mScroller.startScroll(currX, currY, -currX + mWidth, 0, 300); 
				} 
    		}	
    		else if(isTop != 0)
    		{
    			if(isTop > 0)
				{			
					this.mScroller.startScroll(currX,currY,0,-currY,300); 
				}
				else
				{	
					this.mScroller.startScroll(currX, currY, 0, mHeight - currY, 300); 
				} 								
    		}
			postInvalidate();
	  		return true;
    	}
    	return false;
    }

}
