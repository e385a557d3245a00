/*
 * Draws book pages from a ring of three full-screen bitmaps and turns touch gestures, volume keys
 * and taps into page-turn callbacks and in-book actions. The constructor fills three slots
 * (previous, current, next), each with a bitmap and a canvas at the same index. bmId picks the
 * current slot: the flip methods move it, and GetCanvas/GetBitmap wrap it back into range.
 * onTouchEvent sets isLeft/isTop through the dragging callbacks while the finger moves, then reads
 * them on release to choose the finished-drag callbacks. Those callbacks check x, which
 * computeScroll copies from the Scroller. Taps are first matched against hot regions on the
 * current page canvas, and flipPageIntervalTime throttles turns when isfilpDelay is set.
 */
package com.lormelia.read.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.lidroid.xutils.util.LogUtils;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.LoginActivity;
import com.lormelia.motiereader.activity.RechargePage;
import com.lormelia.motiereader.activity.RewardActivity1;
import com.lormelia.motiereader.activity.SendCommentActivity;
import com.lormelia.motiereader.utils.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Gesture points, page bitmaps and the last release event are protected fields, and every callback
 * trigger is a public or protected method, so a subclass can drive or override each step.
 */
public class PageViewBase extends View {
    public interface OnClickVolumeUpListener {
        public void clickVolumeUp();
    }

    public interface OnClickVolumeDownListener {
        public void clickVolumeDown();
    }

    public interface OnShowMenuListener {
        public void showMenuListener();
    }

    public interface OnClickRangesListener {
        public boolean clickRanges(float x, float y);
    }

    /**
     * The four animation listeners are called only through OnStartDownAnimation,
     * OnStartMoveAnimation, OnStartUpAnimation and OnDragUpAnimation, which skip them while
     * isDrawAnim is false or the Scroller is still running.
     */
    public interface OnStartDownAnimationListener {
        public void startDownAnimation();
    }

    public interface OnStartMoveAnimationListener {
        public void startMoveAnimation();
    }

    public interface OnStartUpAnimationListener {
        public void startUpAnimation();
    }

    public interface OnDragUpAnimationListener {
        public void dragUpAnimation();
    }

    // 向右拖完
    public interface OnDrag2RightListener {
        public void drag2Right();
    }

    // 向左拖完
    public interface OnDrag2LeftListener {
        public void drag2Left();
    }

    // 向上拖完
    public interface OnDrag2TopListener {
        public void drag2Top();
    }

    // 向下拖完
    public interface OnDrag2BottomListener {
        public void drag2Bottom();
    }

    public interface OnBulkPurchaseListener {
        public void bulkPurchase();
    }

    // 正在向右拖
    public interface OnDraging2RightListener {
        public void draging2Right();
    }

    // 正在向左拖
    public interface OnDraging2LeftListener {
        public void draging2Left();
    }

    // 正在向上拖
    public interface OnDraging2TopListener {
        public void draging2Top();
    }

    // 正在向下拖
    public interface OnDraging2BottomListener {
        public void draging2Bottom();
    }

    /**
     * mrPageBitmap 右边页 mlPageBitmap 左边页
     */
    protected Bitmap mlPageBitmap, mrPageBitmap;
    /**
     * These defaults are replaced in the constructor by the display size, which is also the size
     * of every page bitmap.
     */
    public int mWidth = 800, mHeight = 1280;
    /**
     * isLeft is -1 after a rightward drag, 1 after a leftward one and 0 otherwise; isTop is 1 when
     * the finger moved up and -1 when it moved down; x and y hold the Scroller's current position.
     */
    public int isLeft, isTop, x, y;
    public boolean isDrawAnim = true;
    public boolean isFullScreenNext = false;// 是否允许全屏点击进入下一页
    public boolean isFlipUpAndDown = false; // 是否支持上下翻页
    /**
     * When true, a drag held longer than 3000 ms before release is rolled back instead of
     * completing.
     */
    public boolean isVelocity = true;
    public Scroller mScroller;
    /**
     * ed1 is the first finger's down point, ed2 the second finger's, and em the latest
     * single-finger move point.
     */
    protected PointF ed1 = new PointF();
    protected PointF ed2 = new PointF();
    protected PointF em = new PointF();
    /**
     * Becomes true once a move passes 30 pixels from the down point; it is cleared on each down
     * and after a handled release.
     */
    boolean isDrag = false;
    // 菜单显示时忽略触摸事件
    boolean menu_display = false;
    /**
     * Indexed the same way as mPageBitmap, so mPageCanvas[i] draws into mPageBitmap[i].
     */
    CanvasTag[] mPageCanvas;
    private Bitmap[] mPageBitmap;
    /**
     * bmId may be left at -1 or 3 by FilpPrePage/FilpNxtPage; the next GetCanvas or GetBitmap
     * wraps it. For example, 3 becomes 0, so offset 0 then picks slot 2 and offset 2 picks slot 1.
     */
    public int bmId = 1;
    /**
     * Holds the ACTION_UP event of the latest single-finger release that passed the throttle.
     */
    protected MotionEvent eu;

