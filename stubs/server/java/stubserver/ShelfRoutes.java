package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The stub server's requests for the bookshelf: shelf sync, unfollow (one book or several), preinstalled books.
 * The account's shelf is its "shelf" array of book ids (follow/{id}/2/add is BookRoutes'); the preinstalled
 * books of a channel are "indexBook" in the data, in shelf order.
 */
class ShelfRoutes {

	ShelfRoutes(final StubServer stub) {
		// The account's shelf as BookBeans, newest follow first.
		stub.on("v2/bookshelf", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject user = stub.user(request);
				if (user == null) {
					return stub.fail("0", "请先登录");
				}
				JsonArray books = new JsonArray();
				JsonArray shelf = StubServer.shelf(user);
				for (int i = shelf.size() - 1; i >= 0; i--) {
					JsonObject book = stub.book(shelf.get(i).getAsString());
					if (book != null) {
						books.add(bean(stub, book, "a"));
					}
				}
				JsonObject data = new JsonObject();
				data.add("bookList", books);
				return stub.ok(data);
			}
		});
		// Unfollow one book.
		stub.on("follow/(\\d+)/2/del", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject user = stub.user(request);
				if (user == null) {
					return stub.fail("0", "请先登录");
				}
				StubServer.shelf(user).remove(new JsonPrimitive(request.groups[1]));
				return stub.ok(new JsonObject());
			}
		});
		// Unfollow the books of the repeated "bookId" form fields.
		stub.on("v2/follow_book_remove", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) throws Exception {
				JsonObject user = stub.user(request);
				if (user == null) {
					return stub.fail("0", "请先登录");
				}
				for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
					if (pair.startsWith("bookId=")) {
						StubServer.shelf(user).remove(new JsonPrimitive(URLDecoder.decode(pair.substring(7), "UTF-8")));
					}
				}
				return stub.ok(new JsonObject());
			}
		});
		// The preinstalled books of the channel ("group"), their sorts in the data's order.
		stub.on("books/indexBook", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject index = stub.data.getAsJsonObject("indexBook");
				JsonArray books = new JsonArray();
				String group = request.param("group", "");
				if (index.has(group)) {
					for (JsonElement id : index.getAsJsonArray(group)) {
						books.add(bean(stub, stub.book(id.getAsString()), String.valueOf(books.size() + 1)));
					}
				}
				JsonObject data = new JsonObject();
				data.add("data", books);
				return stub.ok(data);
			}
		});
	}

	/** A shelf book: its update time in epoch milliseconds as the shelf shows it, and its shelf sort ("a": none). */
	private static JsonObject bean(StubServer stub, JsonObject book, String sort) {
		JsonObject bean = stub.bookBean(book);
		bean.addProperty("updateTime", BookRoutes.ms(book.get("updateTime").getAsString()));
		bean.addProperty("sort", sort);
		return bean;
	}
}
