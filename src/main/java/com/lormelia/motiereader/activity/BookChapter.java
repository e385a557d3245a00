/*
 * Shows a book's chapter list from a locally saved chapter JSON file and lets the user open a
 * chapter or download the text of every chapter. readFile parses the saved list into two lists.
 * mData holds volume headers and chapters, and is what the list rows index. chapterData holds
 * chapters only, and is what the saved reading record indexes. Tapping a chapter either starts
 * ReaderDetailActivity or returns the choice to the caller, depending on the state extra. A
 * whole-book download requests chapters one at a time through a callback chain, saves each reply
 * and reports progress to the screen through a Handler, while purchased chapters are handed to
 * LoadService when the screen resumes.
 */
package com.lormelia.motiereader.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.adapter.BookChapterAdapter;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.ChapterDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.service.LoadService;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.EncryptUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mData, chapterData, freeSize and mFileList are filled by initData and the load button handler,
 * then read by the download chain and the click handlers.
 */
public class BookChapter extends LormeliaBaseActivity implements View.OnClickListener{

    //view
    private ImageView   back;
    private ListView    chapter_list;
    private LinearLayout load_btn;
    private TextView back_tv;
    private TextView load_all_btn;

    // vars
    private File Filejson=null;
    private BookChapterAdapter mAdapter;
    private ArrayList<ChapterBean> mData;
    private MsgReceiver msgReceiver;
    private String book_id = "";
    private String bookname = "";
    private String writername= "";
    private String groupId = "";
    private String state = "";
    private BookBean bookDes;
    /**
     * Number of chapters in chapterData flagged free, counted by readFile. A whole-book download
     * starts only when fewer files than this are already saved.
     */
    private int freeSize = 0 ;

    private Bundle bundle;

    public File chapterFile = null;
    /**
     * Progress count shown on load_all_btn. It is seeded from the number of saved files, reset to
     * 0 by loadAll and raised by one per saved chapter in the handler.
     */
    private int folderCount = 0;

    /**
     * Non-null while a whole-book download runs. The handler clears it on DownloadComplete so
     * another run can start.
     */
    private Thread thread ;

