/*
 * Shows a settings list for the reader with two single-choice groups: page-turn animation and
 * reading font, where three fonts must be downloaded before they can be picked. initData builds
 * the rows, SettingAdapter draws them and starts font downloads through the shared
 * DownloadManager, and the click listener saves choices with SPUtil. Progress reaches the list
 * through the MyBroadcast receiver or the Handler, both of which call updataView, while
 * onNetChange resumes downloads on WiFi and stops them on mobile data. Download ids "1", "2" and
 * "3" always stand for list rows 6, 7 and 8.
 */
package com.lormelia.motiereader.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.SettingMore;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.db.DownloadInfo;
import com.lormelia.motiereader.db.DownloadManager;
import com.lormelia.motiereader.db.DownloadService;
import com.lormelia.motiereader.db.NetBroadcastReceiver;
import com.lormelia.motiereader.db.NetUtil;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.PublicUtil;
import com.lormelia.read.engine.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderSettingMore extends LormeliaBaseActivity implements
        NetBroadcastReceiver.netEventHandler {
    private ListView listview;

    private SettingAdapter settingAdapter;
    /**
     * Row order is fixed and other code indexes it by number: 0 page-turn header, 1 to 3 animation
     * options, 4 font header, 5 system default font, 6 to 8 downloadable fonts.
     */
    private List<SettingMore> list = new ArrayList<SettingMore>();

    private File filePath;
    /**
     * Checkmark bitmap tinted in initData and shown on the selected row of each group.
     */
    private Bitmap redGouDrawable;

    /**
     * Action of the progress broadcasts handled by MyBroadcast; the receiver is registered in
     * onCreate and unregistered in onDestroy.
     */
    private static final String ACTION = "com.lormelia.download.progress";
    DownloadManager downloadManager;
    /**
     * Remote font files; url1 to url3 pair with download ids "1" to "3" and with target1 to
     * target3.
     */
    String url1 = APIProtocol.getRootURL() + "down/FZXKT_GB18030.ttf";

    String url2 = APIProtocol.getRootURL() + "down/FZLTHJW.ttf";
    String url3 = APIProtocol.getRootURL() + "down/FZXY_GBK.ttf";

    /**
     * Local save paths, filled in initData once filePath is known; the local file names differ
     * from the remote ones.
     */
    String target1;

    String target2;
    String target3;

    // 字体路径
    private String fontTypePath = "/LormeliaReader/font/";

    private MyBroadcast broadcast;

    private IntentFilter filter;

    /**
     * Font index passed in by the caller, default 1; onDestroy compares it with the saved value to
     * decide whether the reader must reload its font.
     */
    private int typeface_check_dex;
    /**
     * Selected animation row index from the intent, default 2; used directly as a list position.
     */
    private int anim;

    /**
     * Broadcast sent whenever a page-turn option is chosen.
     */
    private Intent intent = new Intent("noti_anim");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate so that findViewById in initView can resolve
        // R.id.listview.
        setContentView(R.layout.read_setting_more);
        super.onCreate(savedInstanceState);
        // Registering here makes NetBroadcastReceiver call onNetChange; onDestroy removes the
        // entry again.
        NetBroadcastReceiver.mListeners.add(this);

        broadcast = new MyBroadcast();
        filter = new IntentFilter(ACTION);
        registerReceiver(broadcast, filter);

    }

    @Override
    public void onNetChange() {
        try {
            // State 0 is treated as no network, 1 as WiFi and 2 as mobile data; each branch calls
            // getNetworkState again.
            if (NetUtil.getNetworkState(this) == 0) {
                ToastAlone.showShortToast("当前网络不可以使用");
                System.out.println("网络不可以使用");
            } else if (NetUtil.getNetworkState(this) == 1) {
                System.out.println("网络WIFI");
                // On WiFi, each font whose record exists and is flagged as downloading is resumed
                // with a new callback. The code reads a record only after IsInsert returns false
                // for that id.
                if (downloadManager != null) {
                    if (!downloadManager.IsInsert("1")) {
                        if (downloadManager.getDownloadInfo("1").isDownload())
                            downloadManager.resumeDownload(
                                    downloadManager.getDownloadInfo("1"),
                                    new DownloadRequestCallBack(
                                            downloadManager.getDownloadInfo("1")));
                    }
                    if (!downloadManager.IsInsert("2")) {
                        if (downloadManager.getDownloadInfo("2").isDownload())
                            downloadManager.resumeDownload(
                                    downloadManager.getDownloadInfo("2"),
                                    new DownloadRequestCallBack(
                                            downloadManager.getDownloadInfo("2")));
                    }
                    if (!downloadManager.IsInsert("3")) {
                        if (downloadManager.getDownloadInfo("3").isDownload())
                            downloadManager.resumeDownload(
                                    downloadManager.getDownloadInfo("3"),
                                    new DownloadRequestCallBack(
                                            downloadManager.getDownloadInfo("3")));
                    }

                }

            } else if (NetUtil.getNetworkState(this) == 2) {
                ToastAlone.showShortToast("当前手机网络，已停止下载");
                System.out.println("手机网络");
                // Every download is halted on mobile data, and the surrounding catch swallows any
                // exception from this branch.
                downloadManager.stopAllDownload();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initView() {
        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("SdCardPath")
    @Override
    protected void initData() {

        // Fonts go to external storage when an SD card is present, otherwise under the data
        // directory, so target paths take the form <root>/LormeliaReader/font/<name>.ttf.
        if (FileUtil.isHaveSDCard()) {
            filePath = Environment.getExternalStorageDirectory();
        } else {
            filePath = Environment.getDataDirectory();
        }
        // The white checkmark drawable is recoloured to #ee5048 once and reused by every selected
        // row.
        redGouDrawable = PublicUtil.getAlphaBitmap(
                PublicUtil.readBitMap(mContext, R.drawable.whitegou),
                Color.parseColor("#ee5048"));
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        target1 = filePath.getPath() + fontTypePath + "FZXKT.ttf";

        target2 = filePath.getPath() + fontTypePath + "FZLTHJW.ttf";

        target3 = filePath.getPath() + fontTypePath + "FZXY.ttf";
        anim = getIntent().getIntExtra("anim", 2);
        typeface_check_dex = getIntent().getIntExtra("typeface_check_dex", 1);
        // Type 1 rows use the header layout, type 3 the second header layout and type 2 the
        // selectable row layout; group ties a row to its single-choice set.
        SettingMore setting = new SettingMore();
        setting.setContext("翻页效果:");
        setting.setType(1);
        list.add(setting);
        setting = new SettingMore();
        setting.setContext("左右平移");
        setting.setType(2);// 2是常规item
        setting.setGroup(1);
        list.add(setting);
        setting = new SettingMore();
        setting.setContext("左右层叠");
        setting.setType(2);
        setting.setGroup(1);
        list.add(setting);

        setting = new SettingMore();
        setting.setContext("无动画");
        setting.setGroup(1);
        setting.setType(2);
        // The end flag hides the separator line under the last row of a group.
        setting.setEnd(true);
        list.add(setting);

        setting = new SettingMore();
        setting.setContext("阅读字体:");
        setting.setType(3);
        list.add(setting);

        setting = new SettingMore();
        setting.setContext("系统默认");
        setting.setGroup(2);
        setting.setType(2);
        list.add(setting);

        setting = new SettingMore();
        setting.setContext("方正新楷体");
        setting.setFontM("(24.18M)");
        // The download flag and size label make the adapter show a download button for this row
        // when no download record exists yet.
        setting.setDownLoad(true);
        setting.setGroup(2);
        setting.setType(2);
        setting.setDownSub(0);
        list.add(setting);
        setting = new SettingMore();
        setting.setContext("方正兰亭黑简体");
        setting.setFontM("(2.4M)");
        setting.setGroup(2);
        setting.setDownLoad(true);
        setting.setType(2);
        setting.setDownSub(1);

        list.add(setting);
        setting = new SettingMore();
        setting.setContext("方正细圆");
        setting.setFontM("(9.87M)");
        setting.setGroup(2);
        setting.setDownLoad(true);
        setting.setType(2);
        setting.setDownSub(2);

        setting.setEnd(true);

        list.add(setting);

        // Saved font values run 1 to 4, so adding 4 gives rows 5 to 8; for example the saved value
        // 3 marks row 7. The anim extra needs no offset because rows 1 to 3 match animation values
        // 1 to 3.
        list.get(SPUtil.getInt("typeface_check", 1) + 4).setShow(true);
        list.get(anim).setShow(true);

        // The adapter reads the outer list field directly, so changes to list only appear after
        // notifyDataSetChanged.
        settingAdapter = new SettingAdapter(getApplicationContext());

        listview.setAdapter(settingAdapter);

    }

    @Override
    protected void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only type 2 rows can be selected; clicks on header rows do nothing.
                if (list.get(position).getType() == 2) {
                    // 是否在下载列队
                    if (position == 6) {
                        // A font row is selectable only when its download record exists and is
                        // marked successful. Otherwise the method returns early, leaving the
                        // stored font and the checkmarks unchanged.
                        if (!downloadManager.IsInsert("1")
                                && downloadManager.getDownloadInfo("1")
                                .isSuccess()) {
                            // Font values 2 to 4 match rows 6 to 8 via the +4 offset used in
                            // initData.
                            SPUtil.putInt("typeface_check", 2);

                        } else {

                            return;

                        }
                    } else if (position == 7) {

                        if (!downloadManager.IsInsert("2")
                                && downloadManager.getDownloadInfo("2")
                                .isSuccess()) {
                            SPUtil.putInt("typeface_check", 3);
                        } else {

                            return;

                        }
                    } else if (position == 8) {
                        if (!downloadManager.IsInsert("3")
                                && downloadManager.getDownloadInfo("3")
                                .isSuccess()) {
                            SPUtil.putInt("typeface_check", 4);
                        } else {

                            return;

                        }
                    }
                    if (position == 5) {
                        SPUtil.putInt("typeface_check", 1);
                    }
                    // Animation choices are stored under PageFilp, and the noti_anim broadcast
                    // tells other screens to pick up the new value.
                    if (position == 1) {
                        SPUtil.putInt("PageFilp", 1);
                        sendBroadcast(intent);
                    }
                    if (position == 2) {
                        SPUtil.putInt("PageFilp", 2);
                        sendBroadcast(intent);
                    }
                    if (position == 3) {
                        SPUtil.putInt("PageFilp", 3);
                        sendBroadcast(intent);
                    }
                    // Clears the checkmark on every row in the clicked row's group, then marks the
                    // clicked row, so each group keeps exactly one selection.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(position).getGroup() == list.get(i)
                                .getGroup()) {
                            list.get(i).setShow(false);
                        }

                    }
                    list.get(position).setShow(true);
                    settingAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcast);
        NetBroadcastReceiver.mListeners.remove(this);
        // The page factory reloads its font only when the saved choice differs from the one passed
        // in when this screen opened.
        if (typeface_check_dex != SPUtil.getInt("typeface_check", 1)) {
            Document.Instance().pagefactory.setFontType();
        }
    }

    class SettingAdapter extends BaseAdapter {
        /**
         * Shared by every getView call and reset at the start of each one; the download button's
         * click handler also writes it.
         */
        DownloadInfo downloadInfo;
        private final LayoutInflater mInflater;
        private final Context mContext;

        public SettingAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Updates one row in place without rebinding the whole list. Rows that are scrolled off
         * screen are skipped, because they get their state from DownloadInfo when getView binds
         * them again.
         */
        public void updataView(int posi, ListView listView, String msg) {
            int visibleFirstPosi = listView.getFirstVisiblePosition();
            int visibleLastPosi = listView.getLastVisiblePosition();
            if (posi >= visibleFirstPosi && posi <= visibleLastPosi) {
                // 得到要更新的item的view
                View view = listView.getChildAt(posi - visibleFirstPosi);
                TextView down = (TextView) view.findViewById(R.id.down);
                TextView fontM = (TextView) view.findViewById(R.id.fontM);
                down.setText(msg);
                fontM.setText(list.get(posi).getFontM());
            }
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            downloadInfo = null;
            // All three layouts are inflated on every call, and convertView is ignored and then
            // overwritten with the layout that matches the row type.
            View view = mInflater.inflate(R.layout.setting_more_itme1_1, null);
            View viewitme1 = mInflater.inflate(R.layout.setting_more_itme1,
                    null);
            View viewitme2 = mInflater.inflate(R.layout.setting_more_itme2,
                    null);
            TextView item1_1_text = (TextView) view
                    .findViewById(R.id.item1_1_text);
            TextView item_1_text = (TextView) viewitme1
                    .findViewById(R.id.item1_text);
            TextView item_2_text = (TextView) viewitme2
                    .findViewById(R.id.item_2_text);
            ImageView imageView = (ImageView) viewitme2
                    .findViewById(R.id.item_2_image);
            final TextView down = (TextView) viewitme2
                    .findViewById(R.id.down);

            View line = viewitme2
                    .findViewById(R.id.line);

            final TextView fontM = (TextView) viewitme2
                    .findViewById(R.id.fontM);
            // Adds the row's font to the download queue, marks the record as downloading and
            // disables the button so it cannot be queued twice. Only rows 6 to 8 enqueue anything.
            down.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // 将给定的目标地址加入下载列表
                        if (position == 6) {
                            downloadManager.addNewDownload(1, "1", url1, "",
                                    target1,
                                    true,
                                    true,
                                    null);
                            downloadInfo = downloadManager.getDownloadInfo("1");
                        } else if (position == 7) {
                            downloadManager.addNewDownload(2, "2", url2, "",
                                    target2,
                                    true,
                                    true,
                                    null);
                            downloadInfo = downloadManager.getDownloadInfo("2");
                        } else if (position == 8) {
                            downloadManager.addNewDownload(3, "3", url3, "",
                                    target3,
                                    true,
                                    true,
                                    null);
                            downloadInfo = downloadManager.getDownloadInfo("3");
                        }

                        downloadInfo.setDownload(true);
                        down.setClickable(false);

                    } catch (DbException e) {

                        e.printStackTrace();
                    }
                }
            });
            if (list.get(position).getType() == 1) {
                item1_1_text.setText(list.get(position).getContext());
                convertView = view;
            } else if (list.get(position).getType() == 3) {
                item_1_text.setText(list.get(position).getContext());
                convertView = viewitme1;
            } else if (list.get(position).getType() == 2) {
                item_2_text.setText(list.get(position).getContext());
                if (list.get(position).isShow()) {
                    imageView.setImageBitmap(redGouDrawable);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                if (list.get(position).isEnd()) {
                    line.setVisibility(View.GONE);
                }
                convertView = viewitme2;
            }
            // Looks up the stored download record for rows 6 to 8; rows without a record keep
            // downloadInfo null and fall into the plain download button branch below.
            if (position == 6) {
                if (!downloadManager.IsInsert("1")) {
                    downloadInfo = downloadManager.getDownloadInfo("1");
                }
            } else if (position == 7) {
                if (!downloadManager.IsInsert("2")) {
                    downloadInfo = downloadManager.getDownloadInfo("2");
                }
            } else if (position == 8) {
                if (!downloadManager.IsInsert("3")) {
                    downloadInfo = downloadManager.getDownloadInfo("3");
                }
            }

            if (position >= 6) {
                if (downloadInfo != null) {

                    // While a download is in progress but not finished, the button shows the saved
                    // progress text in place of "下载".
                    if (downloadInfo.isDownload()) {

                        if (downloadInfo.isSuccess()) {
                            down.setVisibility(View.GONE);
                            fontM.setVisibility(View.GONE);
                        } else {
                            down.setText(downloadInfo.getProgressText());
                            fontM.setText(list.get(position).getFontM());

                        }

                    }
                    // A finished download hides both the button and the size label, so the row
                    // reads like an installed font.
                    if (downloadInfo.isSuccess()) {

                        down.setVisibility(View.GONE);
                        fontM.setVisibility(View.GONE);
                    }
                    // A failed download puts the button back to "下载" and deletes the record, so
                    // the next bind finds no record and shows a fresh download button.
                    if (downloadInfo.isIsfail()) {
                        down.setText("下载");
                        fontM.setText(list.get(position).getFontM());
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {

                            e.printStackTrace();
                        }

                    }

                } else {
                    // Rows without a record show the download button only if they were created
                    // with the download flag, which rows 6 to 8 have.
                    if (list.get(position).isDownLoad()) {
                        down.setText("下载");
                        fontM.setText(list.get(position).getFontM());
                        down.setVisibility(View.VISIBLE);
                    } else {
                        down.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;

        }
    }

    /**
     * Handles the progress broadcast: the position extra is a row number as text and values is the
     * text shown on the button.
     */
    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or non-numeric position extra makes parseInt throw here.
            int position = Integer.parseInt(intent.getStringExtra("position"));
            String values = intent.getStringExtra("values");
            settingAdapter.updataView(position, listview, values);
        }
    }

    /**
     * Callback handed to resumeDownload in onNetChange, tied to a single DownloadInfo record.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        private DownloadInfo downloadInfo;
        int position;

        public DownloadRequestCallBack(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            // Starts as the record id (1 to 3) and is turned into the matching list row on the
            // first onLoading call.
            position = (int) downloadInfo.getId();
            System.out.println(position);

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {

            System.out.println(current);
            // These checks run in sequence, but once the id becomes 6, 7 or 8 none of the later
            // checks match again, so the mapping is applied once. For example id 2 becomes row 7.
            if (position == 1) {
                position = 6;
            }
            if (position == 2) {
                position = 7;
            }
            if (position == 3) {
                position = 8;
            }

        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Marking the record successful is what lets the click listener accept this font and
            // lets getView hide its download button.
            downloadInfo.setSuccess(true);

            System.out.println("下载完成");

        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }

        @Override
        public void onCancelled() {
        }

    }

    /**
     * Another way to push progress: msg.what carries the row position and msg.obj the percent
     * value, shown with a "%" suffix.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            settingAdapter.updataView(msg.what, listview, msg.obj + "%");

        }

    };

}
