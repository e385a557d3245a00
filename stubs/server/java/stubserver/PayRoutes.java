package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 * The stub server's requests for billing (answers unpaid), purchase records, coupons and share rewards.
 * <p>
 * Billing stands in for the phone-bill payment service of the pay SDK and speaks the protocol that
 * TelneliaPayActivity's Javadoc gives. An order is made at android_vfubao/create_order (signed
 * md5(mz+uid+oid+spid) in upper-case hex); the SDK opens it at android_vfubao/pay, asks at pay/phone
 * for an SMS code (sent to the phone: {@link #sms}), submits it at pay/submit and polls pay/query. A
 * right code leaves the charge pending, a wrong one is refused: nothing is paid until a test calls
 * {@link #pay}, which also credits the account and records the recharge.
 * <p>
 * Records live on the account: "recharges" ({content, date, money}, newest first) and "spending"
 * ({book, chapter or what, date, money, type}, newest first); coupons in "coupons" ({total, balance,
 * expireTime}) with their sum in "coupon".
 */
public class PayRoutes {

	private static final long DAY = 86400000L;
	private static final String[] METHODS = { "", "支付宝充值", "财付通充值", "网银充值", "微信充值", "短信充值" };
	private final StubServer stub;
	private final Random random = new Random();

	PayRoutes(final StubServer stub) {
		this.stub = stub;
		stub.data.add("orders", new JsonArray());
		stub.data.add("sms", new JsonObject());
		stub.on("android_vfubao/create_order", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) throws Exception {
				return createOrder(request);
			}
		});
		stub.on("android_vfubao/pay(/(\\w+))?", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) throws Exception {
				return billing(request.groups[2], request);
			}
		});
		stub.on("v2/accounts/(recharge|pay)/detail", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				return records(request, "recharge".equals(request.groups[1]));
			}
		});
		stub.on("v2/effec_ticket", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject user = stub.user(request);
				if (user == null) {
					return stub.fail("201", "请先登录");
				}
				JsonArray list = new JsonArray();
				for (JsonElement coupon : coupons(user)) {
					if (effective(coupon.getAsJsonObject())) {
						list.add(coupon);
					}
				}
				JsonObject data = new JsonObject();
				data.add("data", list);
				return stub.ok(data);
			}
		});
		stub.on("v2/moticket_give", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				return redeem(request);
			}
		});
		stub.on("v2/receive_gift", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				return receiveGift(request);
			}
		});
		stub.on("v2/share/list/shareread", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				return shareRead(request);
			}
		});
		stub.on("v2/share/get/senderquan", new StubServer.Route() {
			@Override
			public Object handle(StubServer.Request request) {
				JsonObject user = stub.user(request);
				if (user == null) {
					return stub.fail("201", "请先登录");
				}
				for (JsonElement element : rewards(user)) {
					JsonObject reward = element.getAsJsonObject();
					if (reward.get("id").getAsString().equals(request.param("mobile"))) {
						if (reward.get("received").getAsBoolean()) {
							return stub.fail("0", "礼包已领取");
						}
						reward.addProperty("received", true);
						addCoupon(user, reward.get("quan").getAsInt(), 30);
						return stub.ok(new JsonObject());
					}
				}
				return stub.fail("0", "礼包不存在");
			}
		});
	}

	/**
	 * A test's own call: the order's payment was made. Marks it paid, credits the account with its coins
	 * and records the recharge; a second call changes nothing.
	 */
	public static void pay(StubServer stub, String orderId) {
		synchronized (stub) {
			JsonObject order = order(stub, orderId);
			if (order == null || "paid".equals(order.get("state").getAsString())) {
				return;
			}
			order.addProperty("state", "paid");
			String type = order.get("type").getAsString();
			int coins = order.get("mz").getAsInt() * stub.data.getAsJsonObject("billing").getAsJsonObject("coinsPerYuan").get(type).getAsInt();
			JsonObject user = account(stub, order.get("uid").getAsString());
			user.addProperty("balance", String.valueOf(Integer.parseInt(user.get("balance").getAsString()) + coins));
			JsonObject record = new JsonObject();
			record.addProperty("content", METHODS[Integer.parseInt(type)]);
			record.addProperty("date", now());
			record.addProperty("money", String.valueOf(coins));
			JsonArray recharges = new JsonArray();
			recharges.add(record);
			recharges.addAll(list(user, "recharges"));
			user.add("recharges", recharges);
		}
	}

	/** The orders made so far, oldest first. */
	public static JsonArray orders(StubServer stub) {
		return stub.data.getAsJsonArray("orders");
	}

	/** The last SMS code the billing sent to the phone, or null. */
	public static String sms(StubServer stub, String phone) {
		JsonElement code = stub.data.getAsJsonObject("sms").get(phone);
		return code == null ? null : code.getAsString();
	}

	private static JsonObject order(StubServer stub, String orderId) {
		for (JsonElement element : orders(stub)) {
			if (element.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject account(StubServer stub, String token) {
		for (JsonElement element : stub.data.getAsJsonArray("users")) {
			JsonObject user = element.getAsJsonObject();
			if (user.has("token") && user.get("token").getAsString().equals(token)) {
				return user;
			}
		}
		return null;
	}

	private Object createOrder(StubServer.Request request) throws Exception {
		String mz = request.param("mz", ""), uid = request.param("uid", ""), oid = request.param("oid", "");
		String spid = request.param("spid", "");
		if (account(stub, uid) == null) {
			return stub.fail("0", "请先登录");
		}
		if (!sign(mz + uid + oid + spid).equalsIgnoreCase(request.param("md5", "")) || !mz.matches("[1-9]\\d*")) {
			return stub.fail("0", "订单签名错误");
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderId", String.valueOf(80001 + orders(stub).size()));
		order.addProperty("mz", mz);
		order.addProperty("uid", uid);
		order.addProperty("spid", spid);
		order.addProperty("type", request.param("type", "5"));
		order.addProperty("state", "new");
		orders(stub).add(order);
		JsonObject data = new JsonObject();
		data.add("orderId", order.get("orderId"));
		return stub.ok(data);
	}

	/** The billing service: step null opens the order (its query fields arrive lower-cased). */
	private Object billing(String step, StubServer.Request request) throws Exception {
		JsonObject answer = new JsonObject();
		JsonObject order = null;
		if (step == null) {
			order = order(stub, request.param("oid", ""));
			if (order != null && (!order.get("uid").getAsString().equalsIgnoreCase(request.param("uid", ""))
					|| !order.get("spid").getAsString().equalsIgnoreCase(request.param("spid", ""))
					|| !order.get("mz").getAsString().equals(request.param("mz"))
					|| !sign(order.get("mz").getAsString() + order.get("uid").getAsString() + order.get("orderId").getAsString()
							+ order.get("spid").getAsString()).equalsIgnoreCase(request.param("md5", "")))) {
				order = null;
			}
		} else {
			for (JsonElement element : orders(stub)) {
				JsonObject o = element.getAsJsonObject();
				if (o.has("token") && o.get("token").getAsString().equals(request.param("token"))
						&& o.get("orderNumber").getAsString().equals(request.param("ordernumber"))) {
					order = o;
				}
			}
		}
		String state = order == null ? "" : order.get("state").getAsString();
		if (order == null || state.equals("cancelled") || step == null && state.equals("paid")) {
			return status(answer, "1", "订单无效");
		}
		if (step == null) {
			if (!order.has("token")) {
				order.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
				order.addProperty("orderNumber", "TN" + order.get("orderId").getAsString());
				order.addProperty("state", "open");
			}
			answer.add("merchantCode", order.get("spid"));
			answer.add("orderNumber", order.get("orderNumber"));
			answer.add("token", order.get("token"));
			answer.add("merchantName", stub.data.getAsJsonObject("billing").get("merchantName"));
			answer.addProperty("channel", "sms");
			return status(answer, "0", "");
		} else if (step.equals("phone")) {
			String phone = request.param("phone", "");
			if (!phone.matches("^((\\+86)|(86))?1\\d{10}$")) {
				return status(answer, "1", "手机号码无效");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			order.addProperty("phone", phone);
			order.addProperty("smsCode", code);
			order.addProperty("session", "S" + order.get("orderId").getAsString());
			stub.data.getAsJsonObject("sms").addProperty(phone, code);
			return result(status(answer, "0", ""), "0", order.get("session").getAsString());
		} else if (step.equals("submit")) {
			if (state.equals("paid")) {
				return result(status(answer, "0", "支付成功"), "0", "");
			}
			if (!order.has("smsCode") || !order.get("smsCode").getAsString().equals(request.param("smscode"))
					|| !order.get("phone").getAsString().equals(request.param("phone"))) {
				return result(status(answer, "1", "验证码错误"), "1", "");
			}
			order.addProperty("state", "pending");
			return result(status(answer, "0", "等待扣费确认"), "0", "P" + order.get("orderNumber").getAsString());
		} else if (step.equals("query")) {
			if (state.equals("paid")) {
				return result(status(answer, "0", "支付成功"), "0", "");
			}
			return state.equals("pending") ? result(status(answer, "2", "等待扣费确认"), "0", "P" + order.get("orderNumber").getAsString())
					: result(status(answer, "1", "未支付"), "1", "");
		} else if (step.equals("cancel") && !state.equals("paid")) {
			order.addProperty("state", "cancelled");
			return status(answer, "0", "");
		}
		return status(answer, "1", "订单无效");
	}

	private Object records(StubServer.Request request, boolean recharges) {
		JsonObject user = stub.user(request);
		if (user == null) {
			return stub.fail("201", "请先登录");
		}
		JsonArray all = list(user, recharges ? "recharges" : "spending");
		int size = Integer.parseInt(request.param("pageSize", "20")), page = Integer.parseInt(request.param("pageNo", "1"));
		JsonArray list = new JsonArray();
		for (int i = Math.max(page - 1, 0) * size; page > 0 && i < Math.min(page * size, all.size()); i++) {
			JsonObject record = all.get(i).getAsJsonObject();
			if (!recharges) {
				JsonObject book = stub.book(record.get("book").getAsString());
				String what = record.has("what") ? record.get("what").getAsString() : "";
				for (JsonElement chapter : book.getAsJsonArray("chapters")) {
					if (chapter.getAsJsonObject().get("id").equals(record.get("chapter"))) {
						what = chapter.getAsJsonObject().get("name").getAsString();
					}
				}
				JsonObject shown = new JsonObject();
				shown.addProperty("content", "《" + book.get("name").getAsString() + "》" + what);
				for (String key : new String[] { "date", "money", "type" }) {
					shown.add(key, record.get(key));
				}
				record = shown;
			}
			list.add(record);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total", String.valueOf(all.size()));
		data.add("data", list);
		return stub.ok(data);
	}

	private Object redeem(StubServer.Request request) {
		JsonObject user = stub.user(request);
		JsonObject answer = new JsonObject();
		if (user == null) {
			return message(answer, "201", "请先登录");
		}
		String seq = request.param("seq", "").trim();
		for (JsonElement element : stub.data.getAsJsonArray("couponCodes")) {
			JsonObject code = element.getAsJsonObject();
			if (code.get("code").getAsString().equalsIgnoreCase(seq)) {
				JsonArray used = list(user, "usedCodes");
				if (used.contains(code.get("code"))) {
					return message(answer, "0", "该兑换码已使用");
				}
				used.add(code.get("code"));
				addCoupon(user, code.get("total").getAsInt(), code.get("days").getAsInt());
				return message(answer, "1", "兑换成功，获得" + code.get("total").getAsString() + "阅读券");
			}
		}
		return message(answer, "0", "兑换码无效");
	}

	private Object receiveGift(StubServer.Request request) {
		JsonObject user = stub.user(request);
		if (user == null) {
			return stub.fail("201", "请先登录");
		}
		for (JsonElement element : stub.data.getAsJsonArray("festivals")) {
			JsonObject festival = element.getAsJsonObject();
			if (festival.get("sequence").getAsString().equals(request.param("sequence"))) {
				if (!user.has("festivals")) {
					user.add("festivals", new JsonObject());
				}
				JsonObject answered = user.getAsJsonObject("festivals");
				if (answered.has(request.param("sequence"))) {
					return stub.fail("0", "礼包已领取");
				}
				answered.addProperty(request.param("sequence"), request.param("recive", ""));
				if ("1".equals(request.param("recive"))) {
					for (JsonElement gift : festival.getAsJsonArray("giftArray")) {
						JsonObject g = gift.getAsJsonObject();
						if (g.get("giftType").getAsInt() == 2) {
							addCoupon(user, g.get("ticket").getAsInt(), festival.get("days").getAsInt());
						} else if (!StubServer.shelf(user).contains(g.get("book"))) {
							StubServer.shelf(user).add(g.get("book"));
						}
					}
				}
				return stub.ok(new JsonObject());
			}
		}
		return stub.fail("0", "礼包不存在");
	}

	private Object shareRead(StubServer.Request request) {
		JsonObject user = stub.user(request);
		if (user == null) {
			return stub.fail("201", "请先登录");
		}
		JsonArray books = new JsonArray();
		for (JsonElement id : stub.data.getAsJsonObject("shareRead").getAsJsonArray("books")) {
			JsonObject book = new JsonObject();
			book.add("bookId", id);
			book.addProperty("bookIcon", stub.url() + stub.book(id.getAsString()).get("icon").getAsString());
			books.add(book);
		}
		JsonArray gifts = new JsonArray();
		int total = 0;
		for (JsonElement element : rewards(user)) {
			JsonObject reward = element.getAsJsonObject();
			JsonObject gift = new JsonObject();
			gift.add("shareReadId", reward.get("id"));
			gift.add("shareReadSendQuan", reward.get("quan"));
			gift.add("shareReadReceiveTime", reward.get("time"));
			gift.add("received", reward.get("received"));
			gifts.add(gift);
			total += reward.get("received").getAsBoolean() ? reward.get("quan").getAsInt() : 0;
		}
		JsonObject data = new JsonObject();
		data.add("bookList", books);
		data.add("shareReadList", gifts);
		data.addProperty("userIcon", stub.url() + user.get("icon").getAsString());
		data.add("userName", user.get("name"));
		data.addProperty("totalQuan", String.valueOf(total));
		return stub.ok(data);
	}

	/** Adds a coupon of the given value to the account and updates its coupon sum. */
	private static void addCoupon(JsonObject user, int total, int days) {
		JsonObject coupon = new JsonObject();
		coupon.addProperty("total", String.valueOf(total));
		coupon.addProperty("balance", String.valueOf(total));
		coupon.addProperty("expireTime", String.valueOf(System.currentTimeMillis() + days * DAY));
		coupons(user).add(coupon);
		spendCoupons(user, 0);
	}

	/** Spends this much of the account's effective coupons, the first ones first, and updates its coupon sum. */
	static void spendCoupons(JsonObject user, int amount) {
		int sum = 0;
		for (JsonElement element : coupons(user)) {
			JsonObject coupon = element.getAsJsonObject();
			int spent = effective(coupon) ? Math.min(amount, coupon.get("balance").getAsInt()) : 0;
			coupon.addProperty("balance", String.valueOf(coupon.get("balance").getAsInt() - spent));
			amount -= spent;
			sum += effective(coupon) ? coupon.get("balance").getAsInt() : 0;
		}
		user.addProperty("coupon", String.valueOf(sum));
	}

	private static boolean effective(JsonObject coupon) {
		return coupon.get("balance").getAsInt() > 0 && Long.parseLong(coupon.get("expireTime").getAsString()) > System.currentTimeMillis();
	}

	private static JsonArray coupons(JsonObject user) {
		return list(user, "coupons");
	}

	private static JsonArray rewards(JsonObject user) {
		return list(user, "shareRewards");
	}

	private static JsonArray list(JsonObject user, String key) {
		if (!user.has(key)) {
			user.add(key, new JsonArray());
		}
		return user.getAsJsonArray(key);
	}

	private static JsonObject status(JsonObject answer, String code, String message) {
		answer.addProperty("statusCode", code);
		answer.addProperty("statusMessage", message);
		return answer;
	}

	private static JsonObject result(JsonObject answer, String code, String data) {
		answer.addProperty("resultCode", code);
		answer.addProperty("resultData", data);
		return answer;
	}

	private static JsonObject message(JsonObject answer, String errorNo, String message) {
		answer.addProperty("result", "1".equals(errorNo) ? "1" : "0");
		answer.addProperty("error_no", errorNo);
		answer.addProperty("error_msg", message);
		return answer;
	}

	/** The app's signature: upper-case hex MD5 of the text. */
	private static String sign(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
