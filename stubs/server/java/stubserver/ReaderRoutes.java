package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The stub server's requests for the reader: directories, chapters, fonts. */
class ReaderRoutes {

	ReaderRoutes(final StubServer stub) {
		// The directory: one volume entry, then the chapters with their free marks.
		stub.on("book/(\\d+)/chapter", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject book = stub.book(request.groups[1]);
				if (book == null) {
					return stub.fail("0", "书籍不存在");
				}
				JsonArray list = new JsonArray();
				list.add(entry(book.get("id").getAsString() + "000", book.get("id").getAsString() + "000", "正文", true, true));
				for (JsonElement element : book.getAsJsonArray("chapters")) {
					JsonObject chapter = element.getAsJsonObject();
					list.add(entry(chapter.get("id").getAsString(), book.get("id").getAsString() + "000",
							chapter.get("name").getAsString(), chapter.get("free").getAsBoolean(), false));
				}
				JsonObject data = new JsonObject();
				data.add("authorName", book.get("authorName"));
				data.add("groupId", book.get("group"));
				data.add("data", list);
				data.addProperty("lastPosition", "");
				return stub.ok(data);
			}
		});
		// A chapter's text: free or bought chapters answer their paragraphs joined by <br/>; a paid one answers
		// 601 (buy it) or 602 (the balance is short) with a preview.
		stub.on("book/(\\d+)_(\\d+)", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject book = stub.book(request.groups[1]);
				JsonObject chapter = book == null ? null : chapter(book, request.groups[2]);
				if (chapter == null) {
					return stub.fail("0", "章节不存在");
				}
				StringBuilder content = new StringBuilder();
				for (JsonElement paragraph : chapter.getAsJsonArray("paragraphs")) {
					content.append(content.length() == 0 ? "" : "<br/>").append(paragraph.getAsString());
				}
				JsonObject data = new JsonObject();
				data.add("id", chapter.get("id"));
				data.add("name", chapter.get("name"));
				data.addProperty("content", content.toString());
				data.add("authorSay", chapter.has("authorSay") ? chapter.get("authorSay") : new JsonPrimitive(""));
				data.add("group", book.get("group"));
				data.addProperty("words", String.valueOf(content.length()));
				JsonObject user = stub.user(request);
				if (chapter.get("free").getAsBoolean() || user != null && bought(user).contains(chapter.get("id"))) {
					return stub.ok(data);
				}
				int price = price(book, chapter);
				int balance = user == null ? 0 : user.get("balance").getAsInt();
				data.addProperty("content", content.substring(0, Math.min(content.length(), 40)));
				data.addProperty("price", String.valueOf(price));
				data.addProperty("balance", String.valueOf(balance));
				data.add("mtTicket", user == null ? new JsonPrimitive("0") : user.get("coupon"));
				data.addProperty("discount", "");
				JsonObject answer = stub.fail("0", balance < price ? "余额不足" : "请购买本章");
				answer.addProperty("error_no", balance < price ? "602" : "601");
				answer.add("data", data);
				return answer;
			}
		});
		// Buying one chapter: paid from the reading coupons when useTicket is set and they cover the price,
		// else from the balance; a whole-book title buys all its paid chapters. Short: 602, nothing bought.
		stub.on("buy/chapter/(\\d+)", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject user = stub.user(request);
				if (user == null) {
					return stub.fail("0", "请先登录");
				}
				for (JsonElement element : stub.data.getAsJsonArray("books")) {
					JsonObject book = element.getAsJsonObject();
					JsonObject chapter = chapter(book, request.groups[1]);
					if (chapter == null) {
						continue;
					}
					int price = price(book, chapter);
					String purse = "true".equals(request.param("useTicket")) && user.get("coupon").getAsInt() >= price ? "coupon"
							: "balance";
					if (user.get(purse).getAsInt() < price) {
						JsonObject answer = stub.fail("0", "余额不足");
						answer.addProperty("error_no", "602");
						return answer;
					}
					if (purse.equals("coupon")) {
						PayRoutes.spendCoupons(user, price);
					} else {
						user.addProperty(purse, String.valueOf(user.get(purse).getAsInt() - price));
					}
					for (JsonElement other : book.getAsJsonArray("chapters")) {
						if (other == chapter || "3".equals(book.get("group").getAsString()) && !other.getAsJsonObject().get("free").getAsBoolean()) {
							bought(user).add(other.getAsJsonObject().get("id"));
						}
					}
					JsonObject data = new JsonObject();
					data.add("id", chapter.get("id"));
					data.add("name", chapter.get("name"));
					data.addProperty("price", String.valueOf(price));
					data.add("balance", user.get("balance"));
					data.add("mtTicket", user.get("coupon"));
					return stub.ok(data);
				}
				return stub.fail("0", "章节不存在");
			}
		});
		// The whole-book price of a whole-book title.
		stub.on("v2/bookprice/(\\d+)_\\w*", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject book = stub.book(request.groups[1]);
				if (book == null) {
					return stub.fail("0", "书籍不存在");
				}
				JsonObject data = new JsonObject();
				data.add("price", book.get("price"));
				return stub.ok(data);
			}
		});
		// The book's votes and the account's tickets, for the vote screen.
		stub.on("v2/bookticket/(\\d+)", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject user = stub.user(request);
				JsonObject book = stub.book(request.groups[1]);
				if (user == null || book == null) {
					return stub.fail("0", user == null ? "请先登录" : "书籍不存在");
				}
				JsonObject detail = BookRoutes.detail(stub, book, user);
				JsonObject data = new JsonObject();
				for (String key : new String[] { "supportCount", "goldMatchCount", "awaitCount", "userSupportCount",
						"userGoldMatchCount", "isGolden" }) {
					data.add(key, detail.get(key));
				}
				return stub.ok(data);
			}
		});
		// The back cover: whether the book is finished and three books of its group to read next.
		stub.on("v2/correlation/(\\d+)", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject book = stub.book(request.groups[1]);
				if (book == null) {
					return stub.fail("0", "书籍不存在");
				}
				JsonObject data = new JsonObject();
				data.add("finished", book.get("finished"));
				data.add("tuijianBookList", stub.recommended(book));
				return stub.ok(data);
			}
		});
		// The reading fonts ReaderSettingMore downloads.
		stub.on("down/(\\w+\\.ttf)", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) throws Exception {
				return StubServer.read("/reader-fonts/" + request.groups[1]);
			}
		});
	}

	/** What a paid chapter costs: a whole-book title (group "3") sells the whole book at its price. */
	static int price(JsonObject book, JsonObject chapter) {
		return ("3".equals(book.get("group").getAsString()) ? book : chapter).get("price").getAsInt();
	}

	/** The ids of the chapters the account has bought. */
	static JsonArray bought(JsonObject user) {
		if (!user.has("bought")) {
			user.add("bought", new JsonArray());
		}
		return user.getAsJsonArray("bought");
	}

	/** The book's chapter with this id, or null. */
	static JsonObject chapter(JsonObject book, String id) {
		for (JsonElement element : book.getAsJsonArray("chapters")) {
			if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject entry(String id, String volumId, String name, boolean free, boolean volume) {
		JsonObject entry = new JsonObject();
		entry.addProperty("id", id);
		entry.addProperty("volumId", volumId);
		entry.addProperty("name", name);
		entry.addProperty("free", free);
		entry.addProperty("volume", volume);
		return entry;
	}
}
