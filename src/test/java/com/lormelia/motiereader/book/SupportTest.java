/*
 * Drives the book detail's support screens under Robolectric: a reward, the votes, and the fan
 * ranking. Each test opens the detail of book 1001, taps a button, takes the intent the detail
 * started and builds the target screen from it. It then checks that screen against the stub
 * server's account and book data. Where a figure on the detail is checked, the target screen is
 * first paused or closed and the detail paused and resumed, and the figure read is the one shown
 * after that resume.
 */
package com.lormelia.motiereader.book;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.R;
import com.lormelia.motiereader.activity.BookDesActivity;
import com.lormelia.motiereader.activity.Fans;
import com.lormelia.motiereader.activity.RewardActivity1;
import com.lormelia.motiereader.activity.VoteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What readers give a book: rewards, votes, and the fan ranking that follows from them. */
public class SupportTest extends BookAreaTest {

	@Test
	public void aRewardSpendsTheBalanceAndJoinsTheDonorList() throws Exception {
		// Logged in, so the server accepts the reward; the test without login below is refused
		// with 未登录.
		login();
		ActivityController<BookDesActivity> des = detail("1001");
		click(des.get(), R.id.des_dashang);
		Intent intent = started(des.get());
		assertStarted(RewardActivity1.class, intent);
		ActivityController<RewardActivity1> controller = Robolectric.buildActivity(RewardActivity1.class, intent).setup();
		RewardActivity1 reward = controller.get();
		assertEquals("山海行记", text(reward, R.id.back_btn));
		PullToRefreshListView list = (PullToRefreshListView) reward.findViewById(R.id.reward_list);
		ListView rows = list.getRefreshableView();
		waitFor(() -> rows(list) == 3);
		// The list holds three rows before the reward and four after it, and position 1 is read as
		// the top donor row both times.
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("青灯", text(first, R.id.content));
		assertEquals("X10", text(first, R.id.tv_count));

		click(reward, R.id.button_ok);
		assertEquals("请选择打赏类型", toast());
		// Choosing a type fills the amount: the first type sets 10 and marks its tile with the
		// C_CCCCCC colour, the second sets 1.
		click(reward, R.id.lin_01);
		assertEquals("10", text(reward, R.id.num_edit));
		assertEquals(reward.getResources().getColor(R.color.C_CCCCCC),
				((ColorDrawable) reward.findViewById(R.id.lin_01).getBackground()).getColor());
		click(reward, R.id.lin_02);
		assertEquals("1", text(reward, R.id.num_edit));
		// At the amount 1 a decrease is refused with a toast and the amount stays; one increase
		// then makes it 2.
		click(reward, R.id.num_cut);
		assertEquals("不能再减了，再减就倒贴了！", toast());
		click(reward, R.id.num_add);
		assertEquals("2", text(reward, R.id.num_edit));
		((EditText) reward.findViewById(R.id.content_text)).setText("送两束花");
		// The balance is "0": the server refuses and the screen says so.
		click(reward, R.id.button_ok);
		waitToast("余额不足，请充值");
		// The test's own call: the account has been recharged.
		account().addProperty("balance", "500");
		// With 500 in the account the same request succeeds; the balance falls to 300, so two of
		// the second type cost 200 by these figures.
		click(reward, R.id.button_ok);
		waitToast("打赏成功");
		waitFor(() -> rows(list) == 4);
		first = rows.getAdapter().getView(1, null, rows);
		assertEquals("读者甲", text(first, R.id.content));
		assertEquals("X2", text(first, R.id.tv_count));
		assertEquals("送两束花", text(first, R.id.donateContent));
		assertEquals("300", account().get("balance").getAsString());
		// Back on the detail, the reward figure counts the one given.
		controller.pause().stop().destroy();
		// Resuming the detail is what shows the new figure: 3 before this reward, 4 after it.
		des.pause().resume();
		assertEquals("4", text(des.get(), R.id.reward_number));
	}

	@Test
	public void openingTheRewardsWithoutGivingLeavesTheFigure() throws Exception {
		// No login here, so the tap on OK after choosing the third type is refused, nothing is
		// given, and the detail still shows 3.
		ActivityController<BookDesActivity> des = detail("1001");
		click(des.get(), R.id.des_dashang);
		ActivityController<RewardActivity1> controller = Robolectric.buildActivity(RewardActivity1.class, started(des.get())).setup();
		PullToRefreshListView list = (PullToRefreshListView) controller.get().findViewById(R.id.reward_list);
		waitFor(() -> rows(list) == 3);
		click(controller.get(), R.id.lin_03);
		click(controller.get(), R.id.button_ok);
		assertEquals("未登录", toast());
		controller.pause().stop().destroy();
		des.pause().resume();
		assertEquals("3", text(des.get(), R.id.reward_number));
	}

