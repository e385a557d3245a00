package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The stub server's requests for book detail, comments, rewards, votes and fans. */
class BookRoutes {

	BookRoutes(final StubServer stub) {
		// Book detail, on either root: the BookDetailBean shape.
		stub.on("(v2/)?book/(\\d+)", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject book = stub.book(request.groups[2]);
				if (book == null) {
					return stub.fail("0", "书籍不存在");
				}
				return stub.ok(detail(stub, book, stub.user(request)));
			}
		});
		// Follow (add to the shelf): the user's shelf is the "shelf" array of book ids on the account.
		stub.on("follow/(\\d+)/2/add", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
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
			}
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
		JsonArray chapters = book.getAsJsonArray("chapters");
		JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
		JsonObject lastChapter = new JsonObject();
		lastChapter.add("id", last.get("id"));
		lastChapter.add("name", last.get("name"));
		lastChapter.add("showTime", book.get("updateTime"));
		JsonArray lastChapterList = new JsonArray();
		lastChapterList.add(lastChapter);
		detail.add("lastChapterList", lastChapterList);
		detail.addProperty("chapterCount", String.valueOf(chapters.size()));
		detail.add("firstChapterId", chapters.get(0).getAsJsonObject().get("id"));
		detail.addProperty("status", !book.get("finished").getAsBoolean());
		detail.addProperty("follow", user != null && StubServer.shelf(user).contains(book.get("id")));
		JsonArray others = new JsonArray();
		for (JsonElement element : stub.data.getAsJsonArray("books")) {
			JsonObject other = element.getAsJsonObject();
			if (!other.get("id").equals(book.get("id")) && other.get("group").equals(book.get("group"))) {
				others.add(stub.bookBean(other));
			}
		}
		detail.add("tuijianBookList", others);
		detail.add("authorBookList", new JsonArray());
		detail.add("reviewList", new JsonArray());
		return detail;
	}
}
