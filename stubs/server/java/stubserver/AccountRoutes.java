package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

/**
 * The stub server's requests for accounts: register, login, codes, password reset, personal centre, messages,
 * feedback. Accounts are the data's "users" ({id, phone, password, name, icon, token, balance in coins, coupon,
 * ticket, goldTicket, level ("-1" = no member), growth}); registering adds one. SMS codes are issued per phone
 * and kept until used ({@link #code}). A login's festival gifts are those of the festivals the device bound
 * (binding_festival) and the account has not answered (receive_gift). Notices are the data's "notices", an
 * account's feedback thread its "feedback" ({content, type "3" = the user's, "2" = the answer, createTime in ms}).
 */
public class AccountRoutes {

	private static final String PHONE = "1\\d{10}";
	private final StubServer stub;
	private final Random random = new Random();

	AccountRoutes(final StubServer stub) {
		this.stub = stub;
		stub.data.add("codes", new JsonObject());
		// A code for registering (a new phone) or for a password reset (a known phone).
		stub.on("accounts/(send_code|mobile/forget)", request -> {
			String phone = request.param("mobile", "");
			boolean known = account(phone) != null;
			if (!phone.matches(PHONE)) {
				return stub.fail("0", "手机号格式不正确");
			}
			if (known != "mobile/forget".equals(request.groups[1])) {
				return stub.fail("0", known ? "该手机号已注册" : "该手机号未注册");
			}
			stub.data.getAsJsonObject("codes").addProperty(phone, String.format("%04d", random.nextInt(10000)));
			return stub.ok(new JsonObject());
		});
		stub.on("accounts/check_code", request -> checked(request) ? stub.ok(new JsonObject()) : stub.fail("0", "验证码错误"));
		stub.on("accounts/mobile/register", request -> {
			String phone = request.param("mobile", "");
			JsonObject refused = refused(request);
			if (refused != null || account(phone) != null || request.param("name", "").isEmpty()) {
				return refused != null ? refused : stub.fail("0", account(phone) != null ? "该手机号已注册" : "昵称不能为空");
			}
			JsonArray users = stub.data.getAsJsonArray("users");
			int id = 0;
			for (JsonElement user : users) {
				id = Math.max(id, user.getAsJsonObject().get("id").getAsInt());
			}
			JsonObject user = new JsonObject();
			user.addProperty("id", String.valueOf(id + 1));
			user.addProperty("phone", phone);
			user.addProperty("password", request.param("password"));
			user.addProperty("name", request.param("name"));
			user.addProperty("icon", "cover/user.png");
			user.addProperty("token", "token" + (id + 1));
			for (String key : new String[] { "balance", "coupon", "ticket", "goldTicket", "growth" }) {
				user.addProperty(key, "0");
			}
			user.addProperty("level", "-1");
			users.add(user);
			stub.data.getAsJsonObject("codes").remove(phone);
			return stub.ok(new JsonObject());
		});
		stub.on("accounts/resetpwd", request -> {
			JsonObject refused = refused(request);
			if (refused != null) {
				return refused;
			}
			account(request.param("mobile")).addProperty("password", request.param("password"));
			stub.data.getAsJsonObject("codes").remove(request.param("mobile"));
			return stub.ok(new JsonObject());
		});
		// Login by phone (sent as "email") and password: the session and the festival gifts waiting for it.
		stub.on("accounts/login", request -> {
			JsonObject user = account(request.param("email", ""));
			if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
				return stub.fail("0", "用户名或密码错误");
			}
			JsonObject data = new JsonObject();
			data.add("token", user.get("token"));
			data.add("id", user.get("id"));
			data.add("name", user.get("name"));
			data.addProperty("score", score(user));
			data.add("level", user.get("level"));
			data.addProperty("icon", stub.url() + user.get("icon").getAsString());
			data.add("festivalArray", festivals(user, request.param("deviceId", "-")));
			return stub.ok(data);
		});
		// The personal centre: balance in yuan (100 coins each), member level and growth, coupons and tickets.
		stub.on("accounts/i", request -> {
			JsonObject user = stub.user(request);
			if (user == null) {
				return stub.fail("201", "请先登录");
			}
			JsonObject data = new JsonObject();
			data.addProperty("userName", user.get("name").getAsString());
			data.add("userEmail", user.get("phone"));
			data.addProperty("userIcon", stub.url() + user.get("icon").getAsString());
			data.addProperty("userBalance", String.valueOf(user.get("balance").getAsInt() / 100.0));
			data.add("memberLevel", user.get("level"));
			data.addProperty("memberScore", score(user));
			data.addProperty("goldTicket", user.has("goldTicket") ? user.get("goldTicket").getAsString() : "0");
			JsonArray tickets = new JsonArray();
			tickets.add(ticket("阅读券", user.get("coupon")));
			tickets.add(ticket("推荐票", user.get("ticket")));
			data.add("data", tickets);
			return stub.ok(data);
		});
		stub.on("v2/user/update_user_name", request -> {
			JsonObject user = stub.user(request);
			if (user == null || request.param("userName", "").isEmpty()) {
				return stub.fail("0", user == null ? "请先登录" : "昵称不能为空");
			}
			user.addProperty("name", request.param("userName"));
			return stub.ok(new JsonObject());
		});
		stub.on("notification/receive/(true|false)", request -> {
			JsonObject user = stub.user(request);
			if (user == null) {
				return stub.fail("201", "请先登录");
			}
			user.addProperty("notify", Boolean.parseBoolean(request.groups[1]));
			return stub.ok(new JsonObject());
		});
		// The notices, newest first, each with its page on this server.
		stub.on("notification/huodong/list", request -> {
			JsonArray list = new JsonArray();
			for (JsonElement element : stub.data.getAsJsonArray("notices")) {
				JsonObject notice = element.getAsJsonObject().deepCopy();
				notice.remove("page");
				notice.addProperty("icon", stub.url() + notice.get("icon").getAsString());
				notice.addProperty("url", stub.url() + "notice/" + notice.get("id").getAsString());
				list.add(notice);
			}
			JsonObject data = new JsonObject();
			data.add("data", list);
			return stub.ok(data);
		});
		stub.on("notice/(\\d+)", request -> {
			for (JsonElement notice : stub.data.getAsJsonArray("notices")) {
				if (notice.getAsJsonObject().get("id").getAsString().equals(request.groups[1])) {
					return notice.getAsJsonObject().get("page").getAsString();
				}
			}
			return null;
		});
		// The agreement, about and help pages (anchors weal, vip, ticket, gold).
		stub.on("(xy|gy102|qa)", request -> stub.data.getAsJsonObject("pages").get(request.groups[1]).getAsString());
		stub.on("message/list", request -> {
			JsonObject user = stub.user(request);
			if (user == null) {
				return stub.fail("201", "请先登录");
			}
			JsonObject data = new JsonObject();
			data.add("data", thread(user));
			return stub.ok(data);
		});
		// A feedback message joins the account's thread, with the app version it was sent from.
		stub.on("add/message", request -> {
			JsonObject user = stub.user(request);
			if (user == null || request.param("content", "").trim().isEmpty()) {
				return stub.fail("0", user == null ? "请先登录" : "内容不能为空");
			}
			JsonObject message = new JsonObject();
			message.addProperty("content", request.param("content"));
			message.addProperty("type", "3");
			message.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
			message.addProperty("version", request.param("version"));
			thread(user).add(message);
			return stub.ok(new JsonObject());
		});
	}

	/** The SMS code last sent to the phone and not yet used, or null: what the user reads on the phone. */
	public static String code(StubServer stub, String phone) {
		JsonElement code = stub.data.getAsJsonObject("codes").get(phone);
		return code == null ? null : code.getAsString();
	}

	/** The account with this phone number, or null. */
	private JsonObject account(String phone) {
		for (JsonElement user : stub.data.getAsJsonArray("users")) {
			if (user.getAsJsonObject().get("phone").getAsString().equals(phone)) {
				return user.getAsJsonObject();
			}
		}
		return null;
	}

	private boolean checked(StubServer.Request request) {
		String code = code(stub, request.param("mobile", ""));
		return code != null && code.equals(request.param("code"));
	}

	/** Why a new password with its code is refused, or null. */
	private JsonObject refused(StubServer.Request request) {
		if (!checked(request)) {
			return stub.fail("0", "验证码错误");
		}
		String password = request.param("password", "");
		if (password.length() < 6 || !password.equals(request.param("passwordRepeat"))) {
			return stub.fail("0", password.length() < 6 ? "密码至少6位" : "两次密码不一致");
		}
		return null;
	}

	/** Growth as "current/needed for the next level" (100 more a level). */
	private static String score(JsonObject user) {
		return user.get("growth").getAsString() + "/" + (user.get("level").getAsInt() + 2) * 100;
	}

	private static JsonObject ticket(String name, JsonElement number) {
		JsonObject ticket = new JsonObject();
		ticket.addProperty("name", name);
		ticket.add("number", number);
		return ticket;
	}

	private static JsonArray thread(JsonObject user) {
		if (!user.has("feedback")) {
			user.add("feedback", new JsonArray());
		}
		return user.getAsJsonArray("feedback");
	}

	/** The gifts of the festivals the device bound and the account has not answered, as FestivalArray. */
	private JsonArray festivals(JsonObject user, String device) {
		JsonArray list = new JsonArray();
		JsonObject answered = user.has("festivals") ? user.getAsJsonObject("festivals") : new JsonObject();
		for (JsonElement element : stub.data.getAsJsonArray("festivals")) {
			JsonObject festival = element.getAsJsonObject();
			if (!festival.has("bound") || !festival.getAsJsonArray("bound").contains(new JsonPrimitive(device))
					|| answered.has(festival.get("sequence").getAsString())) {
				continue;
			}
			list.add(StartRoutes.entry(stub, festival));
		}
		return list;
	}
}