	@Test
	public void aVoteSpendsATicketAndTheCountsChange() throws Exception {
		// The stub account starts with 3 recommend tickets and no gold ones, as the two button
		// labels show.
		login();
		ActivityController<BookDesActivity> des = detail("1001");
		click(des.get(), R.id.des_tuijian);
		Intent intent = started(des.get());
		assertStarted(VoteActivity.class, intent);
		VoteActivity vote = start(intent);
		assertEquals("山海行记", text(vote, R.id.book_name));
		assertEquals("37", text(vote, R.id.tj_num));
		assertEquals("12", text(vote, R.id.qd_num));
		assertEquals("5", text(vote, R.id.ranking));
		assertEquals(View.VISIBLE, vote.findViewById(R.id.gold_rel).getVisibility());
		assertEquals("投票(3张)", text(vote, R.id.vote_button_tj));
		assertEquals("投票(0张)", text(vote, R.id.vote_button_gold));

		// A recommend vote raises 37 to 38, and the label switches from the count form to the
		// available form with 2 left, matching the account's ticket field.
		click(vote, R.id.vote_button_tj);
		waitFor(() -> "38".equals(text(vote, R.id.tj_num)));
		assertEquals("投票成功", toast());
		assertEquals("投票(可用2)", text(vote, R.id.vote_button_tj));
		assertEquals("2", account().get("ticket").getAsString());
		// Two qd votes take 12 to 14, each awaited on the screen's figure; a gold tap with no
		// tickets is refused on the screen.
		click(vote, R.id.vote_button_qd);
		waitFor(() -> "13".equals(text(vote, R.id.qd_num)));
		click(vote, R.id.vote_button_qd);
		waitFor(() -> "14".equals(text(vote, R.id.qd_num)));
		click(vote, R.id.vote_button_gold);
		assertEquals("可用票数为0", toast());
		// The server's book record holds the same counts the screen shows.
		assertEquals("38", details("1001").get("supportCount").getAsString());
		assertEquals("14", details("1001").get("awaitCount").getAsString());
		// Back on the detail, only the recommend vote is added to the recommend count.
		vote.onBackPressed();
		// Leaving the vote screen stores 1 under tj_ticket, the recommend votes cast on this
		// visit, and the detail then shows 37 + 1 = 38.
		assertEquals(1, SPUtil.getInt("tj_ticket", 0));
		des.pause().resume();
		assertEquals("38", text(des.get(), R.id.recommend_number));
	}

	@Test
	public void goldVotesStopWhenTheTicketsAreSpent() throws Exception {
		login();
		// One gold ticket is granted before the screen opens, so the gold label reads 1张.
		account().addProperty("goldTicket", "1");
		ActivityController<BookDesActivity> des = detail("1001");
		click(des.get(), R.id.des_tuijian);
		VoteActivity vote = start(started(des.get()));
		assertEquals("投票(1张)", text(vote, R.id.vote_button_gold));
		click(vote, R.id.vote_button_gold);
		// The gold vote is awaited through the ranking figure, which moves from 5 to 6 in the stub
		// data.
		waitFor(() -> "6".equals(text(vote, R.id.ranking)));
		assertEquals("投票(可用0)", text(vote, R.id.vote_button_gold));
		// The spent ticket is counted: the second tap is refused on the screen, and no vote is sent.
		click(vote, R.id.vote_button_gold);
		assertEquals("可用票数为0", toast());
		// A single hit on the gold vote endpoint shows the second tap never reached the server.
		assertEquals(1, server.hits("goden"));
		assertEquals("0", account().get("goldTicket").getAsString());
	}

	@Test
	public void fansAreRankedAndTheUserSeesTheirPlace() throws Exception {
		login();
		BookDesActivity des = detail("1001").get();
		// The book is followed first; waiting on the follow request's hit count makes sure it
		// finished before the fans screen opens.
		click(des, R.id.des_mybook);
		waitFor(() -> server.hits("follow/1001/2/add") == 1);
		click(des, R.id.des_fensi);
		Intent intent = started(des);
		assertStarted(Fans.class, intent);
		Fans fans = start(intent);
		ListView list = (ListView) fans.findViewById(R.id.fan_listview);
		// The stub ranking has six fans and the logged-in reader 501 is last, hence row 5 and the
		// rank 6 in the banner.
		waitFor(() -> list.getAdapter().getCount() == 6);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(top, R.id.rank_num));
		assertEquals("江上客", text(top, R.id.followerName));
		assertEquals("1200", text(top, R.id.follow));
		assertEquals("读者甲", text(list.getAdapter().getView(5, null, list), R.id.followerName));
		assertEquals(View.VISIBLE, fans.findViewById(R.id.ranking_rela).getVisibility());
		assertEquals("你在《山海行记》的粉丝榜中排名:6", text(fans, R.id.ranking));

		// Someone not on the list is told so; logged out, the own rank is not shown.
		SPUtil.putString("user_id", "502");
		Fans other = start(intent);
		waitFor(() -> "你尚未进入本书的粉丝榜排名".equals(text(other, R.id.ranking)));
		SPUtil.putString("user_id", "");
		// With an empty id the list still loads but the own-rank bar is gone; the three starts
		// make the three ranking requests counted at the end.
		Fans nobody = start(intent);
		ListView rows = (ListView) nobody.findViewById(R.id.fan_listview);
		waitFor(() -> rows.getAdapter().getCount() == 6);
		assertEquals(View.GONE, nobody.findViewById(R.id.ranking_rela).getVisibility());
		assertEquals(3, server.hits("v2/bookfollow"));
	}
}
