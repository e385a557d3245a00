/*
 * Lays out a chapter's text into pages of positioned lines, and draws one chosen page onto a
 * canvas along with a header and a status bar. SetbookData walks the chapter content one paragraph
 * at a time and measures characters with a Paint. It breaks lines so that closing punctuation
 * stays on the line it follows, starts a new page when the next line would pass the usable height,
 * and then stretches each full page vertically. DoDraw later picks a page by its 1-based index and
 * draws each WordLine according to its command type. Before that, it checks chapter states that
 * replace the page with a loading, purchase or error screen. One shared instance holds the page
 * style, screen size and punctuation sets; Init must run before layout or drawing, and the setters
 * report style changes through listeners.
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.read.engine.cmd.CmdAction;
import com.lormelia.read.engine.cmd.CmdImg;
import com.lormelia.read.engine.cmd.CmdLine;
import com.lormelia.read.engine.cmd.CmdText;
import com.lormelia.read.engine.cmd.CmdType;
import com.lormelia.read.engine.cmd.Command;
import com.lormelia.read.engine.cmd.WordLine;
import com.lormelia.read.engine.util.CharBCUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class BookPageFactory {
    public static final String TAG = "BookPageFactory";
    /**
     * Characters that may not start a line: in layout, up to two of them are pulled onto the end
     * of the previous line, and in drawing no gap is put before them.
     */
    public static final char[] scright = new char[]{
            '\n',  ' ',  '\"',  '!',  ')',
            ',',   '.',  ':',  ';',
            '>',   ']',  '}',
            '·',   '\u2019',  '”',  '\u2236',
            '　',  '、',  '。',
            '〉',  '》',  '」','』',
            '】',  '〕',  '〗', '！',
            '＂',  '）',  '，', '．',
            '：',  '；',  '＞', '？',
            '］',  '｝'
    };
    /**
     * One-character strings built from scright, filled only when the singleton is created; lookups
     * use ch + "".
     */
    static HashSet<String> mapRight = new HashSet<>();
    /**
     * Opening marks; in DrawOneLineText no justification gap follows a character from this set.
     */
    public static final char[] scLeft = new char[]{
            '(', '<', '[', '{', '\u00A0',
            '‘', '“', '〈', '《', '「',
            '『', '【', '〔', '〖', '（',
            '＜', '［', '｛'
    };
    static HashSet<String> mapLeft = new HashSet<>();

    /**
     * Union of mapRight and mapLeft; characters in it get no extra word spacing in layout and are
     * counted apart when justification gaps are computed.
     */
    static HashSet<String> mapMark = new HashSet<>();

    public static final char[] scline = new char[]{
            '~', '—', '…', '⋯', '～'
    };
    /**
     * volatile so that the double-checked creation in Instance hands a fully built object to other
     * threads.
     */
    private static volatile BookPageFactory instance = null;
    /* Context上下文 */
    public Context mContext;
    /* 获取屏幕宽度 */
    int mWidth;
    /* 获取屏幕高度 */
    int mHeight;

    float mWidthExtraSpacingFact = 0.95f;

    String mCharsetName = "gbk";
    public PageStyle css;
    public Handler handler;

    private BookPageFactory() {

    }

    /**
     * Static, so Draw calls from every instance are serialized on one monitor.
     */
    private static Object lock = new Object();

    /**
     * Double-checked lazy creation; the punctuation sets are filled only at the moment a new
     * instance is built.
     */
    public static BookPageFactory Instance() {
        if (instance == null) {
            synchronized (BookPageFactory.class) {
                if (instance == null) {
                    instance = new BookPageFactory();
                    for (char n : scright) {
                        mapRight.add("" + n);
                        mapMark.add("" + n);
                    }
                    for (char n : scLeft) {
                        mapLeft.add("" + n);
                        mapMark.add("" + n);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton and empties the shared punctuation sets. The next Instance() call builds
     * a new object and refills them, while a reference kept from before sees empty sets and lays
     * out text without punctuation rules.
     */
    public void onDestroy() {
        instance = null;
        mapRight.clear();
        mapLeft.clear();
        mapMark.clear();
    }

    /**
     * Must run before SetbookData or any draw call: it stores the style and copies the screen size
     * from PageStyle's static fields, so later changes to those fields take effect only after
     * another Init.
     */
    public void Init(PageStyle css) {
        this.css = css;
        mWidth = PageStyle.screenWidth;
        mHeight = PageStyle.screenHeight;

    }

    /**
     * Appends pages to chapter.pages rather than replacing them, so any pages already in the list
     * stay in front of the new ones. Text is taken one paragraph at a time at each '\n', so
     * characters after the last '\n' are never laid out. y is the height used so far on the
     * current page, measured from css.marginTop.
     */
    public void SetbookData(Chapter chapter) {
        String content = chapter.content;
        List<Vector<WordLine>> pages = chapter.pages;
        // Null or empty content reports error 0 through the page listener and leaves chapter.pages
        // untouched.
        if (content == null || content.equals("")) {
            Log.v(TAG, "内容为空");
            OnError(0, "内容为空");
            return;
        }
        //内容文字
        Paint p = new Paint();
        // fontPaint is the style's content paint, used for plain paragraphs; p is set up again by
        // Command.SetPaint for each font-command paragraph.
        Paint fontPaint = css.GetContentPaint();

        //除去header和footer后内容的高度
        float vWidth = mWidth - css.GetMarginWidth();
        // Usable area after taking off the style margins; every page break compares y plus a line
        // height against vHeight.
        float vHeight = mHeight - css.GetMarginHeight();
        char[] arr = content.toCharArray();
        int lastPos = 0;
        Vector<WordLine> tlines = new Vector<WordLine>();
        float y = 0;
        // Set by the first zzs paragraph of the chapter, so only that paragraph inserts the blank
        // spacer line.
        boolean isZzsFrist = false;
        StringBuilder oneParagraph = new StringBuilder(200);

        for (char ch : arr) {
            if (ch != '\n') {
                oneParagraph.append(ch);
                continue;
            }

            String paragraph = oneParagraph.toString();
            // The builder is cleared before the trim and the empty check, so the next paragraph
            // starts empty even when this one is skipped.
            oneParagraph.setLength(0);
            lastPos += paragraph.toCharArray().length;
            paragraph = paragraph.trim();
            // Blank or whitespace-only paragraphs produce nothing, not even paragraph spacing.
            if (paragraph.equals("")) {
                continue;
            }
            // Paragraphs starting with the marker prefix plus CmdType.font carry their own font
            // settings: Command.SetPaint applies them to p, and Command.getContent returns the
            // characters to lay out.
            if (paragraph.startsWith("\u2523\u254b" + CmdType.font)) {//属性
                int textType = 1; //默认没有类型
                //这段文字splitWord
                Command.SetPaint(paragraph, p, PageStyle.density);
                //初始化数据
                char[] parr = Command.getContent(paragraph);
                int pi = 0;
                // All spacing values scale with the font size; for example, size 40 with
                // lineSpaceingRatio 0.5 gives 20 between lines, and an indent ratio of 2 gives an
                // 80-pixel first-line indent.
                float fontSize = p.getTextSize(); //字体大小
                float fulWidth = fontSize;
                float halfWidth = fontSize / 2;
                float lineSpace = fontSize * (css.lineSpaceingRatio);
                float startEnter = fontSize * css.paragraphSpacingRatio;
                float startIndent = fontSize * css.paragraphIndentRatio; //新行的空格位置
                StringBuilder sbLine = new StringBuilder(30);
                float lw = 0;
                boolean isNewLine = true;

                // Title paragraphs get no first-line indent, a blank spacer line css.distanceTop
                // high before them, and a size 3 * density larger than the content font; textType
                // 2 makes DoDraw use the title paint.
                if (paragraph.startsWith("\u2523\u254b" + CmdType.font + "\u2503title")) {
                    isNewLine = false;
                    textType = 2;//用于改变字体颜色

                    lineSpace = css.lineSpaceingRatio * fontPaint.getTextSize();
                    WordLine wls = new WordLine("\u2523\u254b" + CmdType.blank);
                    wls.top = css.marginTop + y;
                    wls.bottom = wls.top + css.distanceTop;
                    wls.right = mWidth - css.marginHorizontal;
                    wls.left = css.marginHorizontal;
                    tlines.add(wls);

                    y += css.distanceTop;
                    //改变字体大小
                    p.setTextSize(css.GetContentPaint().getTextSize() + 3 * PageStyle.density);
                    // The metrics are recomputed here because the values above were derived from
                    // the size that SetPaint gave, not the enlarged one.
                    fontSize = p.getTextSize(); //字体大小
                    fulWidth = fontSize;
                    halfWidth = fontSize / 2;
                    lineSpace = css.lineSpaceingRatio * fontSize;
                    startEnter = fontSize * css.paragraphSpacingRatio;
                    startIndent = fontSize * css.paragraphIndentRatio; //新行的空格位置
                } else if (paragraph.startsWith("\u2523\u254b" + CmdType.font + "\u2503zzs")) {
                    textType = 3;//用于改变字体颜色

                    if (!isZzsFrist) {
                        isZzsFrist = true;
                        WordLine wls = new WordLine("\u2523\u254b" + CmdType.blank);
                        wls.top = css.marginTop + y;
                        wls.bottom = wls.top + css.distanceTop;
                        wls.right = mWidth - css.marginHorizontal;
                        wls.left = css.marginHorizontal;
                        tlines.add(wls);

                        y += css.zzsDistanceTop;
                    }
                    //改变字体大小
                    p.setTextSize(css.GetContentPaint().getTextSize() - 1 * PageStyle.density);
                    fontSize = p.getTextSize(); //字体大小
                    fulWidth = fontSize;
                    halfWidth = fontSize / 2;
                    lineSpace = css.lineSpaceingRatio * fontSize;
                    startEnter = fontSize * css.paragraphSpacingRatio;
                    startIndent = fontSize * css.paragraphIndentRatio; //新行的空格位置
                } else {
                    // Other font paragraphs get paragraph spacing unless they start at the top of
                    // a page.
                    if (y != 0)
                        y += startEnter;
                }
                // Each pass produces at most one line. The page check uses fontSize only, so a
                // line is kept on the page as long as its glyph height fits under vHeight.
                while (pi < parr.length) {
                    //换页
                    if (y + fontSize > vHeight) {
                        pages.add(tlines);
                        tlines = new Vector<WordLine>();
                        y = 0;
                    }
                    // Only the first line of a paragraph is indented; lw is the running x offset
                    // inside the usable width.
                    if (isNewLine)
                        lw = startIndent;
                    else
                        lw = 0;
                    float fw = p.measureText(parr[pi] + "");
                    sbLine.setLength(0);
                    // Characters are added while the next one still fits strictly inside vWidth.
                    // With fw 30, no word spacing, vWidth 300 and no indent, lw goes 0, 30 … 240,
                    // so 9 characters fit, since 270 + 30 is not below 300. Characters outside
                    // mapMark also add fw * wordSpacingRatio.
                    while (lw + fw < vWidth) {
                        sbLine.append(parr[pi]);
                        lw += fw + (mapMark.contains(parr[pi] + "") ? 0 : fw * css.wordSpacingRatio);
                        pi++;
                        if (pi > parr.length - 1)
                            break;
                        fw = p.measureText(parr[pi] + "");
                    }
                    // Up to two closing marks are appended even past vWidth, so no line begins
                    // with one.
                    if (pi < parr.length && mapRight.contains(parr[pi] + "")) {
                        pi++;
                        sbLine.append(parr[pi - 1]);
                        if (pi < parr.length && mapRight.contains(parr[pi] + "")) {
                            pi++;
                            sbLine.append(parr[pi - 1]);
                        }
                    }

                    if (sbLine.length() > 0) {
                        // Command.getCommand builds the command from this line's text and the
                        // paragraph's settings; the result is cast to CmdText to store the
                        // textType that DoDraw switches on.
                        WordLine wls = new WordLine(Command.getCommand(sbLine.toString(), paragraph));
                        ((CmdText) wls.cmd).textType = textType;
                        wls.top = css.marginTop + y;
                        wls.bottom = wls.top + fontSize;
                        wls.right = mWidth - css.marginHorizontal;
                        wls.left = (isNewLine ? startIndent : 0) + css.marginHorizontal;
                        tlines.add(wls);
                        isNewLine = false;
                        y += fontSize + lineSpace;
                    }
                }

                // The paragraph's last line gets its right edge set to where its text ends, so
                // DrawOneLineText does not spread a short closing line across the full width.
                if (tlines.size() > 0) {
                    WordLine wls = tlines.get(tlines.size() - 1);
                    wls.right = css.marginHorizontal + lw;
                }
            } else if (paragraph.startsWith("\u2523\u254b" + CmdType.img)) {
                if (y + css.imageHeight > vHeight) {
                    pages.add(tlines);
                    tlines = new Vector<WordLine>();
                    y = 0;
                    int startParamIndex = paragraph.lastIndexOf("\u2503");
                    String imgName = paragraph.substring(startParamIndex + "\u2503".length(), paragraph.length() - "\u254b\u252b".length());
                }
            } else if (paragraph.startsWith("\u2523\u254b" + CmdType.line)) {
                if (y + css.contentPaint.getTextSize() > vHeight) {
                    pages.add(tlines);
                    tlines = new Vector<WordLine>();
                    y = 0;
                }
                WordLine wls = new WordLine(paragraph);
                wls.top = css.marginTop + y;
                wls.bottom = wls.top + css.contentPaint.getTextSize();
                wls.left = css.marginHorizontal;
                wls.right = mWidth - css.marginHorizontal;
                y += css.contentPaint.getTextSize();
                tlines.add(wls);
            } else if (paragraph.startsWith("\u2523\u254b" + CmdType.interaction)) {
                float h = mHeight * 0.053125f;
                if (300 + y > vHeight) {
                    pages.add(tlines);
                    tlines = new Vector<WordLine>();
                    y = 0;
                }
                WordLine wls = new WordLine(paragraph);
                tlines.add(wls);
                y += h;
            } else if (paragraph.startsWith("\u2523\u254b" + CmdType.needpay)) {
                chapter.state.needPay = true;
                Command.SetBuyChpter(paragraph, chapter);
            } else {
                //初始化数据
                char[] parr = paragraph.toCharArray();
                // Plain paragraphs use the same line filling as font paragraphs, but are measured
                // with the content paint and always get paragraph spacing unless they start at the
                // page top.
                int pi = 0;
                float fontSize = fontPaint.getTextSize(); //字体大小
                float fulWidth = fontSize;
                float halfWidth = fontSize / 2;
                float lineSpace = fontSize * (css.lineSpaceingRatio);
                float startEnter = fontSize * css.paragraphSpacingRatio;
                float startIndent = fontSize * css.paragraphIndentRatio; //新行的空格位置
                StringBuilder sbLine = new StringBuilder(30);
                float lw = 0;
                boolean isNewLine = true;

                if (y != 0)
                    y += startEnter;
                while (pi < parr.length) {
                    //换页
                    if (y + fontSize > vHeight) {
                        pages.add(tlines);
                        tlines = new Vector<WordLine>();
                        y = 0;
                    }
                    to:
                    {
                        if (isNewLine)
                            lw = startIndent;
                        else
                            lw = 0;
                    }

                    //计算换行格式
                    {
                        float fw = fontPaint.measureText(parr[pi] + "");
                        sbLine.setLength(0);
                        while (lw + fw < vWidth) {
                            sbLine.append(parr[pi]);
                            lw += fw + (mapMark.contains(parr[pi] + "") ? 0 : fw * css.wordSpacingRatio);
                            pi++;
                            if (pi > parr.length - 1)
                                break;
                            fw = fontPaint.measureText(parr[pi] + "");
                        }
                        // A single closing mark after the line is pulled onto it; when two follow,
                        // the branch below takes over instead.
                        if (pi < parr.length && mapRight.contains(parr[pi] + "")) {
                            pi++;
                            sbLine.append(parr[pi - 1]);
                            if (pi < parr.length && mapRight.contains(parr[pi] + "")) {
                                // Two closing marks follow the line here. The one just pulled in
                                // and the character before it are removed, and pi backs up by two,
                                // so those characters are laid out again on the next line.
                                sbLine.deleteCharAt(sbLine.length() - 1);
                                sbLine.deleteCharAt(sbLine.length() - 1);
                                pi--;
                                pi--;
                            }
                        }
                    }
                    if (sbLine.length() > 0) {
                        // Lines from plain paragraphs are built directly from their text, and no
                        // textType is set on them here.
                        WordLine wls = new WordLine(sbLine.toString());
                        wls.top = css.marginTop + y;
                        wls.bottom = css.marginTop + y + fontSize;
                        wls.right = mWidth - css.marginHorizontal;
                        wls.left = (isNewLine ? startIndent : 0) + css.marginHorizontal;

                        tlines.add(wls);
                        isNewLine = false;
                        y += fontSize + lineSpace;
                    }
                }

                if (tlines.size() > 0) {
                    WordLine wls = tlines.get(tlines.size() - 1);
                    wls.right = css.marginHorizontal + lw;
                }
            }
        }
        // The last, possibly partial, page is kept as well.
        if (tlines.size() != 0) {
            pages.add(tlines);
        }

        //中间页面上下两端对齐（只对齐多于一行的页面）
        int pageIndex = 0;
        // Spreads the leftover height of each page evenly between its lines. Pages with one line
        // are skipped. The last page is skipped as well. Example: vHeight 1000, first top to
        // last bottom 910, 10 lines gives blank = 90 / 9 = 10; line i is moved by i * 10.
        for (Vector<WordLine> page : pages) {
            pageIndex++;
            if (page.size() <= 1)
                continue;
            // pages is the same list as chapter.pages, so this check skips the final page, whose
            // lines keep their natural spacing.
            if (chapter.pages.size() == pageIndex)
                continue;
            // The span is measured from the top of the first line to the bottom of the last, so a
            // title spacer line counts as a line and gets its own share.
            float blank = (vHeight - (page.get(page.size() - 1).bottom - page.get(0).top)) / (page.size() - 1);
            int li = 0;
            for (WordLine ll : page) {
                // MoveYTo is given i * blank, so the first line stays in place and the last one
                // ends vHeight below the first line's top.
                ll.MoveYTo(li * blank);
                li++;
            }
        }
    }


    /**
     * Returns null when pos is not below arr.length.
     */
    private String GetNxtParagraph(char[] arr, int pos) {
        if (pos < arr.length) {
            StringBuilder oneParagraph = new StringBuilder(200);
            for (char ch : arr) {
                if (ch == '\n') {
                    break;
                }
                oneParagraph.append(ch);
            }
            return oneParagraph.toString();
        }
        return null;
    }

    /**
     * Receives layout errors; when none is set, OnError does nothing.
     */
    IPageDrawable pageListener = null;

    public interface IPageDrawable {
        void Error(int err, String msg);
    }

    public void setPageListener(IPageDrawable pageListener) {
        this.pageListener = pageListener;
    }

    public void OnError(int err, String msg) {
        if (pageListener != null) {
            pageListener.Error(err, msg);
        }
    }

    interface ReLoadContentListener {
        public void reload();
    }

    ReLoadContentListener reLoadContentListener;

    public void setOnReLoadContentListener(ReLoadContentListener listener) {
        reLoadContentListener = listener;
    }

    /**
     * Called by setters whose change alters line breaking (margin, font, face, line spacing,
     * indent); it fires only while IsNotify is true and a listener is set.
     */
    private void OnReLoadContent() {
        if (IsNotify && reLoadContentListener != null) {
            reLoadContentListener.reload();
        }
    }

    interface OnRefreshListener {
        public void OnRefreshPages(int err);
    }

    OnRefreshListener refreshListener;

    public void setRefreshPageListener(OnRefreshListener l) {
        refreshListener = l;
    }

    /**
     * Called with 1 by setters that change only colors or the background, so the existing pages
     * can be redrawn without a new layout.
     */
    private void OnRefreshPages(int err) {
        if (refreshListener != null) {
            refreshListener.OnRefreshPages(err);
        }
    }

    /**
     * Draws page index of chapter, then clears chapter.drawing; always returns true, whatever Draw
     * reported.
     */
    public boolean onDraw(CanvasTag c, Chapter chapter, int index, String book_name, String book_author, VersoBean tuijianBookList) {
        Draw(c, chapter, index, book_name, book_author, tuijianBookList);
        chapter.drawing = false;
        return true;
    }

    /**
     * Passes PageSize() as the index, so the previous chapter opens on its last page.
     */
    public boolean onDrawPreChapter(CanvasTag c, Chapter chapter, String book_name, String book_author, VersoBean tuijianBookList) {
        //直接重新渲染到上一章
        Draw(c, chapter, chapter.PageSize(), book_name, book_author, tuijianBookList);
        chapter.drawing = false;
        return true;
    }

    /**
     * The next chapter opens on page 1.
     */
    public boolean onDrawNextChapter(CanvasTag c, Chapter chapter, String book_name, String book_author, VersoBean tuijianBookList) {
        //直接重新渲染到下一章
        Draw(c, chapter, 1, book_name, book_author, tuijianBookList);
        chapter.drawing = false;
        return true;
    }

    /**
     * Placeholder screen: a white rectangle the size of the style image with fixed 30 px green
     * text at y 90.
     */
    private void onDrawCalcPages(CanvasTag c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        Rect rect = new Rect(0, 0, css.imageWidth, css.imageHeight);
        c.drawRect(rect, p);
        p.setColor(Color.GREEN);
        p.setTextSize(30);
        c.drawText("分页计算中，请稍等 ", 0, 90, p);
    }

    private void onDrawLoadingData(CanvasTag c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        Rect rect = new Rect(0, 0, css.imageWidth, css.imageHeight);
        c.drawRect(rect, p);
        p.setColor(Color.GREEN);
        p.setTextSize(30);
        c.drawText("绘制数据加载中，请重试页 ", 0, 90, p);
    }

    /**
     * Draws the chapter name with the state paint, then a grey rectangle with a reload prompt.
     */
    private void DrawEmpty(CanvasTag c, Chapter chapter) {
        String txt = chapter.name;
        Paint p = css.GetStatePaint();
        c.drawText(txt, css.marginHorizontal, p.getTextSize() + 20, p);
        Rect rect = new Rect(100, 100, 400, 100);
        p.setColor(0xFFAAAAAA);
        c.drawRect(rect, new Paint());

        p.setColor(Color.GREEN);
        c.drawText("点击重新加载数据", rect.left + 100, rect.top + 50, p);
    }

    /**
     * Resets the canvas click ranges and records the chapter and index before drawing, all under
     * the static lock, so draws on different threads cannot interleave. Returns DoDraw's result.
     */
    private boolean Draw(CanvasTag c, Chapter chapter, int index, String book_name, String book_author, VersoBean tuijianBookList) {
        boolean ret = true;

        synchronized (lock) {
            c.ResetClickRanges();
            c.chapter = chapter;
            c.index = index;
            ret = DoDraw(c, chapter, index, book_name, book_author, tuijianBookList);
        }

        return ret;
    }

    public Bitmap battery_bg = null;
    /**
     * Formatted once when the factory is built; the status bar shows whatever value this field
     * holds at draw time.
     */
    public String dateTime = PublicUtil.timeStamp2DateFormatString(System.currentTimeMillis(), "HH:mm");
    /**
     * Gates OnReLoadContent; while it is false, layout-changing setters update css without asking
     * for a reload.
     */
    public boolean IsNotify = false;

    /**
     * The background is always drawn first. Returns false only when the chapter has no pages or
     * index is outside 1..pages.size(); exceptions thrown while drawing are logged and still yield
     * true.
     */
    private boolean DoDraw(CanvasTag c, Chapter chapter, int index, String book_name, String book_author, VersoBean tuijianBookList) {

        try {
            //--绘制背景
            DrawBg(c);
            //--判断当前章节种类
            if (chapter.type == 0) {
                // Type 0 draws a cover from the shared Document's book name and author, then
                // returns without any page content.
                DrawStatus.coverCancas(c, Document.Instance().bookName, Document.Instance().Author, mWidth, mHeight, css);
                chapter.drawedWaitData = true;
                return true;
            } else if (chapter.type == 2) {
                // Type 2 draws the verso page but does not return, so the page lookup and status
                // bar below still run for it.
                DrawStatus.versoCancas(c, mWidth, mHeight, css, Document.Instance().book.tuijianBookList);
                chapter.drawedWaitData = true;
            } else {
                //--文字章节，首先判断数据是否加载
                if (chapter.state.calcPages) {
                    // While pages are being calculated, only a loading screen is shown.
                    DrawStatus.LoadData(c, chapter, mWidth, mHeight, css, "章节数据加载中..");
                    return true;
                }
                //--等待白屏数据加载第一个
                if (!chapter.drawedWaitData) {
                    // The first draw of each text chapter always shows the loading screen and sets
                    // drawedWaitData; only a later call reaches the content.
                    DrawStatus.LoadData(c, chapter, mWidth, mHeight, css, "章节数据加载中...");
                    chapter.drawedWaitData = true;
                    return true;
                }

                //--错误状态判断
                if (chapter.state.needPay) {//VIP章節数据，等待购买
                    // States are checked in this order, so needPay wins over login, network,
                    // payment and load errors; payError reuses the purchase page.
                    DrawStatus.drawPurchasePage(c, chapter, css);
                    return true;
                } else if (chapter.state.needLogin) {//VIP章節数据，需要登录
                    DrawStatus.errData(c, chapter, CanvasTag.ClickRange.D_NotLogged, "本章节为VIP章节，需登录", "未登录，登录流畅阅读", mWidth, mHeight, css);
                    return true;
                } else if (chapter.state.noNetwork) {//无网络链接
                    DrawStatus.errData(c, chapter, CanvasTag.ClickRange.E_NoNetwork, "无网络链接，请重新设置网络", "网络设置", mWidth, mHeight, css);
                    return true;
                } else if (chapter.state.payError) {//支付错误，——————————————失败，重新购买
                    DrawStatus.drawPurchasePage(c, chapter, css);
                    return true;
                } else if (chapter.state.loadedError) {//加载错误，————————————失败，重试
                    DrawStatus.errData(c, chapter, CanvasTag.ClickRange.G_LoadingFailed, "数据加载失败，失败原因(" + chapter.state.errMsg + ")", "重试", mWidth, mHeight, css);
                    return true;
                }

            }
            boolean IsStaticShow = true;

            // index is 1-based: page 1 is pages.get(0).
            List<Vector<WordLine>> pages = chapter.GetPages();
            if (pages.size() == 0 || index > pages.size() || index < 1)
                return false;
            Vector<WordLine> lines = pages.get(index - 1);
            // An empty page returns before the header and status bar are drawn.
            if (lines.size() == 0)
                return true;
            Paint p;

            //绘制页面内容
            for (WordLine line : lines) {
                if (line.cmd instanceof CmdText) {
                    CmdText cmdText = (CmdText) line.cmd;
                    p = new Paint();
                    //常规文本内容

                    if(cmdText.textType == 1){
                        // textType 1 lines read their font settings again from the command text
                        // into a fresh Paint and are justified like body text.
                        Command.SetPaint(line.cmd.text, p, PageStyle.density);
                        DrawOneLineText(c, line, p);
                        continue;
                    }else if(cmdText.textType == 2){//标题
                        // Titles are drawn as one string at line.left without justification, using
                        // the title paint with the same enlarged size used in layout.
                        p = css.getTitlePaint();
                        Command.SetPaint(line.cmd.text,p, PageStyle.density);
                        p.setTextSize( css.GetContentPaint().getTextSize()+3*PageStyle.density);
                        String text = cmdText.GetText();
                        //设置颜色
                        Command.setTitlePaintColor(css);
                        c.drawText(text,line.left,line.bottom,p);
                         continue;
                    }else if(cmdText.textType == 3){ //zzs文本
                        // zzs lines get a fresh Paint with the reduced layout size, a font face
                        // set by Command.changeFontType, and a color set by Command.setNightPaint
                        // with 4, and are then justified.
                        Paint pzzs = new Paint();
                        Command.SetPaint(line.cmd.text, pzzs, PageStyle.density);
                        pzzs.setTextSize(css.GetContentPaint().getTextSize()-1*PageStyle.density);
                        Command.changeFontType(pzzs);
                        //设置颜色
                        Command.setNightPaint(css,pzzs,4);
                        DrawOneLineText(c, line, pzzs);
                        continue;
                    }else{
                        // Any other textType uses the shared content paint.
                        p = css.GetContentPaint();
                        Command.setContentPaintColor(css);
                        DrawOneLineText(c,line,p);
                        continue;
                    }
                } else if (line.cmd instanceof CmdLine) {
                    //－－－－－横线绘制
                    p = new Paint();
                    p.setStrokeWidth(2);
                    Command.setPaintColor(css,p);
                    //中线高位计算  || 基线低位计算
                    float y = line.top + 6 * PageStyle.density;
                    // The stroke sits 6 * density below the top of its band and runs across the
                    // line's full left-to-right span.
                    c.drawLine(line.left, y, line.right, y, p);
                } else if (line.cmd instanceof CmdAction) {
                    //--- 行为交互数据
                    DrawStatus.interactionC(c, mWidth, mHeight, css);
                    // An interaction line draws its block and hides the status bar for this page.
                    IsStaticShow = false;
                }else if(line.cmd instanceof CmdImg){
                }
            }
            //－－－－状态栏绘制
            Paint p2 = css.GetStatePaint();
            // The header and the status bar share the state paint.
            Command.setStatePaintColor(css);
            //－－－－绘制章节名称
            if(index != 1) {
                // The chapter name header is left out on page 1.
                Rect rec = new Rect();
                Rect recFont = new Rect();
                int vWidth = mWidth - css.GetMarginWidth();
                //左边是章名

                float startX = 15 * PageStyle.density;
                // The baseline sits a fixed fraction of the screen height plus one text size below
                // the top.
                float top = (mHeight * 0.017605634f) + p2.getTextSize();
                p2.getTextBounds(chapter.name, 0, chapter.name.length(), rec);

                //--如果宽度超过应该的宽度就加省略号
                if(rec.width() + startX > vWidth){
                    // Finds the first prefix length ai whose bounds push past vWidth and draws
                    // that prefix plus "...". With startX 30 and vWidth 1000, a 25-character
                    // prefix measuring 980 gives 1010, so those 25 characters are drawn with the
                    // ellipsis.
                    for(int ai = 0; ai < chapter.name.length();ai++){
                        p2.getTextBounds(chapter.name, 0, ai, recFont);
                        if(recFont.width() + startX > vWidth){
                            c.drawText(chapter.name.substring(0, ai) + "..." , startX, top, p2);
                            break;
                        }
                    }
                }else {
                    c.drawText(chapter.name , startX, top, p2);
                }
            }

            //－－－－绘制状态栏
            if (IsStaticShow) {

                int sz = (int) p2.measureText(dateTime);
                int pageSize = pages.size();
                // The page number is right-aligned: its x is the screen width minus its own width
                // and the margin.
                int wordwidth  = (int) p2.measureText(index + "/" + pageSize);
                Rect rect = new Rect();
                p2.getTextBounds(dateTime, 0, dateTime.length(), rect);

                float height = mHeight * 0.0176f;
                float startx = css.marginHorizontal;
                // startY puts the battery icon's top one text height above the baseline used for
                // the time and the page number.
                float startY = mHeight - height - rect.height();
                float endx = mWidth  - wordwidth - css.marginHorizontal;
                float endy = mHeight - height;
                //绘制页码
                if(pageSize < index){
                    c.drawText(index + "/..",endx,endy,p2);
                }else {
                    c.drawText(index + "/" + pageSize,endx,endy,p2);
                }
                // Without a battery bitmap, w stays 1, so the time starts just right of the
                // margin.
                float w = 1;

                //绘制电池图标
                if(battery_bg != null){
                    // Scales the battery to the time text's height plus 2 * density, keeping its
                    // aspect ratio: a 40x20 bitmap with text height 24 and density 2 becomes
                    // 56x28.
                    w = battery_bg.getWidth() * (rect.height()+ 2*PageStyle.density) / battery_bg.getHeight();
                    Bitmap b = com.lormelia.motiereader.utils.PublicUtil.resizeBitmap(battery_bg, (int)w, (int)(rect.height() + 2*PageStyle.density));
                    b = Command.setBatteryColor(css,b);
                    c.drawBitmap(b, startx, startY, null);
                }

                //绘制时间
                Command.setStatePaintColor(css);
                if (dateTime != null) {
                    // The time's x is the icon's left edge plus its width plus 0.01875 of the
                    // screen width, about 20 px more on a screen 1080 wide.
                    float startx1 = startx + w + (mWidth * 0.01875f);
                    float startY1 = mHeight - height;
                    c.drawText(dateTime, startx1, startY1, p2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("691 e.printStackTrace() = "+e.getMessage());
        }
        return true;
    }


    /**
     * A background bitmap takes precedence over bgColor and is drawn unscaled at the origin.
     */
    public void DrawBg(CanvasTag c) {
        if (css.bg == null) {
            c.drawColor(css.bgColor);
        } else {
            c.drawBitmap(css.bg, 0, 0, null);
        }
    }


    /**
     * Draws the line one character at a time so that the leftover width becomes gaps. Each gap is
     * the free width divided by n - 1, or by n - puch - 1 when marks are present and that count
     * stays positive. For width 300, text width 270 and 10 characters without marks, each gap is
     * 30 / 9 ≈ 3.3; with one mark it is 30 / 8 = 3.75. No gap goes before the first character,
     * after an opening mark or before a closing mark.
     */
    private void DrawOneLineText(CanvasTag c, WordLine line, Paint p) {
        String text = ((CmdText) line.cmd).GetText();
        int n = text.length();
        float fontSize = p.getTextSize();
        // A single character is drawn at line.left without any spreading.
        if (n > 1) {
            int puch = 0;
            for (char ch : text.toCharArray()) {
                if (mapMark.contains(ch + "")) {
                    puch++;
                }
            }
            float mFontWidth = p.measureText(text);
            float space = (line.getWidth() - mFontWidth) / (n - 1);
            if (puch > 0 && n - puch - 1 > 0)
                space = (line.getWidth() - mFontWidth) / (n - puch - 1);
            float x = line.left;
            // Starts as true so that the first character gets no leading gap.
            boolean isLPuch = true;
            for (char ch : text.toCharArray()) {
                if (!isLPuch) {
                    x += mapRight.contains(ch + "") ? 0 : space;
                }
                c.drawText(ch + "", x, line.bottom, p);
                x += p.measureText(ch + "");
                isLPuch = mapLeft.contains(ch + "");
            }

        } else {
            c.drawText(text, line.left, line.bottom, p);
        }
    }


    void drawSomething(CanvasTag c) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        Rect r = new Rect(0, 0, css.imageWidth, css.imageHeight);
        c.drawRect(r, p);
        p.setColor(Color.GREEN);
        p.setTextSize(30);
        c.drawText("图片加载中..", 0, 90, p);
    }

    /**
     * Draws the background, then covers the image-sized area with white and a fixed progress
     * message.
     */
    public void onDrawBook(CanvasTag c, Chapter chapter) {
        DrawBg(c);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        Rect r = new Rect(0, 0, css.imageWidth, css.imageHeight);
        c.drawRect(r, p);
        p.setColor(Color.GREEN);
        p.setTextSize(30);
        c.drawText("封面页制图中...", 0, 90, p);
    }

    /**
     * Background and night-mode changes only ask for a redraw; font, margin, line-spacing and
     * indent changes ask for a reload because they change line breaks.
     */
    public void setBgBitmap(Bitmap BG) {
        css.bg = BG;
        OnRefreshPages(1);
    }

    public void setBgColor(int color) {
        css.bgColor = color;
        OnRefreshPages(1);
    }

    /**
     * Only requests a reload; the layout takes its margins from css.
     */
    public void setMargin(int w, int h) {
        OnReLoadContent();
    }

    public void setFont(String cmd) {
        css.SetContentPaint(cmd);
        OnReLoadContent();
    }

    /**
     * Applies the font face change to both the content and the title paint before the reload.
     */
    public void setFontType() {
        Command.changeFontType(css.GetContentPaint());
        Command.changeFontType(css.getTitlePaint());
        OnReLoadContent();
    }



    public void setFotColor(boolean isNighttime) {
        css.isNighttime = isNighttime;
        OnRefreshPages(1);
    }

    public void setLineSpace(float i) {
        css.lineSpaceingRatio = i;
        OnReLoadContent();
    }

    public void setParagraphInden(float IndenRatio){
        css.paragraphIndentRatio = IndenRatio;
        OnReLoadContent();
    }

    /**
     * Splits a title into lines using estimated widths rather than measured ones: characters for
     * which CharBCUtil.IsDBC is true count as half the font size, and all others as the full size.
     * The list starts with one empty string per unit of css.distanceTop, so the text lines follow
     * that many blank entries.
     */
    private Vector<String> setNamePage(String str, Paint p) {
        Vector<String> tlines = new Vector<String>();
        float fontSize = p.getTextSize();
        float vWidth = mWidth - css.GetMarginWidth();

        for (int ai = 0; ai < css.distanceTop; ai++) {
            tlines.add("");
        }
        char[] parr = Command.getContent(str);
        int pi = 0;
        float fw;
        float halfWidth = fontSize / 2;
        float lw;
        StringBuilder sbLine = new StringBuilder(30);
        while (pi < parr.length) {
            //计算换行格式
            {
                if (CharBCUtil.IsDBC(parr[pi])) {
                    fw = halfWidth;
                } else {
                    fw = fontSize;
                }
                sbLine.setLength(0);
                lw = 0;
                // Uses the same strict fit rule as SetbookData, without word spacing or
                // punctuation handling.
                while (lw + fw < vWidth) {
                    sbLine.append(parr[pi]);
                    lw += fw;
                    pi++;
                    if (pi > parr.length - 1)
                        break;
                    if (CharBCUtil.IsDBC(parr[pi])) {
                        fw = halfWidth;
                    } else {
                        fw = fontSize;
                    }
                }
            }
            if (sbLine.length() > 0) {
                tlines.add(sbLine.toString());
            }
        }

        return tlines;
    }
}