    @SuppressLint("NewApi")
    public PageViewBase(Context context) {
        super(context);
        mScroller = new Scroller(context);
        // The context must be an Activity, because the cast throws for any other Context.
        mWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        mHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();

        // 小米设备翻页加间隔，并使用RGB_565
        isfilpDelay = Build.MANUFACTURER.contains("Xiaomi");
        mPageCanvas = null;
        mPageBitmap = null;
        try {
            System.gc();
            // 0=pre,1=cur,2=nxt
            if (isfilpDelay) {
                mPageBitmap = new Bitmap[3];
                mPageBitmap[0] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
                mPageBitmap[1] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
                mPageBitmap[2] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            } else {
                mPageBitmap = new Bitmap[3];
                mPageBitmap[0] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                mPageBitmap[1] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                mPageBitmap[2] = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            }
            // GetBitmap reads through this soft reference. While mPageBitmap also points at the
            // array it stays strongly reachable, so the reference can only be cleared after
            // destroy drops that field.
            ReferenceQueue<Bitmap[]> queues = new ReferenceQueue<Bitmap[]>();
            bitmapRef = new SoftReference<Bitmap[]>(mPageBitmap, queues);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            throw e;
        }
        mPageCanvas = new CanvasTag[3];
        mPageCanvas[0] = new CanvasTag(mPageBitmap[0]);
        mPageCanvas[1] = new CanvasTag(mPageBitmap[1]);
        mPageCanvas[2] = new CanvasTag(mPageBitmap[2]);
        // 防止锯齿
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPageCanvas[0].setDrawFilter(pfd);
        mPageCanvas[1].setDrawFilter(pfd);
        mPageCanvas[2].setDrawFilter(pfd);

        mPageBitmap[0].setHasAlpha(true);
        mPageBitmap[1].setHasAlpha(true);
        mPageBitmap[2].setHasAlpha(true);

        RefreshCanvas = new HashMap<String, Chapter>();
    }

    /**
     * Returns the canvas for offset 0 (previous), 1 (current) or 2 (next); any other offset acts
     * as 1. It first writes a wrapped bmId back: any negative value becomes 2 and any value above
     * 2 becomes 0, which matches one step past either end. Example: bmId 0 with offset 0 gives
     * slot 2.
     */
    public CanvasTag GetCanvas(int offset) {
        int id = bmId;
        if (id < 0)
            id = 2;
        else if (id > 2)
            id = 0;
        bmId = id;
        if (offset == 0) {
            if (id - 1 >= 0)
                id --;
            else
                id = 2;
        } else if (offset == 2) {
            if (id + 1 < 3)
                id ++;
            else
                id = 0;
        }
        return mPageCanvas[id];
    }

    public Bitmap GetCurBitmap() {
        return GetBitmap( 1);
    }

    public Bitmap GetPreBitmap() {
        return GetBitmap( 0);
    }

    public Bitmap GetNxtBitmap() {
        return GetBitmap( 2);

    }

    /**
     * Uses the same index math as GetCanvas, so a bitmap and a canvas fetched with one offset are
     * always the same slot. It returns null if the soft reference has been cleared.
     */
    public Bitmap GetBitmap(int offset) {
        int id = bmId;
        if (id < 0)
            id = 2;
        else if (id > 2)
            id = 0;
        bmId = id;
        if (offset == 0) {
            if (id - 1 >= 0)
                id --;
            else
                id = 2;
        } else if (offset == 2) {
            if (id + 1 < 3)
                id ++;
            else
                id = 0;
        }
        Bitmap[] bitmaps = bitmapRef.get();
        return bitmaps == null ? null : bitmaps[id];
    }

