/*
 * Shows one book's detail screen. It posts the book id from the launching Intent to the server,
 * parses the reply with Gson into the shared result field, and setDate fills the views from it:
 * the author's other books, the recommended books and a BookBean snapshot kept in bookDes. Several
 * buttons branch on the book group: group "3" books are liked through send and bought whole, while
 * other books use the vote screen and chapter purchase. Opening the chapter list, the first
 * chapter or the latest chapter first fetches the chapter list through loadDirectory, which saves
 * it under LormeliaReader/book/<bookId>/chapter before saveFile starts the next screen. onResume
 * applies counters that other screens leave in shared preferences, refreshes the shelf state and
 * rescans the saved book folders into mFileList.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.CommentAdapter_New;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.BookDetailBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.CommentBean;
import com.lormelia.motiereader.bean.VersoBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BitmapUtil;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;
import com.lormelia.motiereader.view.SimpleTagImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, so every view registered in setListener goes through the single switch
 * in onClick by view id.
 */
@SuppressLint("HandlerLeak") public class BookDesActivity extends LormeliaBaseActivity implements
    OnClickListener {
  private TextView des_seemore, yuepiao, update_time1, update_name1, chapter, book_num, book_name,
      book_sort, book_zuozhe, book_over, book_des, recommend_number, discountPrice, price,
      fans_number, reward_number, open_btn, vote_like, comment_image, down_text, collect_flag1,
      registerdate, copyrightinformation;
  /**
   * Snapshot of the current book, built at the end of setDate. It is the object added to the shelf
   * by collect and passed as "bookDes" to the chapter, reader and purchase screens, so those paths
   * rely on setDate having run.
   */
  private BookBean bookDes;
  private SimpleTagImageView book_img;
  private ImageView back_tv, icon_home, icon_share, trend1, iv_coolect;
  private RelativeLayout new_chap_rel, des_mybook, des_download, all_lin, rela_des;
  /**
   * mData holds the chapter list from the latest loadDirectory reply. saveFile uses it to pick the
   * first readable chapter. chapterData is only read by getPos.
   */
  private ArrayList<ChapterBean> mData, chapterData;
  /**
   * collect_flag is true once the server says the book is followed or a shelf add succeeds. It
   * decides whether the shelf buttons call collect and which "flag" extra the reader gets.
   * open_flag tracks whether the introduction is expanded.
   */
  private boolean collect_flag, open_flag;
  private String book_id, bookname, chapterId;
  private LinearLayout tuijian_lin, authorbook_linea, des_tuijian, des_dashang, des_fensi,
      lin_des_announce, zuozhetushu, des_read;
  private Bundle bundle;
  /**
   * Width of one recommended-book cell: a third of the screen, so three cells fill one row.
   */
  private int width_tuijian;
  private ScrollView scrollview;
  /**
   * Set from the finished state in setDate and forwarded to the vote screen as "isover".
   */
  private boolean isOver;
  /**
   * Values copied from the detail reply and forwarded to the vote and purchase screens. tjp is
   * also raised in onResume when new tickets are reported. trend and top10 are never assigned
   * here, so they are passed on as null.
   */
  private String countPrice, realPrice, tjp, qdp, trend, top10, writername;
  /**
   * Names of the directories found under LormeliaReader/book, which are the ids of books whose
   * chapter list was saved. onResume fills it only when external storage exists.
   */
  private List<String> mFileList = new ArrayList<String>();
  /**
   * Root folder LormeliaReader/book on external storage. It is set only when a card is present,
   * which matches the card check onResume makes before scanning it.
   */
  private File mFileName;

  /**
   * Latest book-detail reply. getData replaces it on every successful response, and onResume,
   * onClick, setDate and showShare all read it, so they see whichever reply arrived last.
   */
  private BaseDataBean<BookDetailBean<BookBean>> result;
  /**
   * Other books by the same author from the last detail reply. onResume clears it before a reload,
   * and setDate hides the section when it holds zero or one entry.
   */
  private ArrayList<BookBean> authorBooks = new ArrayList<BookBean>();
  /**
   * Scratch File reused for a storage root and for the chapter folder path, so its value depends
   * on which method set it last.
   */
  private File Filejson = null;
  private ArrayList<CommentBean> mcData;
  private CommentAdapter_New mcAdapter;
  private ListView comment_list;
  private LinearLayout tag_lin;
  /**
   * True when the last detail reply had at least one review. It gates the "all comments" screen.
   */
  private boolean comment_flag = false;
  /**
   * Group code of the book from the detail reply. "3" switches the vote, purchase and label
   * wording throughout onClick and setDate.
   */
  private String BookType = "";
  /**
   * Vote counters forwarded to the vote screen. The user counts start empty in onCreate, are
   * overwritten by setDate and are replaced by onResume from preferences after a ticket refresh.
   */
  private String goldMatchCount, userGoldMatchCount, userSupportCount, goldNum;
  /**
   * isLoveFlag records whether the support count is all digits, which setDate needs before
   * shortening it.
   */
  private boolean isgold, isLoveFlag = false;
  private int screenWidth;

  /**
   * Measures the screen before any recommended cell is built and sets up the comment list with an
   * empty backing list that getData later fills through setDatas.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.mt_book_newdes_over);
    super.onCreate(savedInstanceState);
    userGoldMatchCount = "";
    userSupportCount = "";

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    // Example: on a 1080-pixel-wide screen each recommended cell gets 360 pixels.
    width_tuijian = screenWidth / 3;

    comment_list = (ListView) findViewById(R.id.comment_list);
    // The list sits inside the page's ScrollView. Taking focus away keeps it from grabbing focus
    // as its rows load.
    comment_list.setFocusable(false);
    comment_list.setFocusableInTouchMode(false);
    mcData = new ArrayList<CommentBean>();
    mcAdapter = new CommentAdapter_New(mContext, imageLoader, mcData);
    comment_list.setAdapter(mcAdapter);
  }

  /**
   * Only looks up views. It binds no data, because result is empty until the detail request
   * answers.
   */
  @Override  protected void initView() {
    System.out.print("哈哈");
    scrollview = (ScrollView) findViewById(R.id.scrollview);

    // Clears any ticket flag left from an earlier screen, so onResume only applies votes cast
    // after this page opened.
    SPUtil.putBoolean("ticket_refresh", false);
    zuozhetushu = (LinearLayout) findViewById(R.id.zuozhetushu);
    registerdate = (TextView) findViewById(R.id.registerdate);
    copyrightinformation = (TextView) findViewById(R.id.copyrightinformation);
    down_text = (TextView) findViewById(R.id.down_text);
    vote_like = (TextView) findViewById(R.id.vote_like);
    comment_image = (TextView) findViewById(R.id.comment_image);
    lin_des_announce = (LinearLayout) findViewById(R.id.lin_des_announce);
    rela_des = (RelativeLayout) findViewById(R.id.rela_des);
    book_sort = (TextView) findViewById(R.id.book_sort);
    discountPrice = (TextView) findViewById(R.id.discountPrice);
    price = (TextView) findViewById(R.id.price);
    fans_number = (TextView) findViewById(R.id.fans_number);
    reward_number = (TextView) findViewById(R.id.reward_number);
    authorbook_linea = (LinearLayout) findViewById(R.id.authorbook_linea);
    recommend_number = (TextView) findViewById(R.id.recommend_number);
    des_seemore = (TextView) findViewById(R.id.des_seemore);
    des_dashang = (LinearLayout) findViewById(R.id.des_dashang);
    des_tuijian = (LinearLayout) findViewById(R.id.des_tuijian);
    des_fensi = (LinearLayout) findViewById(R.id.des_fensi);
    icon_share = (ImageView) findViewById(R.id.icon_share);
    trend1 = (ImageView) findViewById(R.id.trend);
    des_mybook = (RelativeLayout) findViewById(R.id.des_mybook);
    des_download = (RelativeLayout) findViewById(R.id.des_download);
    des_read = (LinearLayout) findViewById(R.id.des_read);
    icon_home = (ImageView) findViewById(R.id.icon_home);
    new_chap_rel = (RelativeLayout) findViewById(R.id.new_chap_rel);
    collect_flag1 = (TextView) findViewById(R.id.collect_flag1);

    all_lin = (RelativeLayout) findViewById(R.id.all_lin);
    chapter = (TextView) findViewById(R.id.chapter);
    open_btn = (TextView) findViewById(R.id.open_btn);

    update_time1 = (TextView) findViewById(R.id.update_time1);
    update_name1 = (TextView) findViewById(R.id.update_name1);
    yuepiao = (TextView) findViewById(R.id.yuepiao);
    book_num = (TextView) findViewById(R.id.book_num);
    book_name = (TextView) findViewById(R.id.book_name);
    book_zuozhe = (TextView) findViewById(R.id.book_zuozhe);
    book_over = (TextView) findViewById(R.id.book_over);
    book_des = (TextView) findViewById(R.id.book_des);
    tuijian_lin = (LinearLayout) findViewById(R.id.tuijian_lin);
    book_img = (SimpleTagImageView) findViewById(R.id.book_img);
    back_tv = (ImageView) findViewById(R.id.back_tv);
    iv_coolect = (ImageView) findViewById(R.id.iv_coolect);
  }

  /**
   * Resolves the storage roots, tints the share icon, reads the book id from the Intent and starts
   * the detail request. The reward counter is reset first so that onResume only adds rewards given
   * after this page opened.
   */
  @Override protected void initData() {
    if (FileUtil.isHaveSDCard()) {
      Filejson = Environment.getExternalStorageDirectory();
      mFileName = new File(Filejson.getPath() + "/LormeliaReader/book/");
    } else {
      // Without a card only Filejson is set. mFileName stays null, and onResume skips the folder
      // scan under the same card check.
      Filejson = Environment.getDataDirectory();
    }
    Bitmap bt =
        BitmapUtil.getBitImage(mContext, R.drawable.icon_share_e, "#EEEEEE");
    icon_share.setImageBitmap(bt);
    book_id = getIntent().getStringExtra("bookId");
    mData = new ArrayList<ChapterBean>();
    result = new BaseDataBean<BookDetailBean<BookBean>>();
    SPUtil.putInt("rewardNumberInt", 0);
    getData();
  }

  /**
   * Applies changes made on other screens while this one was hidden. Each preference flag is reset
   * as soon as it is read, so an update is applied once.
   */
  @Override protected void onResume() {
    int reward = SPUtil.getInt("rewardNumberInt", 0);
    if (reward > 0) {
      SPUtil.putInt("rewardNumberInt", 0);
      // The stored reward is added to the server count only while that count has at most four
      // characters. Longer counts are not changed here. Example: server "120" plus a stored 10
      // shows 130.
      if (result.getData().getReward().length() <= 4) {
        reward_number.setText(reward + Integer.parseInt(result.getData().getReward()) + "");
      }
    }

    // A posted comment makes the page reload the whole detail. The author list is cleared first so
    // it is rebuilt from the new reply.
    if (SPUtil.getBoolean("comment_refresh", false)) {
      SPUtil.putBoolean("comment_refresh", false);
      authorBooks.clear();
      getData();
    }
    if (SPUtil.getBoolean("ticket_refresh", false)) {
      userGoldMatchCount = SPUtil.getInt("userGoldMatch", 0) + "";
      userSupportCount = SPUtil.getInt("userSupport", 0) + "";
      // Adds the stored tickets, defaulting to 1, to the server support count. Example: "250" with
      // 3 stored gives 253. A count that is not a plain number throws NumberFormatException and
      // leaves the label as it was, while the flag below is still cleared.
      try {
        int num = Integer.parseInt(result.getData().getSupportCount()) + SPUtil.getInt("tj_ticket", 1);
        tjp = num + "";
        // The label is only replaced while the count is short enough not to be shown in the
        // shortened ten-thousand form that setDate uses.
        if (result.getData().getSupportCount().length() <= 4) {
          recommend_number.setText(num + "");
        }
      } catch (NumberFormatException e) {
      }
      SPUtil.putBoolean("ticket_refresh", false);
    }
    // Checks the local shelf on every resume, so a book added on another screen shows as shelved
    // when the user comes back.
    if (BookFileUtils.isExistsInBooks(book_id)) {
      collect_flag1.setText("已在书架");
      collect_flag1.setTextColor(getResources().getColor(R.color.C_999999));
      iv_coolect.setImageResource(R.drawable.mt_jia_gay);
    } else {
      collect_flag1.setText("加入书架");
    }
    // Rescans the saved chapter folders so the chapter button can open a list that was already
    // downloaded without asking the server again.
    if (FileUtil.isHaveSDCard()) {
      getFile(mFileName);
    }
    super.onResume();
    MobclickAgent.onResume(this);//友盟统计
  }

  /**
   * Copies the detail reply in result into the views and fields that other methods use. It reads
   * get(0) of the last-chapter list in several places, so it assumes that list has at least one
   * entry.
   */
  private void setDate() {
    des_seemore.setText("全部评论(" + result.getData().getReviewListCount() + "条)");
    realPrice = result.getData().getRealPrice();

    userGoldMatchCount = result.getData().getUserGoldMatchCount();
    userSupportCount = result.getData().getUserSupportCount();
    goldMatchCount = result.getData().getGoldMatchCount();
    isgold = result.getData().isGolden();

    // The publish time is taken as epoch milliseconds and shown as a date in yyyy-MM-dd form.
    long datalog = Long.parseLong(result.getData().getPublishTime());
    java.sql.Date dat = new java.sql.Date(datalog);
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(dat);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String sb = format.format(gc.getTime());
    registerdate.setText("上架时间 : " + sb);
    copyrightinformation.setText("版权信息 : " + result.getData().getVersion());
    countPrice = "";
    countPrice = result.getData().getDiscountPrice();
    BookType = result.getData().getGroup();
    bookname = result.getData().getName();
    writername = result.getData().getAuthorName();
    // Group "3" books are liked and bought whole. Other books are voted on and bought with a
    // discount, and onClick follows the same split.
    if (BookType.equals("3")) {
      vote_like.setText("我喜欢");
      down_text.setText("购买");
    } else {
      vote_like.setText("推荐票数");
      down_text.setText("优惠购买");
    }

    collect_flag = result.getData().isFollow();
    // The book counts as shelved if the server says it is followed or it is already in the local
    // shelf file.
    if (!collect_flag && !BookFileUtils.isExistsInBooks(book_id)) {
      collect_flag1.setText("加入书架");
    } else {
      collect_flag1.setText("已在书架");
      collect_flag1.setTextColor(getResources().getColor(R.color.C_999999));
      iv_coolect.setImageResource(R.drawable.mt_jia_gay);
    }

    // Shows the newest chapter's name and time and keeps its id in chapterId, which the
    // latest-chapter jump in saveFile opens.
    update_time1.setText("更新于 "
        + PublicUtil.timeStamp2DateFormatString(
        result.getData().getLastChapterList().get(0).getShowTime(), "yyyy-MM-dd HH:mm"));
    update_name1.setText(result.getData().getLastChapterList().get(0).getName());
    chapterId = result.getData().getLastChapterList().get(0).getId();
    chapter.setText("全部章节 (" + result.getData().getChapterCount() + "章)");

    yuepiao.setText("点击：" + result.getData().getReadPV());
    reward_number.setText(result.getData().getReward());
    fans_number.setText(result.getData().getFollowCount());

    // Counts with more than four digits are shown in units of ten thousand by dropping the last
    // four digits. Example: "123456" becomes "12万+". Group "3" books and non-numeric counts are
    // shown as given.
    isLoveFlag = isNumeric(result.getData().getSupportCount());
    if (BookType.equals("3")) {
      recommend_number.setText(result.getData().getSupportCount());
    } else {
      if (isLoveFlag) {
        if (result.getData().getSupportCount().length() > 4) {
          recommend_number.setText(result.getData().getSupportCount().substring(0, result.getData().getSupportCount().length() - 4) + "万+");
        } else {
          recommend_number.setText(result.getData().getSupportCount());
        }
      } else {
        recommend_number.setText(result.getData().getSupportCount());
      }
    }
    tjp = result.getData().getSupportCount();
    qdp = result.getData().getAwaitCount();
    book_num.setText("字数：" + result.getData().getWords());
    // When a limited-free end time is present it replaces the discount price, in red, and the
    // cover tag is given width 15. Otherwise the discount price is shown in grey.
    if (TextUtils.isEmpty(result.getData().getLimitedFreeEndTime())) {
      discountPrice.setText(result.getData().getDiscountPrice());
      discountPrice.setTextColor(getResources().getColor(R.color.C_666666));
    } else {
      discountPrice.setTextColor(getResources().getColor(R.color.C_EE5048));
      book_img.setTagWidth(15);
      discountPrice.setText(result.getData().getLimitedFreeEndTime());
    }

    imageLoader.displayImage(result.getData().getIcon(), book_img);
    book_name.setText(result.getData().getName());
    book_sort.setText(result.getData().getSortName());
    book_zuozhe.setText(" | " + result.getData().getAuthorName());
    price.setText(result.getData().getPrice());

    if (!TextUtils.isEmpty(result.getData().getAuthorName())) {
      price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    if (result.getData().isFinished()) {
      book_over.setBackgroundResource(R.drawable.mt_book_over);
      new_chap_rel.setVisibility(View.GONE);
      book_over.setText("完结");
      isOver = true;
    } else {
      new_chap_rel.setVisibility(View.VISIBLE);
      book_over.setBackgroundResource(R.drawable.mt_book_lianzai);
      book_over.setText("连载中");
      isOver = false;
    }
    try {
      // The introduction is HTML. Any exception while converting it is swallowed, so the previous
      // text stays.
      book_des.setText("   " + Html.fromHtml(result.getData().getIntroduce()));
    } catch (Exception e) {
    }

    // Author-book rows are rebuilt from scratch on each call, so a reload does not append
    // duplicates.
    authorbook_linea.removeAllViews();
    if (authorBooks.size() == 1 || authorBooks.size() == 0) {
      zuozhetushu.setVisibility(View.GONE);
    } else {
      zuozhetushu.setVisibility(View.VISIBLE);
      for (int i = 0; i < authorBooks.size(); i++) {
        View view = View.inflate(mContext, R.layout.mt_cate_item, null);
        ImageView book_pic = (ImageView) view.findViewById(R.id.book_pic);
        TextView book_name = (TextView) view.findViewById(R.id.book_name);
        TextView book_tag = (TextView) view.findViewById(R.id.book_tag);
        final TextView book_des = (TextView) view.findViewById(R.id.book_des);
        imageLoader.displayImage(authorBooks.get(i).getIcon(), book_pic);
        book_name.setText(authorBooks.get(i).getName());
        book_tag.setText("作者：" + authorBooks.get(i).getAuthorName());
        book_des.setText(authorBooks.get(i).getIntroduce());
        final String bookid = authorBooks.get(i).getId();
        // Each row opens a new detail screen for that book. The id is captured in a final local,
        // so each listener keeps its own book.
        view.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, BookDesActivity.class);
            intent.putExtra("bookId", bookid);
            startActivity(intent);
          }
        });
        authorbook_linea.addView(view);
      }
    }
    // Cleared for the same reason, since setDate runs again after every reload.
    tuijian_lin.removeAllViews();

    //将数据填入tuijian布局 这里放入的是热销推荐的部分
    for (int i = 0; result.getData().getTuijian() != null
        && result.getData().getTuijian().size() > 0 && i < 3; i++) {
      View tj = View.inflate(mContext, R.layout.mt_bookdes_tuijian_item_new, null);
      ImageView tuijian_img = (ImageView) tj.findViewById(R.id.tuijian_img);
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
              LinearLayout.LayoutParams.FILL_PARENT);
      params.weight = 1;
      // A fixed width of one third of the screen overrides FILL_PARENT, so three cells share a row
      // evenly.
      params.width = width_tuijian;
      tj.setLayoutParams(params);
      TextView book_name = (TextView) tj.findViewById(R.id.book_name);
      LinearLayout search_lin = (LinearLayout) tj.findViewById(R.id.search_lin);
      imageLoader.displayImage(result.getData().getTuijian().get(i).getIcon(), tuijian_img);
      book_name.setText(result.getData().getTuijian().get(i).getName());

      final String id = result.getData().getTuijian().get(i).getId();
      search_lin.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          // Tapping the book already on this page scrolls back to the top instead of opening a
          // second copy of itself.
          if (book_id.equals(id)) {
            scrollview.fullScroll(ScrollView.FOCUS_UP);
          } else {
            Intent intent = new Intent();
            intent.setClass(mContext, BookDesActivity.class);
            intent.putExtra("bookId", id);
            startActivity(intent);
          }
        }
      });
      tuijian_lin.addView(tj);
    }
    // The content areas are shown only after the data is bound, so the user never sees an empty
    // layout.
    rela_des.setVisibility(View.VISIBLE);
    all_lin.setVisibility(View.VISIBLE);
    String introduce = result.getData().getIntroduce();
    // Builds the snapshot passed to the shelf and the reading screens from fields set earlier in
    // this method, so those assignments must come first.
    bookDes = new BookBean();
    bookDes.setAuthorName(writername);
    bookDes.setIcon(result.getData().getIcon());
    bookDes.setId(result.getData().getId());
    bookDes.setLastChapterId(chapterId);
    bookDes.setLastChapterName(result.getData().getLastChapterList().get(0).getName());
    bookDes.setName(bookname);
    bookDes.setUpdateTime(result.getData().getLastChapterList().get(0).getShowTime());
    bookDes.setIntroduce(introduce);
  }

  /**
   * Requests the book detail with the login token as "sd". On success it fills the review list,
   * the author books and the review click handler, then calls setDate. On a server-side failure it
   * shows the message and closes the screen after 1.5 seconds.
   */
  private void getData() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("sd", SPUtil.getString("token", ""));
    RequestParams params = new RequestParams(map);
    asyncHttpClient.post(mContext, APIProtocol.getRootURL2() + "book/" + book_id, params,
        new SimpleAsyncHttpResponseHandler(mContext) {

          @Override public void success(String json) {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseDataBean<BookDetailBean<BookBean>>>() {
            }.getType();
            try {
              // The field is reassigned here. If parsing throws, result keeps an empty bean, so
              // the reply is left out entirely.
              result = new BaseDataBean<BookDetailBean<BookBean>>();
              result = gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
              ToastAlone.showShortToast("数据解析失败");
              e.printStackTrace();
              return;
            }
            // The server marks success with the result string "1". Anything else, or a missing
            // data object, is treated as an error.
            if (result != null && result.getData() != null && "1".equals(result.getResult())) {

              mcAdapter.setDatas(result.getData().getReviewList());
              if (result.getData().getReviewList().size() == 0) {
                comment_flag = false;
                comment_image.setVisibility(View.VISIBLE);
                des_seemore.setVisibility(View.GONE);
              } else {
                comment_flag = true;
                comment_image.setVisibility(View.GONE);
                des_seemore.setVisibility(View.VISIBLE);
              }
              authorBooks = result.getData().getAuthorBookList();
              // The handler reads result when the row is tapped, so it always uses the review list
              // from the latest reply.
              comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  String replyid = result.getData().getReviewList().get(position).getReviewId();
                  Intent intent = new Intent();
                  intent.setClass(mContext, CommentDetailActivity.class);
                  intent.putExtra("name", result.getData().getReviewList().get(position).getName());
                  intent.putExtra("replyid", replyid.trim());
                  startActivity(intent);
                }
              });

              setDate();
            } else {
              ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
              new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                  finish();
                }
              }, 1500);
            }
          }

          // A network or data error closes the screen, because it cannot be shown without detail
          // data.
          @Override public void returnDataError() {
            finish();
          }

          @Override public void failure(Throwable error, String content) {
            ToastAlone.showShortToast("网络不给力，请重试。");
            LogUtil.e(this, "网络不给力，请重试。01");
            returnDataError();
          }
        });
  }

  /**
   * Likes or unlikes a group "3" book. The token and book id travel in the query string, and the
   * reply's wasFavor picks the message while the favour count replaces the counter label in both
   * cases.
   */
  private void send() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("sd", SPUtil.getString("token", ""));
    RequestParams params = new RequestParams(map);
    asyncHttpClient.get(mContext, APIProtocol.getRootURL2()
            + "book_favorite?sd="
            + SPUtil.getString("token", "")
            + "&bookId="
            + book_id,
        new SimpleAsyncHttpResponseHandler(mContext) {

          @Override public void success(String json) {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseDataBean<BookDetailBean>>() {
            }.getType();
            BaseDataBean<BookDetailBean> result;
            try {
              result = gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
              ToastAlone.showShortToast("数据解析失败");
              e.printStackTrace();
              return;
            }
            if (result != null && result.getData() != null && "1".equals(result.getResult())) {
              if (result.getData().isWasFavor()) {
                recommend_number.setText(result.getData().getFavorCount() + "");
                ToastAlone.showShortToast("已经设置为喜欢");
              } else {
                ToastAlone.showShortToast("取消喜欢");
                recommend_number.setText(result.getData().getFavorCount() + "");
              }
            } else {
              ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
            }
          }

          // A failure here also closes the whole detail screen through returnDataError.
          @Override public void returnDataError() {
            finish();
          }

          @Override public void failure(Throwable error, String content) {
            ToastAlone.showShortToast("网络不给力，请重试。");
            LogUtil.e(this, "网络不给力，请重试。02");
            returnDataError();
          }
        });
  }

  /**
   * Every view listed here must have a matching case in onClick. Ids that have no case there do
   * nothing.
   */
  @Override protected void setListener() {
    des_mybook.setOnClickListener(this);
    des_download.setOnClickListener(this);
    des_read.setOnClickListener(this);
    icon_home.setOnClickListener(this);
    new_chap_rel.setOnClickListener(this);
    back_tv.setOnClickListener(this);
    open_btn.setOnClickListener(this);
    collect_flag1.setOnClickListener(this);
    chapter.setOnClickListener(this);
    icon_share.setOnClickListener(this);
    des_dashang.setOnClickListener(this);
    des_tuijian.setOnClickListener(this);
    des_fensi.setOnClickListener(this);
    des_seemore.setOnClickListener(this);
    lin_des_announce.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_tv:
        finish();
        break;
      case R.id.icon_home:
        startActivity(new Intent(this, HomeActivity.class));
        finish();
        break;
      // The label and the shelf area below behave the same. A book already followed on the server
      // or stored locally only shows a toast, and any other book is added through collect.
      case R.id.collect_flag1:
        if (collect_flag) {
          ToastAlone.showShortToast("已加入");
        } else {
          if (BookFileUtils.isExistsInBooks(book_id)) {
            ToastAlone.showShortToast("已加入");
          } else {
            collect();
          }
        }
        break;
      // Toggles the introduction between four lines and an effectively unlimited 999 lines, and
      // swaps the button text to match.
      case R.id.open_btn:
        if (!open_flag) {
          open_flag = !open_flag;
          open_btn.setText("收起 ↑");
          book_des.setMaxLines(999);
        } else {
          open_flag = !open_flag;
          open_btn.setText("展开 ↓");
          book_des.setMaxLines(4);
        }
        break;
      case R.id.new_chap_rel://最新章节
        loadDirectory(3);
        break;
      case R.id.chapter://全部章节
        // If a folder named after this book exists under the book root, its chapter list was saved
        // before, so the list screen opens without a network request. Otherwise the list is
        // fetched first with jump type 1.
        if (mFileList.contains(book_id)) {
          Intent intent = new Intent();
          intent.setClass(mContext, BookChapter.class);
          intent.putExtra("book_id", book_id);
          intent.putExtra("bookname", bookname);
          intent.putExtra("state", "1");
          intent.putExtra("writername", writername);
          intent.putExtra("groupId", BookType);
          bundle = new Bundle();
          bundle.putSerializable("bookDes", bookDes);
          intent.putExtras(bundle);
          startActivity(intent);
        } else {
          loadDirectory(1);
        }
        break;
      case R.id.des_dashang:
        MobclickAgent.onEvent(mContext, "details_boost");
          startActivity(new Intent().setClass(mContext, RewardActivity1.class)
              .putExtra("bookid", book_id)
              .putExtra("bookname", bookname)
              .putExtra("rewardNumber", result.getData().getReward()));
        break;
      case R.id.icon_share:
        MobclickAgent.onEvent(mContext, "details_share");
        getShare();
        break;
      case R.id.des_tuijian:
        MobclickAgent.onEvent(mContext, "details_vote");
        if (BookType.equals("3")) {
          // A user id that is empty or "0" is treated as logged out here and in the download and
          // comment branches below.
          if (TextUtils.isEmpty(SPUtil.getString("user_id", "")) || "0".equals(SPUtil.getString("user_id", ""))) {
            ToastAlone.showShortToast("未登录");
          } else {
            send();
          }
        } else {
          // Non-group-"3" books open the vote screen with the user's remaining votes and the
          // book's counts. New votes come back through the "ticket_refresh" preference handled in
          // onResume.
          startActivity(new Intent().setClass(getApplicationContext(), VoteActivity.class)

              .putExtra("userGoldMatchCount", userGoldMatchCount)
              .putExtra("userSupportCount", userSupportCount)
              .putExtra("bookname", bookname)
              .putExtra("bookid", book_id)
              .putExtra("isgold", isgold)
              .putExtra("isover", isOver)
              .putExtra("tjp", tjp)
              .putExtra("qdp", qdp)
              .putExtra("trend", trend)
              .putExtra("top10", top10)
              .putExtra("goldNum", goldMatchCount));
        }
        break;
      case R.id.des_fensi:
        startActivity(new Intent().setClass(mContext, Fans.class).putExtra("bookid", book_id)
            .putExtra("bookname", bookname));
        break;
      case R.id.des_gold:
        startActivity(new Intent().setClass(getApplicationContext(), VoteActivity.class)

            .putExtra("bookname", bookname)
            .putExtra("bookid", book_id)
            .putExtra("isgold", isgold)
            .putExtra("isover", isOver)
            .putExtra("tjp", tjp)
            .putExtra("qdp", qdp)
            .putExtra("trend", trend)
            .putExtra("top10", top10)
            .putExtra("goldNum", goldNum));
        break;
      case R.id.des_seemore:
        // The full comment screen only opens when the last detail reply had reviews. It also
        // receives whether this user may post and the message to show if not.
        if (comment_flag) {
          startActivity(new Intent().setClass(getApplicationContext(), CommentActivity.class)
              .putExtra("bookname", bookname)
              .putExtra("bookid", book_id)
              .putExtra("allow", result.getData().isAllowRecommend())
              .putExtra("allowMsg", result.getData().getAllowRecommendMsg()));
        } else {
          ToastAlone.showShortToast("暂无评论");
        }
        break;
      case R.id.des_read:
        loadDirectory(2);
        break;
      // Buying needs a login. Group "3" books open the whole-book purchase for a result with
      // request code 101, which onActivityResult handles. Other books open chapter purchase
      // without a result.
      case R.id.des_download://下载
        if (TextUtils.isEmpty(SPUtil.getString("user_id", ""))
            || "0".equals(SPUtil.getString("user_id", ""))) {
          Intent intent = new Intent(mContext, LoginActivity.class);
          startActivity(intent);
        } else {
          if (BookType.equals("3")) {
            Intent intent = new Intent(mContext, DesBookBuy.class);
            intent.putExtra("bookname", bookname);
            intent.putExtra("bookid", book_id);
            intent.putExtra("countPrice", countPrice);
            intent.putExtra("writername", writername);
            intent.putExtra("realPrice", realPrice);
            // Tells the purchase screen whether the book is already on the local shelf.
            intent.putExtra("isFollow", BookFileUtils.isExistsInBooks(book_id));

            bundle = new Bundle();
            bundle.putSerializable("bookDes", bookDes);
            intent.putExtras(bundle);

            startActivityForResult(intent, 101);
            overridePendingTransition(R.anim.open, 0);
          } else {
            Intent intent = new Intent();
            intent.setClass(mContext, DesChapterBuy.class);
            intent.putExtra("book_id", book_id);
            intent.putExtra("bookname", bookname);
            intent.putExtra("state", "1");
            intent.putExtra("writername", writername);

            bundle = new Bundle();
            bundle.putSerializable("bookDes", bookDes);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.open, 0);
          }
        }
        break;
      case R.id.des_mybook://点击收藏
        if (collect_flag) {
          ToastAlone.showShortToast("已加入");
        } else {
          if (BookFileUtils.isExistsInBooks(book_id)) {
            ToastAlone.showShortToast("已加入");
          } else {
            collect();
          }
        }
        break;
      case R.id.lin_des_announce:
        if (TextUtils.isEmpty(SPUtil.getString("user_id", ""))
            || "0".equals(SPUtil.getString("user_id", ""))) {
          Intent intent = new Intent(mContext, LoginActivity.class);
          startActivity(intent);
        } else {
          // Posting a review is allowed only when the detail reply says so. Otherwise the server's
          // reason is shown.
          if (result.getData().isAllowRecommend()) {
            startActivity(new Intent().setClass(getApplicationContext(), SendCommentActivity.class)
                .putExtra("bookid", book_id));
          } else {
            ToastAlone.showShortToast(result.getData().getAllowRecommendMsg());
          }
        }
        break;
    }
  }

  /**
   * Follows the book on the server. When the reply parses, it also puts the bookDes snapshot at
   * the front of the local shelf, marks the buttons as shelved and sets "isReadLocalBooks".
   */
  private void collect() {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("sd", SPUtil.getString("token", ""));
    RequestParams params = new RequestParams(map);
    asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/follow/" + book_id + "/2/add",
        params, new SimpleAsyncHttpResponseHandler(mContext) {

          @Override public void success(String json) {
            try {
              JSONObject obj = new JSONObject(json);
              LogUtil.e(this, "json = " + json);
              // The value is not checked. Reading it only makes a reply without a "result" key
              // throw JSONException, which skips the local add and shows the parse error.
              obj.getString("result");

              //将此书加入收藏
              BookFileUtils.addFirstBook(bookDes);
              collect_flag = true;
              collect_flag1.setText("已在书架");
              collect_flag1.setTextColor(getResources().getColor(R.color.C_999999));
              iv_coolect.setImageResource(R.drawable.mt_jia_gay);
              SPUtil.putBoolean("isReadLocalBooks", true);
              ToastAlone.showShortToast("已加入");
            } catch (JSONException e) {
              ToastAlone.showShortToast("解析失败");
              e.printStackTrace();
            }
          }

          // Empty on purpose here: unlike the detail request, a failed shelf add keeps the screen
          // open.
          @Override public void returnDataError() {
          }

          @Override public void failure(Throwable error, String content) {
            ToastAlone.showShortToast("网络不给力，请重试。");
            LogUtil.e(this, "网络不给力，请重试。03");
            returnDataError();
          }
        });
  }

  /**
   * Saves the chapter-list JSON for this book, then starts the screen chosen by type: 1 opens the
   * chapter list, 2 opens the first real chapter and 3 opens the latest chapter. It sleeps 300 ms
   * on the calling thread first.
   */
  private void saveFile(String json, int type) {
    try {
      Thread.sleep(300);
    } catch (InterruptedException e1) {
      e1.printStackTrace();
    }
    if (FileUtil.isHaveSDCard()) {
      Filejson = Environment.getExternalStorageDirectory();
    } else {
      Filejson = Environment.getDataDirectory();
    }
    // Chapter lists are saved under LormeliaReader/book/<bookId>/chapter, which is the layout getFile
    // scans. If a plain file already sits at that path, it is deleted so the directory can be
    // created.
    Filejson = new File(Filejson.getPath() + "/LormeliaReader/book/" + book_id + "/chapter");
    if (!Filejson.isDirectory()) {
      Filejson.delete();
      Filejson.mkdirs();
    }
    if (!Filejson.exists()) {//判断文件是否存在
      Filejson.mkdirs();//调用文件夹的创建方法
    }
    // Once this is written, the book's folder exists under LormeliaReader/book, so the next
    // onResume scan adds its id to mFileList and the chapter button skips the download.
    FileUtil.writeFile(Filejson.getPath(), json);
    Intent intent;
    String string;
    int pos;
    switch (type) {
      case 1://跳转到章节目录
        intent = new Intent();
        intent.setClass(mContext, BookChapter.class);
        intent.putExtra("book_id", book_id);
        intent.putExtra("bookname", bookname);
        intent.putExtra("state", "1");
        intent.putExtra("writername", writername);

        bundle = new Bundle();
        bundle.putSerializable("bookDes", bookDes);
        intent.putExtras(bundle);
        startActivity(intent);
        break;
      case 2://跳转到小说阅读页面
        // Volume headers are skipped: pos becomes the index of the first entry that is not a
        // volume. Example: volume, volume, chapter gives 2. If every entry is a volume, pos stays
        // 0.
        pos = 0;
        for (int i = 0; i < mData.size(); i++) {
          if (!mData.get(i).isVolume()) {
            pos = i;
            break;
          }
        }
        intent = new Intent();
        intent.setClass(mContext, ReaderDetailActivity.class);
        intent.putExtra("bookid", book_id);
        intent.putExtra("chapterid", mData.get(pos).getId());
        intent.putExtra("bookname", bookname);
        // The reader gets "book_des" only when the book is not yet shelved, and an empty flag
        // otherwise.
        if (collect_flag) {
          string = "";
        } else {
          string = "book_des";
        }
        intent.putExtra("flag", string);
        intent.putExtra("pos", pos);
        intent.putExtra("writername", writername);

        bundle = new Bundle();
        bundle.putSerializable("bookDes", bookDes);
        intent.putExtras(bundle);
        // Broadcasts a request to close any reader screen that is already open before starting a
        // new one.
        LocalBroadcastManager.getInstance(mContext)
            .sendBroadcast(new Intent("finish_reader_detail_activity"));
        startActivity(intent);
        break;
      case 3://跳转到最新章节
        intent = new Intent();
        intent.setClass(mContext, ReaderDetailActivity.class);
        chapterData = new ArrayList<ChapterBean>();
        // Marks this book under a per-book preference key before the latest chapter, taken from
        // chapterId set in setDate, is opened.
        SPUtil.putBoolean(book_id + "des_chaptep_rec", true);
        intent.putExtra("bookid", book_id);
        intent.putExtra("chapterid", chapterId);
        intent.putExtra("bookname", bookname);
        intent.putExtra("writername", writername);
        intent.putExtra("flag", "");

        bundle = new Bundle();
        bundle.putSerializable("bookDes", bookDes);
        intent.putExtras(bundle);
        startActivity(intent);
        break;
    }
  }

  /**
   * Linear search of chapterData for the given id. It returns the matching index, or 0 when there
   * is no match.
   */
  private int getPos(String chapterId) {
    for (int i = 0; i < chapterData.size(); i++) {
      if (chapterId.equals(chapterData.get(i).getId())) {
        return i;
      }
    }
    return 0;
  }

  @Override public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    // Resets the shared "Single_click" preference whenever this screen leaves the foreground.
    SPUtil.putBoolean("Single_click", false);
  }

  /**
   * Downloads the full chapter list without a token. On success it stores the list in mData,
   * passes it to BookFileUtils.totalChapter, and lets saveFile write the JSON and open the screen
   * for jumpType. Errors only show a toast.
   */
  private void loadDirectory(final int jumpType) {
    /**
     * 目录
     */
    HashMap<String, String> map = new HashMap<String, String>();
    RequestParams params = new RequestParams(map);
    asyncHttpClient.get(mContext, APIProtocol.getRootURL() + "/book/" + book_id + "/chapter",
        params, new SimpleAsyncHttpResponseHandler(mContext) {

          @Override public void success(String json) {
            BaseDataBean<BaseListDataBean<ChapterBean>> result;
            Gson gson = new Gson();
            Type type =
                new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>() {
                }.getType();
            try {
              result = gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
              ToastAlone.showShortToast("数据解析失败");
              e.printStackTrace();
              return;
            }
            if (result != null && result.getData() != null && "1".equals(result.getResult())) {
              mData = result.getData().getData();
              BookFileUtils.totalChapter(book_id, mData);
              saveFile(json, jumpType);
            } else {
              ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
            }
          }

          @Override public void returnDataError() {
          }

          @Override public void failure(Throwable error, String content) {
            ToastAlone.showShortToast("网络不给力，请重试。");
            LogUtil.e(this, "网络不给力，请重试。04");
            returnDataError();
          }
        });
  }

  /**
   * Shares the book using the detail reply's name, introduction and cover. The share button uses
   * getShare and the five-argument overload instead.
   */
  public void showShare() {
    ShareSDK.initSDK(this);
    OnekeyShare oks = new OnekeyShare(book_id, "");
    //关闭sso授权
    oks.disableSSOWhenAuthorize();

    oks.setTitle(result.getData().getName());
    oks.setTitleUrl(APIProtocol.getRootURL2() + "share/" + book_id);
    // 分享文本最多保留118个字符
    String str;
    // Text longer than 119 characters is cut to 118 plus "...". Example: a 200-character
    // introduction becomes 121 characters, while one of exactly 119 is kept whole.
    if (result.getData().getIntroduce().length() > 119) {
      str = result.getData().getIntroduce().substring(0, 118) + "...";
    } else {
      str = result.getData().getIntroduce();
    }
    oks.setText(str);
    oks.setImageUrl(result.getData().getIcon());
    oks.setUrl(APIProtocol.getRootURL2() + "share/" + book_id);
    oks.setComment(result.getData().getIcon());
    oks.setSite(getString(R.string.app_name));
    oks.setSiteUrl(APIProtocol.getRootURL2() + "share/" + book_id);

    // 启动分享GUI
    oks.show(this);
  }

  /**
   * 递归查询本地文件
   */

  public List<String> getFile(File file) {
    // Adds the name of each folder found directly under the given path to mFileList. For each
    // plain file, it calls itself with that file. Exceptions inside the loop are swallowed, so an
    // unreadable path adds nothing.
    File[] fileArray = file.listFiles();
    try {
      for (File f : fileArray) {
        if (f.isDirectory()) {
          mFileList.add(f.getName());
        } else {
          getFile(f);//递归
        }
      }
    } catch (Exception e) {
    }
    return mFileList;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Frees the image loader's memory cache, which the cover, author and recommended images
    // filled.
    imageLoader.clearMemoryCache();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 101 is the whole-book purchase started from the download button. A result of 102 from
    // it adds the book to the shelf if it is not there yet.
    if (requestCode == 101 && resultCode == 102) {
      //如果书架没有收藏这本书，将这本书加入到书架
      if (!BookFileUtils.isExistsInBooks(book_id)) {
        collect();
      }
    }
  }

  /**
   * True when every character is a digit 0-9. setDate uses it before shortening the support count.
   */
  public boolean isNumeric(String str) {
    Pattern pattern = Pattern.compile("[0-9]*");
    Matcher isNum = pattern.matcher(str);
    if (isNum.matches()) {
      return true;
    } else {
      return false;
    }
  }

  @Override public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

  /**
   * Asks the server for share content first. The user id is added to the query only when logged
   * in, and a successful reply is handed to the five-argument showShare.
   */
  public void getShare() {
    String url;
    if (SystemUtil.isLogin()) {
      url = APIProtocol.getRootURL2() + "shareV2/" + book_id + "?ch=1&userId=" + SPUtil.getString(
          "user_id", "");
    } else {
      url = APIProtocol.getRootURL2() + "shareV2/" + book_id + "?ch=1";
    }

    asyncHttpClient.get(mContext, url, new SimpleAsyncHttpResponseHandler(mContext) {

      @Override public void success(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<BaseDataBean<VersoBean>>() {
        }.getType();
        try {
          BaseDataBean<VersoBean> result = gson.fromJson(json, type);
          if (result != null && result.getData() != null && "1".equals(result.getResult())) {
            showShare(result.getData().getTitle(), result.getData().getContent(),
                result.getData().getImgUrl(), result.getData().getShareId(),
                result.getData().getUserId());
          } else {
            ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
          }
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
          LogUtils.e("1684 数据解析失败");
          ToastAlone.showShortToast("数据解析失败");
        }
      }

      @Override public void failure(Throwable error, String content) {
        LogUtils.e("1679 访问网络失败 content = " + content);
        ToastAlone.showShortToast("服务器链接失败");
      }

      // Empty, so a data error while sharing only logs and leaves the screen as it is.
      @Override public void returnDataError() {
      }
    });
  }

  /**
   * Opens the share panel for the server-provided title, text and image. The share, title and site
   * links all point to one page built from shareId, this book's id and userId.
   */
  public void showShare(String bookName, String content, String imageUrl, String shareId,
      String userId) {
    String shareUrl = "http://m.reader.example/huodong/hongbao/shareread/index?shareBookId="
        + shareId
        + "&bookId="
        + book_id
        + "&userId="
        + userId;
    ShareSDK.initSDK(mContext);
    OnekeyShare oks = new OnekeyShare(book_id, shareId);
    // 关闭sso授权
    oks.disableSSOWhenAuthorize();

    oks.setTitle(bookName);
    oks.setTitleUrl(shareUrl);
    // 分享文本最多保留118个字符
    String str;
    // Same truncation rule as the older share method: over 119 characters keeps the first 118 and
    // adds "...".
    if (content.length() > 119) {
      str = content.substring(0, 118) + "...";
    } else {
      str = content;
    }
    oks.setText(str);
    oks.setImageUrl(imageUrl);
    oks.setUrl(shareUrl);
    oks.setComment(imageUrl);
    oks.setSite(mContext.getString(R.string.app_name));
    oks.setSiteUrl(shareUrl);

    // 启动分享GUI
    oks.show(mContext);
  }
}
