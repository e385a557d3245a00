/*
 * Lays out a chapter's title, body HTML and author note into pages of SimpleTextView, each holding
 * Text items with absolute positions. publishHtml runs the steps in order: parseHtml flattens the
 * HTML into ordered BR, WORD and IMG items. publish then cuts words into segments that must stay
 * together (section2word with the fusion table), places them with line wrapping and has moveText
 * justify each full line. Punctuation is then nudged left, and cutList slices the result into
 * pages by line count. Sizes, padding, spacing and the shared Paint are instance fields that
 * init(width, height) and publishHtml overwrite, so each layout uses whatever the last call left.
 */
package com.lormelia.motiereader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.bean.Text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

public class SimpleTextViewHelper {

    public static final String sLeft = "(<[{\u00a0‘“〔［〈《「『【＜（〖｛";
    public static final String sRight = "\n \"!),.:;>]}·’”∶\u3000、。〉》」』】〕〗！＂），．：；＞？］｝";
    /**
     * A character's index in this string selects its row in shortConfig or shortConfig1, so the
     * order here must match the row comments there.
     */
    public static final String shortStr = "：！，《》、。";

    public static final char scleft[] = new char[]{'(', '<', '[', '{', '\u00a0', '‘', '“', '〔', '［', '〈', '《', '「', '『', '【', '＜', '（', '〖', '｛'};
    public static final char scright[] = new char[]{'!', ')', ',', '.', ':', ';', '>', ']', '}', '·', '\'', '’', '”', '∶', '、', '。', '〉', '》', '」', '』', '】', '〕', '〗', '！', '＂', '）', '，', '．', '：', '；', '＞', '？', '］', '｝',};

    public static final String c_blank = "\u3000";// 全角的空白字符
    public static final String e_blank = " ";

    /**
     * In each row, elements 0 and 1 give the fraction of text_size that publishHtml moves the mark
     * left, and elements 2 and 3 give the fraction of its measured width that measureText counts;
     * for '，' at size 65 that is 65*3/8 = 24 px of shift (integer division) and half its width.
     */
    public static final int[][] shortConfig =
            {{1, 4, 3, 4},//：
                    {1, 4, 3, 4},//！
                    {3, 8, 2, 4},//，
                    {3, 8, 4, 8},//《
                    {2, 8, 2, 4},//》
                    {0, 4, 2, 4},//、
                    {0, 4, 2, 4}};//。

    /**
     * Used from API 21 on; only the '，' row differs, shifting it by 1/8 of text_size, which is 8
     * px at size 65.
     */
    public static final int[][] shortConfig1 =
            {{1, 4, 3, 4},//：
                    {1, 4, 3, 4},//！
                    {1, 8, 2, 4},//，
                    {3, 8, 4, 8},//《
                    {2, 8, 2, 4},//》
                    {0, 4, 2, 4},//、
                    {0, 4, 2, 4}};//。


    // fusion[前一个字符类型][当前字符类型] == 1 表示两个字符不能拆开
    public static final int[][] fusion = {
            {0, 0, 0, 0, 1, 0},
            {0, 1, 0, 0, 1, 0},
            {0, 0, 1, 0, 1, 0},
            {1, 1, 1, 1, 1, 1},
            {0, 0, 0, 0, 1, 0},
            {0, 0, 0, 0, 1, 0}

    };

    /**
     * Handed to every SimpleTextView that cutList creates, so setContext must supply it before
     * publishHtml.
     */
    Context context;

    /**
     * publish switches its text size between text_size and text_size + 8 for titles, and
     * measureText and moveText measure with whatever size was set last.
     */
    Paint paint = new Paint();

    String str = null;

    List<Text> strList = null;

    int text_size = 65;
    String colorStr = "#424542";

    /**
     * Vertical step between lines; the initial 101 holds only until publishHtml or init recomputes
     * it from the reader_jianju preference.
     */
    int verticalSpace = text_size + 36;
    /**
     * Line step is font size divided by one of these: 65 / 0.618 gives 105, 65 / 0.718 gives 90
     * and 65 / 0.518 gives 125 after truncation.
     */
    float golden_ratio = 0.618f;
    float golden_ratiojia = 0.718f;
    float golden_ratiojian = 0.518f;


    /**
     * Defaults that apply until init(width, height) runs; the padding-based fields below are
     * computed from them once, when the object is built.
     */
    int screenWidth = 1080;
    int screenHeight = 1920;