    /**
     * Message codes for handler. The download chain posts them from off the main thread and the
     * handler applies them to the views.
     */
    private int StartDownload=1;
    private int DownloadCompleting=2;
    private int DownloadComplete=3;

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * load_all_btn and mAdapter. After loadAll resets folderCount to 0, three saved chapters show
     * 已下载: 3.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //显示正在下载第几章
            if (msg.what==StartDownload) {
                ToastAlone.showShortToast("开始下载");
            }else if (msg.what==DownloadCompleting){
                folderCount++;
                load_all_btn.setText("已下载: "+folderCount);
            }else if (msg.what==DownloadComplete){
                thread = null;
                mAdapter.notifyDataSetChanged();
                ToastAlone.showShortToast("下载完成");
            }
        }
    };
    /**
     * Chapters only, in file order, without volume headers. Its indexes are what the saved reading
     * record uses, unlike mData, which also holds volumes.
     */
    private ArrayList<ChapterBean> chapterData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mt_book_chapter);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        back =(ImageView) findViewById(R.id.back);
        chapter_list =(ListView) findViewById(R.id.chapters_list);
        load_btn =(LinearLayout) findViewById(R.id.load_btn);
        back_tv = (TextView) findViewById(R.id.back_tv);
        load_all_btn = (TextView) findViewById(R.id.load_all_btn);
        back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 广播
        msgReceiver = new MsgReceiver();
        IntentFilter  intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.communication.RECEIVER");
        // Registered here and unregistered in onDestroy. MsgReceiver shows progress broadcast on
        // this action.
        registerReceiver( msgReceiver , intentFilter );
        // chapter json file
        if(FileUtil.isHaveSDCard())//判断是否有sdcard
        {
            Filejson = Environment.getExternalStorageDirectory();
        }
        else
        {
            Filejson = Environment.getDataDirectory();
        }

        // These values come from the launching intent and are null when an extra is absent.
        // book_id keys the storage folder and every SPUtil record below.
        state = getIntent().getStringExtra("state");
        bookname = getIntent().getStringExtra("bookname");
        book_id = getIntent().getStringExtra("book_id");
        writername = getIntent().getStringExtra("writername");
        groupId = getIntent().getStringExtra("groupId");

        back_tv.setText(bookname);
        bookDes = (BookBean) getIntent().getSerializableExtra("bookDes");

        mData = new ArrayList<>();
        // The adapter starts on an empty list and readFile swaps in the parsed one through
        // setDatas, so the list shows nothing when the file cannot be read.
        mAdapter= new BookChapterAdapter(mContext,imageLoader,mData,book_id);
        readFile();
        chapter_list.setAdapter(mAdapter);

        // The record is read as chapter index plus one. Example: a stored 5 with 12 chapters
        // selects the row of chapterData[4]. A stored 20 is clamped to 12 and selects the last
        // chapter's row. A stored 0 leaves the list at the top.
        int pos1= SPUtil.getInt(book_id+"chaptep_rec",0);
        if(pos1<0){
            pos1=0;
        }
        if(pos1 != 0){
            if(pos1 > chapterData.size()){
                pos1 = chapterData.size();
            }
            if(pos1 > 0) {
                // getAllPos turns the chapter id into its row in mData, because list rows include
                // volume headers.
                chapter_list.setSelection(getAllPos(chapterData.get(pos1 - 1).getId()));
            }
        }


    }

    /**
     * Linear search of chapterData by id. An unknown id yields 0, the same as the first chapter.
     */
    private int getPos(String chapterId) {

        for (int i = 0 ; i < chapterData.size() ; i++){
            if(chapterId.equals(chapterData.get(i).getId())){
                return i;
            }
        }
        return 0;

    }
    /**
     * Same search over mData, giving the list row with volume rows counted. An unknown id falls
     * back to row 0.
     */
    private int getAllPos(String chapterId) {

        for (int i = 0 ; i < mData.size() ; i++){
            if(chapterId.equals(mData.get(i).getId())){
                return i;
            }
        }
        return 0;

    }
    @Override
    protected void onDestroy() {
        unregisterReceiver(msgReceiver);
        super.onDestroy();
    }

    /**
     * Once LoadService binds, it is handed all of mData and book_id to download. onResume binds it
     * only when the purchase flag is set.
     */
    private ServiceConnection conn=new ServiceConnection() {//参数二：建立服务连接后的回调
        @Override
        public void onServiceDisconnected(ComponentName name) {}
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LoadService.MyBinder binder = (LoadService.MyBinder)service;//强转对象
            LoadService s = binder.getService();
            s.downloadChapters(mData,book_id);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume( this );
        // Acts once for each true value of chapter_buy_refresh, since the block resets the flag to
        // false at its end.
        if(SPUtil.getBoolean("chapter_buy_refresh", false)) {
            //购买章节
            Intent intent1 = new Intent(mContext, LoadService.class);
            bindService(intent1, conn, Context.BIND_AUTO_CREATE);
            ToastAlone.showShortToast("开始下载");
            // The whole-book button stops taking clicks while the service downloads.
            load_all_btn.setClickable(false);
            // 加入书架
            BookFileUtils.addFirstBook(bookDes);
            // 刷新书城列表
            SPUtil.putBoolean("readFile_booklist", true);
            // 下载书籍
            SPUtil.putBoolean("down_char",true);

            SPUtil.putBoolean("chapter_buy_refresh",false);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause( this );
    }

    /**
     * Reads <storage root>/LormeliaReader/book/<book_id>/chapter. If the file is missing or parses to
     * nothing, the NullPointerException is swallowed, and mData and chapterData stay empty.
     */
    private void readFile() {
        // Only NullPointerException is caught here. A malformed file raises JsonSyntaxException
        // instead.
        try {

        Gson gson = new Gson();
            String json = FileUtil.readFileString(Filejson.getPath() + "/LormeliaReader/book/"+book_id+"/chapter");
            Type type = new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>(){}.getType();
            BaseDataBean<BaseListDataBean<ChapterBean>> data = gson.fromJson(json, type);
            // mData now holds volumes and chapters in file order. The two loops below derive the
            // chapter-only list and the free count from it.
            mData = data.getData().getData();
            mAdapter.setDatas(mData);
            chapterData = new ArrayList<>();
            for (int i = 0 ; i< mData.size();i++){
                if(!mData.get(i).isVolume()){
                    chapterData.add(mData.get(i));
                }
            }
            for (int i = 0 ; i < chapterData.size();i++){
                if(chapterData.get(i).isFree()){
                    freeSize++;
                }
            }
        }catch (NullPointerException e){

        }

    }



    @Override
    protected void setListener() {
        load_btn.setOnClickListener(this);
        back_tv.setOnClickListener(this);
        load_all_btn.setOnClickListener(this);

        chapter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData, so taps on volume rows do nothing. Chapter rows take one
                // of two paths by the state extra.
                if(!mData.get(position).isVolume()) {
                    // State "1" opens the reader directly from this screen.
                    if("1".equals(state)){
                        // In this branch the record is stored as chapter index plus one, with 0
                        // meaning none, so it is read minus one to compare against getPos.
                        int pos1 = SPUtil.getInt(book_id + "chaptep_rec",0)-1;;
                        int pos2= getPos(mData.get(position).getId());
                        // Choosing a chapter other than the recorded one resets the saved page to
                        // 1. Reopening the same chapter keeps the page.
                        if(pos1!=pos2){
                            //换章节，恢复到第一页
                            SPUtil.putInt(book_id+"recCurPage",1);
                        }
                        // Example: tapping the chapter at chapterData index 2 stores 3.
                        SPUtil.putInt(book_id + "chaptep_rec",getPos(mData.get(position).getId())+1);

                        Intent intent = new Intent();
                        intent.setClass(mContext, ReaderDetailActivity.class);
                        SPUtil.putString("chapid_"+book_id,""+mData.get(position).getId());
                        //刚进入
                        SPUtil.putInt("chapterCount_pos_"+mData.get(position).getId(),1);

                        intent.putExtra("bookid", book_id);
                        intent.putExtra("chapterid",mData.get(position).getId());
                        intent.putExtra("bookname",bookname);
                        intent.putExtra("writername",writername);
                        intent.putExtra("groupId",groupId);
                        // flag is empty for books already on the shelf and book_des otherwise.
                        if(BookFileUtils.isExistsInBooks(book_id)) {
                            //如果是我的书架的图书传空
                            intent.putExtra("flag","");
                        }else{
                            intent.putExtra("flag", "book_des");
                        }
                        bundle = new Bundle();
                        bundle.putSerializable("bookDes", bookDes);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent();
                        int pos1 = SPUtil.getInt(book_id + "chaptep_rec",0)-1;
                        int pos2= getPos(mData.get(position).getId());
                        if(pos1!=pos2){
                            //换章节，恢复到第一页
                            SPUtil.putInt(book_id+"recCurPage",1);
                            // isResOpenDoc tells the caller whether a different chapter was chosen
                            // (true) or the recorded one (false).
                            intent.putExtra("isResOpenDoc",true);
                        }else{
                            intent.putExtra("isResOpenDoc",false);
                        }
                        // On this path the plain chapterData index is stored, with no plus one.
                        SPUtil.putInt(book_id + "chaptep_rec",getPos(mData.get(position).getId()));


                        intent.setClass(mContext, ReaderDetailActivity.class);
                        intent.putExtra("bookid", book_id);
                        intent.putExtra("chapterid",mData.get(position).getId());
                        intent.putExtra("bookname",bookname);
                            intent.putExtra("groupId",groupId);
                        if(BookFileUtils.isExistsInBooks(book_id)) {
                            //如果是我的书架的图书传空
                            intent.putExtra("flag","");
                        }else{
                            intent.putExtra("flag", "book_des");
                        }
                        intent.putExtra("pos", "" + position);
                        // Raises chapterCount_pos_<book_id> to this row when the row is past the
                        // stored value. Example: with 4 stored, tapping row 6 gives 7 > 4, so 6 is
                        // stored. Tapping row 3 gives 4 > 4, which is false, so nothing changes.
                        if((position + 1) > SPUtil.getInt("chapterCount_pos_"+book_id, 0)) {
                            SPUtil.putInt("chapterCount_pos_"+book_id, position);
                        }
                        intent.putExtra("writername",writername);
                        bundle = new Bundle();
                        bundle.putSerializable("bookDes", bookDes);
                        intent.putExtras(bundle);
                        setResult(1234, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Result code 0 tells the caller no chapter was chosen. The hardware back key in
                // onKeyDown does the same.
                setResult(0);
                finish();
                break;

            case R.id.load_all_btn:
                // Each saved chapter lives under the book folder by chapter id. The listed file
                // names are what loadNextChapter checks to skip chapters.
                File f= new File(Filejson.getPath() + "/LormeliaReader/book/"+book_id);

                mFileList = getFile(f);
                folderCount = mFileList.size();

                // A run starts only when none is in progress and fewer files exist than free
                // chapters. Example: 10 free chapters and 4 saved files start a run, while 10
                // saved files show the already-downloaded toast.
                if(thread == null) {
                    if (folderCount < freeSize) {
                        // The thread only starts the chain. The requests finish in asynchronous
                        // callbacks, so the end of a run is marked by DownloadComplete, not by the
                        // thread finishing.
                        thread = new Thread() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(StartDownload);
                                loadAll();
                            }
                        };
                        thread.start();
                    } else {
                        ToastAlone.showShortToast("已经下载过，无需下载");
                    }
                }else{
                    ToastAlone.showShortToast("正在下载中...");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            setResult( 0 );
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Index in chapterData of the next chapter to consider. loadNextChapter advances it on each
     * skip and each saved reply.
     */
    int chapterIndex = 0;
    /**
     * 整本下载
     */
    private void loadAll() {

        // A new client is made for each run, and loadNextChapter uses it for every request of that
        // run.
        asyncHttpClient = new AsyncHttpClient();

        folderCount = 0;
        loadNextChapter();
    }


    private void loadNextChapter() {

        // End of the chain: once every chapter has been skipped or saved, the handler is told the
        // run is over.
        if(chapterIndex >= chapterData.size()){
            // 所有章节已处理完
            handler.sendEmptyMessage(DownloadComplete);
            return;
        }
        // A chapter whose id already names a saved file is skipped by moving straight to the next
        // index, without a request.
        if(mFileList.contains(chapterData.get(chapterIndex).getId())){
            chapterIndex++;
            loadNextChapter();
        }else{
            HashMap<String, String> map = new HashMap<>();
            // The stored login token goes in parameter sd, or an empty string when none is saved.
            map.put("sd", SPUtil.getString("token", ""));
            RequestParams params = new RequestParams(map);
            // The URL is the API root plus /book/<book_id>_<chapterId>?. The next request is sent
            // only from this request's callback, so chapters download strictly one after another.
            asyncHttpClient.post(null,APIProtocol.getRootURL()+"/book/"+book_id+"_"+chapterData.get(chapterIndex).getId()+"?",params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String json) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>(){}.getType();
                            try {
                                BaseDataBean<ChapterDetailBean> result = gson.fromJson(json, type);
                                // The chain advances only when result is "1" and error_no is
                                // not "600". Any other result, an empty or malformed reply and a
                                // failed request end the run with DownloadComplete.
                                if(result != null && result.getResult().equals("1") && !result.getError_no().equals("600")){
                                    // Saving happens before chapterIndex moves on, so the file is
                                    // named after the chapter that was just requested.
                                    saveChapterFile(chapterData.get(chapterIndex).getId(), json);
                                    chapterIndex++;
                                    loadNextChapter();
                                }else{
                                    handler.sendEmptyMessage(DownloadComplete);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(DownloadComplete);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error, String content) {
                            super.onFailure(statusCode, error, content);
                            handler.sendEmptyMessage(DownloadComplete);
                        }
                    });
        }

    }




    /**
     * Writes the chapter JSON for one id through EncryptUtils under <storage
     * root>/LormeliaReader/book/<book_id>/<chapterid>, then posts one progress tick.
     */
    private void saveChapterFile(String chapterid,String json) {
        // Fixed key passed to EncryptUtils for every chapter file.
        String SKEY="123456789012345678901234567890123456789088888888";
        File Filejson=null;
        // The storage root is chosen by the same rule as initData, so the path matches the folder
        // the load button lists.
        if(FileUtil.isHaveSDCard())//判断是否有sdcard
        {
            Filejson = Environment.getExternalStorageDirectory();
        }
        else
        {
            Filejson = Environment.getDataDirectory();
        }
        File file = new File(Filejson.getPath() + "/LormeliaReader/book/"+book_id+"/"+chapterid);
        if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        EncryptUtils.encrypt(new File(file.getPath()), SKEY, json);

        // One DownloadCompleting per saved chapter drives the on-screen count.
        handler.sendEmptyMessage(DownloadCompleting);
    }

    /**
     * Names of saved files under the book folder. It is refreshed on each load_all_btn tap and
     * read by loadNextChapter to decide which chapters to skip.
     */
    List<String> mFileList=new ArrayList<>();

    /**
     * Collects the plain file names directly inside the given folder. For a missing folder,
     * listFiles returns null, the loop throws, and the caught exception leaves the list empty.
     */
    public List<String> getFile(File file) {
        List<String> mFileList = new ArrayList<>();
        File[] fileArray = file.listFiles();
        try {

            for (File f : fileArray) {
                if (f.isFile()) {
                    mFileList.add(f.getName());
                } else {
                    getFile(f);
                }
            }
        } catch (Exception e) {
        }
        return mFileList;
    }

    /**
     * Shows the progress int extra from broadcasts on the registered action, or 0 when the extra
     * is missing. onReceive runs on the main thread, so it can set the button text directly.
     */
    public class MsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int p = intent.getIntExtra("progress",0);
            load_all_btn.setText("已下载: "+p);
        }
    }

}
