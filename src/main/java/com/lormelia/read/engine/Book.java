/*
 * Keeps a reader's place in a book as a list of chapter entries plus three reusable Chapter slots
 * arranged as a ring (previous, current, next). Page flips move curIndex inside the current slot.
 * Running past either end rotates the ring by stepping chId, clears the slot that is now stale,
 * shifts chapterDataIndex and loads the neighbouring entry into that slot. Slots report redraws
 * through OnRefreshPages, the current chapter id goes to the AddData listener when it changes, and
 * Runnable hooks let the view react to navigation.
 */
package com.lormelia.read.engine;

import android.content.Context;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.read.engine.cmd.WordLine;

import java.util.ArrayList;
import java.util.Vector;

public class Book {
    public String bid;//图书id
    public String name;//书名
    public String Author;//作者
    public String group = "";
    public AddData addData;
    OnRefreshListener refreshListener;
    /**
     * Ring of three slots; the 0/1/2 in the note are positions relative to chId as resolved by
     * GetChapter, not fixed array indexes.
     */
    public Chapter[] chapters = new Chapter[3];//0=pre，1=cur，2=next
    /**
     * One-based page number inside the current chapter; CurPage subtracts one to index its pages.
     */
    public int curIndex = 1;//index,记录第几页
    /**
     * Array index of the slot holding the current chapter; flips step it by one and GetChapter
     * wraps it back into 0..2.
     */
    public int chId = 0;//filp使用的id(0-2)
    /**
     * Position of the current chapter in chapterData; the ctrl methods keep it between 0 and the
     * list size.
     */
    public int chapterDataIndex = 0;//章节列表index
    public ArrayList<ChapterBean> chapterData = new ArrayList<ChapterBean>();//章节列表
    public VersoBean tuijianBookList;//推荐书籍
    boolean isShowCover = true;//是否显示封面

    // 是否完结
    boolean isFinished = false;

    public void setRefreshListener(OnRefreshListener l) {
        refreshListener = l;
    }

    public interface OnRefreshListener {
        void OnRefreshPages(Chapter ch, int index);
    }

    private void OnRefreshPages(Chapter ch, int index) {
        if (refreshListener != null)
            refreshListener.OnRefreshPages(ch, index);
    }

    /**
     * Forwards each slot's own refresh with index -1, unlike the 0, 1 and 2 used by the book's
     * direct calls.
     */
    Chapter.OnRefreshListener mChapterRefresh = new Chapter.OnRefreshListener() {
        @Override
        public void OnRefresh(Chapter ch) {
            OnRefreshPages(ch, -1);
        }
    };

    public Book(Context _cxt, String _bid) {
        bid = _bid;
        chapters[0] = new Chapter(_cxt, _bid);
        chapters[1] = new Chapter(_cxt, _bid);
        chapters[2] = new Chapter(_cxt, _bid);
        chapters[0].setRefreshListener(mChapterRefresh);
        chapters[1].setRefreshListener(mChapterRefresh);
        chapters[2].setRefreshListener(mChapterRefresh);
    }

    public Chapter GetPreChapter() {
        return GetChapter(0);
    }

    public Chapter GetCurChapter() {
        return GetChapter(1);
    }

    public Chapter GetNxtChapter() {
        return GetChapter(2);
    }

    public Chapter GetChapter(int i) {
        // Wraps chId first, since flips step it to -1 or 3; for example, 3 becomes 0.
        if (chId < 0) chId = 2;
        else if (chId > 2) chId = 0;
        // Maps a relative position to a slot: with chId 0, previous (0) resolves to slot 2 and
        // next (2) to slot 1. Any other value gives the current slot.
        switch (i) {
            case 0:
                if (chId - 1 >= 0) i = chId - 1;
                else i = 2;
                break;
            case 2:
                if (chId + 1 < 3) i = chId + 1;
                else i = 0;
                break;
            default:
                i = chId;
                break;
        }
        return chapters[i];
    }

    private void OpenPreChapter() {
        Chapter ch = GetPreChapter();
        ch.InitData();
        // With covers shown, the entry before the current one becomes a cover page instead of
        // being loaded. Otherwise chapterDataIndex must be at least 1 for the get below.
        if (isShowCover && chapterDataIndex - 1 == 0) {
            ch.type = 0;//封面
            OnRefreshPages(ch, 0);
        } else {
            ChapterBean chapterdata = chapterData.get(chapterDataIndex - 1);
            ch.cid = chapterdata.getId();
            ch.name = chapterdata.getName();
            ch.isFree = chapterdata.isFree();
            ch.OnRefresh();
            ch.OpenChapter();
        }
    }