    /** 资源管理器 */
    private SoftReference<Bitmap[]> bitmapRef;

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            System.out.println("MyImageView  -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (menu_display) {
            // 菜单显示时忽略
        } else if (event.getPointerCount() == 2) {
            // This masks the action with the ACTION_POINTER_DOWN bits rather than comparing it
            // exactly.
            if ((event.getAction() & MotionEvent.ACTION_POINTER_DOWN) == MotionEvent.ACTION_POINTER_DOWN) {
                isDrag = false;

                isLeft = 0;
                isTop = 0;
                ed1 = new PointF(event.getX(0), event.getY(0));
                ed2 = new PointF(event.getX(1), event.getY(1));

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isDrag == false) {
                    float mx1 = event.getX(0) - ed1.x;
                    float mx2 = event.getX(1) - ed2.x;
                    float my1 = event.getY(0) - ed1.y;
                    float my2 = event.getY(1) - ed2.y;
                    // Both fingers must move more than 30 pixels along the same axis, and the
                    // horizontal axis is tested first. Only the vertical case calls
                    // OnStartDownAnimation here.
                    if (Math.abs(mx1) > 30 && Math.abs(mx2) > 30) {
                        isDrag = true;
                        // 向右翻页
                        if (event.getX(0) > ed1.x && event.getX(1) > ed2.x) {

                        }
                        // 向左翻页
                        else if (event.getX(0) < ed1.x && event.getX(1) < ed2.x) {

                        }
                    } else if (Math.abs(my1) > 30 && Math.abs(my2) > 30) {
                        isDrag = true;
                        // 向上翻页
                        if (event.getY(0) > ed1.y && event.getY(1) > ed2.y) {

                        }
                        // 向下翻页
                        else if (event.getY(0) < ed1.y && event.getY(1) < ed2.y) {

                        }
                        OnStartDownAnimation();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            return super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isDrag = false;

                isLeft = 0;
                isTop = 0;
                // The direction flags are cleared, so a release with no drag fires no
                // finished-drag callback.
                ed1 = new PointF(event.getX(), event.getY());

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                em = new PointF(event.getX(), event.getY());
                if (isDrag == false) {
                    // The horizontal test wins whenever both axes pass. A move of (40, 50) pixels
                    // counts as horizontal, and because 40 > 0 it calls OnDraging2Right, which
                    // sets isLeft to -1.
                    float tx = event.getX() - ed1.x, ty = event.getY() - ed1.y;
                    if (Math.abs(tx) > 30) {
                        isDrag = true;
                        // 向右翻页
                        if (event.getX() > ed1.x) {
                            OnDraging2Right();
                        }
                        // 向左翻页
                        else {
                            OnDraging2Left();
                        }

                        OnStartDownAnimation();
                    } else if (Math.abs(ty) > 30) {
                        isDrag = true;
                        // 向上翻页
                        if (event.getY() > ed1.y) {
                            OnDraging2Bottom();
                        }
                        // 向下翻页
                        else {
                            OnDraging2Top();
                        }

                        OnStartDownAnimation();
                    }
                } else { // 已经在滑动
                    // Each later move in the same gesture drives the move animation, but it is
                    // skipped while the Scroller is still running.
                    OnStartMoveAnimation();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // When throttling is on, a release within 420 ms of the last flip returns false
                // here, before isDrag is cleared. The next ACTION_DOWN resets it.
                if (!flipPageInterval()) {
                    if (isfilpDelay) {
                        LogUtils.e("292 没超过时间间隔进行翻页操作");
                        return false;
                    }
                }
                eu = event;

                if (isDrag == false) {
                    // 优先判断点击热区
                    if (clickRanges(event.getX(), event.getY())) {
                        return true;
                    }

                    // In full-screen-next mode, a tap outside mMenuRect turns forward like a
                    // finished left drag, so mMenuRect must be assigned before this mode is used.
                    // isLeft is 0 here, so OnDrag2Left always calls its listener.
                    if (isFullScreenNext && !IsMenuClick(event.getX(), event.getY())) {
                        // 全屏点击 直接滑到前方屏幕
                        OnDrag2Left();
                        OnDragUpAnimation();
                    } else {
                        OnStartUpAnimation();
                    }
                    flipPageIntervalTime = System.currentTimeMillis();
                } else {
                    boolean isVelocity = this.isVelocity;
                    // Event times are in milliseconds. Holding longer than 3000 ms with isVelocity
                    // on negates the direction flags and fires no finished-drag callback. Example:
                    // a right drag's isLeft of -1 becomes 1 before OnDragUpAnimation runs.
                    if (event.getEventTime() - event.getDownTime() > 3000 & isVelocity) {
                        // 按住过久则回滚
                        isTop = -isTop;
                        isLeft = -isLeft;
                    } else {
                        // Only one of isTop and isLeft can be non-zero, because a move sets just
                        // one axis after both were cleared on down.
                        if (isTop == -1) {
                            OnDrag2Bottom();
                        } else if (isTop == 1) {
                            OnDrag2Top();
                        }

                        if (isLeft == -1) {
                            OnDrag2Right();
                        } else if (isLeft == 1) {
                            OnDrag2Left();
                        }
                    }

                    // The release animation runs after any finished-drag callback, so the listener
                    // sees the page state that callback set up.
                    OnDragUpAnimation();
                    flipPageIntervalTime = System.currentTimeMillis();
                }
                isDrag = false;
            }
        }
        return true;
    }

    /**
     * clickRanges sets menu_display to true when the menu region is tapped, so the owner must call
     * this with false to let touches through again.
     */
    public void SetMenuDisplay(boolean display) {
        menu_display = display;
    }

    /**
     * Moves the current slot forward without wrapping. Example: bmId 2 becomes 3, and the next
     * GetCanvas(1) returns slot 0.
     */
    public boolean FilpNxtPage() {
        bmId ++;
        return true;
    }

    public boolean FilpPrePage() {
        bmId --;
        return true;
    }

    /**
     * 菜单区域被点击
     */
    public boolean IsMenuClick(float x, float y) {
        return mMenuRect.contains(x, y);
    }

    /**
     * 交互区域被点击
     */
    public boolean IsInteractiveClick(float x, float y) {
        return mInteractive.contains(x, y);
    }

    /**
     * Run when the interactive hot region is tapped.
     */
    private Runnable OnClickRectChangeListener = null;

    public void SetOnClickRectChangeListener(Runnable listener) {
        OnClickRectChangeListener = listener;
    }

    public void OnClickRectChange() {
        if (OnClickRectChangeListener != null) {
            OnClickRectChangeListener.run();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            x = mScroller.getCurrX();
            y = mScroller.getCurrY();

            postInvalidate();
        }

    }

    /**
     * Stopping the Scroller makes isFinished true, which lets the four animation starters run
     * again.
     */
    public void abortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

    }

