/*
 * Shows the launch screen, records screen size and first-run reader settings, and after a 1.5
 * second delay routes to the guide, home or book-detail screen. initData stores display metrics in
 * preferences, seeds the offline bookshelf once in the special build from a bundled festival
 * asset, then posts LOGIN_F to mHandler. The handler reads any ACTION_VIEW deep link. A festival
 * path saves a sequence value and adds the named book to the shelf, by a remote follow then a
 * detail fetch when logged in or by the detail fetch alone otherwise, with a COLLECTBOOK retry 1.5
 * seconds later; an addShelf path opens the book detail screen instead.
 * LormeliaApplication.isSpecialAPK selects layout, default channel and first-run behaviour
 * throughout.
 */
package com.lormelia.motiereader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaApplication;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.BookDetailBean;
import com.lormelia.motiereader.bean.FestivalArray;
import com.lormelia.motiereader.bean.GiftArray;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.view.SimpleTextViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 启动页面
 */
public class SplashActivity extends LormeliaBaseActivity implements View.OnClickListener {

    private static final int LOGIN = 0x00;
    /**
     * Message sent by initData after the splash delay; on receiving it the handler picks and
     * starts the next screen.
     */
    private static final int LOGIN_F = 0x01;
    /**
     * Message for the delayed second add-to-shelf attempt scheduled after a festival deep link.
     */
    private static final int COLLECTBOOK = 0x02;
    private RelativeLayout rl_splash;
    private RelativeLayout rl_font;
    protected ArrayList<BookBean> mData;
    /**
     * Book id taken from a deep link's bookid query parameter; it stays null when there is no
     * link, and is passed to HomeActivity either way.
     */
    private String bookid = null;
    /**
     * Channel from the launch intent, defaulting to 3 in the special build and 1 otherwise; within
     * this class it is only logged.
     */
    private int current_channel = 1;
    /**
     * Set only when the remote follow request succeeds; the COLLECTBOOK retry does nothing once it
     * is true.
     */
    private boolean isCollectBook = false;
    /**
     * Shelf entry built by setDate from the fetched book detail and then handed to
     * BookFileUtils.addFirstBook.
     */
    private BookBean bookDes;

