/*
 * Buys a chapter through the server and reopens the book when the purchase succeeds. chapterBuy
 * first checks the network, then login for chapters that are not free; if either fails it sets a
 * state flag and refreshes the chapter synchronously on the caller's thread. Otherwise it posts
 * the stored token with useTicket=true to the buy endpoint. The handler parses the reply as a
 * chapter detail: result "1" calls Document.OpenBook, and anything else shows the server's error
 * message.
 */
package com.lormelia.read.engine;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lormelia.android.utils.PublicUtil;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.android.utils.ToastAlone;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.ChapterDetailBean;
import com.lormelia.motiereader.comment.APIProtocol;
import com.lormelia.motiereader.utils.SimpleAsyncHttpResponseHandler;
import com.lormelia.motiereader.utils.SystemUtil;

import java.lang.reflect.Type;
import java.util.HashMap;

public class EngineOP {

	public static void chapterBuy(final Chapter chapter) {

		if (!PublicUtil.isNetworkAvailable(Document.Instance().context)) {
			chapter.state.noNetwork = true;
			chapter.OnRefresh();
		} else if (!chapter.isFree && !SystemUtil.isLogin()) {
			chapter.state.needLogin = true;
			chapter.OnRefresh();
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			String sid = SPUtil.getString("token", "");
			map.put("sd", sid);
			map.put("useTicket", "true");
			RequestParams params = new RequestParams(map);
			// The URL is root + "/buy/chapter/" + cid + "?"; the parameters travel in the POST
			// body.
			client.post(Document.Instance().context, APIProtocol.getRootURL()
					+ "/buy/chapter/" + chapter.cid + "?", params,
					new SimpleAsyncHttpResponseHandler(
							Document.Instance().context) {
						@Override
						public void success(String resultData) {

							Gson gson = new Gson();
							Type type = new TypeToken<BaseDataBean<ChapterDetailBean>>() {
							}.getType();
							BaseDataBean<ChapterDetailBean> chapter;
							// This preference is set to true for every success reply, before
							// parsing.
							SPUtil.putBoolean("login_lormelia_setting", true);
							try {
								chapter = gson.fromJson(resultData, type);
								if (chapter != null && chapter.getData() != null
										&& "1".equals(chapter.getResult())) {
									// Reopening the book is the only follow-up; the chapter's own
									// state is not touched here.
									Document.Instance().OpenBook();
								} else {
									ToastAlone
											.showShortToast(chapter != null ? chapter.getError_msg() : "数据解析失败");
									LogUtils.e("70 result.getError_msg() = "
											+ (chapter != null ? chapter.getError_msg() : "数据解析失败"));
								}
							} catch (JsonSyntaxException e) {
								ToastAlone.showShortToast("数据解析失败");
								e.printStackTrace();
							}
						}

						@Override
						public void failure(Throwable t, String s) {
							LogUtils.e("网络不给力，请重试。39");
							returnDataError();
						}

						@Override
						public void returnDataError() {

						}
					});
		}
	}
}
