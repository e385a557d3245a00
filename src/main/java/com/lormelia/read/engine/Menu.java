/*
 * Reading-screen menu overlay that inflates its layout into itself, keeps references to the panels
 * it switches, and handles their clicks. Both constructors run init before setOnlisten, because
 * registering listeners uses the views that init looks up. Each click is dispatched by view id.
 * Some ids change which sub-panel is visible; others forward to the MenuCall set through
 * setMenuCall and show a short toast. The host returns the overlay to its starting state with
 * InitMenu and can resize the chapter seek bar with setChapterSeek(int).
 */
package com.lormelia.read.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lormelia.motiereader.R;

public class Menu extends RelativeLayout implements OnClickListener,SeekBar.OnSeekBarChangeListener{
    /**
     * Kept for the inflater in init and for the toasts raised in onClick.
     */
    public Context mContext;
    /**
     * Tap targets whose clicks are routed through onClick; chapter_seek is instead a panel whose
     * visibility the panel methods switch.
     */
    private RelativeLayout rela,rela1,rela2,rela3,rela4,rela5,rela6,rela7,rela8,chapter_seek;
    /**
     * Panels that setSeek, setNight, setStyle, setLike and InitMenu show or hide; menu is the main
     * bar, which the other panels either replace or sit beside.
     */
    private LinearLayout menu,bg_brightness,style,page_setting,linear_page_result;
    private RelativeLayout health_setting;
    private SeekBar ch_seek;
    /**
     * Host callback that may stay null, so every use in onClick is guarded and a click with no
     * host only does its local part.
     */
    private MenuCall menuCall;
    /**
     * These are stored through their setters, but onClick reaches the host only through menuCall.
     */
    private PopCall popCall;
    private FontSize fonSizeCall;
    private LineSpace lineSpaceCall;
    private ChapterSeek chapterSeekCall;
    public Menu(Context context) {
        super(context);
        mContext=context;
        init();
        setOnlisten();
    }