    private OnShowMenuListener onShowMenuListener = null;

    public void SetOnShowMenuListener(OnShowMenuListener e) {
        onShowMenuListener = e;
    }

    protected void OnShowMenu() {
        if (onShowMenuListener != null) {
            onShowMenuListener.showMenuListener();
        }
    }

    private OnStartDownAnimationListener OnStartDownAnimationListener = null;
    public void SetOnStartDownAnimationListener(OnStartDownAnimationListener e) {
        OnStartDownAnimationListener = e;
    }

    private OnStartMoveAnimationListener OnStartMoveAnimationListener = null;

    public void SetOnStartMoveAnimationListener(OnStartMoveAnimationListener e) {
        OnStartMoveAnimationListener = e;
    }

    private OnStartUpAnimationListener OnStartUpAnimationListener = null;

    public void SetOnStartUpAnimationListener(OnStartUpAnimationListener e) {
        OnStartUpAnimationListener = e;
    }

    private OnDragUpAnimationListener OnDragUpAnimationListener = null;

    public void SetOnDragUpAnimationListener(OnDragUpAnimationListener e) {
        OnDragUpAnimationListener = e;
    }

    private OnClickVolumeDownListener onClickVolumeDownListener;
    private OnClickVolumeUpListener onClickVolumeUpListener;

    public void setOnClickVolumeDownListener(OnClickVolumeDownListener onClickVolumeDownListener) {
        this.onClickVolumeDownListener = onClickVolumeDownListener;
    }

