package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The stub server's requests for start-up: version check, splash book collect and detail, festival binding, shelf recommendation. */
class StartRoutes {

	StartRoutes(final StubServer stub) {
		// Version check, on either root: the newest release ("app" in the data) as VersionDetialInfo, with the
		// message version and start-up notice the home screen reads from the envelope.
		stub.on("(v2/)?checkversion/android", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject app = stub.data.getAsJsonObject("app");
				JsonObject info = new JsonObject();
				info.add("version", app.get("version"));
				info.add("msg", app.get("msg"));
				info.add("msgUrl", app.get("msgUrl"));
				info.addProperty("url", stub.url() + "app/motiereader-" + app.get("version").getAsString() + ".apk");
				JsonObject answer = stub.ok(info);
				answer.add("messageVersion", app.get("messageVersion"));
				answer.add("appStart", app.get("appStart"));
				return answer;
			}
		});
		// The package of the newest release: "size" bytes; older releases are gone.
		stub.on("app/motiereader-(.+)\\.apk", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject app = stub.data.getAsJsonObject("app");
				if (!app.get("version").getAsString().equals(request.groups[1])) {
					return null;
				}
				byte[] apk = new byte[app.get("size").getAsInt()];
				for (int i = 0; i < apk.length; i++) {
					apk[i] = (byte) i;
				}
				return apk;
			}
		});
		// Shelf recommendation: "top" holds the channel's books for the rotating line, grid_1..3 the daily
		// picks of each channel.
		stub.on("v2/p_shelf_recommend", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject data = new JsonObject();
				data.add("top", picks(stub, request.param("group", "1"), "今日推荐"));
				data.add("grid_1", picks(stub, "1", "男生精选"));
				data.add("grid_2", picks(stub, "2", "女生精选"));
				data.add("grid_3", picks(stub, "3", "出版精选"));
				return stub.ok(data);
			}
		});
		// Festival binding: a known sequence ("festivals" in the data) answers its gifts once per device (or
		// account), each gift book as a BookBean; receiving them is receive_gift (PayRoutes).
		stub.on("v2/binding_festival", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject festival = festival(stub, request.param("sequence"));
				JsonObject data = new JsonObject();
				data.add("festivalArray", new JsonArray());
				data.addProperty("success", false);
				String holder = request.param("threeAccount", request.param("sd", "-"));
				if (festival == null || bound(festival).contains(new JsonPrimitive(holder))) {
					JsonObject answer = stub.fail("0", festival == null ? "活动不存在" : "您已参加过该活动");
					answer.add("data", data);
					return answer;
				}
				bound(festival).add(holder);
				data.getAsJsonArray("festivalArray").add(entry(stub, festival));
				data.addProperty("success", true);
				return stub.ok(data);
			}
		});
	}

	/** A recommendation block: the books of a channel with their covers. */
	private static JsonObject picks(StubServer stub, String group, String name) {
		JsonArray books = new JsonArray();
		for (JsonElement element : stub.data.getAsJsonArray("books")) {
			JsonObject book = element.getAsJsonObject();
			if (book.get("group").getAsString().equals(group)) {
				books.add(stub.bookBean(book));
			}
		}
		JsonObject block = new JsonObject();
		block.addProperty("name", name);
		block.addProperty("introduce", books.size() + "本好书");
		block.add("bookList", books);
		return block;
	}

	/** A festival as the app's FestivalArray reads it: its name, sequence and gifts, each gift book as a BookBean. */
	static JsonObject entry(StubServer stub, JsonObject festival) {
		JsonArray gifts = new JsonArray();
		for (JsonElement element : festival.getAsJsonArray("giftArray")) {
			JsonObject gift = element.getAsJsonObject();
			JsonObject giftArray = new JsonObject();
			giftArray.add("giftType", gift.get("giftType"));
			giftArray.addProperty("ticket", gift.has("ticket") ? gift.get("ticket").getAsInt() : 0);
			if (gift.has("book")) {
				giftArray.add("book", stub.bookBean(stub.book(gift.get("book").getAsString())));
			}
			gifts.add(giftArray);
		}
		JsonObject entry = new JsonObject();
		entry.add("festivalName", festival.get("festivalName"));
		entry.add("sequence", festival.get("sequence"));
		entry.add("giftArray", gifts);
		return entry;
	}

	private static JsonObject festival(StubServer stub, String sequence) {
		for (JsonElement element : stub.data.getAsJsonArray("festivals")) {
			if (element.getAsJsonObject().get("sequence").getAsString().equals(sequence)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** Who has bound the festival: device ids, or account tokens where no device id was sent. */
	private static JsonArray bound(JsonObject festival) {
		if (!festival.has("bound")) {
			festival.add("bound", new JsonArray());
		}
		return festival.getAsJsonArray("bound");
	}
}
