package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The stub server's requests for book detail, likes, shares, comments, rewards, votes, fans and buying
 * books or chapters. A book's counts, reviews (with their replies), donations and sample fans are in the
 * data file's "details" under the book id; the requests add to them for the run. Balances and tickets
 * are the account's ("balance", "ticket", "goldTicket"); buying or donating takes the balance and is recorded in
 * the account's "spending", a short balance answers unpaid (102 or 604): only a test's own change of the
 * balance lets it through.
 */
class BookRoutes {

	private static final int[] CASE_COUNTS = { 1, 2, 5, 10 };
	private static final int[] CASE_DISCOUNTS = { 10, 9, 8, 7 };

	private final StubServer stub;
	private int nextId = 800001;

	BookRoutes(final StubServer stub) {
		this.stub = stub;
		// Book detail, on either root: the BookDetailBean shape.
		stub.on("(v2/)?book/(\\d+)", request -> {
			JsonObject book = stub.book(request.groups[2]);
			if (book == null) {
				return stub.fail("0", "书籍不存在");
			}
			return stub.ok(detail(stub, book, stub.user(request)));
		});
		// Follow (add to the shelf): the user's shelf is the "shelf" array of book ids on the account.
		stub.on("follow/(\\d+)/2/add", request -> {
			JsonObject user = stub.user(request);
			if (user == null) {
				return stub.fail("0", "请先登录");
			}
			if (stub.book(request.groups[1]) == null) {
				return stub.fail("0", "书籍不存在");
			}
			JsonArray shelf = StubServer.shelf(user);
			if (!shelf.contains(new JsonPrimitive(request.groups[1]))) {
				shelf.add(request.groups[1]);
			}
			return stub.ok(new JsonObject());
		});
		// Like (books of group "3"): toggles the user's like and answers the new state and count.
		stub.on("v2/book_favorite", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.param("bookId", ""));
			if (user == null || book == null) {
				return stub.fail("0", user == null ? "请先登录" : "书籍不存在");
			}
			JsonArray favorers = list(extra(stub, book), "favorers");
			boolean favor = !favorers.remove(user.get("id"));
			if (favor) {
				favorers.add(user.get("id"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("wasFavor", favor);
			data.addProperty("favorCount", support(stub, book));
			return stub.ok(data);
		});
		// What a share of the book says; the share id numbers the shares of the run.
		stub.on("v2/shareV2/(\\d+)", request -> {
			JsonObject book = stub.book(request.groups[1]);
			if (book == null) {
				return stub.fail("0", "书籍不存在");
			}
			JsonObject data = new JsonObject();
			data.add("title", book.get("name"));
			data.add("content", book.get("introduce"));
			data.addProperty("imgUrl", stub.url() + book.get("icon").getAsString());
			data.addProperty("shareId", String.valueOf(nextId++));
			data.addProperty("userId", request.param("userId", ""));
			return stub.ok(data);
		});
		// A book's reviews, newest first, by pages of pageSize.
		stub.on("book/(\\d+)/review", request -> {
			JsonObject book = stub.book(request.groups[1]);
			if (book == null) {
				return stub.fail("0", "书籍不存在");
			}
			List<JsonObject> reviews = newestFirst(list(extra(stub, book), "reviews"));
			JsonArray page = new JsonArray();
			for (JsonObject review : page(reviews, request, "page")) {
				JsonObject item = new JsonObject();
				item.add("id", review.get("id"));
				item.add("title", review.get("title"));
				item.add("summary", review.get("content"));
				item.addProperty("publishTime", ms(review.get("time").getAsString()));
				item.addProperty("userIcon", stub.url() + "cover/user.png");
				item.addProperty("best", review.has("best") && review.get("best").getAsBoolean());
				page.add(item);
			}
			JsonObject data = allow(stub.user(request));
			data.addProperty("total", String.valueOf(reviews.size()));
			data.add("data", page);
			return stub.ok(data);
		});
		// One review, its time as the header shows it, with the first page of its replies.
		stub.on("review/(\\d+)", request -> {
			JsonObject review = review(request.groups[1]);
			if (review == null) {
				return stub.fail("0", "评论不存在");
			}
			JsonObject data = comment(stub, review);
			data.add("title", review.get("title"));
			data.addProperty("createTime", review.get("time").getAsString().substring(0, 16));
			List<JsonObject> replies = newestFirst(list(review, "replies"));
			data.addProperty("total", String.valueOf(replies.size()));
			data.add("replyList", replies(replies.subList(0, Math.min(10, replies.size()))));
			return stub.ok(data);
		});
		// A further page of a review's replies (ten a page).
		stub.on("reply/6/(\\d+)/list", request -> {
			JsonObject review = review(request.groups[1]);
			if (review == null) {
				return stub.fail("0", "评论不存在");
			}
			request.params.put("pageSize", "10");
			List<JsonObject> replies = newestFirst(list(review, "replies"));
			JsonObject data = new JsonObject();
			data.addProperty("total", String.valueOf(replies.size()));
			data.add("replyList", replies(page(replies, request, "page")));
			return stub.ok(data);
		});
		// The user replies to a review.
		stub.on("reply/6/(\\d+)/add", request -> {
			JsonObject user = stub.user(request);
			JsonObject review = review(request.groups[1]);
			if (user == null || review == null) {
				return stub.fail("0", user == null ? "请先登录" : "评论不存在");
			}
			if (request.param("content", "").trim().isEmpty()) {
				return stub.fail("0", "回复内容不能为空");
			}
			JsonObject reply = entry(user, request.param("content"));
			reply.addProperty("id", String.valueOf(nextId++));
			list(review, "replies").add(reply);
			return stub.ok(new JsonObject());
		});
		// The user writes a review of a book: a title (may be empty) and at least ten characters.
		stub.on("v2/review/(\\d+)/add", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.groups[1]);
			if (user == null || book == null) {
				return stub.fail("0", user == null ? "请先登录" : "书籍不存在");
			}
			if (request.param("content", "").trim().length() < 10) {
				return stub.fail("0", "评论内容必须大于10字");
			}
			JsonObject review = entry(user, request.param("content"));
			review.addProperty("id", String.valueOf(nextId++));
			review.addProperty("title", request.param("name", ""));
			review.addProperty("best", false);
			review.add("replies", new JsonArray());
			list(extra(stub, book), "reviews").add(review);
			return stub.ok(new JsonObject());
		});
		// A book's donations, newest first, by pages of pageSize.
		stub.on("book/(\\d+)/donate/list", request -> {
			JsonObject book = stub.book(request.groups[1]);
			if (book == null) {
				return stub.fail("0", "书籍不存在");
			}
			List<JsonObject> donations = newestFirst(list(extra(stub, book), "donations"));
			JsonArray page = new JsonArray();
			for (JsonObject donation : page(donations, request, "pageNo")) {
				JsonObject item = new JsonObject();
				item.add("userName", donation.get("user"));
				item.addProperty("userIcon", stub.url() + "cover/user.png");
				item.add("count", donation.get("count"));
				item.add("donateType", gift(donation.get("type").getAsString()).get("name"));
				item.add("donateContent", donation.get("content"));
				item.addProperty("donateTime", ms(donation.get("time").getAsString()));
				page.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("total", String.valueOf(donations.size()));
			data.add("data", page);
			return stub.ok(data);
		});
		// The user donates count gifts of a type: the gifts' price comes off the balance.
		stub.on("book/(\\d+)/donate", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.groups[1]);
			JsonObject gift = gift(request.param("type", ""));
			int count = number(request.param("count"));
			if (user == null) {
				return refuse("201", "请先登录");
			}
			if (book == null || gift == null || count < 1) {
				return stub.fail("0", book == null ? "书籍不存在" : "请选择打赏的礼物和数量");
			}
			if (!spend(user, gift.get("price").getAsInt() * count, book, "打赏")) {
				return refuse("102", "余额不足，请充值");
			}
			JsonObject donation = entry(user, request.param("content", ""));
			donation.addProperty("type", gift.get("type").getAsString());
			donation.addProperty("count", String.valueOf(count));
			list(extra(stub, book), "donations").add(donation);
			return stub.ok(new JsonObject());
		});
		// A vote: a recommend ("tuijian") or gold ("huangjinliansai") vote spends one of the user's
		// tickets of that kind; an expect ("qidai") vote is free.
		stub.on("goden", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.param("bookId", ""));
			if (user == null || book == null) {
				return stub.fail("0", user == null ? "请先登录" : "书籍不存在");
			}
			String type = request.param("type", "");
			String ticket = type.equals("tuijian") ? "ticket" : type.equals("huangjinliansai") ? "goldTicket" : null;
			if (ticket == null && !type.equals("qidai")) {
				return stub.fail("0", "投票类型错误");
			}
			if (ticket != null) {
				int left = user.has(ticket) ? number(user.get(ticket).getAsString()) : 0;
				if (left < 1) {
					return stub.fail("0", "可用票数不足");
				}
				user.addProperty(ticket, String.valueOf(left - 1));
			}
			String key = type.equals("tuijian") ? "supportCount" : ticket != null ? "goldCount" : "awaitCount";
			JsonObject extra = extra(stub, book);
			extra.addProperty(key, String.valueOf(number(text(extra, key, "0")) + 1));
			return stub.ok(new JsonObject());
		});
		// The fans of a book ranked by what they gave it, and the asking user's own rank ("0": none).
		stub.on("v2/bookfollow", request -> {
			JsonObject book = stub.book(request.param("id", ""));
			if (book == null) {
				return stub.fail("0", "书籍不存在");
			}
			List<JsonObject> fans = fans(stub, book);
			JsonArray list = new JsonArray();
			String rank = "0";
			for (int i = 0; i < fans.size(); i++) {
				JsonObject fan = fans.get(i);
				if (fan.has("id") && fan.get("id").getAsString().equals(request.param("userId"))) {
					rank = String.valueOf(i + 1);
				}
				if (i < number(request.param("pageSize", "20"))) {
					JsonObject item = new JsonObject();
					item.addProperty("followerIcon", stub.url() + "cover/user.png");
					item.add("followerName", fan.get("name"));
					item.addProperty("followerUrl", "");
					item.add("follow", fan.get("value"));
					item.add("level", fan.get("level"));
					list.add(item);
				}
			}
			JsonObject data = new JsonObject();
			data.add("bookName", book.get("name"));
			data.addProperty("followRanking", rank);
			data.add("followList", list);
			return stub.ok(data);
		});
		// Buying a whole book (group "3") with the account's balance.
		stub.on("v2/book_buy/(\\d+)", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.groups[1]);
			if (user == null || book == null) {
				return stub.fail("0", user == null ? "请先登录" : "书籍不存在");
			}
			List<JsonObject> unbought = unbought(user, book, "0");
			if (!unbought.isEmpty()) {
				if (!spend(user, number(book.get("price").getAsString()), book, "全本")) {
					return refuse("604", "余额不足，请先充值");
				}
				for (JsonObject chapter : unbought) {
					ReaderRoutes.bought(user).add(chapter.get("id"));
				}
			}
			return stub.ok(new JsonObject());
		});
		// The offers for buying the paid chapters not yet bought, from a chapter on ("0": the first).
		stub.on("v2/chapterBatchSta", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.param("bookId", ""));
			if (user == null || book == null) {
				return stub.fail(user == null ? "0" : "2", user == null ? "请先登录" : "书籍不存在");
			}
			return stub.ok(offers(unbought(user, book, request.param("startChapeterID", "0"))));
		});
		// Buying the next count of those chapters at the offer's discount.
		stub.on("v2/batch_buy_chapter", request -> {
			JsonObject user = stub.user(request);
			JsonObject book = stub.book(request.param("bookId", ""));
			if (user == null || book == null) {
				return stub.fail(user == null ? "0" : "2", user == null ? "请先登录" : "书籍不存在");
			}
			List<JsonObject> unbought = unbought(user, book, request.param("startChapeterID", "0"));
			int offer = -1;
			for (int i = 0; i < CASE_COUNTS.length; i++) {
				if (String.valueOf(CASE_COUNTS[i]).equals(request.param("count")) && CASE_COUNTS[i] <= unbought.size()) {
					offer = i;
				}
			}
			if (offer < 0) {
				return stub.fail("2", "请选择购买的章节数");
			}
			List<JsonObject> chosen = unbought.subList(0, CASE_COUNTS[offer]);
			int price = 0;
			for (JsonObject chapter : chosen) {
				price += number(chapter.get("price").getAsString());
			}
			if (!spend(user, (price * CASE_DISCOUNTS[offer] + 9) / 10, book, chosen.size() + "章")) {
				return refuse("604", "余额不足，请先充值");
			}
			for (JsonObject chapter : chosen) {
				ReaderRoutes.bought(user).add(chapter.get("id"));
			}
			return stub.ok(offers(unbought(user, book, "0")));
		});
	}

	/** The detail of a sample book as the app's BookDetailBean reads it. */
	static JsonObject detail(StubServer stub, JsonObject book, JsonObject user) {
		JsonObject detail = new JsonObject();
		for (String key : new String[] { "id", "name", "authorName", "introduce", "icon", "sortId", "sortName", "words",
				"price", "group", "finished", "tags" }) {
			detail.add(key.equals("tags") ? "tag" : key, book.get(key));
		}
		detail.addProperty("icon", stub.url() + book.get("icon").getAsString());
		detail.add("discountPrice", book.get("price"));
		detail.add("realPrice", book.get("price"));
		JsonArray chapters = book.getAsJsonArray("chapters");
		JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
		JsonObject lastChapter = new JsonObject();
		lastChapter.add("id", last.get("id"));
		lastChapter.add("name", last.get("name"));
		lastChapter.addProperty("showTime", ms(book.get("updateTime").getAsString()));
		JsonArray lastChapterList = new JsonArray();
		lastChapterList.add(lastChapter);
		detail.add("lastChapterList", lastChapterList);
		detail.addProperty("chapterCount", String.valueOf(chapters.size()));
		detail.add("firstChapterId", chapters.get(0).getAsJsonObject().get("id"));
		detail.addProperty("status", !book.get("finished").getAsBoolean());
		detail.addProperty("follow", user != null && StubServer.shelf(user).contains(book.get("id")));
		JsonObject extra = extra(stub, book);
		detail.addProperty("readPV", text(extra, "readPV", "0"));
		detail.addProperty("version", text(extra, "version", ""));
		detail.addProperty("publishTime", ms(text(extra, "publishTime", book.get("updateTime").getAsString())));
		detail.addProperty("limitedFreeEndTime", "");
		detail.addProperty("supportCount", String.valueOf(support(stub, book)));
		detail.addProperty("favorCount", String.valueOf(support(stub, book)));
		detail.addProperty("wasFavor", user != null && list(extra, "favorers").contains(user.get("id")));
		detail.addProperty("awaitCount", text(extra, "awaitCount", "0"));
		detail.addProperty("goldMatchCount", text(extra, "goldCount", "0"));
		detail.addProperty("isGolden", extra.has("golden") && extra.get("golden").getAsBoolean());
		detail.addProperty("userSupportCount", user == null ? "0" : text(user, "ticket", "0"));
		detail.addProperty("userGoldMatchCount", user == null ? "0" : text(user, "goldTicket", "0"));
		detail.addProperty("reward", String.valueOf(list(extra, "donations").size()));
		detail.addProperty("followCount", String.valueOf(fans(stub, book).size()));
		detail.add("allowRecommend", allow(user).get("allowRecommend"));
		detail.add("allowRecommendMsg", allow(user).get("allowRecommendMsg"));
		List<JsonObject> reviews = newestFirst(list(extra, "reviews"));
		detail.addProperty("reviewListCount", String.valueOf(reviews.size()));
		JsonArray reviewList = new JsonArray();
		for (JsonObject review : reviews.subList(0, Math.min(3, reviews.size()))) {
			JsonObject item = comment(stub, review);
			item.add("reviewId", review.get("id"));
			reviewList.add(item);
		}
		detail.add("reviewList", reviewList);
		detail.add("tuijianBookList", stub.recommended(book));
		// Every book of the author, this one included: the app shows the list when it holds another.
		JsonArray authorBooks = new JsonArray();
		for (JsonElement element : stub.data.getAsJsonArray("books")) {
			if (element.getAsJsonObject().get("authorName").equals(book.get("authorName"))) {
				authorBooks.add(stub.bookBean(element.getAsJsonObject()));
			}
		}
		detail.add("authorBookList", authorBooks);
		return detail;
	}

	/** The counts, reviews, donations and fans of a book ("details" in the data file), made on first use. */
	static JsonObject extra(StubServer stub, JsonObject book) {
		if (!stub.data.has("details")) {
			stub.data.add("details", new JsonObject());
		}
		JsonObject details = stub.data.getAsJsonObject("details");
		String id = book.get("id").getAsString();
		if (!details.has(id)) {
			details.add(id, new JsonObject());
		}
		return details.getAsJsonObject(id);
	}

	/** The recommend count of a book; for a book of group "3" its likes are added. */
	private static int support(StubServer stub, JsonObject book) {
		JsonObject extra = extra(stub, book);
		int likes = book.get("group").getAsString().equals("3") ? list(extra, "favorers").size() : 0;
		return number(text(extra, "supportCount", "0")) + likes;
	}

	/** The sample fans and the accounts that follow the book or gave to it, by what they gave. */
	private static List<JsonObject> fans(StubServer stub, JsonObject book) {
		List<JsonObject> fans = new ArrayList<JsonObject>();
		for (JsonElement fan : list(extra(stub, book), "fans")) {
			fans.add(fan.getAsJsonObject());
		}
		for (JsonElement element : stub.data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			int given = 0;
			boolean donor = false;
			for (JsonElement donation : list(extra(stub, book), "donations")) {
				JsonObject d = donation.getAsJsonObject();
				if (d.has("userId") && d.get("userId").equals(user.get("id"))) {
					JsonObject gift = gift(stub, d.get("type").getAsString());
					given += number(gift.get("price").getAsString()) * number(d.get("count").getAsString());
					donor = true;
				}
			}
			if (donor || StubServer.shelf(user).contains(book.get("id"))) {
				JsonObject fan = new JsonObject();
				fan.add("id", user.get("id"));
				fan.add("name", user.get("name"));
				fan.addProperty("level", text(user, "level", "1"));
				fan.addProperty("value", String.valueOf(given));
				fans.add(fan);
			}
		}
		fans.sort((a, b) -> number(b.get("value").getAsString()) - number(a.get("value").getAsString()));
		return fans;
	}

	/** Whether the user may write a review (logged in), with the message for when not. */
	private static JsonObject allow(JsonObject user) {
		JsonObject data = new JsonObject();
		data.addProperty("allowRecommend", user != null);
		data.addProperty("allowRecommendMsg", user == null ? "登录后才能发表评论" : "");
		return data;
	}

	/** A review as the detail and the review screen read it (CommentBean). */
	private static JsonObject comment(StubServer stub, JsonObject review) {
		JsonObject item = new JsonObject();
		item.add("name", review.get("title"));
		item.addProperty("userIcon", stub.url() + "cover/user.png");
		item.add("userName", review.get("user"));
		item.add("content", review.get("content"));
		item.addProperty("createTime", ms(review.get("time").getAsString()));
		return item;
	}

	/** Replies as ReplyBean reads them. */
	private JsonArray replies(List<JsonObject> replies) {
		JsonArray list = new JsonArray();
		for (JsonObject reply : replies) {
			JsonObject item = new JsonObject();
			item.addProperty("replyId", text(reply, "id", ""));
			item.add("replyContent", reply.get("content"));
			item.add("replyUserName", reply.get("user"));
			item.addProperty("replyUserIcon", stub.url() + "cover/user.png");
			item.addProperty("replyUserId", text(reply, "userId", ""));
			item.addProperty("replyUserLevel", "1");
			item.addProperty("replyCreateTime", ms(reply.get("time").getAsString()));
			list.add(item);
		}
		return list;
	}

	/** The review with this id, in any book. */
	private JsonObject review(String id) {
		for (JsonElement element : stub.data.getAsJsonArray("books")) {
			for (JsonElement review : list(extra(stub, element.getAsJsonObject()), "reviews")) {
				if (review.getAsJsonObject().get("id").getAsString().equals(id)) {
					return review.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** A new review, reply or donation of the user, dated now. */
	private static JsonObject entry(JsonObject user, String content) {
		JsonObject entry = new JsonObject();
		entry.add("user", user.get("name"));
		entry.add("userId", user.get("id"));
		entry.addProperty("content", content);
		entry.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		return entry;
	}

	/**
	 * Takes the price off the user's balance and records it in the account's "spending" (newest first,
	 * as PayRoutes shows it); false (and nothing taken) when the balance is short.
	 */
	private static boolean spend(JsonObject user, int price, JsonObject book, String what) {
		int balance = number(text(user, "balance", "0"));
		if (balance < price) {
			return false;
		}
		user.addProperty("balance", String.valueOf(balance - price));
		JsonObject record = new JsonObject();
		record.add("book", book.get("id"));
		record.addProperty("what", what);
		record.add("date", entry(user, "").get("time"));
		record.addProperty("money", String.valueOf(price));
		record.addProperty("type", "0");
		JsonArray spending = new JsonArray();
		spending.add(record);
		spending.addAll(list(user, "spending"));
		user.add("spending", spending);
		return true;
	}

	/** The book's paid chapters the user has not bought, from the chapter with the given id on. */
	private static List<JsonObject> unbought(JsonObject user, JsonObject book, String from) {
		List<JsonObject> chapters = new ArrayList<JsonObject>();
		boolean started = ReaderRoutes.chapter(book, from) == null;
		for (JsonElement element : book.getAsJsonArray("chapters")) {
			JsonObject chapter = element.getAsJsonObject();
			started |= chapter.get("id").getAsString().equals(from);
			if (started && !chapter.get("free").getAsBoolean() && !ReaderRoutes.bought(user).contains(chapter.get("id"))) {
				chapters.add(chapter);
			}
		}
		return chapters;
	}

	/** The batch offers (Des_Chapter_Bean) for the given chapters. */
	private static JsonObject offers(List<JsonObject> chapters) {
		JsonObject data = new JsonObject();
		JsonArray ids = new JsonArray();
		int price = 0;
		for (JsonObject chapter : chapters) {
			ids.add(chapter.get("id"));
			price += number(chapter.get("price").getAsString());
		}
		JsonArray cases = new JsonArray();
		for (int i = 0; i < CASE_COUNTS.length; i++) {
			JsonObject offer = new JsonObject();
			offer.addProperty("canUse", CASE_COUNTS[i] <= chapters.size());
			offer.addProperty("count", String.valueOf(CASE_COUNTS[i]));
			offer.addProperty("disCount", String.valueOf(CASE_DISCOUNTS[i]));
			cases.add(offer);
		}
		data.add("chapterIdArray", ids);
		data.add("caseArray", cases);
		data.addProperty("chapterCount", String.valueOf(chapters.size()));
		data.addProperty("consumeCount", String.valueOf(price));
		data.addProperty("startChapterName", chapters.isEmpty() ? "" : chapters.get(0).get("name").getAsString());
		return data;
	}

	/** A refusal with its own error number (102 short balance, 201 not logged in, 604 recharge). */
	private JsonObject refuse(String errorNo, String message) {
		JsonObject answer = stub.fail("0", message);
		answer.addProperty("error_no", errorNo);
		return answer;
	}

	private JsonObject gift(String type) {
		return gift(stub, type);
	}

	/** The gift of this type ("1" to "8"), or null. */
	private static JsonObject gift(StubServer stub, String type) {
		for (JsonElement gift : stub.data.getAsJsonArray("gifts")) {
			if (gift.getAsJsonObject().get("type").getAsString().equals(type)) {
				return gift.getAsJsonObject();
			}
		}
		return null;
	}

	/** The page the request asks for (its page parameter from 1, "pageSize" rows, 10 by default). */
	private static List<JsonObject> page(List<JsonObject> rows, StubServer.Request request, String pageParam) {
		int size = Math.max(1, number(request.param("pageSize", "10")));
		int from = (Math.max(1, number(request.param(pageParam, "1"))) - 1) * size;
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/** The entries of the array, last added first. */
	private static List<JsonObject> newestFirst(JsonArray array) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement element : array) {
			rows.add(0, element.getAsJsonObject());
		}
		return rows;
	}

	/** The object's array under key, made empty on first use. */
	private static JsonArray list(JsonObject object, String key) {
		if (!object.has(key)) {
			object.add(key, new JsonArray());
		}
		return object.getAsJsonArray(key);
	}

	private static String text(JsonObject object, String key, String fallback) {
		return object.has(key) ? object.get(key).getAsString() : fallback;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A data file time ("yyyy-MM-dd HH:mm:ss") as the epoch milliseconds the app reads. */
	static String ms(String time) {
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
		} catch (ParseException e) {
			return time;
		}
	}
}