    public void setOnClickVolumeUpListener(OnClickVolumeUpListener onClickVolumeUpListener) {
        this.onClickVolumeUpListener = onClickVolumeUpListener;
    }

    // 切换到动画处理界面
    public boolean OnStartDownAnimation() {
        if (isDrawAnim == false)
            return false;
        if (!mScroller.isFinished()) {
            return false;
        }
        if (OnStartDownAnimationListener != null)
            OnStartDownAnimationListener.startDownAnimation();
        postInvalidate();
        return true;
    }

    public boolean OnStartMoveAnimation() {
        if (isDrawAnim == false)
            return false;
        if (!mScroller.isFinished()) {
            return false;
        }
        if (OnStartMoveAnimationListener != null)
            OnStartMoveAnimationListener.startMoveAnimation();
        postInvalidate();
        return true;
    }

    public boolean OnStartUpAnimation() {
        if (isDrawAnim == false)
            return false;
        if (!mScroller.isFinished()) {
            return false;
        }
        if (OnStartUpAnimationListener != null)
            OnStartUpAnimationListener.startUpAnimation();
        postInvalidate();
        return true;
    }

    public boolean OnDragUpAnimation() {
        if (isDrawAnim == false)
            return false;
        if (!mScroller.isFinished()) {
            return false;
        }
        if (OnDragUpAnimationListener != null)
            OnDragUpAnimationListener.dragUpAnimation();
        postInvalidate();
        return true;
    }