    private void OpenNxtChapter() {
        Chapter ch = GetNxtChapter();
        ch.InitData();
        // Loads entry chapterDataIndex+1 only when chapterDataIndex+2 differs from the list size;
        // otherwise the slot stays as InitData left it.
        if (chapterDataIndex + 2 != chapterData.size()) {
            ChapterBean chapterdata = chapterData.get(chapterDataIndex + 1);
            ch.cid = chapterdata.getId();
            ch.name = chapterdata.getName();
            ch.isFree = chapterdata.isFree();
            ch.OnRefresh();
            ch.OpenChapter();
        }

    }

    private void OpenCurChapter() {
        Chapter ch = GetCurChapter();
        ch.InitData();
        // With covers on, entry 0 is shown as the cover page and no id is reported to
        // addChapterId.
        if (isShowCover && chapterDataIndex == 0) {
            ch.type = 0;//封面
            OnRefreshPages(ch, 1);
        } else {
            ChapterBean chapterdata = chapterData.get(chapterDataIndex);
            ch.cid = chapterdata.getId();
            ch.name = chapterdata.getName();
            ch.isFree = chapterdata.isFree();
            addChapterId(ch.cid);
            ch.OnRefresh();
            ch.OpenChapter();
        }
    }

    /**
     * Steps back one entry but never below 0.
     */
    public void ctrlPreChapterDataIndex() {
        chapterDataIndex--;
        if (chapterDataIndex < 0)
            chapterDataIndex++;
    }

    /**
     * Steps forward but never past chapterData.size(), so the index may equal the size.
     */
    public void ctrlNxtChapterDataIndex() {
        chapterDataIndex++;
        if (chapterDataIndex > chapterData.size())
            chapterDataIndex--;
    }

    public boolean FilpPrePage() {
        curIndex--;
        Chapter cur = GetCurChapter();
        // When the current chapter failed to load or the page drops to 0, the ring rotates back.
        // The old previous slot becomes current, and the old current slot becomes next. The old
        // next slot, now previous, is cleared and later refilled with the earlier entry.
        if (!cur.state.success || curIndex <= 0) {
            chId--;
            GetPreChapter().ClearData();
            cur = GetCurChapter();
            addChapterId(cur.cid);
            // Lands on the last page of the new current chapter, or on 1 when it has no pages.
            curIndex = cur.PageSize();
            if (curIndex <= 0)
                curIndex = 1;
            else if (curIndex > 1)
                OnRefreshPages(null, 0);
            // Auto-purchase runs only when the chapter needs payment and the preference keyed by
            // the open book's id plus "_zdbuy" is true.
            if (cur.state.needPay && SPUtil.getBoolean(Document.Instance().book.bid + "_zdbuy", false))
                EngineOP.chapterBuy(GetCurChapter());
            ctrlPreChapterDataIndex();
            GetPreChapterData();
        }
        // Returns true in every case; the refresh index is 0 for backward flips and 2 for forward
        // ones.
        if (cur.state.success)
            OnRefreshPages(null, 0);
        return true;
    }

    public boolean FilpNxtPage() {
        Chapter cur = GetCurChapter();
        curIndex++;
        // Past the last page, or when the current chapter failed, the ring rotates forward. The
        // old next slot becomes current, and the old previous slot becomes next. InitData resets
        // that slot before the following entry is loaded into it.
        if (!cur.state.success || curIndex > cur.PageSize()) {
            chId++;
            GetNxtChapter().InitData();
            curIndex = 1;
            cur = GetCurChapter();
            addChapterId(cur.cid);
            if (cur.state.needPay && SPUtil.getBoolean(Document.Instance().book.bid + "_zdbuy", false))
                EngineOP.chapterBuy(cur);
            // The index moves only after the rotation, so GetNxtChapterData checks bounds against
            // the new current entry.
            ctrlNxtChapterDataIndex();
            GetNxtChapterData();
        }
        if (cur.state.success)
            OnRefreshPages(null, 2);
        return true;
    }

