/*
 * A RelativeLayout that inflates the reader's menu layout into itself, switches among its panels
 * when buttons are tapped, forwards some taps to a MenuCall callback, and holds a chapter SeekBar.
 * Both constructors run init and then setOnlisten, and that order is required because setOnlisten
 * uses the views that init looks up. Each of setSeek, setNight, setStyle, setLike and InitMenu
 * sets the visibility of every panel, so the last one called decides which panel shows. Only
 * setStyle, setLike and InitMenu also change the menu bar itself. Callbacks are stored through
 * plain setters and may be left unset.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lormelia.motiereader.R;

public class Menu extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public Context mContext;
    /**
     * rela and rela1 to rela8 are the tap targets that onClick dispatches on by id.
     */
    private RelativeLayout rela1, rela2, rela3, rela4, rela5, rela6, rela7, rela8, rela;
    /**
     * menu is the button bar; the other views here, with chapter_seek, health_setting and
     * bg_brightness, are the panels whose visibility the panel methods swap.
     */
    private LinearLayout menu, style, page_setting, linear_page_result;
    private RelativeLayout chapter_seek, health_setting;
    private SeekBar ch_seek;
    private LinearLayout bg_brightness;
    /**
     * Null until setMenuCall is called; onClick checks for null before every call it makes on it.
     */
    private MenuCall menuCall;
    private PopCall popCall;
    private ChapterSeek chapterSeekCall;
    private FontSize fonSizeCall;
    private LineSpace lineSpaceCall;
    /**
     * Layout inflation calls this constructor when the view is declared in XML; mContext is stored
     * before init because init inflates with it.
     */
    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        setOnlisten();
    }

    public Menu(Context context) {
        super(context);
        mContext = context;
        init();
        setOnlisten();
    }

    /**
     * With this view as the root, inflate attaches the layout as children of this Menu and returns
     * this Menu itself, which is why findViewById on v finds them. setOnlisten and the panel
     * methods use each of these fields directly.
     */
    private void init() {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View v = mInflater.inflate(R.layout.menu, this);
        rela = (RelativeLayout) v.findViewById(R.id.rela);
        menu = (LinearLayout) v.findViewById(R.id.menu);
        rela1 = (RelativeLayout) v.findViewById(R.id.rela_1);
        rela2 = (RelativeLayout) v.findViewById(R.id.rela_2);
        rela3 = (RelativeLayout) v.findViewById(R.id.rela_3);
        rela4 = (RelativeLayout) v.findViewById(R.id.rela_4);
        rela5 = (RelativeLayout) v.findViewById(R.id.rela_5);
        rela6 = (RelativeLayout) v.findViewById(R.id.rela_6);
        rela7 = (RelativeLayout) v.findViewById(R.id.rela_7);
        rela8 = (RelativeLayout) v.findViewById(R.id.rela_8);
        chapter_seek = (RelativeLayout) v.findViewById(R.id.chapter_seek);
        bg_brightness = (LinearLayout) v.findViewById(R.id.bg_brightness);
        style = (LinearLayout) v.findViewById(R.id.style);
        page_setting = (LinearLayout) v.findViewById(R.id.page_setting);
        health_setting = (RelativeLayout) v.findViewById(R.id.health_setting);
        linear_page_result = (LinearLayout) v.findViewById(R.id.linear_page_result);
        ch_seek = (SeekBar) v.findViewById(R.id.ch_seek);
    }

    /**
     * This method is public, but it reads views found by init, so it can only run after init.
     */
    public void setOnlisten() {
        rela.setOnClickListener(this);
        rela1.setOnClickListener(this);
        rela2.setOnClickListener(this);
        rela3.setOnClickListener(this);
        rela4.setOnClickListener(this);
        rela5.setOnClickListener(this);
        rela6.setOnClickListener(this);
        rela7.setOnClickListener(this);
        rela8.setOnClickListener(this);

        ch_seek.setOnSeekBarChangeListener(this);
        // The range is 0 to 10 until setChapterSeek(int) replaces it.
        ch_seek.setMax(10);
    }

    @Override
    public void onClick(View v) {
        // rela_1 to rela_4 switch the visible panel here; rela_5, rela_6 and rela_8 hand off to
        // menuCall and also show a toast; rela_7 only shows a toast.
        switch (v.getId()) {
            case R.id.rela:// 空白自动隐藏
                if (menuCall != null) {
                    menuCall.setDismiss();
                }
                break;
            case R.id.rela_1:// 下一章/滑动
                setSeek();
                break;
            case R.id.rela_2:// 夜间
                setNight();
                break;
            case R.id.rela_3:// 阅读字号
                setStyle();
                break;
            case R.id.rela_4:// 喜欢
                setLike();
                break;
            case R.id.rela_5:// 横竖屏
                if(menuCall!=null){
                    menuCall.setFontSize();
                }
                Toast.makeText(mContext, "横屏", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rela_6:// 夜间
                if(menuCall!=null){
                    menuCall.setLineSpace();
                }
                Toast.makeText(mContext, "夜间", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rela_7:// 自动
                Toast.makeText(mContext, "自动", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rela_8:// 更多
                if(menuCall!=null){
                    menuCall.setParagraphRatio();
                }
                Toast.makeText(mContext, "更多", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sets the seek bar's upper bound and overrides the 10 set in setOnlisten; for example, 25
     * gives progress values from 0 to 25. The overload below takes a ChapterSeek callback instead.
     */
    public void setChapterSeek(int Max) {
        ch_seek.setMax(Max);
    }


    /**
     * Shows the chapter slider and hides the other panels but leaves the menu bar as it is, so the
     * bar and slider show together.
     */
    public void setSeek() {
        chapter_seek.setVisibility(View.VISIBLE);
        bg_brightness.setVisibility(View.GONE);
        style.setVisibility(View.GONE);
        page_setting.setVisibility(View.GONE);
        health_setting.setVisibility(View.GONE);
        linear_page_result.setVisibility(View.GONE);
    }

    public void setNight() {
        chapter_seek.setVisibility(View.GONE);
        bg_brightness.setVisibility(View.VISIBLE);
        style.setVisibility(View.GONE);
        page_setting.setVisibility(View.GONE);
        health_setting.setVisibility(View.GONE);
        linear_page_result.setVisibility(View.GONE);
    }

    /**
     * Unlike setSeek and setNight, this also hides the menu bar, so the style panel replaces it.
     */
    public void setStyle() {
        menu.setVisibility(View.GONE);
        chapter_seek.setVisibility(View.GONE);
        bg_brightness.setVisibility(View.GONE);
        style.setVisibility(View.VISIBLE);
        page_setting.setVisibility(View.GONE);
        health_setting.setVisibility(View.GONE);
        linear_page_result.setVisibility(View.GONE);

    }

    /**
     * Hides the menu bar and shows two views at once: page_setting together with
     * linear_page_result.
     */
    public void setLike() {
        menu.setVisibility(View.GONE);
        chapter_seek.setVisibility(View.GONE);
        bg_brightness.setVisibility(View.GONE);
        style.setVisibility(View.GONE);
        page_setting.setVisibility(View.VISIBLE);
        health_setting.setVisibility(View.GONE);
        linear_page_result.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the menu bar alone with every panel hidden, which is the state to return to from
     * any panel method above.
     */
    public void InitMenu() {
        menu.setVisibility(View.VISIBLE);
        chapter_seek.setVisibility(View.GONE);
        bg_brightness.setVisibility(View.GONE);
        style.setVisibility(View.GONE);
        page_setting.setVisibility(View.GONE);
        health_setting.setVisibility(View.GONE);
        linear_page_result.setVisibility(View.GONE);
    }
    public void setMenuCall(MenuCall menuCall) {
        this.menuCall = menuCall;
    }
    public void setPopCall(PopCall popCall) {
        this.popCall = popCall;
    }
    public void setFontSizeCall(FontSize fonSizeCall){
        this.fonSizeCall=fonSizeCall;
    }
    public void setLineSpace(LineSpace lineSpaceCall){
        this.lineSpaceCall=lineSpaceCall;
    }
    public void setChapterSeek(ChapterSeek chapterSeekCall){
        this.chapterSeekCall=chapterSeekCall;
    }
    /**
     * onClick calls setDismiss, setFontSize, setLineSpace and setParagraphRatio on this callback.
     */
    public interface MenuCall {
        public void setDismiss();
        public void setFontSize();
        public void setLineSpace();
        public void setBrightness();
        public void setParagraphRatio();
        public void setChapterSeek();
    }

    public interface PopCall {
        public void setDismiss();

    }

    public interface FontSize {
        public void setFontSize();
    }
    public interface LineSpace{
        public void setLineSpace();
    }
    public interface ChapterSeek{
        public void setChapterSeek();
    }

}