    /**
     * Millisecond time of the last page turn. It starts at 0, so the first flipPageInterval check
     * always passes.
     */
    public long flipPageIntervalTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if(onClickVolumeUpListener != null){
                    // The 420 ms gap is enforced only when isfilpDelay is set. A blocked press
                    // still reaches the final return true.
                    if(isfilpDelay && !flipPageInterval())
                        break;
                    onClickVolumeUpListener.clickVolumeUp();
                    flipPageIntervalTime = System.currentTimeMillis();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(onClickVolumeDownListener != null){
                    if(isfilpDelay && !flipPageInterval())
                        break;
                    onClickVolumeDownListener.clickVolumeDown();
                    flipPageIntervalTime = System.currentTimeMillis();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    // 响应用户手势动作
    private OnDrag2RightListener onDrag2RightListener = null;

    // 向右拖完
    public void SetOnDrag2RightListener(OnDrag2RightListener e) {
        onDrag2RightListener = e;
    }

    private OnDrag2LeftListener onDrag2LeftListener = null;

    // 向左拖完
    public void SetOnDrag2LeftListener(OnDrag2LeftListener e) {
        onDrag2LeftListener = e;
    }

    private OnDrag2TopListener onDrag2TopListener = null;

    public void SetOnDrag2TopListener(OnDrag2TopListener e) {
        onDrag2TopListener = e;
    }

    private OnDrag2BottomListener onDrag2BottomListener = null;

    public void SetOnDrag2BottomListener(OnDrag2BottomListener e) {
        onDrag2BottomListener = e;
    }

    // 向右拖完了
    public boolean OnDrag2Right() {
        if (isLeft == 1 && x >= mWidth) {
            isLeft = 0;
            return false;
        } else if (isLeft == -1 && x <= 0 && isDrawAnim) {
            isLeft = 0;
            return false;
        } else {
            if (onDrag2RightListener != null)
                onDrag2RightListener.drag2Right();
            return true;
        }
    }

    // 向左拖完
    public boolean OnDrag2Left() {
        if (isLeft == 1 && x >= mWidth && isDrawAnim) {
            isLeft = 0;
            return false;
        } else if (isLeft == -1 && x <= 0) {
            isLeft = 0;
            return false;
        } else {
            if (onDrag2LeftListener != null)
                onDrag2LeftListener.drag2Left();
            return true;
        }
    }

    // 向顶部拖完
    public boolean OnDrag2Top() {
        if (onDrag2TopListener != null)
            onDrag2TopListener.drag2Top();
        return true;
    }

    // 向底部拖完
    public boolean OnDrag2Bottom() {
        if (onDrag2BottomListener != null)
            onDrag2BottomListener.drag2Bottom();
        return true;
    }

    //////////////////////////////////////////////////////////////////////////
    OnClickRangesListener onClickRangesListener;
    //////////////////////////////////////////////////////////////////////////

    public void setOnClickRangesListener(OnClickRangesListener onClickRangesListener) {
        this.onClickRangesListener = onClickRangesListener;
    }

    //////////////////////////////////////////////////////////////////////////
    OnBulkPurchaseListener onBulkPurchaseListener;
    //////////////////////////////////////////////////////////////////////////

    public void setOnBulkPurchaseListener(OnBulkPurchaseListener onBulkPurchaseListener) {
        this.onBulkPurchaseListener = onBulkPurchaseListener;
    }


    // 正在向右拖
    private OnDraging2RightListener onDraging2RightListener = null;

    public void SetOnDraging2RightListener(OnDraging2RightListener e) {
        onDraging2RightListener = e;
    }

    // 正在向左拖
    private OnDraging2LeftListener onDraging2LeftListener = null;

    public void SetOnDraging2LeftListener(OnDraging2LeftListener e) {
        onDraging2LeftListener = e;
    }

    private OnDraging2TopListener onDraging2TopListener = null;

    public void SetOnDraging2TopListener(OnDraging2TopListener e) {
        onDraging2TopListener = e;
    }

    private OnDraging2BottomListener onDraging2BottomListener = null;

    public void SetOnDraging2BottomListener(OnDraging2BottomListener e) {
        onDraging2BottomListener = e;
    }

    // 向右拖中
    public boolean OnDraging2Right() {
        isLeft = -1;
        if (onDraging2RightListener != null)
            onDraging2RightListener.draging2Right();
        return true;
    }

    // 向左拖中
    public boolean OnDraging2Left() {
        isLeft = 1;
        if (onDraging2LeftListener != null)
            onDraging2LeftListener.draging2Left();
        return true;
    }

    // 向顶部拖中
    public boolean OnDraging2Top() {
        isTop = 1;
        if (onDraging2TopListener != null)
            onDraging2TopListener.draging2Top();
        return true;
    }

    // 向底部拖中
    public boolean OnDraging2Bottom() {
        isTop = -1;
        if (onDraging2BottomListener != null)
            onDraging2BottomListener.draging2Bottom();
        return true;
    }

    /**
     * Looks up which hot region of the current page canvas contains the point and runs that
     * region's action. It returns true for any listed region and false otherwise; equals on each
     * constant is false for a null lookup result.
     */
    public boolean clickRanges(float pointX, float pointY) {
        boolean result = false;

        CanvasTag canvas = GetCanvas( 1);

        CanvasTag.ClickRange clickRange = canvas.findClickRange(pointX, pointY);

        if (CanvasTag.ClickRange.A_Buy.equals(clickRange)) {
            EngineOP.chapterBuy(canvas.chapter);
            result = true;
        } else if (CanvasTag.ClickRange.B_AutoBuy.equals(clickRange)) {
            // The auto-buy flag is stored per book under bookid + "_zdbuy", for example
            // "42_zdbuy", and is flipped. Pages are then refreshed so they show the new state.
            boolean flag = SPUtil.getBoolean(Document.Instance().bookid + "_zdbuy", false);

            if (flag) {
                SPUtil.putBoolean(Document.Instance().bookid + "_zdbuy", false);
            } else {
                SPUtil.putBoolean(Document.Instance().bookid + "_zdbuy", true);
            }

            Document.Instance().RefreshPages();
            result = true;
        } else if (CanvasTag.ClickRange.Z_Menu.equals(clickRange)) {
            // Setting menu_display makes onTouchEvent ignore touches until SetMenuDisplay(false)
            // is called.
            menu_display = true;
            OnShowMenu();
            result = true;
        }else if (CanvasTag.ClickRange.C_Interactive.equals(clickRange)) {
            OnClickRectChange();
            result = true;
        } else if (CanvasTag.ClickRange.D_NotLogged.equals(clickRange)) {
            // resOpenBook is set only for the login, network-settings and recharge exits, not for
            // the other regions.
            resOpenBook = true;
            Intent intent = new Intent(Document.Instance().context, LoginActivity.class);
            Document.Instance().context.startActivity(intent);
            result = true;
        } else if (CanvasTag.ClickRange.E_NoNetwork.equals(clickRange)) {
            resOpenBook = true;
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            Document.Instance().context.startActivity(intent);
            result = true;
        } else if (CanvasTag.ClickRange.F_InsufficientBalance.equals(clickRange)) {
            resOpenBook = true;
            Intent intent = new Intent();
            intent.setClass(Document.Instance().context, RechargePage.class);
            Document.Instance().context.startActivity(intent);
            result = true;
        } else if (CanvasTag.ClickRange.G_LoadingFailed.equals(clickRange)) {
            // Deletes the current chapter's file before reopening the book, so the chapter is
            // loaded again rather than read from the failed copy.
            Document.Instance().book.GetCurChapter().deleteFile();
            Document.Instance().OpenBook();
            result = true;
        } else if (CanvasTag.ClickRange.H_BulkPurchase.equals(clickRange)) {
            // Requires setOnBulkPurchaseListener to have been called before this region can be
            // tapped.
            onBulkPurchaseListener.bulkPurchase();
            result = true;
        } else if(CanvasTag.ClickRange.I_Reward.equals(clickRange)){
            MobclickAgent.onEvent(Document.Instance().context,"interaction_boost");
            Intent intent = new Intent(Document.Instance().context, RewardActivity1.class);
            intent.putExtra("bookid", Document.Instance().bookid);
            intent.putExtra("bookname", Document.Instance().bookName);
            intent.putExtra("readFlag",2);
            Document.Instance().context.startActivity(intent);
            result = true;
        } else if(CanvasTag.ClickRange.J_Vote.equals(clickRange)){
            MobclickAgent.onEvent(Document.Instance().context,"interaction_vote");
            // For group "3", a logged-in user triggers send() and others see a toast; every other
            // group calls getBookTicket(). book.group must be non-null.
            if (Document.Instance().book.group.equals("3")) {
                if (SystemUtil.isLogin()) {
                    Document.Instance().send();
                } else {
                    ToastAlone.showShortToast("未登录");
                }
            } else {
                Document.Instance().getBookTicket();
            }
            result = true;
        } else if(CanvasTag.ClickRange.K_Comment.equals(clickRange)){
            MobclickAgent.onEvent(Document.Instance().context,"interaction_comment");
            if (SystemUtil.isLogin()) {
                Intent intent = new Intent(Document.Instance().context, SendCommentActivity.class).putExtra("bookid", Document.Instance().bookid);
                Document.Instance().context.startActivity(intent);
            } else {
                Intent intent = new Intent(Document.Instance().context,LoginActivity.class);
                Document.Instance().context.startActivity(intent);
            }
            result = true;
        } else if(CanvasTag.ClickRange.L_Share.equals(clickRange)){
            MobclickAgent.onEvent(Document.Instance().context,"interaction_share");
            Document.Instance().getShare();
            result = true;
        }

        else  if (CanvasTag.ClickRange.I_Verso_Reward.equals(clickRange)) {
            MobclickAgent.onEvent(Document.Instance().context,"cover_boost");
            Intent intent = new Intent(Document.Instance().context, RewardActivity1.class);
            intent.putExtra("bookid", Document.Instance().bookid);
            intent.putExtra("bookname", Document.Instance().bookName);
            intent.putExtra("readFlag",2);
            Document.Instance().context.startActivity(intent);
            result = true;
        } else if (CanvasTag.ClickRange.J_Verso_Vote.equals(clickRange)) {
            MobclickAgent.onEvent(Document.Instance().context,"cover_vote");
            if (Document.Instance().book.group.equals("3")) {
                if (SystemUtil.isLogin()) {
                    Document.Instance().send();
                } else {
                    ToastAlone.showShortToast("未登录");
                }
            } else {
                Document.Instance().getBookTicket();
            }
            result = true;
        } else if (CanvasTag.ClickRange.K_Verso_Comment.equals(clickRange)) {
            MobclickAgent.onEvent(Document.Instance().context,"cover_comment");

            if (SystemUtil.isLogin()) {
                Intent intent = new Intent(Document.Instance().context, SendCommentActivity.class).putExtra("bookid", Document.Instance().bookid);
                Document.Instance().context.startActivity(intent);
            } else {
                Intent intent = new Intent(Document.Instance().context, LoginActivity.class);
                Document.Instance().context.startActivity(intent);
            }
            result = true;
        } else if (CanvasTag.ClickRange.L_Verso_Share.equals(clickRange)) {
            MobclickAgent.onEvent(Document.Instance().context, "cover_share");

            Document.Instance().getShare();
            result = true;
        }

        else if(CanvasTag.ClickRange.M_End_image1.equals(clickRange)){
            Intent intent = new Intent();
            intent.setClass(Document.Instance().context, BookDesActivity.class);//跳转到目标activity
            // The three end-page images map to entries 0, 1 and 2 of the recommendation list, so
            // it must hold at least as many entries as images shown.
            intent.putExtra("bookId", Document.Instance().book.tuijianBookList.getTuijianBookList().get(0).getId());//传递id参数
            Document.Instance().context.startActivity(intent);

            result = true;
        } else if(CanvasTag.ClickRange.M_End_image2.equals(clickRange)){
            Intent intent = new Intent();
            intent.setClass(Document.Instance().context, BookDesActivity.class);//跳转到目标activity
            intent.putExtra("bookId", Document.Instance().book.tuijianBookList.getTuijianBookList().get(1).getId());//传递id参数
            Document.Instance().context.startActivity(intent);

            result = true;
        } else if(CanvasTag.ClickRange.M_End_image3.equals(clickRange)){
            Intent intent = new Intent();
            intent.setClass(Document.Instance().context, BookDesActivity.class);//跳转到目标activity
            intent.putExtra("bookId", Document.Instance().book.tuijianBookList.getTuijianBookList().get(2).getId());//传递id参数
            Document.Instance().context.startActivity(intent);

            result = true;
        }
        return result;
    }

    /**
     * Minimum gap in milliseconds between page turns when throttling is on.
     */
    public final long INTERVAL = 420;
    public boolean isfilpDelay = false;

    /**
     * The gap must be strictly greater than INTERVAL. Example: last flip at 1000 ms gives false at
     * 1420 ms and true at 1421 ms.
     */
    public boolean flipPageInterval() {
        boolean result;
        long nowTime = System.currentTimeMillis();
        long timeDifference = nowTime - flipPageIntervalTime;
        if (timeDifference > INTERVAL) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    public boolean resOpenBook = false;
    public HashMap<String,Chapter> RefreshCanvas;

    /**
     * Computed in the field initializer, before the constructor body runs: 10 times
     * PageStyle.density, for example 20 pixels at density 2.
     */
    public int shadowWidth = (int) (10 * PageStyle.density);

    public final int FLING_MIN_DISTANCE = 100;// 移动最小距离
    public final int FLING_MIN_VELOCITY = 3000;// 移动最小速度
    public final int FLING_MAX_SHAKE = 30;// 移动抖动范围
    public final int FLING_delayCMillis = 10;// 移动柔滑范围（两点间的时间间隔）
    public final int FLING_delayLMillis = 300;

    /**
     * Stays null until assigned; IsInteractiveClick requires it to be set.
     */
    public RectF mInteractive;// 交互框的位置

    /**
     * Stays null until assigned; IsMenuClick requires it to be set.
     */
    public RectF mMenuRect;// 只作为点击区的，形状可以有实现类决定。

    /**
     * Recycles the three page bitmaps through the soft reference, clears the slots and drops the
     * bitmap fields. Any Exception is printed and swallowed. The canvases still wrap the recycled
     * bitmaps, so no page may be drawn after this call.
     */
    public void destroy(){
        try {
            if(bitmapRef.get()[0] != null && !bitmapRef.get()[0].isRecycled()){
                bitmapRef.get()[0].recycle();
            }
            if(bitmapRef.get()[1] != null&& !bitmapRef.get()[1].isRecycled()){
                bitmapRef.get()[1].recycle();
            }
            if(bitmapRef.get()[2] != null&& !bitmapRef.get()[2].isRecycled()) {
                bitmapRef.get()[2].recycle();
            }
            // Clearing the slots makes later GetBitmap calls return null instead of a recycled
            // bitmap.
            bitmapRef.get()[0] = null;
            bitmapRef.get()[1] = null;
            bitmapRef.get()[2] = null;
            mrPageBitmap = null;
            mlPageBitmap = null;
            // Dropping this field removes the last strong reference to the array held by this
            // view.
            mPageBitmap = null;

            System.gc();
            System.runFinalization();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