    /**
     * isStart:是否从1页开始
     * chapterId:跳转的章节列表index
     */
    public void GotoChapter(int chapterId, boolean isStart) {
        // Without isStart, the existing curIndex is kept.
        chapterDataIndex = chapterId;
        if (isStart)//从开始页，默认第1页
            curIndex = 1;
        // At the first entry the previous slot is cleared rather than filled. At the last entry
        // the next slot is cleared instead of loaded.
        if (chapterDataIndex == 0) {//从第一章
            GetPreChapter().ClearData();
            OpenCurChapter();
            OpenNxtChapter();
        } else {
            OpenCurChapter();
            if (chapterDataIndex + 1 < chapterData.size())
                OpenNxtChapter();
            else
                GetNxtChapter().ClearData();
            OpenPreChapter();
        }
    }

    /**
     * Returns false at the first entry. Otherwise it rotates back, starts at page 1 and refills
     * the cleared previous slot from the new position.
     */
    public boolean GotoPreChapter() {
        if (chapterDataIndex == 0)
            return false;
        chId--;
        curIndex = 1;
        GetPreChapter().ClearData();
        ctrlPreChapterDataIndex();
        GetPreChapterData();
        addChapterId(GetCurChapter().cid);
        return true;
    }

    /**
     * Returns false at the last entry; otherwise it mirrors GotoPreChapter in the forward
     * direction.
     */
    public boolean GotoNxtChapter() {
        if (chapterDataIndex + 1 == chapterData.size())
            return false;
        chId++;
        GetNxtChapter().ClearData();
        ctrlNxtChapterDataIndex();
        GetNxtChapterData();
        curIndex = 1;
        addChapterId(GetCurChapter().cid);
        return true;
    }

    public void GotoPage(int pageNum) {
        curIndex = pageNum;
    }

    public int CurPageSize() {
        return GetCurChapter().PageSize();
    }

    private Vector<WordLine> CurPage() {
        // Pages are zero-based, so page 1 is GetPages(0).
        return GetCurChapter().GetPages(curIndex - 1);
    }

    public boolean isCurChapterFirstPage() {
        if (curIndex <= 1)
            return true;
        return false;
    }

    public boolean isCurChapterLastPage() {
        // Uses equality only, so a curIndex above the page count is not reported as the last page.
        if (curIndex == GetCurChapter().PageSize())
            return true;
        return false;
    }

    public boolean isLastChapterLastPage() {
        // True at the final list entry once curIndex reaches or passes its page count, for example
        // page 12 of 12.
        if (chapterDataIndex + 1 == chapterData.size() && curIndex >= GetCurChapter().PageSize())
            return true;
        return false;
    }

    public boolean isFirstChapterFirstPage() {
        if (chapterDataIndex == 0 && curIndex <= 1)
            return true;
        return false;
    }

    public boolean ExistPrePage() {
        // The condition is the literal true, so this is just the negation of
        // isFirstChapterFirstPage; ExistNxtPage likewise negates isLastChapterLastPage.
        return true ? !isFirstChapterFirstPage() : false;
    }

    public boolean ExistNxtPage() {
        return true ? !isLastChapterLastPage() : false;
    }

    //获取下一章数据
    public void GetNxtChapterData() {
        if (chapterDataIndex + 1 < chapterData.size())
            OpenNxtChapter();
    }

    public void GetPreChapterData() {
        if (chapterDataIndex > 0)
            OpenPreChapter();
    }

    /**
     * 重新获取前一章数据
     */
    public void ReloadPreChapterData() {
        // At the first entry there is no previous chapter, so the index is only reset to 0.
        if (chapterDataIndex - 1 < 0)
            chapterDataIndex = 0;
        else
            OpenPreChapter();
    }

    public void ReloadCurChapterData() {
        OpenCurChapter();
    }

    /**
     * 重新获取下一章数据
     */
    public void ReloadNextChapterData() {
        if (chapterDataIndex + 1 < chapterData.size())
            OpenNxtChapter();
    }

    /**
     * 重新生成pages
     */
    public void againCurChapter() {
        Chapter cur = GetCurChapter();
        // Re-paginates from the content already held, without reloading it.
        cur.SetContent(cur.content);
    }

    /**
     * 重新生成上一章pages
     */
    public void againPreChapter() {
        Chapter pre = GetPreChapter();
        pre.SetContent(pre.content);
    }

    /**
     * 重新生成下一章pages
     */
    public void againNxtChapter() {
        Chapter pre = GetNxtChapter();
        pre.SetContent(pre.content);
    }

