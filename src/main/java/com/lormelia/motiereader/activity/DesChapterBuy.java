/*
 * Lets a signed-in reader buy a batch of chapters of one book at a discount, starting from a given
 * chapter. initData reads the book and start chapter from the Intent, and getDate posts them with
 * the saved token to fetch four purchase options. setData fills the four option tiles from
 * caseArray entries 0 to 3 and greys out the ones that cannot be used. Tapping a tile stores its
 * chapter count in type and swaps the list for a confirm panel, and the sure button makes
 * buyChapter post that count. Both replies are parsed into the shared result field, and their
 * outcomes are shown as toasts, most of them ending with finish().
 */
package com.lormelia.motiereader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.LogUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.LormeliaBaseActivity;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapCase;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.Des_Chapter_Bean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.BookFileUtils;
import com.lormelia.motiereader.utils.FileUtil;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DesChapterBuy extends LormeliaBaseActivity implements View.OnClickListener {

    private TextView type1_discount;
    private TextView type2_discount;
    private TextView type3_discount;
    private TextView type4_discount;
    private RelativeLayout type1;
    private RelativeLayout type2;
    private RelativeLayout type3;
    private RelativeLayout type4;
    /**
     * Container of the option tiles; show() hides it when the confirm panel appears.
     */
    private RelativeLayout long_item;
    private TextView type1_name;
    private TextView type2_name;
    private TextView type3_name;
    private TextView type4_name;
    private TextView sure;
    private TextView cancel;
    /**
     * Overlay view whose click is handled like the back key.
     */
    private View zhezhao;

    private Intent intent;

    /**
     * Last parsed server reply. getDate fills it with the purchase options, buyChapter overwrites
     * it with the purchase reply, and onClick reads caseArray from whatever it holds at that
     * moment.
     */
    private BaseDataBean<Des_Chapter_Bean> result;

    private String bookname;
    private String countPrice;
    private String bookid;
    private String writername;
    private String startChapeterID;


    private LinearLayout linear;

    private TextView title;
  private boolean SureFlag = false;
    private ArrayList<ChapterBean> mData;
    /**
     * Root directory chosen in initData: the external storage root when an SD card is present,
     * otherwise the data directory.
     */
    private File Filejson = null;

    /**
     * Confirm panel shown in place of long_item once an option is picked.
     */
    private RelativeLayout chongzhi_show;
    private TextView show_name;
    private TextView name;

    /**
     * Chapter count of the chosen option, kept as the server's string. It stays "" until a tile is
     * tapped and is sent as the count parameter by buyChapter.
     */
    private String type = "";

private BookBean bookDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, because initView, initData and setListener look
        // up views from it.
        setContentView(R.layout.mt_des_chapter_buy);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        type1_discount = (TextView) findViewById(R.id.type1_discount);
        type2_discount = (TextView) findViewById(R.id.type2_discount);
        type3_discount = (TextView) findViewById(R.id.type3_discount);
        type4_discount = (TextView) findViewById(R.id.type4_discount);
        type1 = (RelativeLayout) findViewById(R.id.type1);
        type2 = (RelativeLayout) findViewById(R.id.type2);
        type3 = (RelativeLayout) findViewById(R.id.type3);
        type4 = (RelativeLayout) findViewById(R.id.type4);
        type1_name = (TextView) findViewById(R.id.type1_name);
        type2_name = (TextView) findViewById(R.id.type2_name);
        type3_name = (TextView) findViewById(R.id.type3_name);
        type4_name = (TextView) findViewById(R.id.type4_name);

        sure = (TextView) findViewById(R.id.sure);
        cancel = (TextView) findViewById(R.id.cancel);
        show_name = (TextView) findViewById(R.id.show_name);
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        linear = (LinearLayout) findViewById(R.id.linear);
        zhezhao = findViewById(R.id.zhezhao);
        long_item = (RelativeLayout) findViewById(R.id.long_item);
        chongzhi_show = (RelativeLayout) findViewById(R.id.chongzhi_show);
    }

    @Override
    protected void initData() {

        intent = getIntent();
        bookname = intent.getStringExtra("bookname");
        countPrice = intent.getStringExtra("countPrice");
        bookid = intent.getStringExtra("book_id");
        writername = intent.getStringExtra("writername");
        startChapeterID = intent.getStringExtra("startChapeterID");

        // A missing or empty start chapter becomes "0", and that value goes to both server
        // requests.
        if (TextUtils.isEmpty(startChapeterID)) {

            startChapeterID = "0";
        }

        bookDes = (BookBean) getIntent().getSerializableExtra("bookDes");
        mData = new ArrayList<ChapterBean>();

        // 判断SD卡是否存在
        boolean sdCardExist = FileUtil.isHaveSDCard();
        if (sdCardExist) {
            // 获取跟目录
            Filejson = Environment.getExternalStorageDirectory();
        } else {
            Filejson = Environment.getDataDirectory();
        }

        // The request is asynchronous. The option tiles stay unfilled until its success callback
        // calls setData.
        getDate();

        // Slants each discount label 40 degrees clockwise.
        type1_discount.setRotation(40);
        type2_discount.setRotation(40);
        type3_discount.setRotation(40);
        type4_discount.setRotation(40);


    }

    @Override
    protected void setListener() {

        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        zhezhao.setOnClickListener(this);
        long_item.setOnClickListener(this);
        type1.setOnClickListener(this);
        type2.setOnClickListener(this);
        type3.setOnClickListener(this);
        type4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.zhezhao:
                // The back path plays the close animation defined in onBackPressed.
                onBackPressed();
                break;
            case R.id.type1:
                // Needs result to already hold the getDate reply with at least four cases. Each
                // tile i reads case i-1 for both its count and its discount.
                type = result.getData().getCaseArray().get(0).getCount();
                show(type, result.getData().getCaseArray().get(0).getDisCount());
                break;
            case R.id.type2:
                type = result.getData().getCaseArray().get(1).getCount();
                show(type, result.getData().getCaseArray().get(1).getDisCount());
                break;
            case R.id.type3:
                type = result.getData().getCaseArray().get(2).getCount();
                show(type, result.getData().getCaseArray().get(2).getDisCount());
                break;
            case R.id.type4:
                type = result.getData().getCaseArray().get(3).getCount();
                show(type, result.getData().getCaseArray().get(3).getDisCount());
                break;

            case R.id.sure:
                buyChapter();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Builds the confirm text from the chosen case. For example, count "10" and discount "8" give
     * "优惠购买章节数: 10 章 (8折)".
     */
    private void show(String count, String discount) {

        long_item.setVisibility(View.GONE);
        chongzhi_show.setVisibility(View.VISIBLE);
        show_name.setText("优惠购买章节数: " + count + " 章 (" + discount + "折)");

    }

    @Override
    public void onBackPressed() {

        // overridePendingTransition(0, R.anim.close) plays no enter animation and the close
        // animation on the outgoing screen.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.close);
        finish();

    }


    public void setView(BaseDataBean<Des_Chapter_Bean> result) {

        title.setText("提示");
        // Only marks SureFlag. The result argument is not read.
        SureFlag = true;
    }

    public void setData(BaseDataBean<Des_Chapter_Bean> result) {

        linear.setVisibility(View.VISIBLE);

        // setOnClickListener makes a view clickable again, so setClickable(false) sticks only if
        // setListener ran before this. A disabled tile gets the item background and grey name
        // text.
        if (!result.getData().getCaseArray().get(0).isCanUse()) {
            type1.setBackgroundResource(R.drawable.bg_buychapter_itme);
            type1.setClickable(false);
            type1_name.setTextColor(getResources().getColor(R.color.C_666666));
        }
        if (!result.getData().getCaseArray().get(1).isCanUse()) {
            type2.setBackgroundResource(R.drawable.bg_buychapter_itme);
            type2.setClickable(false);
            type2_name.setTextColor(getResources().getColor(R.color.C_666666));
        }
        if (!result.getData().getCaseArray().get(2).isCanUse()) {
            type3.setBackgroundResource(R.drawable.bg_buychapter_itme);
            type3.setClickable(false);
            type3_name.setTextColor(getResources().getColor(R.color.C_666666));
        }
        if (!result.getData().getCaseArray().get(3).isCanUse()) {
            type4.setBackgroundResource(R.drawable.bg_buychapter_itme);
            type4.setClickable(false);
            type4_name.setTextColor(getResources().getColor(R.color.C_666666));
        }

        // Each label appends 折 to the server's discount string, so "8" shows as "8折".
        type1_discount.setText(result.getData().getCaseArray().get(0).getDisCount() + "折");
        type2_discount.setText(result.getData().getCaseArray().get(1).getDisCount() + "折");
        type3_discount.setText(result.getData().getCaseArray().get(2).getDisCount() + "折");
        type4_discount.setText(result.getData().getCaseArray().get(3).getDisCount() + "折");

        // A case count of "10" shows as "后10章".
        type1_name.setText("后" + result.getData().getCaseArray().get(0).getCount() +
                "章");
        type2_name.setText("后" + result.getData().getCaseArray().get(1).getCount() +
                "章");
        type3_name.setText("后" + result.getData().getCaseArray().get(2).getCount() +
                "章");
        type4_name.setText("后" + result.getData().getCaseArray().get(3).getCount() +
                "章");

        // Spaces are stripped from the start chapter name, so "第 1 章" shows as "第1章".
        name.setText("您将从(" + result.getData().getStartChapterName().replace(" ", "") + ")开始购买:");

    }

    /**
     * 服务器取得服务器端的章节信息
     */
    private void getDate() {

        // Form fields: the token saved under "token" (or "" if none), the book id and the start
        // chapter.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sd", SPUtil.getString("token", ""));
        map.put("bookId", bookid);
        map.put("startChapeterID", startChapeterID);

        RequestParams params = new RequestParams(map);

        asyncHttpClient.post(mContext, APIProtocol.getRootURL2() + "chapterBatchSta", params, new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void success(String json) {

                Gson gson = new Gson();
                Type type = new TypeToken<BaseDataBean<Des_Chapter_Bean>>() {
                }.getType();
                try {
                    // On a parse failure the handler toasts and returns, leaving result unchanged
                    // and the screen open.
                    result = gson.fromJson(json, type);
                } catch (Exception e) {
                    ToastAlone.showShortToast("数据解析失败");
                    e.printStackTrace();
                    return;
                }

                //获取成功
                if (result.getResult().equals("1")) {
                    // A successful reply also stores true under login_lormelia_setting.
                    SPUtil.putBoolean("login_lormelia_setting", true);


                    // A count of zero closes the screen with a toast. Any other count fills the
                    // tiles.
                    if (Integer.valueOf(result.getData().getChapterCount()) == 0) {
                        ToastAlone.showShortToast("无可购买章节");
                        finish();
                    } else {

                        setData(result);
                    }

                    //未登录
                } else if (result.getResult().equals("0")) {
                    // Result "0" shows the server's message, opens LoginActivity and closes this
                    // screen.
                    ToastAlone.showShortToast(result.getError_msg());
                    //未登陆 跳转到登陆界面
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                // These error codes are checked after the result branch, whatever it was. 604 only
                // toasts here, while 102 toasts and closes.
                if ("604".equals(result.getError_no())) {
                    ToastAlone.showShortToast(result.getError_msg());
                }
                if ("102".equals(result.getError_no())) {
                    ToastAlone.showShortToast(result.getError_msg());
                    finish();
                }


            }

            @Override
            public void returnDataError() {
                // Any data error closes the screen.
                finish();
            }

            @Override
            public void failure(Throwable error, String content) {

                ToastAlone.showShortToast("网络不给力，请重试。");

                LogUtil.e(this, "网络不给力，请重试。13");
                // A network failure toasts and then finishes through returnDataError.
                returnDataError();
            }


        });
    }


    private void buyChapter() {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sd", SPUtil.getString("token", ""));
        map.put("bookId", bookid);
        map.put("startChapeterID", startChapeterID);
        // The count is the one stored by the last tapped tile.
        map.put("count", type);

        RequestParams params = new RequestParams(map);

        asyncHttpClient.post(mContext, APIProtocol.getRootURL2() + "/batch_buy_chapter", params, new SimpleAsyncHttpResponseHandler(mContext) {

            @Override
            public void success(String json) {

                LogUtil.e(this, "303 json = " + json);
                Gson gson = new Gson();
                Type type = new TypeToken<BaseDataBean<Des_Chapter_Bean>>() {
                }.getType();
                try {
                    result = gson.fromJson(json, type);
                } catch (Exception e) {
                    ToastAlone.showShortToast("数据解析失败");
                    e.printStackTrace();
                    return;
                }

                //购买成功
                if (result.getResult().equals("1")) {
                    //加入书架
                    BookFileUtils.addFirstBook(bookDes);
                    // After the book is put first on the shelf, this flag is set and the screen
                    // closes.
                    SPUtil.putBoolean("isReadLocalBooks", true);
                    ToastAlone.showShortToast("购买成功");
                    finish();
                }

                // 提示后进入充值
                if ("604".equals(result.getError_no())) {
                    // Error 604 keeps the screen open and offers the recharge dialog.
                    ToastAlone.showShortToast(result.getError_msg());
                    chongZhi();
                }
                // Error 102 shows the server's message and closes the screen.
                if ("102".equals(result.getError_no())) {
                    ToastAlone.showShortToast(result.getError_msg());
                    finish();
                }
            }

            @Override
            public void returnDataError() {
                finish();
            }

            @Override
            public void failure(Throwable error, String content) {

                ToastAlone.showShortToast("网络不给力，请重试。");

                LogUtil.e(this, "网络不给力，请重试。13");
                returnDataError();
            }

        });

    }

    /**
     * Confirmation dialog. The button labelled 购买 dismisses it and runs buyChapter, while 取消 only
     * dismisses.
     */
    private void ShowPickDialog() {

        new AlertDialog.Builder(mContext).setTitle("是否购买...")
                .setNegativeButton("购买", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        buyChapter();
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        }).show();
    }

    /**
     * The button labelled 购买 opens RechargePage on top of this screen without finishing it. 取消
     * only dismisses.
     */
    private void chongZhi() {

        new AlertDialog.Builder(mContext).setTitle("进入充值页面...").setNegativeButton("购买", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, RechargePage.class);
                startActivity(intent);
            }
        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes R.anim.close as the enter animation and none for the exit.
        overridePendingTransition(R.anim.close, 0);
    }

}