    int paddingLeft = 60;
    int paddingTop = 60;
    int paddingRight = 60;
    int paddingBottom = 200;
    /**
     * Usable line width; with the defaults, 1080 - 60 - 60 = 960.
     */
    int showWidth = screenWidth - paddingLeft - paddingRight;
    int showHeight = screenWidth - paddingTop - paddingBottom;

    //每行字数
    int wordNum = (screenWidth - paddingLeft - paddingRight) / text_size;


    /**
     * 排版章节内容，生成分页后的视图
     *
     * @param title    章节标题
     * @param content  正文
     * @param tail     作者说
     * @param textSize 字体的大小
     * @param colorStr 字体的颜色值
     * @return 每页的SimpleTextView
     */
    public List<SimpleTextView> publishHtml(String title, String content, String tail, int textSize, String colorStr) {
        // The title is stored in a static application field before layout starts.
        LormeliaApplication.Char_title = title;
        // A negative size falls back to the current text_size, such as the one init chose.
        if (textSize < 0) {
            textSize = text_size;
        }
        // A reader_jianju value other than -1, 0 or 1 leaves verticalSpace as it was.
        switch (SPUtil.getInt("reader_jianju", 0)) {
            case -1:
                verticalSpace = (int) (textSize / golden_ratiojia);
                break;
            case 0:
                verticalSpace = (int) (textSize / golden_ratio);
                break;
            case 1:
                verticalSpace = (int) (textSize / golden_ratiojian);
                break;
        }
        if (textSize >= 0) {
            this.setText_size(textSize);
        }
        if (colorStr != null) {
            this.colorStr = colorStr;
        }
        // The paint must carry the new size and color before publish measures anything.
        setPaint();

        // html must not be null: parseHtml(html) returns null for it, and that result is then
        // added to a list.
        List<Text> list = parseHtml(title, content, tail);

        for (Text t : list) {
        }

        list = publish(list);

        Iterator<Text> it = list.iterator();
        while (it.hasNext()) {
            Text t = it.next();

            // An item whose string occurs in shortStr moves left by a fraction of text_size after
            // justification: at size 65, '：' moves 65*1/4 = 16 px and '。' moves 65*0/4 = 0.
            int index = shortStr.indexOf(t.getStr());
            if (index >= 0) {
                t.setX(t.getX() - text_size * getShort(index, 0) / getShort(index, 1));
            }

        }

        List<SimpleTextView> list2 = new ArrayList<SimpleTextView>();

        // The loop below gives every page the final text size and color.
        list2 = cutList(list);

        Iterator<SimpleTextView> it2 = list2.iterator();

        while (it2.hasNext()) {
            SimpleTextView stv = it2.next();
            stv.setText_size(text_size);
            stv.setColorStr(this.colorStr);
        }

        return list2;
    }

    /**
     * colorStr must be a string Color.parseColor accepts.
     */
    public void setPaint() {
        paint.setColor(Color.parseColor(colorStr));
        paint.setTextSize(text_size); // 字体

    }


    /**
     * 解析HTMl语句，注意删除空白字符，完成按行按字排列
     *
     * @param tag      章节标题
     * @param html     正文
     * @param lastHtml 作者说
     * @return 按顺序排列的Text（String）
     */
    public List<Text> parseHtml(String tag, String html, String lastHtml) {

        // One BR instance serves for every break, so the TITLE tagging below also changes it;
        // publish ignores content type on BR items.
        Text br = new Text("", 0, 0, 0, EnumTextType.BR, null);

        List<Text> list = new ArrayList<>();
        if (tag != null && tag.length() > 0) {
            list.add(br);
            list.add(br);
        }

        // Result order: title items tagged TITLE, then two breaks, then the body, then a break and
        // author items only when lastHtml is non-empty.
        List<Text> listTag = tag == null ? new ArrayList<Text>() : parseHtml(tag);
        if (tag != null && tag.length() > 0) {  // 标题换行
            listTag.add(br);
        }
        for (Text t : listTag) {
            t.setcType(EnumContentType.TITLE);  //章节标题 1
        }

        if (tag != null && tag.length() > 0) { //标题换行
            listTag.add(br);

        }
        List<Text> listHtml = parseHtml(html);
        // Author-note items are tagged AUTHOR_SAY, which SimpleTextView draws in its tail style.
        List<Text> listLastHtml = lastHtml == null ? new ArrayList<Text>() : parseHtml(lastHtml);
        for (Text t : listLastHtml) {
            t.setcType(EnumContentType.AUTHOR_SAY);  // 作者说   3类型
        }
        listTag.addAll(listHtml);


        if (lastHtml != null && lastHtml.length() > 0) {
            listTag.add(br); //作者说
            listTag.addAll(listLastHtml); // 作者说

        }

        return listTag;

    }