    /**
     * 重新生成章节
     */
    public void againChapter() {
        againCurChapter();
        // The current chapter is rebuilt on the calling thread and curIndex is clamped to its new
        // page count; for example, page 15 becomes 12 if only 12 pages remain. Neighbours are
        // rebuilt on a background thread.
        if (curIndex > GetCurChapter().PageSize())
            curIndex = GetCurChapter().PageSize();
        new Thread() {
            @Override
            public void run() {
                try {
                    // At the first entry only the next slot is rebuilt, at the last only the
                    // previous, otherwise both. Any Throwable is printed and dropped.
                    if (chapterDataIndex == 0)
                        againNxtChapter();
                    else if (chapterDataIndex + 1 == chapterData.size())
                        againPreChapter();
                    else {
                        againNxtChapter();
                        againPreChapter();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private Runnable OnGotoNxtPageListener = null;

    public void SetOnGotoNxtPageListener(Runnable run) {
        OnGotoNxtPageListener = run;
    }

    public void OnGotoNxtPage() {
        // Runs the hook on the calling thread, whereas the prepare-neighbour hooks below start a
        // new thread on each call.
        if (OnGotoNxtPageListener != null)
            OnGotoNxtPageListener.run();
    }

    private Runnable OnGotoPrePageListener = null;

    public void SetOnGotoPrePageListener(Runnable run) {
        OnGotoPrePageListener = run;
    }

    public void OnGotoPrePage() {
        if (OnGotoPrePageListener != null)
            OnGotoPrePageListener.run();
    }

    private Runnable OnGotoPageListener = null;

    public void SetOnGotoPageListener(Runnable run) {
        OnGotoPageListener = run;
    }

    public void OnGotoPage() {
        if (OnGotoPageListener != null)
            OnGotoPageListener.run();
    }

    private Runnable OnPrepareCurChapterListener = null;

    public void SetOnPrepareCurChapterListener(Runnable run) {
        OnPrepareCurChapterListener = run;
    }

    public void OnPrepareCurChapter() {
        if (OnPrepareCurChapterListener != null)
            OnPrepareCurChapterListener.run();
    }

    /**
     * Holds the hook set by SetOnPrepareNxtChapterListener further down; the previous-chapter hook
     * is declared after its setter.
     */
    private Runnable OnPrepareNxtChapterListener = null;

    public void SetOnPreparePreChapterListener(Runnable run) {
        OnPreparePreChapterListener = run;
    }

    public void OnPreparePreChapter() {
        if (OnPreparePreChapterListener != null)
            new Thread(OnPreparePreChapterListener) {
            }.start();
    }

    private Runnable OnPreparePreChapterListener = null;

    public void SetOnPrepareNxtChapterListener(Runnable run) {
        OnPrepareNxtChapterListener = run;
    }

    public void OnPrepareNxtChapter() {
        if (OnPrepareNxtChapterListener != null)
            new Thread(OnPrepareNxtChapterListener) {
            }.start();
    }

    public String GetCurChapterName() {
        return GetCurChapter().name;
    }

    public boolean AllowFlipNxtPage() {
        boolean result = false;
        Chapter cur = GetCurChapter();
        // A forward flip needs the current slot to allow flipping. Inside a loaded chapter short
        // of its last page that is enough. Otherwise the next slot decides, except on the last
        // page of the final entry.
        if (cur.AllowFilp()) {
            if (cur.state.success && curIndex < cur.PageSize())
                result = true;
            else if (chapterDataIndex + 1 != chapterData.size() || curIndex < cur.PageSize())
                result = GetNxtChapter().AllowFilp();
        }
        return result;
    }

    public boolean AllowFlipPrePage() {
        boolean result = false;
        Chapter cur = GetCurChapter();
        if (cur.AllowFilp()) {
            // Mirrors AllowFlipNxtPage: in a loaded chapter, page 2 or later is enough. Otherwise
            // the previous slot decides, except on page 1 of entry 0.
            if (cur.state.success && curIndex > 1)
                result = true;
            else if (chapterDataIndex != 0 || curIndex != 1)
                result = GetPreChapter().AllowFilp();
        }
        return result;
    }

    public void addChapterId(String chapterId) {
        // Null ids and a missing listener are skipped.
        if (addData != null && chapterId != null)
            addData.addData(chapterId);
    }

    public void setAddDataListener(AddData l) {
        addData = l;
    }

    /**
     * Receives the id of each chapter that becomes current through opening, flipping or chapter
     * jumps.
     */
    public interface AddData {
        void addData(String chapterId);
    }

}
