/*
 * A Canvas that also records which screen rectangles trigger which action, so a touch on the drawn
 * page can be mapped to a ClickRange. ResetClickRanges drops earlier rectangles and keeps only the
 * menu zone.
 */
package com.lormelia.read.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用于判断事件相应的位置
 *
 */
public class CanvasTag extends Canvas {
    public int index;//tag
    /**
     * Sorted by enum declaration order, so where rectangles overlap the earlier constant wins; for
     * example, A_Buy wins over Z_Menu.
     */
    public TreeMap<ClickRange, RectF> clickRanges = new TreeMap<CanvasTag.ClickRange, RectF>();
    public Chapter chapter;

    /**
     * The middle third of the screen width at full height, used as the menu tap zone.
     */
    private RectF mMenuRect = new RectF(
            PageStyle.screenWidth / 3, 0,
            PageStyle.screenWidth / 3 * 2, PageStyle.screenHeight);

    public enum ClickRange {
        A_Buy, //购买
        B_AutoBuy,
        C_Interactive,
        D_NotLogged,
        E_NoNetwork,
        F_InsufficientBalance,//余额不足
        G_LoadingFailed,
        H_BulkPurchase, //批量购买
        I_Reward,//打赏
        J_Vote,//投票
        K_Comment,//评论
        L_Share,//分享
        I_Verso_Reward,//打赏
        J_Verso_Vote,//投票
        K_Verso_Comment,//评论
        L_Verso_Share,//分享
        M_End_image1,
        M_End_image2,
        M_End_image3,
        Z_Menu,
        NotSelected, A_Group_buy
    }

    public CanvasTag(Bitmap bitmap) {
        super(bitmap);

    }

    /**
     * Returns NotSelected when no rectangle contains the point.
     */
    public ClickRange findClickRange(float x, float y) {
        Iterator<Map.Entry<ClickRange, RectF>> it = clickRanges.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ClickRange, RectF> entry = it.next();
            if (entry.getValue().contains(x, y))
                return entry.getKey();
        }
        return ClickRange.NotSelected;
    }

    public void ResetClickRanges() {
        clickRanges.clear();
        clickRanges.put(ClickRange.Z_Menu, mMenuRect);
    }

}