    public List<Text> parseHtml(String html) {

        System.currentTimeMillis();
        final List<Text> list = new ArrayList<Text>();

        // Null input gives null, not an empty list.
        if (html == null) {
            return null;
        }
        Parser parser = Parser.createParser(html, "utf-8");

        try {

            NodeList nl = parser.parse(null);

            // Each tag and text run met during the visit becomes one Text item, in the order
            // visited.
            NodeVisitor nv = new NodeVisitor(true, true) {

                @Override
                public void visitTag(Tag tag) {
                    // BR tags become line breaks and image tags keep their URL; any other tag
                    // becomes an IMG-typed item holding its HTML, which publish does not lay out.
                    if ("BR".equals(tag.getTagName())) {
                        Text t = new Text("", 0, 0, 0, EnumTextType.BR, null);
                        list.add(t);
                    } else if (tag instanceof ImageTag) {
                        Text t = new Text(((ImageTag) tag).getImageURL(), 0, 0, 0, EnumTextType.IMG, null);
                        list.add(t);
                    } else {
                        Text t = new Text(tag.toHtml(), 0, 0, 0, EnumTextType.IMG, null);
                        list.add(t);
                    }
                }

                @Override
                public void visitStringNode(org.htmlparser.Text str) {
                    String st = str.getText();
                    int size = st.length();
                    for (int i = (size - 1); i > -1; i--) {
                        String s = st.substring(i, i + 1);
                        int index = sRight.indexOf(s);

                        if (index >= 0) {
                        } else {
                            break;
                        }
                    }

                    // The whole text run stays as one WORD item; section2word splits it into
                    // segments later.
                    Text t = new Text(str.getText(), 0f, 0f, 0f, EnumTextType.WORD, null);
                    list.add(t);
                }

            };

            nl.visitAllNodesWith(nv);

        } catch (ParserException e) {
            // On a parse error, the items gathered so far are returned.
            e.printStackTrace();
        }

        return list;

    }

    // 给出所有文字的具体位置

