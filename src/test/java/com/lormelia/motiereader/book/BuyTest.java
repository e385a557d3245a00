/*
 * Covers buying from the detail's buy button: a whole book through DesBookBuy, started for a
 * result, and chapters through DesChapterBuy, started plainly. The stub server's account holds the
 * balance, the spending list and the bought chapter ids. The tests read it back to check that a
 * short balance changes nothing and that a paid purchase deducts the price and records what was
 * bought.
 */
package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonPrimitive;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.DesBookBuy;
import com.lormelia.motiereader.activity.DesChapterBuy;
import com.lormelia.motiereader.activity.LoginActivity;
import com.lormelia.motiereader.activity.RechargePage;
import com.lormelia.motiereader.utils.BookFileUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying a whole book or chapters from the detail, against the account's balance (unpaid: "0"). */
public class BuyTest extends BookAreaTest {

	/**
	 * The same sure button first asks to buy and, once the reply says the balance is short,
	 * becomes a recharge button that starts RechargePage.
	 */
	@Test
	public void shortBalanceOffersRechargeForABookAndForChapters() throws Exception {
		login();
		BookDesActivity des = detail("1005").get();
		assertEquals("购买", text(des, R.id.down_text));
		click(des, R.id.des_download);
		ShadowActivity.IntentForResult forResult = startedForResult(des);
		assertStarted(DesBookBuy.class, forResult.intent);
		// 101 is the request code; the paid test below hands back 102 as the result.
		assertEquals(101, forResult.requestCode);
		DesBookBuy book = start(forResult.intent);
		assertEquals("城市角落", text(book, R.id.name));
		assertEquals("200磨铁币", text(book, R.id.price));
		click(book, R.id.sure);
		waitFor(() -> "提示".equals(text(book, R.id.title)));
		assertEquals("余额不足，请先充值", text(book, R.id.balance));
		assertEquals(View.VISIBLE, book.findViewById(R.id.balance).getVisibility());
		assertEquals("充值", text(book, R.id.sure));
		click(book, R.id.sure);
		assertStarted(RechargePage.class, started(book));

		// Book 1001 sells by chapter, and the offer starts at 第五章, the first chapter the chapter
		// list marks as paid.
		des = detail("1001").get();
		click(des, R.id.des_download);
		Intent intent = started(des);
		assertStarted(DesChapterBuy.class, intent);
		DesChapterBuy chapters = start(intent);
		waitFor(() -> chapters.findViewById(R.id.linear).getVisibility() == View.VISIBLE);
		assertEquals("您将从(第五章)开始购买:", text(chapters, R.id.name));
		assertEquals("后2章", text(chapters, R.id.type2_name));
		assertEquals("9折", text(chapters, R.id.type2_discount));
		// The third offer stays unclickable for this book, so the test picks type2, two chapters
		// at a discount.
		assertFalse(chapters.findViewById(R.id.type3).isClickable());
		click(chapters, R.id.type2);
		assertEquals("优惠购买章节数: 2 章 (9折)", text(chapters, R.id.show_name));
		click(chapters, R.id.sure);
		// A short balance for chapters shows both a toast and an alert dialog; the dialog's
		// negative button is the one that opens recharge.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog recharge = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("余额不足，请先充值", toast());
		recharge.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertStarted(RechargePage.class, started(chapters));
		// Nothing is charged: the balance stays "0" and bought is absent or empty.
		assertEquals("0", account().get("balance").getAsString());
		assertFalse(account().has("bought") && account().getAsJsonArray("bought").size() > 0);
	}

	@Test
	public void aPaidPurchaseShelvesTheBookAndTheDetailTakesItsResult() throws Exception {
		login();
		// The test's own call: the account has been recharged.
		account().addProperty("balance", "300");
		ActivityController<BookDesActivity> controller = detail("1005");
		BookDesActivity des = controller.get();
		click(des, R.id.des_download);
		ShadowActivity.IntentForResult forResult = startedForResult(des);
		DesBookBuy book = start(forResult.intent);
		click(book, R.id.sure);
		waitFor(book::isFinishing);
		assertEquals("购买成功", toast());
		// The buy screen finishes with 102; fed back to the detail, a pause and resume then show
		// the book as shelved.
		assertEquals(102, shadowOf(book).getResultCode());
		// The balance of 300 less the price of 200 leaves "100".
		assertEquals("100", account().get("balance").getAsString());
		assertEquals("全本", account().getAsJsonArray("spending").get(0).getAsJsonObject().get("what").getAsString());
		// A whole-book purchase records the book's chapters as bought; 1005005 is checked as one
		// of them.
		assertTrue(account().getAsJsonArray("bought").contains(new JsonPrimitive("1005005")));
		assertTrue(BookFileUtils.isExistsInBooks("1005"));
		shadowOf(des).receiveResult(forResult.intent, 102, null);
		controller.pause().resume();
		assertEquals("已在书架", text(des, R.id.collect_flag1));
		// A token the server no longer knows: the chapter offers send the user to log in.
		SPUtil.putString("token", "expired");
		des = detail("1001").get();
		click(des, R.id.des_download);
		// The chapter offer closes by itself with a login prompt and starts LoginActivity.
		DesChapterBuy chapters = start(started(des));
		waitFor(chapters::isFinishing);
		assertEquals("请先登录", toast());
		assertStarted(LoginActivity.class, started(chapters));
	}
}
