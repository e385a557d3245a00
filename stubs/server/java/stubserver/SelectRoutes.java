package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stub server's requests for the selection tab: channel pages, rankings, categories and search.
 * The channel pages are plain HTML written for this project; their links take the forms the app routes:
 * a book ("…/book/{id}"), a list ("…more…&title=…"), a topic ("…special…&title=…") and a category ("…&title=…").
 * Lists are paged by PAGE rows; rankings count the books' readings and votes ("details") by day, week and total.
 */
class SelectRoutes {

	static final int PAGE = 10;
	static final String[] CHANNELS = { "boy", "girl", "publish" };
	static final String[] CHANNEL_NAMES = { "男生", "女生", "出版" };

	private final StubServer stub;

	SelectRoutes(final StubServer stub) {
		this.stub = stub;
		// The tab's pages: recommended, free (special offer), ranking, categories, finished (topics) of a channel.
		stub.on("v2/(index|free|ranking|channel_sort|finish)", request -> page(request.groups[1], request.param("group", "1"),
				stub.user(request)));
		// A category page (opened by a title link): its books, linked as the web screen opens them.
		stub.on("v2/sort", request -> {
			StringBuilder body = new StringBuilder();
			for (JsonObject book : books(null, "sortId", request.param("sortId"))) {
				body.append(link("http://m.reader.example/book/" + id(book), book.get("name").getAsString()));
			}
			return html(request.param("title", ""), body);
		});
		// A "more" list: a channel's books, its free or finished books, or a ranking (rank=click|support|golden).
		stub.on("v2/more", request -> {
			String group = request.param("group", "1"), list = request.param("list", "channel");
			List<JsonObject> books = request.param("rank") != null ? ranked(group, request.param("rank"), "total")
					: list.equals("free") ? free(group) : list.equals("finish") ? books(group, "finished", "true") : books(group, null, null);
			return stub.ok(more(books, request));
		});
		// A topic: its books, picture and introduction.
		stub.on("v2/special", request -> {
			JsonObject special = special(request.param("id"));
			if (special == null) {
				return stub.fail("0", "专题不存在");
			}
			List<JsonObject> books = new ArrayList<JsonObject>();
			for (JsonElement id : special.getAsJsonArray("books")) {
				books.add(stub.book(id.getAsString()));
			}
			JsonObject data = more(books, request);
			data.addProperty("picture", stub.url() + special.get("picture").getAsString());
			data.add("introduce", special.get("introduce"));
			return stub.ok(data);
		});
		// The ranking overview of channel f: each ranking's name and address, and its first books.
		stub.on("top10/index/both/total", request -> {
			String group = request.param("f", "1");
			JsonArray names = new JsonArray(), details = new JsonArray();
			for (String kind : kinds(group)) {
				JsonObject name = new JsonObject();
				name.addProperty("name", rankName(kind));
				name.addProperty("url", "/" + kind + "/" + CHANNELS[Integer.parseInt(group) - 1]);
				names.add(name);
				JsonObject detail = name.deepCopy();
				detail.add("data", beans(ranked(group, kind, "total"), 0, 3));
				details.add(detail);
			}
			JsonObject data = new JsonObject();
			data.add("nameList", names);
			data.add("detailList", details);
			return stub.ok(data);
		});
		// One ranking of a channel for a day, a week or in total: its first ten books.
		stub.on("top10/(golden|click|support)/(boy|girl|publish)/(day|week|total)", request -> {
			String group = String.valueOf(Arrays.asList(CHANNELS).indexOf(request.groups[2]) + 1);
			List<JsonObject> books = ranked(group, request.groups[1], request.groups[3]);
			if (books.isEmpty()) {
				return stub.fail("0", "暂无数据");
			}
			JsonObject data = new JsonObject();
			data.add("data", beans(books, 0, 10));
			return stub.ok(data);
		});
		// A category's books, first pageSize of them, with the tags its books carry; tag narrows them.
		stub.on("sort/book", request -> {
			List<JsonObject> books = books(null, "sortId", request.param("sort"));
			JsonArray tags = new JsonArray();
			List<JsonObject> tagged = new ArrayList<JsonObject>();
			for (JsonObject book : books) {
				for (JsonElement tag : book.getAsJsonArray("tags")) {
					if (!tags.contains(tag)) {
						tags.add(tag);
					}
				}
				if (request.param("tag", "").isEmpty() || book.getAsJsonArray("tags").toString().contains("\"" + request.param("tag") + "\"")) {
					tagged.add(book);
				}
			}
			JsonObject data = new JsonObject();
			data.add("data", beans(tagged, 0, Integer.parseInt(request.param("pageSize", "10"))));
			data.add("tags", tags);
			data.addProperty("total", String.valueOf(tagged.size()));
			return stub.ok(data);
		});
		// Search by name or author, paged, with the hits per category.
		stub.on("search", request -> {
			List<JsonObject> hits = found(request.param("queryString", ""));
			JsonObject data = new JsonObject();
			data.add("data", beans(hits, PAGE * (Integer.parseInt(request.param("page", "1")) - 1), PAGE));
			data.addProperty("total", String.valueOf(hits.size()));
			JsonArray sorts = new JsonArray();
			for (JsonElement element : stub.data.getAsJsonArray("sorts")) {
				JsonObject sort = element.getAsJsonObject().deepCopy();
				int count = 0;
				for (JsonObject book : hits) {
					count += book.get("sortId").equals(sort.get("sortId")) ? 1 : 0;
				}
				sort.addProperty("sortNum", String.valueOf(count));
				sorts.add(sort);
			}
			data.add("sortList", sorts);
			return stub.ok(data);
		});
		// The search screen's search: every hit at once.
		stub.on("v2/search", request -> {
			JsonObject data = new JsonObject();
			data.add("bookList", beans(found(request.param("queryString", "")), 0, Integer.MAX_VALUE));
			return stub.ok(data);
		});
		// Names to search for: the most read books first.
		stub.on("v2/recomment_bookName", request -> {
			JsonArray names = new JsonArray();
			for (JsonObject book : ranked(null, "click", "total")) {
				names.add(book.get("name"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("recommentName", "大家都在搜");
			data.add("bookNameArray", names);
			return stub.ok(data);
		});
	}

	/** A channel page: its books, lists, topics or categories as links. */
	private String page(String key, String group, JsonObject user) throws Exception {
		int channel = Integer.parseInt(group);
		boolean publish = channel == 3;
		String more = stub.url() + "v2/more?group=" + group + "&list=";
		StringBuilder body = new StringBuilder();
		String title = new String[] { "推荐", publish ? "特价" : "免费", "排行", "分类", publish ? "专题" : "完本" }[
				Arrays.asList("index", "free", "ranking", "channel_sort", "finish").indexOf(key)];
		if (key.equals("index")) {
			for (JsonElement element : stub.data.getAsJsonArray("specials")) {
				if (element.getAsJsonObject().get("group").getAsString().equals(group)) {
					body.append(specialLink(element.getAsJsonObject()));
				}
			}
			body.append(bookLinks(books(group, null, null), user, null));
			body.append(link(more + "channel&title=" + enc(CHANNEL_NAMES[channel - 1] + "精选"), "更多"));
			// The free page, opened in place.
			body.append(link(stub.url() + "v2/free?group=" + group, publish ? "特价专区" : "免费专区"));
		} else if (key.equals("free")) {
			body.append(bookLinks(free(group), user, "free"));
			body.append(link(more + "free&title=" + enc(title), "更多"));
		} else if (key.equals("ranking")) {
			for (String kind : kinds(group)) {
				body.append(link(more.replace("&list=", "&rank=") + kind + "&title=" + enc(rankName(kind)), rankName(kind)));
			}
		} else if (key.equals("channel_sort")) {
			for (JsonElement element : stub.data.getAsJsonArray("sorts")) {
				JsonObject sort = element.getAsJsonObject();
				if (sort.get("group").getAsString().equals(group)) {
					body.append(link(stub.url() + "v2/sort?sortId=" + sort.get("sortId").getAsString() + "&title="
							+ enc(sort.get("sortName").getAsString()), sort.get("sortName").getAsString()));
				}
			}
		} else if (publish) {
			for (JsonElement element : stub.data.getAsJsonArray("specials")) {
				body.append(specialLink(element.getAsJsonObject()));
			}
		} else {
			body.append(bookLinks(books(group, "finished", "true"), user, null));
			body.append(link(more + "finish&title=" + enc(title), "更多"));
		}
		return html(CHANNEL_NAMES[channel - 1] + title, body);
	}

	private String specialLink(JsonObject special) throws Exception {
		return link(stub.url() + "v2/special?id=" + special.get("id").getAsString() + "&title=" + enc(special.get("title").getAsString()),
				special.get("title").getAsString());
	}

	/** Links to the books; those on the reader's shelf say so, free ones tell how many chapters are free. */
	private String bookLinks(List<JsonObject> books, JsonObject user, String free) {
		StringBuilder links = new StringBuilder();
		for (JsonObject book : books) {
			String text = book.get("name").getAsString() + " " + book.get("authorName").getAsString();
			text += free != null ? " 前" + freeChapters(book) + "章免费" : "";
			text += user != null && StubServer.shelf(user).contains(book.get("id")) ? " 已在书架" : "";
			links.append(link(stub.url() + "book/" + id(book), text));
		}
		return links.toString();
	}

	private static String html(String title, CharSequence body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ body + "</body></html>";
	}

	private static String link(String href, String text) {
		return "<p><a href=\"" + href.replace("&", "&amp;") + "\">" + text + "</a></p>";
	}

	private static String enc(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	private static String id(JsonObject book) {
		return book.get("id").getAsString();
	}

	/** The books of a channel (all when group is null) whose key holds the value (all when key is null). */
	private List<JsonObject> books(String group, String key, String value) {
		List<JsonObject> books = new ArrayList<JsonObject>();
		for (JsonElement element : stub.data.getAsJsonArray("books")) {
			JsonObject book = element.getAsJsonObject();
			if ((group == null || book.get("group").getAsString().equals(group)) && (key == null || book.get(key).getAsString().equals(value))) {
				books.add(book);
			}
		}
		return books;
	}

	private static int freeChapters(JsonObject book) {
		int free = 0;
		for (JsonElement chapter : book.getAsJsonArray("chapters")) {
			free += chapter.getAsJsonObject().get("free").getAsBoolean() ? 1 : 0;
		}
		return free;
	}

	/** A channel's books that have free chapters, the most free first. */
	private List<JsonObject> free(String group) {
		List<JsonObject> books = new ArrayList<JsonObject>();
		for (JsonObject book : books(group, null, null)) {
			if (freeChapters(book) > 0) {
				books.add(book);
			}
		}
		Collections.sort(books, Comparator.comparingInt(book -> -freeChapters(book)));
		return books;
	}

	private List<JsonObject> found(String query) {
		List<JsonObject> hits = new ArrayList<JsonObject>();
		for (JsonObject book : books(null, null, null)) {
			if (book.get("name").getAsString().contains(query) || book.get("authorName").getAsString().contains(query)) {
				hits.add(book);
			}
		}
		return hits;
	}

	/** The rankings of a channel: the golden tickets only for boys, as the app shows them. */
	private static List<String> kinds(String group) {
		return group.equals("1") ? Arrays.asList("golden", "click", "support") : Arrays.asList("click", "support");
	}

	private static String rankName(String kind) {
		return kind.equals("golden") ? "金票榜" : kind.equals("click") ? "点击榜" : "推荐榜";
	}

	/** The books of a channel (all when group is null) that count in the ranking for the period, the highest first. */
	private List<JsonObject> ranked(String group, String kind, String period) {
		List<JsonObject> books = new ArrayList<JsonObject>();
		for (JsonObject book : books(group, null, null)) {
			if (count(book, kind, period) > 0) {
				books.add(book);
			}
		}
		Collections.sort(books, Comparator.comparingInt(book -> -count(book, kind, period)));
		return books;
	}

	private int count(JsonObject book, String kind, String period) {
		JsonObject extra = BookRoutes.extra(stub, book);
		String key = kind.equals("golden") ? "goldCount" : kind.equals("click") ? (period.equals("total") ? "readPV" : "read" + cap(period))
				: period.equals("total") ? "supportCount" : "support" + cap(period);
		return extra.has(key) ? Integer.parseInt(extra.get(key).getAsString()) : 0;
	}

	private static String cap(String text) {
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/** Books as the app's list beans, from index from, at most count of them. */
	private JsonArray beans(List<JsonObject> books, int from, int count) {
		JsonArray beans = new JsonArray();
		for (int i = Math.max(from, 0); i < books.size() && i - from < count; i++) {
			beans.add(stub.bookBean(books.get(i)));
		}
		return beans;
	}

	/** A page of books as "more" lists read them (page from 1), with the total. */
	private JsonObject more(List<JsonObject> books, StubServer.Request request) {
		int page = Integer.parseInt(request.param("page", "1"));
		JsonArray list = new JsonArray();
		for (JsonElement element : beans(books, PAGE * (page - 1), PAGE)) {
			JsonObject bean = element.getAsJsonObject();
			JsonObject more = new JsonObject();
			more.add("bookId", bean.get("id"));
			more.add("bookName", bean.get("name"));
			more.add("authName", bean.get("authorName"));
			more.add("iconDefault", bean.get("icon"));
			more.add("introduce", bean.get("introduce"));
			list.add(more);
		}
		JsonObject data = new JsonObject();
		data.add("data", list);
		data.addProperty("total", String.valueOf(books.size()));
		return data;
	}

	private JsonObject special(String id) {
		for (JsonElement element : stub.data.getAsJsonArray("specials")) {
			if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}
}