    private List<Text> publish(List<Text> list) {
        System.currentTimeMillis();

        // x and y form the cursor inside the text area; padding is added only when an item's
        // position is stored.
        float x = 0;
        float y = 0;

        String str;

        List<Text> list2 = new ArrayList<Text>();

        for (Text t : list) {


            // Only BR and WORD items move the cursor; IMG items get no position and are dropped
            // from the result.
            switch (t.getType()) {

                case BR:
                    // A break moves down one line and back to the left edge, without the paragraph
                    // indent.
                    y = y + verticalSpace;
                    x = 0;
                    break;

                case WORD:
                    // 去掉全角的空格
                    t.setStr(t.getStr().trim().replaceAll("\u3000", ""));
                    str = t.getStr();
                    //分词
                    List<Text> resultList = section2word(str.toCharArray(), t.getcType());
                    //设置字体大小
                    if (t.getcType() != null && t.getcType().getValue() == 1) {
                        // 标题加大
                        paint.setTextSize(text_size + 8); // 设置字体大小，最好跟实际样式的大小保持一致，不然会出现分包不正确的问题。
                    } else {
                        paint.setTextSize(text_size); // 设置字体大小，最好跟实际样式的大小保持一致，不然会出现分包不正确的问题。
                    }

                    int j = resultList.size();
                    for (int i = 0; i < j; i++) {

                        Text t1 = resultList.get(i);
                        String temp = t1.getStr();
                        // Each WORD item resets x: titles start at 0, and other text is indented
                        // by two character widths (130 at size 65). An item that follows text on
                        // the same line, with no BR between, starts on the next line.
                        if (i == 0) {
                            if (x > 0) {
                                y = y + verticalSpace;
                            }
                            if (t1.getcType() != null && t1.getcType().getValue() == 1) {
                                x = 0;
                            } else {
                                x = text_size + text_size;
                            }
                        }


                        // Width with punctuation narrowed, so the wrap test, the stored lengths
                        // and moveText all use the same rule.
                        float tlength = measureText(temp, paint);


                        // A segment wraps when it would end past showWidth plus 2 px per character
                        // slot: with the defaults the limit is 960 + 13*2 = 986, so at x 900 a
                        // segment 130 wide (1030) wraps.
                        if (x + tlength > showWidth + (wordNum - 1) * 2) {
                            x = 0;

                            // Justifies the line just completed before anything goes on the new
                            // line; moveText finds that line as the trailing items sharing one y.
                            moveText(list2);

                            if (t1.getStrList() != null && t1.getStrList().size() > 1) {
                                // Baseline of the new line: one verticalSpace lower, plus top
                                // padding and text_size so the glyphs sit below the line top.
                                float startY = y + paddingTop + verticalSpace + text_size;//起始Y
                                y += verticalSpace;
                                // A fused multi-character segment is stored one character per
                                // item, side by side, so moveText can spread the characters
                                // individually.
                                for (int o = 0; o < t1.getStrList().size(); o++) {
                                    String str1 = t1.getStrList().get(o);
                                    float tlength1 = measureText(str1, paint);
                                    if (o == 0) {
                                        list2.add(new Text(str1, x + paddingLeft, startY, tlength1, null, t.getcType()));
                                        x = tlength1;
                                    } else {
                                        list2.add(new Text(str1, x + paddingLeft, startY, measureText(str1, paint), null, t.getcType()));
                                        x += tlength1;
                                    }

                                }
                            } else {
                                list2.add(new Text(temp, x + paddingLeft, y + paddingTop + verticalSpace + text_size, tlength, null, t.getcType()));
                                x = tlength;
                                y = y + verticalSpace;
                            }


                        } else {
                            // Without wrapping, the items share the current line's baseline y +
                            // paddingTop + text_size, so they match the y test that moveText and
                            // cutList use to find lines.
                            if (t1.getStrList() != null && t1.getStrList().size() > 1) {
                                float y1 = y + paddingTop;
                                for (String str2 : t1.getStrList()) {
                                    float x1 = x + paddingLeft;
                                    x += measureText(str2, paint);
                                    list2.add(new Text(str2, x1, y1 + text_size, measureText(str2, paint),
                                            null, t.getcType()));

                                }
                            } else {
                                // 否则全部在一行画
                                list2.add(new Text(temp, x + paddingLeft, y + paddingTop + text_size, tlength, null, t.getcType()));
                                x += tlength;
                            }
                        }
                    }
                    break;
            }

        }

        for (int i = 0; i < 100; i++) {
        }


        return list2;
    }

    /**
     * 求字符串宽度
     *
     * @param str
     * @param paint
     * @return
     */

    private float measureText(String str, Paint paint) {
        // A null string or paint measures as 0.
        if (str == null || paint == null) {
            return 0;
        }
        char[] chars = str.toCharArray();
        float length = 0;
        for (char c : chars) {
            // Each character found in shortStr counts only its configured share: '，' counts 2/4 of
            // its measured width, so a 65 px comma adds 32.5.
            int index = shortStr.indexOf(String.valueOf(c));
            if (index >= 0) {
                length += paint.measureText(String.valueOf(c)) * (getShort(index, 2)) / (getShort(index, 3));
            } else {
                length += paint.measureText(String.valueOf(c));
            }

        }
        return length;

    }

    /**
     * index must be 0 to 6, matching shortStr, and i must be 0 to 3.
     */
    private static int getShort(int index, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return shortConfig1[index][i];
        return shortConfig[index][i];
    }