    /**
     * Reports session resume and pause to the Umeng analytics agent, paired with the call in
     * onPause.
     */
    public void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The special build uses its own layout and defaults the channel to 3; the normal build
        // defaults to 1 when the intent has no current_channel extra.
        if (LormeliaApplication.isSpecialAPK) {
            setContentView(R.layout.mt_splash05);
            current_channel = getIntent().getIntExtra("current_channel", 3);
        } else {
            setContentView(R.layout.mt_splash02);
            current_channel = getIntent().getIntExtra("current_channel", 1);
        }
        super.onCreate(savedInstanceState);
        LogUtil.e(this, "current_channel = " + current_channel);
    }

    @Override
    protected void initView() {
        // The special build keeps its layout as is; only the normal build may swap in a cached
        // splash image.
        if (!LormeliaApplication.isSpecialAPK) {
            normalInitView();
        }
    }

    private void normalInitView() {
        File file = null;
        // Resolved under external storage when a card is present, or under the data directory
        // otherwise, giving for example <external
        // root>/LormeliaReader/data/cache/mt_splash_bg.png.
        String filePath = "/LormeliaReader/data/cache/mt_splash_bg.png";
        if (FileUtil.isHaveSDCard()) {
            file = Environment.getExternalStorageDirectory();
        } else {
            file = Environment.getDataDirectory();
        }
        File file1 = new File(file.getPath() + filePath);

        // When the cached image exists it becomes the layout background and the rl_font overlay is
        // hidden; without it the layout is left untouched.
        if (file1.exists()) {
            rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
            rl_font = (RelativeLayout) findViewById(R.id.rl_font);
            rl_font.setVisibility(View.GONE);
            rl_splash.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
                    .decodeFile(file1.getPath())));
        }
    }

    @Override
    protected void initData() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Display size in pixels is stored under three keys, with prt_width and screenWidth both
        // getting the width.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        SPUtil.putInt("prt_width", width);
        SPUtil.putInt("screenWidth", width);
        SPUtil.putInt("screenHeight", height);
        // A zero reader_point_size_de means no default font size has been computed yet, so the
        // size derived from the screen dimensions is stored once as both the current and the
        // default size; later launches keep any changed reader_point_size.
        if (SPUtil.getInt("reader_point_size_de", 0) == 0) {
            SPUtil.putInt("reader_point_size", new SimpleTextViewHelper().init(width, height));
            SPUtil.putInt("reader_point_size_de", new SimpleTextViewHelper().init(width, height));
        }
        try {
            // isV5.0 becomes true only when the package version name is the empty string; a null
            // or non-empty name gives false, and a failed lookup leaves the stored flag unchanged.
            if ("".equals(getVersionName())) {
                SPUtil.putBoolean("isV5.0", true);
            } else {
                SPUtil.putBoolean("isV5.0", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取离线书籍
        boolean isGetAssetsBooks = SPUtil.getBoolean("isGetAssetsBooks", false);
        // Bundled books are imported only in the special build and only once, because
        // isGetAssetsBooks is set after the import returns.
        if (LormeliaApplication.isSpecialAPK) {
            if (!isGetAssetsBooks) {
                getAssetsBooks();
                SPUtil.putBoolean("isGetAssetsBooks", true);
            }
        }

        // After 1.5 seconds LOGIN_F makes the handler choose and start the next screen.
        mHandler.sendEmptyMessageDelayed(LOGIN_F, 1500);
    }

    /**
     * Reads versionName of this app's own package; getPackageInfo's NameNotFoundException
     * propagates to the caller, which catches it.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    @SuppressWarnings("unused")
    private void lanuchMain() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot leave the splash with that key
        // while it is shown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 收藏指定ID书
     */
    private void collect() {
        Map<String, String> parm = new HashMap<String, String>();
        parm.put("sd", SPUtil.getString("token", ""));
        RequestParams params = new RequestParams(parm);
        // Adds bookid to the user's remote follow list, sending the stored login token as the sd
        // parameter; the id is URI-encoded into the path, followed by the fixed segment 2 and
        // /add.
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "/follow/" + Uri.encode(bookid) + "/" + 2
                + "/add", params, new SimpleAsyncHttpResponseHandler(mContext) {
            @Override
            public void success(String json) {
                // Setting the flag first means the pending COLLECTBOOK retry does not repeat the
                // remote follow, even if the detail fetch below fails.
                isCollectBook = true;
                // 本地收藏
                try {
                    // After the remote follow, the book detail is fetched so the local shelf also
                    // gets the book.
                    collectLocal(bookid);
                } catch (Exception e) {
                    ToastAlone.showShortToast("解析失败");
                    e.printStackTrace();
                }
            }

            // Left empty, so a failed follow only shows the network toast and does not close the
            // screen.
            @Override
            public void returnDataError() {
            }

            @Override
            public void failure(Throwable error, String content) {
                ToastAlone.showShortToast("网络不给力，请重试。");
                LogUtil.e(this, "网络不给力，请重试。61");
                returnDataError();
            }
        });
    }

    // 本地收藏
    private void collectLocal(String bookId) {
        Map<String, String> parm = new HashMap<String, String>();
        parm.put("sd", SPUtil.getString("token", ""));
        RequestParams params = new RequestParams(parm);
        // Fetches the book detail for bookId, sending the token as sd, builds a shelf entry from
        // it and puts it first in the local book list.
        asyncHttpClient.post(mContext, APIProtocol.getRootURL() + "book" + "/" + Uri.encode(bookId), params,
                new SimpleAsyncHttpResponseHandler(mContext) {
                    @Override
                    public void success(String json) {
                        Gson gson = new Gson();
                        BaseDataBean<BookDetailBean<BookBean>> result = null;
                        Type type = new TypeToken<BaseDataBean<BookDetailBean<BookBean>>>() {
                        }.getType();
                        // setDate must fill bookDes before addFirstBook reads it; a refusal (no data)
                        // only shows the server's message below.
                        try {
                            result = gson.fromJson(json, type);
                            if (result != null && result.getData() != null && "1".equals(result.getResult())) {
                                setDate(result);
                                BookFileUtils.addFirstBook(bookDes);
                                LogUtil.e(this, "451 收藏 b.getName() = " + bookDes.getName());
                                SPUtil.putBoolean("readFile_booklist", true);
                            }
                        } catch (JsonSyntaxException e) {
                            ToastAlone.showShortToast("数据解析失败");
                            e.printStackTrace();
                            // Returning here skips the check below, so malformed JSON shows only
                            // one toast.
                            return;
                        }
                        // A null parse, for example from an empty body, missing data or a result
                        // other than "1" shows the server's error_msg, or the fallback text when
                        // nothing was parsed.
                        if (result == null
                                || result.getData() == null
                                || !"1".equals(result
                                .getResult())) {
                            ToastAlone.showShortToast(result != null ? result.getError_msg() : "数据解析失败");
                        }
                    }

                    @Override
                    public void returnDataError() {
                        // Unlike collect, a failed detail fetch closes this activity.
                        finish();
                    }

                    @Override
                    public void failure(Throwable error, String content) {
                        ToastAlone.showShortToast("网络不给力，请重试。");
                        LogUtil.e(this, "网络不给力，请重试。62");
                        returnDataError();
                    }
                });
    }

    /**
     * Copies name, author, icon and id, plus the id, name and show time of the first entry in the
     * last-chapter list, into a new BookBean; that list must hold at least one entry, and bookDes
     * is replaced on each call.
     */
    private void setDate(BaseDataBean<BookDetailBean<BookBean>> result) {
        String bookname = result.getData().getName();
        String writername = result.getData().getAuthorName();
        String icon = result.getData().getIcon();
        String id = result.getData().getId();
        String chapterId = result.getData().getLastChapterList().get(0).getId();
        String chapterName = result.getData().getLastChapterList().get(0).getName();
        String update = result.getData().getLastChapterList().get(0).getShowTime();
        bookDes = new BookBean();
        bookDes.setAuthorName(writername);
        bookDes.setIcon(icon);
        bookDes.setId(id);
        bookDes.setLastChapterId(chapterId);
        bookDes.setLastChapterName(chapterName);
        bookDes.setName(bookname);
        bookDes.setUpdateTime(update);
    }

    /**
     * Seeds the shelf from the bundled FestivalArray asset merged with the cached book list.
     */
    private void getAssetsBooks() {
        HashMap<String, BookBean> mapBooks = new HashMap<String, BookBean>();
        ArrayList<BookBean> sortBooks = new ArrayList<BookBean>();
        ArrayList<BookBean> noSortBooks = new ArrayList<BookBean>();

        BaseDataBean<BaseListDataBean<FestivalArray>> festivalBean = null;

        String festivaJson = PublicUtil.getFromAssets(mContext, "FestivalArray");
        Type type = new TypeToken<BaseDataBean<BaseListDataBean<FestivalArray>>>() {
        }.getType();
        Gson gson = new Gson();
        festivalBean = gson.fromJson(festivaJson, type);
        ArrayList<FestivalArray> festivalArrays = festivalBean.getData()
                .getFestivalArray();
        // Only the first festival is used; its sequence is saved when non-empty, otherwise any
        // stored sequence is kept.
        String seq = festivalArrays.get(0).getSequence();
        if (!TextUtils.isEmpty(seq)) {
            SPUtil.putString("sequence", seq);
        }

        LogUtil.e(this, "608 seq = " + seq);

        ArrayList<GiftArray> giftArray = festivalArrays.get(0).getGiftArray();
        for (int i = 0; i < giftArray.size(); i++) {
            // Gift type 1 entries carry a book; other gift types are ignored.
            if (giftArray.get(i).getGiftType() == 1) {
                BookBean b = giftArray.get(i).getBook();
                mapBooks.put(b.getId(), b);
            }
        }
        // Cached books are put after gift books, so when both share an id the cached copy replaces
        // the gift copy.
        ArrayList<BookBean> cacheBookList = BookFileUtils.readCacheBooklist();
        for (int i = 0; i < cacheBookList.size(); i++) {
            BookBean b = cacheBookList.get(i);
            mapBooks.put(b.getId(), b);
        }

        Set<Map.Entry<String, BookBean>> entrySet = mapBooks.entrySet();
        for (Map.Entry<String, BookBean> entry : entrySet) {
            BookBean b = entry.getValue();
            // Books with no sort value or sort "a" are added before all others; within each group
            // the order follows HashMap iteration, which is not defined.
            if (TextUtils.isEmpty(b.getSort()) || "a".equals(b.getSort())) {
                noSortBooks.add(b);
            } else {
                sortBooks.add(b);
            }
        }
        for (int i = 0; i < noSortBooks.size(); i++) {
            BookFileUtils.addBook(noSortBooks.get(i));
        }
        for (int i = 0; i < sortBooks.size(); i++) {
            BookFileUtils.addBook(sortBooks.get(i));
        }
        // Persists the shelf once both groups have been added.
        BookFileUtils.saveBooks();
    }

    /**
     * Created during construction on the UI thread, so messages run there; as an inner class it
     * reads and writes bookid and isCollectBook directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOGIN_F:
                    if (LormeliaApplication.isSpecialAPK) {
                        specialHomePage();
                    } else {
                        normalHomePage();
                    }
                    break;

                case COLLECTBOOK:
                    // Retries only while the remote follow has not succeeded: logged-in users get
                    // collect again, others collectLocal, and an empty or null bookid does
                    // nothing. It can run after finish(), because finishing the activity does not
                    // remove queued messages.
                    if (!isCollectBook) {
                        if (!TextUtils.isEmpty(bookid) && !BookFileUtils.isNoLogin()) {
                            collect();
                        } else if (!TextUtils.isEmpty(bookid)) {
                            collectLocal(bookid);
                        }

                        LogUtil.e(this, "再次收藏该书籍");
                    } else {
                        LogUtil.e(this, "无需再次收藏该书籍");
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        // Special-build routing: handles any deep link, applies first-run defaults, then opens
        // HomeActivity with bookid.
        private void specialHomePage() {
            Intent intent = new Intent(mContext, HomeActivity.class);
            Intent i_getvalue = getIntent();
            String action = i_getvalue.getAction();

            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = i_getvalue.getData();
                if (uri != null) {
                    // A path containing festival stores the sequence and sets isSequence, then
                    // adds the book: logged in with a non-empty id uses collect, otherwise any
                    // non-null id, even an empty one, goes to collectLocal; both schedule the
                    // retry.
                    if (uri.getPath().indexOf("festival") != -1) {

                        bookid = uri.getQueryParameter("bookid");
                        String seq = uri.getQueryParameter("sequence");
                        if (!TextUtils.isEmpty(seq)) {
                            SPUtil.putString("sequence", seq);
                            // isSequence = true
                            SPUtil.putBoolean("isSequence", true);
                        }
                        LogUtil.e(this, "137 seq = " + seq);
                        if (!TextUtils.isEmpty(bookid) && !BookFileUtils.isNoLogin()) {
                            collect();
                            mHandler.sendEmptyMessageDelayed(COLLECTBOOK, 1500);
                        } else if (bookid != null) {
                            collectLocal(bookid);
                            mHandler.sendEmptyMessageDelayed(COLLECTBOOK, 1500);
                        }
                    }

                    // A path containing addShelf opens the book detail screen for the id and
                    // returns, so HomeActivity is not started; it is checked after the festival
                    // case, so a path holding both words triggers both.
                    if (uri.getPath().indexOf("addShelf") != -1) {

                        bookid = uri.getQueryParameter("bookid");
                        Intent intentTemp = new Intent();
                        intentTemp.setClass(mContext, BookDesActivity.class);
                        intentTemp.putExtra("bookId", bookid);
                        startActivity(intentTemp);
                        finish();
                        return;
                    }
                }
            }

            // On the special build's first launch, select_setting and current_channel default to 3
            // and no guide screen is shown.
            if (!SPUtil.getBoolean("first_app", false)) {
                SPUtil.putInt("select_setting", 3);
                SPUtil.putInt("current_channel", 3);
                SPUtil.putBoolean("first_app", true);
            }

            // bookid is still null here unless a festival link set it.
            intent.putExtra("bookid", bookid);
            startActivity(intent);
            finish();
        }

        private void normalHomePage() {
            // Normal build: without first_app the guide screen opens instead, and this branch does
            // not set first_app itself.
            if (SPUtil.getBoolean("first_app", false)) {
                try {
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    Intent i_getvalue = getIntent();
                    String action = i_getvalue.getAction();

                    if (Intent.ACTION_VIEW.equals(action)) {
                        Uri uri = i_getvalue.getData();
                        if (uri != null) {
                            // Same festival and addShelf handling as specialHomePage, but
                            // exceptions from this block are caught and only printed.
                            if (uri.getPath().indexOf("festival") != -1) {

                                bookid = uri.getQueryParameter("bookid");
                                String seq = uri.getQueryParameter("sequence");
                                if (!TextUtils.isEmpty(seq)) {
                                    SPUtil.putString("sequence", seq);
                                    SPUtil.putBoolean("isSequence", true);
                                }
                                LogUtil.e(this, "179 seq = " + seq);
                                if (!TextUtils.isEmpty(bookid) && !BookFileUtils.isNoLogin()) {
                                    collect();
                                    mHandler.sendEmptyMessageDelayed(COLLECTBOOK, 1500);
                                } else if (bookid != null) {
                                    collectLocal(bookid);
                                    mHandler.sendEmptyMessageDelayed(COLLECTBOOK, 1500);
                                }
                            }

                            if (uri.getPath().indexOf("addShelf") != -1) {

                                bookid = uri.getQueryParameter("bookid");
                                Intent intentTemp = new Intent();
                                intentTemp.setClass(mContext, BookDesActivity.class);
                                intentTemp.putExtra("bookId", bookid);
                                startActivity(intentTemp);
                                finish();
                                return;
                            }
                        }
                    }

                    intent.putExtra("bookid", bookid);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Deep links are not read on this path, so no bookid is carried to the guide
                // screen.
                Intent intent = new Intent();
                intent.setClass(mContext, GuideActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };
}
