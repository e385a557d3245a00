/*
 * Runs a book reader as one shared instance: Init records the book, measures the screen into
 * PageStyle, picks a page view from the saved "PageFilp" setting, and builds a Book whose chapter
 * list has an empty ChapterBean at each end as front and back cover slots, then restores the saved
 * position. Gesture and key callbacks from the page view (initViewCtrl) and redraw callbacks from
 * Book and BookPageFactory (initDocData) all end in RefreshPage, which draws the previous (tag 0),
 * current (tag 1) or next (tag 2) page canvas, or chooses among them (tag -1). Page flips pass
 * through OnFilpPrePage and OnFilpNxtPage under a shared static lock. One AsyncHttpClient serves
 * the favorite, vote-ticket, back-cover recommendation and share requests, and save writes the
 * position to SPUtil under keys prefixed with the book id. Init must run before any other method,
 * because they all use book, pageView and pagefactory.
 */
package com.lormelia.read.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.VoteActivity;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.BookDetailBean;
import com.lormelia.motiereader.bean.BookTicketBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.lormelia.read.engine.util.PublicUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 名称：Document 类
 * 功能：整个阅读器的核心类 用于管理书籍的显示，书籍数据访问，点击事件回调处理等功能
 *
 */
public class Document {

    /**绘制页面类*/
    public BookPageFactory pagefactory;

    /**显示菜单的回调*/
    private  OnMenuListener onMenuListener;

    /**页面类*/
    public PageViewBase pageView;

    /**全局变量传递数据类*/
    public PageStyle css;

    /**
     * Must be an Activity: Init, asyShowToast, showMenu and the menu callback cast it to Activity.
     */
    public Context context;

    /**
     * Built in Init; its chapterData holds only non-volume chapters, with empty cover entries at
     * index 0 and size-1.
     */
    public  Book book;

    public String bookid;

    public String bookName;

    Menu mMenu;

    public PopupWindow menuWindow;

    int recCurPage = 1;

    /**
     * One client shared by send, getBookTicket, getVerso and getShare.
     */
    AsyncHttpClient asyncHttpClient= new AsyncHttpClient();

    /**
     * Value 3 turns off the drag animation in the dragging listeners and clears pageView.isDrag
     * before a flip. Init changes it only through setAnim, and only when the saved value is
     * neither 1 nor 2.
     */
    public int animIndex=2;

    /**
     * Cleared when a background draw of the next page starts. Set true when that page comes from
     * the next chapter or the book has ended, which tells the tag -1 path that canvas 2 depends on
     * another chapter.
     */
    boolean isDrawNxtChapter = true;

    /**
     * Same role as isDrawNxtChapter for the previous page: true only when canvas 0 was drawn from
     * the previous chapter.
     */
    boolean isDrawPreChapter = true;

    /**
     * Rebuilt on every CalcBatteryAndTime call.
     */
    private IntentFilter batteryLevelFilter;

    LocalBroadcastManager localBroadcastManager;

    /**
     * Read once in Init; RefMyBooks sends the shelf refresh broadcast only when this is true.
     */
    private boolean isExistsInBooks= false ;

    /**
     * Receives chapter ids from Book's addData callback; while null, those ids are dropped.
     */
    public InserDB inserDb ;

    int batteryX = 0;
    int batteryY = 0   ;
    /**
     * Volatile so a Document built under the monitor in Instance() is fully visible to other
     * threads; onDestroy resets it so the next Instance() creates a fresh object.
     */
    private static volatile Document instance = null;

    /**
     * Static monitor shared by both flip methods, so a previous-page and a next-page flip never
     * run at the same time.
     */
    private static Object lock = new Object();

    private Document(){
    }

    /**
     * Creates the instance lazily, and only inside the Document.class monitor, so concurrent first
     * calls still yield a single object.
     */
    public static Document Instance(){
        if(instance == null){
            if(instance == null){
                synchronized (Document.class) {
                    if (instance == null)
                        instance = new Document();
                }
            }

        }
        return instance;
    }