    /**
     * 当一行字数排满一行的时候，把一行的字向右移动
     *
     * @param list 每一行字组成的链表
     */
    private void moveText(List<Text> list) {
        // Walks back from the last item while y stays equal; start ends at the index of the last
        // line's first item, and num at the number of items after it.
        int size = list.size() - 1;
        int start = 0;
        float unm = 0;
        int num = 0;
        for (int i = size; i > 0; i--) {
            if (list.get(i).getY() != list.get(i - 1).getY()) {//第二个y值不一样的，说明一行结束了
                start = i;//移动的起始位置
                break;
            }
            int index = shortStr.indexOf(list.get(i).getStr());
            if (index > 0) {
                unm += measureText(list.get(i).getStr(), paint) * getShort(index, 0) / getShort(index, 1);
            }
            num++;//移动的字数+1
        }
        float space = 0;
        // An empty list gives size -1, and nothing moves.
        if (size >= 0) {

            float overflow = 0;
            Text t = list.get(list.size() - 1);
            if (t.getLength() > 1000) {
                t.setLength(measureText(t.getStr(), paint));
            }
            // Gap between the last item's right edge and the right margin; when the line overflows
            // it is negative, and the items are pulled left instead.
            space = screenWidth - paddingRight - t.getX() - t.getLength();//还剩下多少空间要平分

            if (list.get(size).getX() + list.get(size).getLength() > screenWidth - paddingRight) {
                overflow = list.get(size).getX() + list.get(size).getLength() - screenWidth + paddingRight;
            }
            // For a one-item line num is 0, but then the loop below does not run, so the division
            // result is never used.
            float move = space / num;
            //把一行的字从最后一个开始右移，每个字的移动距离依次递减
            for (int j = size; j > start; j--) {
                // The last item shifts by the whole gap and each earlier one by move less, with
                // the first not moved: for 4 items and a gap of 30, move is 10 and the shifts are
                // 30, 20, 10 and 0.
                Text t1 = list.get(j);
                t1.setX(t1.getX() + space);
                if (shortStr.indexOf(t1.getStr()) >= 0) {
                }
                space = space - move;

            }


        }
    }