    public Menu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
        setOnlisten();
    }
    private void init(){

        // Inflating with this view as root attaches the layout's children to this view, so each
        // findViewById below searches those children; an id missing from the layout leaves its
        // field null.
        View v= LayoutInflater.from(mContext).inflate(R.layout.menu,this);
        rela=(RelativeLayout)v.findViewById(R.id.rela);
        menu=(LinearLayout)v.findViewById(R.id.menu);
        rela1=(RelativeLayout)v.findViewById(R.id.rela_1);
        rela2=(RelativeLayout)v.findViewById(R.id.rela_2);
        rela3=(RelativeLayout)v.findViewById(R.id.rela_3);
        rela4=(RelativeLayout)v.findViewById(R.id.rela_4);
        rela5=(RelativeLayout)v.findViewById(R.id.rela_5);
        rela6=(RelativeLayout)v.findViewById(R.id.rela_6);
        rela7=(RelativeLayout)v.findViewById(R.id.rela_7);
        rela8=(RelativeLayout)v.findViewById(R.id.rela_8);
        chapter_seek=(RelativeLayout)v.findViewById(R.id.chapter_seek);
        bg_brightness=(LinearLayout)v.findViewById(R.id.bg_brightness);
        style=(LinearLayout)v.findViewById(R.id.style);
        page_setting=(LinearLayout)v.findViewById(R.id.page_setting);
        health_setting=(RelativeLayout)v.findViewById(R.id.health_setting);
        linear_page_result=(LinearLayout)v.findViewById(R.id.linear_page_result);
        ch_seek=(SeekBar)v.findViewById(R.id.ch_seek);
    }
    public void setOnlisten(){
        // This object is the single click handler for rela and rela_1 to rela_8, so all routing
        // happens in onClick's switch on view id.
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
        // Default range of 0 to 10 for the chapter seek bar, kept until setChapterSeek(int)
        // replaces it.
        ch_seek.setMax(10);
    }
    @Override
    public void onClick(View v) {
        // Each case matches one id registered in setOnlisten; any other id falls to default and
        // does nothing.
        switch (v.getId()){
            case R.id.rela://隐藏
                // Asks the host to dismiss the overlay; with no host set, the tap is ignored.
                if(menuCall!=null){
                    menuCall.setDismiss();
                }
                break;
            case R.id.rela_1://进度
                setSeek();
                break;
            case R.id.rela_2://日间
                setNight();
                break;
            case R.id.rela_3://样式
                setStyle();
                break;
            case R.id.rela_4://喜欢
                setLike();
                break;
            case R.id.rela_5:
                // Forwards to the host's font-size hook; the toast below is shown whether or not a
                // host is set.
                if(menuCall!=null){
                    menuCall.setFontSize();
                }
                Toast.makeText(mContext,"横屏",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rela_6://夜间
                // Forwards to the host's line-spacing hook; the toast is shown either way.
                if(menuCall!=null){
                    menuCall.setLineSpace();
                }
                Toast.makeText(mContext,"夜间",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rela_7://自动
                // Only shows a toast; nothing is forwarded.
                Toast.makeText(mContext,"自动",Toast.LENGTH_SHORT).show();
                break;
            case R.id.rela_8://更多
                // Forwards to the host's paragraph-ratio hook, then shows a toast either way.
                if(menuCall!=null){
                    menuCall.setParagraphRatio();
                }
                Toast.makeText(mContext,"更多",Toast.LENGTH_SHORT).show();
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

    public void setChapterSeek(int Max){
        // Replaces the default maximum of 10. For example, 25 lets the bar run from 0 to 25. This
        // int overload is distinct from setChapterSeek(ChapterSeek), which only stores a callback.
        ch_seek.setMax(Max);
    }

    //跳转
    public void  setSeek(){
            // Leaves menu as it is, so the chapter seek panel appears alongside the main bar while
            // the other sub-panels are hidden.
            chapter_seek.setVisibility(VISIBLE);
            bg_brightness.setVisibility(GONE);
            style.setVisibility(GONE);
            page_setting.setVisibility(GONE);
            health_setting.setVisibility(GONE);
            linear_page_result.setVisibility(GONE);
    }
    //日间
    public void  setNight(){
            // Like setSeek, this keeps the main bar's visibility and shows only the brightness
            // panel among the sub-panels.
            chapter_seek.setVisibility(GONE);
            bg_brightness.setVisibility(VISIBLE);
            style.setVisibility(GONE);
            page_setting.setVisibility(GONE);
            health_setting.setVisibility(GONE);
            linear_page_result.setVisibility(GONE);
    }
    //样式
    public void  setStyle(){
        // Unlike setSeek and setNight, this also hides the main bar, so the style panel replaces
        // it.
        menu.setVisibility(GONE);
        chapter_seek.setVisibility(GONE);
        bg_brightness.setVisibility(GONE);
        style.setVisibility(VISIBLE);
        page_setting.setVisibility(GONE);
        health_setting.setVisibility(GONE);
        linear_page_result.setVisibility(GONE);
    }

    //喜欢
    public void  setLike(){
        // Hides the main bar and shows two panels together, page_setting and linear_page_result.
        menu.setVisibility(GONE);
        chapter_seek.setVisibility(GONE);
        bg_brightness.setVisibility(GONE);
        style.setVisibility(GONE);
        page_setting.setVisibility(VISIBLE);
        health_setting.setVisibility(GONE);
        linear_page_result.setVisibility(VISIBLE);
    }


    //显示主菜单，隐藏其余面板
    public void InitMenu(){
        // Restores the starting state with only the main bar visible; none of these panel methods
        // ever makes health_setting visible.
        menu.setVisibility(VISIBLE);
        chapter_seek.setVisibility(GONE);
        bg_brightness.setVisibility(GONE);
        style.setVisibility(GONE);
        page_setting.setVisibility(GONE);
        health_setting.setVisibility(GONE);
        linear_page_result.setVisibility(GONE);
    }

    /**
     * Hooks the host implements; onClick calls setDismiss, setFontSize, setLineSpace and
     * setParagraphRatio.
     */
    public interface MenuCall{
       void setDismiss();
        void  setBrightness();
        void  setFontSize();
        void  setLineSpace();
        void  setParagraphRatio();
        void  setChapterSeek();
    }
    public interface PopCall{
        void setDismiss();
    }
    public interface  FontSize{
        void  setFontSize();
    }
    public interface LineSpace{
        void  setLineSpace();
    }
    public interface ChapterSeek{
        void setChapterSeek();
    }

    /**
     * Null is accepted, since onClick checks menuCall before each call.
     */
    public void setMenuCall(MenuCall menuCall) {
        this.menuCall = menuCall;
    }

    public void setPopCall(PopCall popCall) {
        this.popCall = popCall;
    }

    public void setFontSizeCall(FontSize fonSizeCall) {
        this.fonSizeCall = fonSizeCall;
    }

    public void setLineSpace(LineSpace lineSpaceCall) {
        this.lineSpaceCall = lineSpaceCall;
    }

    public void setChapterSeek(ChapterSeek chapterSeekCall){
        this.chapterSeekCall=chapterSeekCall;
    }
}