     /**
      * Author name, passed to every pagefactory draw call alongside bookName.
      */
     public String Author;
    /**
     * Function:初始化
     * @param context
     * @param book_id  书籍id
     *   chapterBeans  章节数据集合
     */
    public void Init(Context context,String book_id,String book_name,String Author_name,ArrayList<ChapterBean> chapterBeans) {
        // Stores identity first, because the draw calls reached later through initViewCtrl and
        // initDocData read bookName and Author.
        this.Author = Author_name;
        this.bookid = book_id;
        this.bookName = book_name;
        this.isExistsInBooks =   BookFileUtils.isExistsInBooks(book_id);
        this.context = context;
        // Screen size comes from the Activity's default display; a non-Activity context throws
        // ClassCastException here.
        PageStyle.screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        PageStyle.screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        PageStyle.density = context.getResources().getDisplayMetrics().density;
        PageStyle.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        //初始化全局变量传递数据类
        css = PageStyle.Instance();
        // PageStyle's static screen fields are assigned above, before this call and before
        // pagefactory.Init receives css.
        css.Init();
        //初始化页面类
        pageView = new PageOverlapView(context);
        //初始化绘制页面类
        pagefactory = BookPageFactory.Instance();
        pagefactory.Init(css);
        //读取本地动画参数 默认为2
        int index = SPUtil.getInt("PageFilp", 2);
        //判断动画效果
        if (index == 1) {
            // Replaces the PageOverlapView built a few lines above, which is the default when
            // nothing is saved.
            pageView = new PageOverlapView(context);
        } else if (index == 2) {
            pageView = new PageFilpView(context);
        } else {
            // For any value other than 1 or 2, neither switch in setAnim matches, so it only
            // records animIndex and the earlier PageOverlapView stays.
            setAnim(index);
        }

        //实例化书籍与章节数据
        book = new Book(context,book_id);
        //循环获取非卷 章节数据
        for (int i = 0; i < chapterBeans.size(); i++) {
            // Volume entries are skipped, so chapterData indexes count only real chapters plus the
            // two cover slots.
            if(!chapterBeans.get(i).isVolume() ) {
                book.chapterData.add(chapterBeans.get(i));
            }
        }
        //第一章前面加一个空的封面内容
        book.chapterData.add(0,new ChapterBean());
        //最后一章也加一个空的封面内容
        book.chapterData.add(new ChapterBean());
        //读取本地章节位置 默认为0 进入第1个封面内容,正常第一章应该是第2个。
        book.chapterDataIndex = SPUtil.getInt(book_id+"chaptep_rec", 0);
        // A negative saved index is clamped to 0, the front cover slot.
        if(book.chapterDataIndex<0) book.chapterDataIndex = 0;
        // Saved page inside the chapter, 1-based: RefreshPage treats 1 as the first page and draws
        // curIndex-1 and curIndex+1 as neighbours.
        book.curIndex =  SPUtil.getInt(book_id+"recCurPage", 1);
        //判断是否需要直接跳到最后一章的第一页
        if(SPUtil.getBoolean(book_id+"des_chaptep_rec",false))
        {
            // size-2 is the last real chapter, because size-1 is the back cover slot. For example,
            // 10 real chapters give size 12 and index 10; the flag is reset below, so the jump
            // happens once.
            book.chapterDataIndex = book.chapterData.size()-2;
            book.curIndex = 1;
            SPUtil.putBoolean(book_id+"des_chaptep_rec",false);
        }
        //硬件加速
        if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
            // On API 14 and later, a hardware-accelerated page view is switched to a software
            // layer.
            if (pageView.isHardwareAccelerated()) {
                pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        //初始化翻页控制
        initViewCtrl();
        // Must follow the creation of book, since it registers callbacks on book and pagefactory.
        initDocData();
    }

    /**
     *
     * Function:绘制一页
     * @param curChapter 要绘制的章节类
     *        canvasTag 画布id
     *
     */
    @SuppressLint("WrongCall")
    private void RefreshPage(final Chapter curChapter, final int canvasTag) {
        // Captures the page index before any worker thread starts, so the neighbour pages are
        // computed from the index at call time even if a flip changes book.curIndex meanwhile.
        final int curPage = book.curIndex;
        //绘制上一页
        if(canvasTag==0){
            // The previous page is drawn on a new thread each call, while the current page (tag 1)
            // is drawn on the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cleared first; it becomes true again only if this draw has to use the
                        // previous chapter.
                        isDrawPreChapter = false;
                        // Refreshes the clock text and battery icon before each background draw.
                        CalcBatteryAndTime();
                        Chapter preChapter = book.GetCurChapter();
                        // The previous page lies in the same chapter when the chapter loaded and
                        // this is not its first page. For example, curIndex 5 draws page 4.
                        if(preChapter.state.success && !book.isCurChapterFirstPage()){
                            pagefactory.onDraw(pageView.GetCanvas(canvasTag), preChapter, curPage-1,bookName,Author,book.tuijianBookList);
                        }else {
                            //上一页在上一章
                            pagefactory.onDrawPreChapter(pageView.GetCanvas(canvasTag), book.GetPreChapter(),bookName,Author,book.tuijianBookList);
                            // Records that canvas 0 now shows a page from the previous chapter.
                            isDrawPreChapter  = true;
                        }

                    } catch (Exception e) {
                        // A failure here is only printed; canvas 0 keeps whatever it held before.
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if(canvasTag==1){
            //绘制当前页
            LogUtils.e("161 index == 1");
            // The current page is drawn synchronously; InvalidateView then posts the redraw once
            // the chapter stops drawing, or after its timeout.
            Chapter curChapter_ = book.GetCurChapter();
            pagefactory.onDraw(pageView.GetCanvas(canvasTag), curChapter_, curPage,bookName,Author,book.tuijianBookList);
            InvalidateView();
        }else if(canvasTag==2){
            //绘制下一页
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Cleared first; set again below when the next page comes from another
                        // chapter or the book has ended.
                        isDrawNxtChapter = false;
                        CalcBatteryAndTime();
                        Chapter nxtChapterChapter = book.GetCurChapter();
                        // The next page stays in this chapter when the chapter loaded and this is
                        // not its last page. For example, curIndex 5 draws page 6.
                        if(nxtChapterChapter.state.success &&  !book.isCurChapterLastPage() ) {
                            pagefactory.onDraw(pageView.GetCanvas(canvasTag), nxtChapterChapter, curPage+1,bookName,Author,book.tuijianBookList);
                        }else {
                            //下一页在下一章
                            if( !book.isLastChapterLastPage()){
                                // Draws the opening page of the next chapter onto canvas 2.
                                pagefactory.onDrawNextChapter(pageView.GetCanvas(canvasTag), book.GetNxtChapter(),bookName,Author,book.tuijianBookList);
                                isDrawNxtChapter  = true;
                            }else {
                                // At the last page of the last chapter nothing is drawn, but the
                                // flag is still set, so later tag -1 requests keep asking for
                                // canvas 2.
                                isDrawNxtChapter  = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if(canvasTag==-1){
            // Tag -1 comes from Book's refresh callback with a specific chapter; only the canvases
            // that show that chapter are redrawn.
            Chapter chapter = book.GetCurChapter();
            // The current chapter redraws the current page, plus each neighbour whose flag says it
            // came from another chapter; the previous page is also redrawn whenever curIndex is
            // not 1.
            if(curChapter == chapter) {
                RefreshPage(curChapter, 1);
                if (isDrawNxtChapter)
                    RefreshPage(curChapter, 2);
                if (isDrawPreChapter || book.curIndex != 1)
                    RefreshPage(curChapter, 0);
            }else if(curChapter == book.GetPreChapter() && (isDrawPreChapter || !chapter.state.success|| book.curIndex ==1) ){
                RefreshPage(curChapter,0);
            }else if(curChapter == book.GetNxtChapter() && (isDrawNxtChapter || !chapter.state.success||  chapter.PageSize() == book.curIndex)){
                RefreshPage(curChapter,2);
            }else {
                // The chapter matches no visible canvas, so nothing is drawn and only its drawing
                // flag is cleared.
                curChapter.drawing = false;
            }
        }
    }

    /**
     *
     * Function:刷新界面
     *
     */
    private void InvalidateView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count=0;
                // This wait runs on a worker thread: at most 50 × 100 ms = 5 s. After that the view
                // is invalidated even if drawing is still set.
                while (book.GetCurChapter().drawing && count++ < 50){
                    try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                }
                // postInvalidate is used because this runs on a worker thread.
                pageView.postInvalidate();
            }
        }).start();
    }

    /**
     *
     * Function:控制翻页等操作的方法集体
     *
     */
    private void initViewCtrl() {

        /**
         * Function:翻页触摸事件 手指向左移动一定的距离
         *
         */
        pageView.SetOnDrag2LeftListener(new PageViewBase.OnDrag2LeftListener() {
            // Before flipping, gives goToBackCover a chance to move from the end of the last
            // chapter to the back cover.
            public void drag2Left() {
               //去封底推荐界面
                goToBackCover();
                // With animIndex 3, clearing isDrag makes OnFilpNxtPage reset isLeft and redraw at
                // once.
                if(animIndex==3)
                    pageView.isDrag = false;
                OnFilpNxtPage();
            }
        });

        /**
         * Function:翻页触摸事件 手指向右移动一定的距离
         *
         */
        pageView.SetOnDrag2RightListener(new PageViewBase.OnDrag2RightListener() {
            public void drag2Right() {

                // Same as the left drag: under animIndex 3, OnFilpPrePage redraws at once.
                if(animIndex==3)
                    pageView.isDrag = false;
                OnFilpPrePage();
            }
        });

        /**
         * Function:翻页触摸事件 手指向上移动一定的距离
         *
         */
        pageView.SetOnDrag2TopListener(new PageViewBase.OnDrag2TopListener() {
            public void drag2Top() {
            }
        });

        /**
         * Function:翻页触摸事件 手指向下移动一定的距离
         *
         */
        pageView.SetOnDrag2BottomListener(new PageViewBase.OnDrag2BottomListener() {
            public void drag2Bottom() {
            }
        });
        /**
         * Function:翻页触摸事件 手指向右拖动
         *
         */
        pageView.SetOnDraging2RightListener(new PageViewBase.OnDraging2RightListener() {
            public void draging2Right() {
                // At the first page of the first chapter a toast is shown and the drag animation
                // is off; otherwise it runs only when animIndex is not 3 and the book allows a
                // backward flip.
                if(book.isFirstChapterFirstPage()) {
                    asyShowToast("已经翻到第一页了。");
                    pageView.isDrawAnim = false;
                }
                else
                    pageView.isDrawAnim = (animIndex==3?false:true)&book.AllowFlipPrePage();
            }
        });

        /**
         * Function:翻页触摸事件 手指向左拖动
         *
         */
        pageView.SetOnDraging2LeftListener(new PageViewBase.OnDraging2LeftListener() {
            public void draging2Left() {
                //去封底推荐界面
                goToBackCover();
                // At the end of the book a toast is shown and no animation runs; otherwise the
                // rule mirrors the right drag, using AllowFlipNxtPage.
                if(book.isLastChapterLastPage()) {
                    asyShowToast("已经是最后一章了。");
                    pageView.isDrawAnim = false;
                }
                else
                    pageView.isDrawAnim = (animIndex==3?false:true)&book.AllowFlipNxtPage();
            }
        });

        /**
         * Function:点击显示菜单的回调接口
         *
         */
        pageView.SetOnShowMenuListener(new PageViewBase.OnShowMenuListener() {
            @Override
            public void showMenuListener() {
                // With no listener set, the tap does nothing; otherwise the status bar is shown
                // before the listener opens the menu.
                if(onMenuListener!=null) {
                    PublicUtil.showStatusBar((Activity) context);
                    onMenuListener.setShowMenuListener();
                    // Tells the view the menu is no longer pending after the listener is called.
                    pageView.SetMenuDisplay(false);
                }
            }
        });

        pageView.SetOnClickRectChangeListener(new Runnable() {
            @Override
            public void run() {
            }
        });

        /**
         * Function:音量减小键的回调接口
         *
         */
        pageView.setOnClickVolumeDownListener(new PageViewBase.OnClickVolumeDownListener() {
            // Volume down turns forward and reuses the same locked flip path as a left drag.
            public void clickVolumeDown(){
                OnFilpNxtPage();
            }
        });

        /**
         * Function:音量增大键的回调接口
         *
         */
        pageView.setOnClickVolumeUpListener(new PageViewBase.OnClickVolumeUpListener() {
            // Volume up turns back, mirroring volume down.
            public void clickVolumeUp(){
                OnFilpPrePage();
            }
        });
        pageView.setOnBulkPurchaseListener(new PageViewBase.OnBulkPurchaseListener() {
            @Override
            public void bulkPurchase() {
                // setOnDocBulkPurchase must be called before this callback fires, or the null
                // field throws NullPointerException.
                onDocBulkPurchaseListener.docBulkPurchase();
            }
        });
    }

    /**
     * Function:向上翻页
     *
     */
    private synchronized void OnFilpPrePage() {
        // Holds both this object's monitor and the static lock, and the lock is shared with
        // OnFilpNxtPage. The view flips before the book index moves.
        synchronized (lock) {
            if (book.AllowFlipPrePage()) {
                pageView.FilpPrePage();
                book.FilpPrePage();
                // Without a drag in progress (volume key, or animIndex 3), isLeft is reset and
                // InvalidateView redraws the view.
                if (!pageView.isDrag) {
                    pageView.isLeft = 0;
                    InvalidateView();
                }
            }
        }
    }

    /**
     *
     * Function:向下翻页
     *
     */
    private void OnFilpNxtPage() {
        // Same sequence as OnFilpPrePage: the view flips, then the book, all under the shared
        // lock.
        synchronized (lock) {
            if (book.AllowFlipNxtPage()) {
                pageView.FilpNxtPage();
                book.FilpNxtPage();
                if (!pageView.isDrag) {
                    pageView.isLeft = 0;
                    InvalidateView();
                }
            }
        }
    }

    /**
     *
     * Function:刷新所有布局中的文字
     *
     */
    public void RefreshPages() {
        // The null chapter is harmless because tags 0, 1 and 2 do not read it. The current page
        // draws first and synchronously; next and previous then start their own threads.
        RefreshPage(null, 1);
        RefreshPage(null, 2);
        RefreshPage(null, 0);
    }

    /**
     *
     * Function:初始化书籍数据
     *
     */
    private void initDocData() {
        //添加章节数据的回调接口
        book.setAddDataListener(new Book.AddData() {
            @Override
            public void addData(String chapterId) {
                // Chapter ids are forwarded only if setInserDBListener supplied a receiver.
                if(inserDb!=null)
                    inserDb.addData(chapterId);
            }
        });

        //跳转到下一页的回调接口
        book.SetOnGotoNxtPageListener(new Runnable() {
            @Override
            public void run() {

            }
        });

        //跳转到上一页的回调接口
        book.SetOnGotoPrePageListener(new Runnable() {
            @Override
            public void run() {
            }
        });
        //跳转到其它页的回调接口
        book.SetOnGotoPageListener(new Runnable() {
            @Override
            public void run() {

            }
        });

        //准备上一章的回调接口
        book.SetOnPreparePreChapterListener(new Runnable() {
            @Override
            public void run() {

                }
        });

        //准备当前章的回调接口
        book.SetOnPrepareCurChapterListener(new Runnable() {
            @Override
            public void run() {

            }
        });

        //准备下一章的回调接口
        book.SetOnPrepareNxtChapterListener(new Runnable() {
            @Override
            public void run() {
            }
        });

        //绘制页面的回调接口
        book.setRefreshListener(new Book.OnRefreshListener() {
            // Book's redraw requests, including tag -1 with a specific chapter, enter RefreshPage
            // here.
            @Override
            public void OnRefreshPages(Chapter curChapter, int canvasTag) {
                RefreshPage(curChapter, canvasTag);
            }
        });
        //绘制多页面的回调接口
        pagefactory.setRefreshPageListener(new BookPageFactory.OnRefreshListener() {
            // The page index supplied by the factory is ignored; all three canvases are redrawn.
            @Override
            public void OnRefreshPages(int index) {
                RefreshPages();
            }
        });
        //重新获取章节内容的回调接口
        pagefactory.setOnReLoadContentListener(new BookPageFactory.ReLoadContentListener() {
            @Override
            public void reload() {
                // Reloads the current chapter before redrawing, so the pages use the new content.
                book.againChapter();
                RefreshPages();
            }
        });
    }

    /**
     * Posts the toast to the Activity's UI thread, so callers on any thread can use it.
     */
    private void asyShowToast(final String msg) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText((Activity) context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     *
     * Function:计算当前手机时间和手机电量
     *
     */
    private void CalcBatteryAndTime() {
        // Clock text for the page header in 24-hour "HH:mm" form.
        pagefactory.dateTime = com.lormelia.android.utils.PublicUtil.timeStamp2DateFormatString(System.currentTimeMillis(), "HH:mm");
        batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery broadcast without keeping
        // a registration.
        Intent batteryStatus = context.registerReceiver(null, batteryLevelFilter);
        if (batteryStatus != null) {
        int level = batteryStatus.getIntExtra("level", 0);
        int scale = batteryStatus.getIntExtra("scale", 100);
        // Percent is level*100/scale. For example, level 45 of scale 100 gives 45, which falls in
        // the 40–60 band and picks the power50 icon; 0 or above 100 leaves the icon unchanged.
        int battery = (level * 100) / scale;
            if(battery>0&&battery<=20){
                pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power0);
            }else if(battery>20&&battery<=40){
                pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power25);
            }else if(battery>40&&battery<=60){
                pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power50);
            }else if(battery>60&&battery<=80){
                pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power75);
            }else if(battery>80&&battery<=100){
                pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power100);
            }
        }
    }

    /**
     * Reads the resource's own density into value, then decodes with inTargetDensity set to it, so
     * the bitmap keeps its stored pixel size instead of being scaled to the screen.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.openRawResource(id, value);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * 半角转换为全角
     *
     * @param QJstr
     * @return
     */
    public static final String half2Fullchange(final String QJstr) throws UnsupportedEncodingException {
        // With the "unicode" charset, each character encodes as 4 bytes: a FE FF byte order mark,
        // then the high and low bytes.
        final StringBuffer outStrBuf = new StringBuffer("");
        String Tstr = "";
        byte[] b = null;
        for (int i = 0; i < QJstr.length(); i++) {
            Tstr = QJstr.substring(i, i + 1);
            // A half-width space is copied unchanged instead of being converted.
            if (Tstr.equals(" ")) {
                // 半角空格
                outStrBuf.append(Tstr);
                continue;
            }
            // b[0] and b[1] hold the byte order mark, so the character itself is in b[2] and b[3].
            b = Tstr.getBytes("unicode");

            // A zero high byte and a low byte from 0x21 to 0x7E mean printable ASCII other than
            // space. Subtracting 32 from the low byte and setting the high byte to 0xFF adds
            // 0xFEE0, which maps it to its full-width form. For example, 'A' is FE FF 00 41, which
            // becomes FE FF FF 21, or U+FF21.
            if (b[2] == 0 && b[3] > 32 && b[3] < 127) {
                // 半角字符（ASCII除空格外）unicode第2位肯定是0；
                b[3] -= 32;
                b[2] = (byte) 255;
                // Decoding with "unicode" reads the byte order mark and returns the single
                // full-width character.
                outStrBuf.append(new String(b, "unicode"));
            } else {
                // Everything else, such as CJK text, is copied as is. Low bytes 0x80–0xFF are
                // negative as Java bytes, so they fail the > 32 test.
                outStrBuf.append(Tstr);
            }
        }
        return outStrBuf.toString();
    }

    /**
     *
     * Function:显示菜单
     *
     */
    private void showMenu() {
         // A new Menu is built for each call before it is placed in the popup.
         mMenu = new Menu(context);
        mMenu.InitMenu();
        PublicUtil.showStatusBar((Activity) context);
        showPopupWindow(mMenu);
    }

    PopupWindow popupWindow;

    private void showPopupWindow(View v) {
        // Dismisses any earlier popup so only one menu is open at a time.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Full width, content height, and focusable (the fourth argument).
        popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mMenu.setMenuCall(new Menu.MenuCall() {
            @Override
            public void setBrightness() {
            }
            @Override
            public void setFontSize() {
                // Applies a fixed line spacing of 20 and a fixed font setting string to the page
                // factory.
                pagefactory.setLineSpace(20);
                pagefactory.setFont("\u2523\u254bfont\u2503size=25\u2503\u254b\u252b");
            }
            @Override
            public void setChapterSeek() {
            }
            @Override
            public void setDismiss() {
                // Closing the menu also hides the status bar that showMenu revealed, and resets
                // the menu.
                popupWindow.dismiss();
                PublicUtil.hideStatusBar((Activity) context);
                mMenu.InitMenu();
            }
            @Override
            public void setParagraphRatio() {
                // Sets a fixed paragraph indent of 5.
                pagefactory.setParagraphInden(5);
            }
            @Override
            public void setLineSpace() {
            }
        });
        popupWindow.setTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background is set before showing, together with the outside-touch
        // interceptor below.
        popupWindow.setBackgroundDrawable(dw);
        // 设置好参数之后再show

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it and is consumed.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(v);
    }
    /**
     * 图片缩放
     *
     * @param bitmap
     * @param w
     * @param h
     * @return
     */

    public Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        // A null bitmap is returned as is. Each axis is scaled separately, so the aspect ratio can
        // change: 200x100 to 100x100 uses scales 0.5 and 1.0. The result is a new bitmap.
        Bitmap BitmapOrg = bitmap;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth = w;
            int newHeight = h;

            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            BitmapOrg = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return BitmapOrg;
    }

    /***
     * 功能描述：平铺填充背景图片
     *
     * @param wid
     * @param hight
     * @param bit
     * @return
     */
    public Bitmap createRepeater(int wid, int hight, Bitmap bit) {

        // Ceiling division gives the number of tiles per axis. For example, width 1080 with a
        // 256-pixel tile gives (1080+255)/256 = 5 tiles.
        int x = (wid + bit.getWidth() - 1) / bit.getWidth();
        int y = (hight + bit.getHeight() - 1) / bit.getHeight();
        // The output is exactly wid by hight; tiles that run past the right or bottom edge are
        // clipped by the canvas.
        Bitmap bitmap = Bitmap.createBitmap(wid, hight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < y; i++) {
            for (int j = 0; j < x; j++) {
                canvas.drawBitmap(bit, bit.getWidth() * j, bit.getHeight() * i, null);
            }
        }
        return bitmap;
    }

    /**
     * 功能描述：Ninepath拉伸
     *
     * @param c
     * @param r1
     * @param bmp
     */
    public void drawNinepath(Canvas c, Rect r1, Bitmap bmp) {
        // bmp must carry nine-patch chunk data; the patch is stretched to fill r1.
        NinePatch ninePatch1 = new NinePatch(bmp, bmp.getNinePatchChunk(), null);
        ninePatch1.draw(c, r1);
    }

    /**
     *
     * Function:回调基类的显示菜单方法
     *
     */
    public interface OnMenuListener {
        /**
         * Implemented by the screen hosting the reader to show its own menu.
         */
        void setShowMenuListener();
    }
    /**
     *
     * Function:设置基类显示菜单方法的回调接口
     *
     */
    public void setOnMenuListener(OnMenuListener onMenuListener) {
        // Until this is called, menu taps from the page view are ignored.
        this.onMenuListener = onMenuListener;
    }

    /**
     *
     * Function:点击购买整本书的回调接口
     *
     */
    public  interface OnDocBulkPurchaseListener{
        /**
         * Fired when the page view reports a whole-book purchase tap.
         */
        void docBulkPurchase();
    }

    /**
     *
     * Function:设置点击购买整本书的回调接口的初始值为null
     *
     */
    OnDocBulkPurchaseListener onDocBulkPurchaseListener=null;

    /**
     *
     * Function:设置点击购买整本书的回调接口的方法，用于外面设置回调
     *
     */
    public void setOnDocBulkPurchase(OnDocBulkPurchaseListener onDocBulkPurchaseListener){
        // Must be set before the page view can report a purchase tap.
        this.onDocBulkPurchaseListener = onDocBulkPurchaseListener;
    }

    public void setInserDBListener(InserDB inserDb) {
        this.inserDb = inserDb;
    }

    /**
     *
     * Function:获取当前章节名字
     *
     */
    public String getCurChapterName(){
        // Delegates to book, so Init must have run.
        return book.GetCurChapterName();
    }

    /**
     *
     * Function:回退到上一章方法
     *
     */
    public void GotoPreChapter(){
        // Moves the book back one chapter, then redraws all three canvases.
        book.GotoPreChapter();
        RefreshPages();
    }

    /**
     *
     * Function:前进到下一章方法
     *
     */
    public void GotoNxtChapter(){
        //直接去封底推荐
        nxtChapterToBackCover();
        // If nxtChapterToBackCover already moved to the back cover, the book is still asked to go
        // to the next chapter.
        book.GotoNxtChapter();
        RefreshPages();
    }

    /**
     *
     * Function:直接去封底推荐
     *
     */
    public void goToBackCover(){
        //直接去封底推荐
        if(book.chapterDataIndex == book.chapterData.size() - 2){
            //最后一章
            if(!book.GetCurChapter().state.success || book.isCurChapterLastPage()){
                // This runs only on the last real chapter (index size-2), when it failed to load
                // or is on its last page. The view flips, the index moves into the back cover
                // slot, and canvas 1 shows the background with a loading status.
                pageView.FilpNxtPage();
                book.ctrlNxtChapterDataIndex();
                book.chId++;
                pagefactory.DrawBg(pageView.GetCanvas(1));
                book.GetCurChapter().drawedWaitData = true;
                // The loading placeholder stays until getVerso's success handler draws the
                // recommendations over canvas 1.
                DrawStatus.vLoad(pageView.GetCanvas(1), PageStyle.screenWidth,PageStyle.screenHeight,css);
                getVerso();
            }
        }
    }

    /**
     *
     * Function:直接去封底推荐
     *
     */
    public void nxtChapterToBackCover(){
        //直接去封底推荐
        if(book.chapterDataIndex == book.chapterData.size() - 2){
            //最后一章
            if(book.GetCurChapter().state.success){
                // Unlike goToBackCover, this needs the last chapter to be loaded but not on its
                // last page, so a chapter jump reaches the back cover from any page.
                pageView.FilpNxtPage();
                book.ctrlNxtChapterDataIndex();
                book.chId++;
                pagefactory.DrawBg(pageView.GetCanvas(1));
                book.GetCurChapter().drawedWaitData = true;
                DrawStatus.vLoad(pageView.GetCanvas(1), PageStyle.screenWidth,PageStyle.screenHeight,css);
                getVerso();
            }
        }
    }

    /**
     *
     * Function:跳转到指定章节
     *
     */
    public void GotoChapter(int index){
        // Jumps with the flag true; OpenBook uses false.
        book.GotoChapter(index, true);
    }

    /**
     *
     * Function:注销阅读器
     *
     */
    public void onDestroy(){
        // Clears the singleton, so a later Instance() returns a new Document that needs Init
        // again.
        if(pageView!=null)
            pageView.destroy();
        instance=null;
        css.onDestroy();
        pagefactory.onDestroy();
    }

    /**
     *
     * Function:打开书籍到当前记录的章节
     *
     */
    public void OpenBook(){
        // Opens the chapter index restored in Init; Init must run first.
        book.GotoChapter(book.chapterDataIndex, false);
    }

    /**
     *
     * Function:保存阅读进度到SP中,同时刷新书架上面的书本进度
     *
     */
    public void save(){
        // Cover slots are never saved: the front cover (0) is stored as chapter 1, the back cover
        // (size-1) as size-2. For example, size 12 stores 11 as 10.
        if(book.chapterDataIndex == 0){
            SPUtil.putInt(bookid+"chaptep_rec", 1);
        }else if(book.chapterDataIndex == book.chapterData.size() - 1){
            SPUtil.putInt(bookid+"chaptep_rec", book.chapterData.size()- 2);
        }else {
            SPUtil.putInt(bookid+"chaptep_rec", book.chapterDataIndex);
        }
        // The page index is stored unchanged; Init reads both keys back.
        SPUtil.putInt(bookid+"recCurPage", book.curIndex);
        RefMyBooks();
    }

    /**
     *
     * Function:发送广播去书架刷新阅读进度
     *
     */
    private void RefMyBooks() {
        // Local broadcast, sent only for books that were on the shelf when Init ran.
        if (isExistsInBooks) {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("com.lormelia.broadcast.MY_NEWBOOK");
            localBroadcastManager.sendBroadcast(intent);
            LogUtils.e("1030 发送本地广播刷新书架");
        }
    }

    /**
     *
     * Function:在选择的页面呈现方式，改变布局生成的类
     *
     */
    public void setAnim(int index){
        // Records the value; 1 and 2 also replace pageView with a new view. Any other value only
        // changes animIndex.
        animIndex = index;
        switch (index){
            case 1:
                if (animIndex==1) {
                    pageView = new PageOverlapView(context);
                }
                break;
            case 2:
                if (animIndex==2) {
                    pageView = new PageFilpView(context);
                }
                break;
        }
        switch (index) {
            case 1:
                // The new view has no listeners or page content until initViewCtrl and
                // RefreshPages run, so both follow the swap.
                initViewCtrl();
                RefreshPages();
                break;
            case 2:
                initViewCtrl();
                RefreshPages();
                break;
            }
    }


    /**
     *
     * Function:发送喜欢请求
     *
     */
    private BaseDataBean<BookDetailBean<BookBean>> result;
    /**
     * Sends a GET to book_favorite with the token and bookId in the query string.
     */
    public void send() {
        RequestParams params = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("sd", SPUtil.getString("token",""));
        params = new RequestParams(map);
        String url = APIProtocol.getRootURL2()+"book_favorite?sd="+SPUtil.getString("token","")+"&bookId="+bookid;
        asyncHttpClient.get(context, url, new SimpleAsyncHttpResponseHandler(context) {
            @Override
            public void success(String datas) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseDataBean<BookDetailBean>>() {
                }.getType();
                try {
                    // Stored in the result field, so each reply overwrites the last.
                    result = gson.fromJson(datas, type);
                } catch (JsonSyntaxException e) {
                    ToastAlone.showShortToast("数据解析失败");
                   	e.printStackTrace();
                    return;
                }
                // Success needs result "1" and data; the toast follows the isWasFavor flag in the
                // reply.
                if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                    if(result.getData().isWasFavor())
                        ToastAlone.showShortToast("已经设置为喜欢");
                    else
                        ToastAlone.showShortToast("取消喜欢");
                } else {
                    // A null parse result falls back to the local failure text instead of reading
                    // an error message.
                    ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
                }
            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。02");
                returnDataError();
            }

            @Override
            public void returnDataError() {
            }

        });
    }

    /**
     *
     * Function:获取本书的月票数，美币数等信息
     *
     */
    public void getBookTicket(){
        RequestParams params = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("sd", SPUtil.getString("token",""));
        map.put("bookId", bookid);
        params = new RequestParams(map);
        // POST with token and bookId as form parameters, and the book id also in the path.
        String url = APIProtocol.getRootURL2()+"bookticket/"+bookid;
        asyncHttpClient.post(context, url,params, new SimpleAsyncHttpResponseHandler(context) {
            @Override
            public void success(String datas) {
                LogUtils.e("1673 json = "+datas);
                Gson gson = new Gson();
                BaseDataBean<BookTicketBean> result = null;
                Type type = new TypeToken<BaseDataBean<BookTicketBean>>() {
                }.getType();
                try {
                    result = gson.fromJson(datas, type);
                    // "1" opens VoteActivity with ticket counts and the book's id and name as
                    // extras; "2" does nothing; "0" or no result shows an error toast.
                    if (result != null && !"0".equals(result.getResult())) {
                        if ("1".equals(result.getResult())) {
                            BookTicketBean bt = result.getData();
                            context.startActivity(new Intent().setClass(context, VoteActivity.class)
                                    .putExtra("userGoldMatchCount", bt.getUserGoldMatchCount())
                                    .putExtra("userSupportCount", bt.getUserSupportCount())
                                    .putExtra("bookname", bookName)
                                    .putExtra("bookid", bookid)
                                    .putExtra("isgold", bt.isGolden())
                                    .putExtra("tjp", bt.getSupportCount())
                                    .putExtra("qdp", bt.getAwaitCount())
                                    .putExtra("goldNum", bt.getGoldMatchCount()));
                        } else if ("2".equals(result.getResult())) {
                        }
                    } else {
                        ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.e("1684 数据解析失败");
                    ToastAlone.showShortToast("数据解析失败");
                }
            }

            @Override
            public void failure(Throwable error, String content) {
                LogUtils.e("1679 访问网络失败 content = "+content);
                ToastAlone.showShortToast("服务器链接失败");
            }

            @Override
            public void returnDataError() {
            }

        });
    }

    /**
     *
     * Function:获取推荐数据
     *
     */
    public void getVerso(){
        // Fetches the related-books data for the back cover page.
        String url = APIProtocol.getRootURL2()+"correlation/"+bookid;
        asyncHttpClient.get(context,url, new SimpleAsyncHttpResponseHandler(context) {
            @Override
            public void success(String json) {
                Gson gson = new Gson();
                BaseDataBean<VersoBean> result = null;
                Type type = new TypeToken<BaseDataBean<VersoBean>>() {
                }.getType();
                try {
                    result = gson.fromJson(json, type);
                    if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                        // Keeps the data on book, which later draw calls pass as tuijianBookList,
                        // then redraws canvas 1 over the loading placeholder.
                        book.tuijianBookList = result.getData();
                        book.isFinished = result.getData().isFinished();
                        pagefactory.DrawBg(pageView.GetCanvas(1));
                        DrawStatus.versoCancas( pageView.GetCanvas(1), PageStyle.screenWidth,PageStyle.screenHeight,css,result.getData());
                        pageView.invalidate();
                    } else {
                        ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.e("1684 数据解析失败");
                    ToastAlone.showShortToast("数据解析失败");
                }
            }

            @Override
            public void failure(Throwable error, String content) {
                LogUtils.e("1679 访问网络失败 content = "+content);
                ToastAlone.showShortToast("服务器链接失败");
            }

            @Override
            public void returnDataError() {
            }

        });
    }

    /**
     *
     * Function:获取分享接口的数据
     *
     */
    public void getShare(){
        String url ="";
        // The user id is added to the query only when logged in.
        if(SystemUtil.isLogin()){
        	url = APIProtocol.getRootURL2() + "shareV2/" + bookid +"?ch=1&userId="+SPUtil.getString("user_id","");
        }else{
        	url = APIProtocol.getRootURL2() + "shareV2/" + bookid +"?ch=1";
        }
        asyncHttpClient.get(context,url, new SimpleAsyncHttpResponseHandler(context) {
            @Override
            public void success(String json) {
                System.out.println(json);
                Gson gson = new Gson();
                BaseDataBean<VersoBean> result = null;
                Type type = new TypeToken<BaseDataBean<VersoBean>>() {
                }.getType();
                try {
                    result = gson.fromJson(json, type);
                    if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                        // Passes the reply's title, text, image, share id and user id to
                        // showShare.
                        showShare(result.getData().getTitle(),result.getData().getContent(),result.getData().getImgUrl(),result.getData().getShareId(),result.getData().getUserId());
                    } else {
                        ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.e("1684 数据解析失败");
                    ToastAlone.showShortToast("数据解析失败");
                }
            }

            @Override
            public void failure(Throwable error, String content) {
                LogUtils.e("1679 访问网络失败 content = "+content);
                ToastAlone.showShortToast("服务器链接失败");
            }

            @Override
            public void returnDataError() {
            }

        });
    }

    /**
     *
     * Function:调起分享接口的SDk
     *
     */
    public void showShare(String title,String content,String imgUrl,String shareid,String userid) {
        // The share link carries shareid, bookid and userid as query parameters.
        String url =  "http://m.novel.example/huodong/hongbao/shareread/index?shareBookId="+shareid+"&bookId="+bookid+"&userId="+userid;
         // The SDK is initialised before the OnekeyShare panel is built.
         ShareSDK.initSDK(context);
         OnekeyShare oks = new OnekeyShare(bookid,shareid);
        // 关闭sso授权
         oks.disableSSOWhenAuthorize();
         oks.setTitle(title);
        oks.setTitleUrl(url);
        // Content longer than 119 characters becomes its first 118 plus "..."; for example, 150
        // characters become 121. Exactly 119 is kept whole.
        oks.setText(content.length()>119?content.substring(0,118)+"...":content);
        oks.setImageUrl(imgUrl);
        oks.setUrl(url);
        oks.setComment(imgUrl);
        // The site name comes from the app_name string resource.
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);
    }

    /**
     *
     * Function:添加章节数据的回调接口
     *
     */
    public interface InserDB{
         /**
          * Receives each chapter id that Book reports through its addData callback.
          */
         void addData(String chapterId);
    }

    /**
     *
     * Function:构建一个非静态类，用于监听电量变化
     *
     */
    private class BatteryReceiver extends BroadcastReceiver {
        /**
         * Uses the same percent-to-icon bands as CalcBatteryAndTime, but reads them from a battery
         * broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int battery = (level * 100) / scale;
                if(battery>0&&battery<=20){
                    pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power0);
                }else if(battery>20&&battery<=40){
                    pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power25);
                }else if(battery>40&&battery<=60){
                    pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power50);
                }else if(battery>60&&battery<=80){
                    pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power75);
                }else if(battery>80&&battery<=100){
                    pagefactory.battery_bg =  com.lormelia.motiereader.utils.PublicUtil.readBitMap(context, R.drawable.mt_reader_power100);
                }
            }
        }
    }

}