    /**
     * 拆分list，按页生成SimpleTextView
     *
     * @param list 包含每个字位置信息的列表
     * @return 每页的SimpleTextView
     */
    private List<SimpleTextView> cutList(List<Text> list) {
        List<SimpleTextView> list2 = new ArrayList<SimpleTextView>();

        int count = 1;

        float y = 0;
        // count becomes the number of lines on the first page: it starts at 1 and rises at each
        // change of y until an item's baseline passes screenHeight - paddingBottom.
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).getY() > screenHeight - paddingBottom) { // 页面自测量的高度
                break;
            }
            if (list.get(i).getY() != list.get(i - 1).getY()) // 查找这个页面能写多少行字
                count = count + 1;
        }

        List<Text> temp = new ArrayList<Text>();

        int start = 0;
        int c = 1;
        boolean flag = false;
        for (int i = 1; i < list.size(); i++) {

            Text t = list.get(i);

            // Lines are recognised only by a change of y, so all items of a line must share
            // exactly the same y.
            if (t.getY() != list.get(i - 1).getY()) // 如果当前字的Y轴和上一个字的Y轴不相等
                c++;  // 行数+1

            // The first item of a line beyond the limit closes the page; later items are shifted
            // up by its y minus the first item's y, so every new page starts at page one's height.
            if (c > count) {

                SimpleTextView stv = new SimpleTextView(context);
                stv.words = temp.size();
                stv.setStrList(temp);
                list2.add(stv);

                start++;
                c = 1;
                float hi = t.getY() - list.get(0).getY();
                y = hi;

                temp = new ArrayList<Text>();

                // 之后的页面行数加一，只加一次
                if (!flag) {
                    count = count + 1;
                    flag = true;
                }
            }

            // Copies are stored, so the layout list keeps its original positions.
            temp.add(new Text(t.getStr(), t.getX(), t.getY() - y, t.getLength(), t.getType(), t.getcType()));


            // The loop starts at 1, so item 0 is added here; a list with fewer than two items
            // yields no page.
            if (i == 1) {
                Text t1 = list.get(i - 1);
                Text temptext = new Text(t1.getStr(), t1.getX(), t1.getY() - y, t1.getLength(),
                        t1.getType(), t1.getcType());

                temp.add(0, temptext);

            }


        }

        // Emits the last, possibly partial, page.
        if (temp.size() > 0) {

            SimpleTextView stv = new SimpleTextView(context);
            stv.words = temp.size();
            stv.setStrList(temp);
            list2.add(stv);
        }

        for (SimpleTextView stvt : list2) {

            // This is TextView's own setTextSize, separate from setText_size, which publishHtml
            // sets afterwards.
            stvt.setTextSize(text_size);
            stvt.setColorStr(colorStr);

        }

        return list2;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }

    public void setStrList(List<Text> list) {
        this.strList = list;
    }

    public List<Text> getStrList() {
        return this.strList;
    }


    // 判断字是属于普通字符常用

    public EnumTextType getTextType(char c) {

        // Ideographs from U+4E00 to U+9FBB count as CN; tests run in order, and a character that
        // matches none of them is NORMAL.
        if ('\u4e00' <= c && c <= '\u9fbb') {
            return EnumTextType.CN;
        } else if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {

            return EnumTextType.EN;
        } else if ('0' <= c && c <= '9') {
            return EnumTextType.NUM;
        } else if (this.findChar(c, scleft)) {
            return EnumTextType.SLEFT;
        } else if (this.findChar(c, scright)) {
            return EnumTextType.SRIGHT;
        } else {
            return EnumTextType.NORMAL;
        }

    }

    /**
     * Linear scan that reports whether c appears in the array.
     */
    private boolean findChar(char c, char[] c1) {
        boolean flag = false;
        for (char t : c1) {
            if (c == t) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Splits a run into segments that publish never breaks across lines: neighbours stay together
     * when fusion at their two types is 1. For a, b, c where a and b fuse but b and c do not,
     * reaching c emits "ab" with strList [a, b], and c becomes the final segment. The final
     * segment never gets a strList, so publish places it as one item. An empty array gives an
     * empty list.
     */
    private List<Text> section2word(char chars[], EnumContentType enumContentType) {

        // A one-character input yields a single segment holding that character.
        int size = chars.length;
        List<Text> list = new ArrayList<Text>();
        List<String> wList = new ArrayList<String>();//为了存储单个元素的列表

        String str = "";

        EnumTextType lastType = null;
        EnumTextType currentType = null;

        for (int i = 0; i < size; i++) { // 根据符号分割
            char c = chars[i];
            if (i == 0) {
                str = str + String.valueOf(c);
                wList.add(str);
                if (size == 1) {
                    list.add(new Text(str, 0, 0, 0, EnumTextType.EN, enumContentType));
                }
            } else {

                lastType = getTextType(chars[i - 1]);
                currentType = getTextType(c);
                // getValue() indexes the 6x6 table, so those values must lie in 0 to 5.
                if (fusion[lastType.getValue()][currentType.getValue()] == 1) {  // fusion 依赖于符号的位置，需要将每一个字符进行按照规则划分  符号属于左边的就不能分
                    str = str + String.valueOf(c);
                    wList.add(String.valueOf(c));
                } else {
                    Text t = new Text(str, 0, 0, 0, EnumTextType.EN, enumContentType);
                    // wList goes to the segment only when it holds more than one character;
                    // otherwise its single entry is overwritten with the new segment's first
                    // character.
                    if (wList.size() > 1) {
                        t.setStrList(wList);
                        wList = new ArrayList<String>();

                    }
                    list.add(t);
                    str = String.valueOf(c);
                    if (wList.size() == 0) {
                        wList.add(str);
                    } else {
                        wList.set(0, str);
                    }

                }

                // 如果最后一个字符
                if (i == (chars.length - 1)) {
                    Text t = new Text(str, 0, 0, 0, EnumTextType.EN, enumContentType);
                    list.add(t);
                }

            }
        }
        return list;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    /**
     * 初始化字体大小、行间距及页边距
     *
     * @param width
     * @param height
     * @return 字体大小
     */
    public int init(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // Text size steps with screen width: up to 428 px gives 36, up to 720 gives 40, and wider
        // screens get 65.
        if (width <= 428) {
            text_size = 36;
        } else if (width <= 720) {
            text_size = 40;
        } else {
            text_size = 65;
        }
        // Sides and top get a sixteenth of the width and the bottom an eighth: for width 1080,
        // that is 67 and 135, so showWidth is 946 and a line holds 14 characters at size 65.
        paddingLeft = width / 16;
        paddingTop = width / 16;
        paddingRight = width / 16;
        paddingBottom = width / 8;
        // showWidth and wordNum use the padding set just above.
        showWidth = screenWidth - paddingLeft - paddingRight;
        showHeight = screenWidth - paddingTop - paddingBottom;

        //每行字数
        wordNum = (screenWidth - paddingLeft - paddingRight) / text_size;

        // Line spacing here follows the reader_point_size preference, not the text_size chosen
        // above.
        int textSize = SPUtil.getInt("reader_point_size", 65);

        switch (SPUtil.getInt("reader_jianju", 0)) {
            case -1:
                verticalSpace = (int) (textSize / golden_ratiojia);
                break;
            case 0:
                verticalSpace = (int) (textSize / golden_ratio);
                break;
            case 1:
                verticalSpace = (int) (textSize / golden_ratiojian);
                break;
        }

        // Returns the size chosen from the width.
        return text_size;
    }

}
