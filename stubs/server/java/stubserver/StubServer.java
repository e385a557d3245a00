package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's book server (not rebuilt): a small working replacement on a free local port,
 * run in-process by the tests and the start example. Sample books come from books.json (written for this
 * project); accounts, shelves and the rest live in memory and change with the requests the app sends.
 * Paths are matched after folding repeated slashes, so roots joined with "//" work. getRootURL() is the
 * server's root and getRootURL2() is its "v2/" folder. Billing answers unpaid: only a test's own call
 * may set a payment as made. Each area of the app has its own routes class.
 */
public class StubServer {

	/** A request as the routes see it: method, path groups and the query and form parameters. */
	public static class Request {
		public String method;
		public String path;
		public String[] groups;
		public Map<String, String> params = new HashMap<String, String>();
		public byte[] body;

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String fallback) {
			String value = params.get(name);
			return value == null || value.isEmpty() ? fallback : value;
		}
	}

	/** A route answers a request with a JSON value, a String or bytes. */
	public interface Route {
		Object handle(Request request) throws Exception;
	}

	private static class Entry {
		Pattern pattern;
		Route route;
	}

	public final Gson gson = new Gson();
	public final JsonObject data;
	private final List<Entry> routes = new ArrayList<Entry>();
	private final Map<String, Integer> hits = new LinkedHashMap<String, Integer>();
	private HttpServer server;

	public StubServer() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/books.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
	}

	/** Starts a server on a free port of this machine with every area's routes. */
	public static StubServer start() throws IOException {
		StubServer stub = new StubServer();
		new StartRoutes(stub);
		new ShelfRoutes(stub);
		new SelectRoutes(stub);
		new BookRoutes(stub);
		new ReaderRoutes(stub);
		new AccountRoutes(stub);
		new PayRoutes(stub);
		final byte[] cover = read("/cover.png");
		stub.on("cover/.*", new Route() {
			@Override
			public Object handle(Request request) {
				return cover;
			}
		});
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		stub.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stub.serve(exchange);
			}
		});
		stub.server.start();
		return stub;
	}

	/** The root the app's "server_url" setting points at. */
	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** Adds a route; the pattern is a regular expression over the folded path without its leading slash. */
	public void on(String pattern, Route route) {
		Entry entry = new Entry();
		entry.pattern = Pattern.compile(pattern);
		entry.route = route;
		routes.add(entry);
	}

	/** How many requests reached the folded path. */
	public int hits(String path) {
		Integer count = hits.get(path);
		return count == null ? 0 : count;
	}

	/** The sample book with this id, or null. */
	public JsonObject book(String id) {
		for (JsonElement book : data.getAsJsonArray("books")) {
			if (book.getAsJsonObject().get("id").getAsString().equals(id)) {
				return book.getAsJsonObject();
			}
		}
		return null;
	}

	/** The account a request comes from: its token in "sd" or "token", or its id in "uid" or "userId"; else null. */
	public JsonObject user(Request request) {
		for (JsonElement element : data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			String token = user.has("token") ? user.get("token").getAsString() : null;
			String id = user.get("id").getAsString();
			if (token != null && (token.equals(request.param("sd")) || token.equals(request.param("token")))
					|| id.equals(request.param("uid")) || id.equals(request.param("userId"))) {
				return user;
			}
		}
		return null;
	}

	/** The account's shelf: the ids of the books it follows. */
	public static JsonArray shelf(JsonObject user) {
		if (!user.has("shelf")) {
			user.add("shelf", new JsonArray());
		}
		return user.getAsJsonArray("shelf");
	}

	/** A sample book as the app's BookBean reads it in lists, its cover an address on this server. */
	public JsonObject bookBean(JsonObject book) {
		JsonObject bean = new JsonObject();
		for (String key : new String[] { "id", "name", "authorName", "icon", "introduce", "updateTime" }) {
			bean.add(key, book.get(key));
		}
		bean.addProperty("icon", url() + book.get("icon").getAsString());
		bean.add("anthorName", book.get("authorName"));
		bean.add("iconUrl", bean.get("icon"));
		JsonArray chapters = book.getAsJsonArray("chapters");
		JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
		bean.add("lastChapterId", last.get("id"));
		bean.add("lastChapterName", last.get("name"));
		bean.addProperty("status", book.get("finished").getAsBoolean() ? "完本" : "连载");
		return bean;
	}

	/** Three books to recommend beside this one: the other books of its group first, then the rest. */
	public JsonArray recommended(JsonObject book) {
		JsonArray list = new JsonArray();
		for (int pass = 0; pass < 2; pass++) {
			for (JsonElement element : data.getAsJsonArray("books")) {
				JsonObject other = element.getAsJsonObject();
				if (list.size() < 3 && other != book && other.get("group").equals(book.get("group")) == (pass == 0)) {
					list.add(bookBean(other));
				}
			}
		}
		return list;
	}

	/** A data file's bytes. */
	public static byte[] read(String resource) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream(resource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The app's envelope for a success. */
	public JsonObject ok(Object payload) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("result", "1");
		envelope.addProperty("error_no", "0");
		envelope.addProperty("error_msg", "");
		envelope.add("data", payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload));
		return envelope;
	}

	/** The app's envelope for a refusal, with the server's message. */
	public JsonObject fail(String result, String message) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("result", result);
		envelope.addProperty("error_no", result);
		envelope.addProperty("error_msg", message);
		return envelope;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		// The request target as sent: one starting with "//" would parse as a host and a shorter path.
		String target = exchange.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/]*", "");
		int query = target.indexOf('?');
		String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/+", "/").replaceAll("^/|/$", "");
		request.path = URLDecoder.decode(path, "UTF-8");
		parse(query < 0 ? null : target.substring(query + 1), request.params);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		request.body = body.toByteArray();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(request.body, StandardCharsets.UTF_8), request.params);
		}
		synchronized (this) {
			hits.put(request.path, hits(request.path) + 1);
		}
		Object answer = null;
		int status = 200;
		try {
			synchronized (this) {
				for (Entry entry : routes) {
					Matcher matcher = entry.pattern.matcher(request.path);
					if (matcher.matches()) {
						request.groups = new String[matcher.groupCount() + 1];
						for (int i = 0; i <= matcher.groupCount(); i++) {
							request.groups[i] = matcher.group(i);
						}
						answer = entry.route.handle(request);
						break;
					}
				}
			}
			if (answer == null) {
				status = 404;
				answer = fail("0", "no such request: " + request.path);
			}
		} catch (Exception e) {
			status = 500;
			answer = fail("0", String.valueOf(e));
		}
		byte[] bytes = answer instanceof byte[] ? (byte[]) answer
				: (answer instanceof JsonElement ? gson.toJson((JsonElement) answer) : answer.toString()).getBytes(StandardCharsets.UTF_8);
		String contentType = answer instanceof byte[] ? "application/octet-stream"
				: answer instanceof JsonElement ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
