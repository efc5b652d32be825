/*
 * Serves the SDK's coupon, message, notice, coin-account, card and record endpoints from in-memory
 * JSON. install must run first: it seeds that JSON, resets issued codes, the grant counter and the
 * SMS inbox, and routes every URL. The synchronized handlers change the shared user objects in
 * place.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's own backend (UrlSet): the message/notice/coupon server at
 * order.sdk.vendor.example, the coin/account server at coin.sdk.vendor.example, and the picture
 * server img.sdk.vendor.example. State lives in memory, seeded from stubs/data/sdk.json; every
 * answer is computed from the request. Envelope: {"code":"200","msg":"…","data":…}; any other code
 * carries a "msg" telling what went wrong. Verify codes are "sent" as texts to the SMS-inbox
 * stand-in (SmsInboxProvider).
 */
final class SdkBackend {

	static final String ORDER = "http://order.sdk.vendor.example";
	static final String COIN = "https://coin.sdk.vendor.example";
	static final String IMG_HOST = "img.sdk.vendor.example";

	/** The marker that VerifyCodeReceiver looks for in a text. */
	static final String SMS_MARKER = "示例平台";
	static final String SMS_SENDER = "106900000001";

	private static final Pattern PHONE = Pattern.compile("1\\d{10}");
	private static final Pattern PAY_PASSWORD = Pattern.compile("\\d{6}");

	private static JsonObject seed;
	private static Map<String, JsonObject> users;
	/** Issued verify codes by phone + "|" + type. */
	private static Map<String, String> codes;
	private static int grantNumber;
	private static final Random RANDOM = new Random();

	private SdkBackend() {
	}

	static synchronized void install() {
		seed = StubServer.load("sdk.json");
		long now = System.currentTimeMillis();
		users = new HashMap<String, JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject();
			for (JsonElement c : user.getAsJsonArray("coupons")) {
				JsonObject coupon = c.getAsJsonObject();
				// Grant and message times are fixed at install as minutesAgo before that moment,
				// so seeded ages count from install rather than from any real issue time.
				coupon.addProperty("grantTime", now - coupon.get("minutesAgo").getAsLong() * 60000L);
			}
			users.put(user.get("userId").getAsString(), user);
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject message = e.getAsJsonObject();
			message.addProperty("orderTime", String.valueOf(now - message.get("minutesAgo").getAsLong() * 60000L));
		}
		codes = new HashMap<String, String>();
		grantNumber = 0;
		SmsInboxProvider.clear();

		StubServer.route(ORDER + "/order/couponService/grantCouponFirstLogin", r -> grant(r, "login"));
		StubServer.route(ORDER + "/order/couponService/grantCouponRechargeQueryNoHeader", r -> grant(r, "pay"));
		StubServer.route(ORDER + "/order/couponService/couponQueryOutSideNoHeader", SdkBackend::couponQuery);
		StubServer.route(ORDER + "/message/messageService/newMessage", SdkBackend::newMessage);
		StubServer.route(ORDER + "/message/messageService/getNotice", r -> notice(r, "enter"));
		StubServer.route(ORDER + "/message/messageService/getQuitNotice", r -> notice(r, "quit"));
		StubServer.route(ORDER + "/message/messageService/getUserMessage", SdkBackend::messageList);
		StubServer.route(ORDER + "/message/messageService/messageDetail", SdkBackend::messageDetail);
		StubServer.route(ORDER + "/app/orderService/userOrderQuery", r -> records(r, "orders"));
		StubServer.route(COIN + "/vc/service/getUserCoin", SdkBackend::userCoin);
		StubServer.route(COIN + "/vc/service/user/getVerificationCode", SdkBackend::issueCode);
		StubServer.route(COIN + "/vc/service/user/checkVerificationCode", SdkBackend::checkCode);
		StubServer.route(COIN + "/vc/service/user/bindPhone", SdkBackend::bindPhone);
		StubServer.route(COIN + "/vc/service/user/isSmsAlert", SdkBackend::smsAlert);
		StubServer.route(COIN + "/vc/service/user/setPass", SdkBackend::setPass);
		StubServer.route(COIN + "/vc/service/user/checkPass", SdkBackend::checkPass);
		StubServer.route(COIN + "/vc/service/card/getbindinfo", SdkBackend::cards);
		StubServer.route(COIN + "/vc/service/card/unbindcard", SdkBackend::unbindCard);
		StubServer.route(COIN + "/vc/service/getuserbuys", r -> records(r, "buys"));
		routeImages();
	}

	// ---------------------------------------------------------------- envelope

	static StubServer.Response ok(String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "200");
		o.addProperty("msg", msg);
		o.add("data", data);
		return StubServer.Response.json(o);
	}

	static StubServer.Response fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return StubServer.Response.json(o);
	}

	private static JsonObject user(StubServer.Request r, String key) {
		String id = r.param(key);
		return id == null ? null : users.get(id);
	}

	private static StubServer.Response noUser() {
		return fail("4001", "用户不存在");
	}

	/** One page (1-based) of a list: {hasNext, totalPage, dataList}. */
	static JsonObject page(JsonArray all, StubServer.Request r) {
		int page = Math.max(1, r.intParam("page", 1));
		int size = Math.max(1, r.intParam("size", 10));
		int totalPage = (all.size() + size - 1) / size;
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			list.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("hasNext", page < totalPage ? 1 : 0);
		o.addProperty("totalPage", totalPage);
		o.add("dataList", list);
		return o;
	}

	// ---------------------------------------------------------------- coupons

	/** Grants the seed's login or pay coupons to a user, once each. */
	private static synchronized StubServer.Response grant(StubServer.Request r, String kind) {
		JsonObject user = user(r, "letvUserId");
		if (user == null) {
			return noUser();
		}
		JsonArray keyList = new JsonArray();
		if (!user.has(kind + "Granted")) {
			user.addProperty(kind + "Granted", true);
			JsonArray coupons = user.getAsJsonArray("coupons");
			for (JsonElement e : seed.getAsJsonObject("grants").getAsJsonArray(kind)) {
				JsonObject coupon = e.getAsJsonObject().deepCopy();
				coupon.addProperty("id", "g" + (++grantNumber));
				coupon.addProperty("status", 0);
				coupon.addProperty("grantTime", System.currentTimeMillis());
				coupons.add(coupon);
				JsonObject name = new JsonObject();
				name.addProperty("couponName", coupon.get("name").getAsString());
				keyList.add(name);
			}
		}
		JsonObject data = new JsonObject();
		data.add("keyList", keyList);
		return ok(keyList.size() > 0 ? "优惠券已发放" : "暂无可领优惠券", data);
	}

	/** The user's coupons with the given status (all when none is given), newest first, by page. */
	private static synchronized StubServer.Response couponQuery(StubServer.Request r) {
		JsonObject user = user(r, "letvUserId");
		if (user == null) {
			return noUser();
		}
		String status = r.param("status");
		List<JsonObject> matching = new ArrayList<JsonObject>();
		for (JsonElement e : user.getAsJsonArray("coupons")) {
			JsonObject coupon = e.getAsJsonObject();
			if (status == null || status.isEmpty() || status.equals(coupon.get("status").getAsString())) {
				matching.add(coupon);
			}
		}
		matching.sort(Comparator.comparingLong((JsonObject c) -> c.get("grantTime").getAsLong()).reversed());
		JsonArray sorted = new JsonArray();
		matching.forEach(sorted::add);
		return ok("成功", page(sorted, r));
	}

	// ---------------------------------------------------------------- messages and notices

	private static boolean visible(JsonObject message, String userId) {
		String to = message.get("userId").getAsString();
		return to.isEmpty() || to.equals(userId);
	}

	/** New-message and new-coupon flags: 1 when something arrived after the client's timeStamp. */
	private static synchronized StubServer.Response newMessage(StubServer.Request r) {
		JsonObject user = user(r, "letvUserId");
		if (user == null) {
			return noUser();
		}
		long since;
		try {
			since = Long.parseLong(r.param("timeStamp"));
		} catch (RuntimeException e) {
			since = -1;
		}
		int message = 0;
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (visible(m, r.param("letvUserId")) && Long.parseLong(m.get("orderTime").getAsString()) > since) {
				message = 1;
			}
		}
		int coupon = 0;
		for (JsonElement e : user.getAsJsonArray("coupons")) {
			if (e.getAsJsonObject().get("grantTime").getAsLong() > since) {
				coupon = 1;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
		data.addProperty("coupon", coupon);
		data.addProperty("message", message);
		return ok("成功", data);
	}

	/** The app's enter or quit notices; code 2040 when it has none. */
	private static StubServer.Response notice(StubServer.Request r, String kind) {
		JsonObject byApp = seed.getAsJsonObject("notices").getAsJsonObject(kind);
		String appId = r.param("appId");
		JsonArray list = appId != null && byApp.has(appId) ? byApp.getAsJsonArray(appId) : new JsonArray();
		JsonObject data = new JsonObject();
		data.add("dataList", list);
		if (list.size() == 0) {
			JsonObject o = new JsonObject();
			o.addProperty("code", "2040");
			o.addProperty("msg", "暂无公告");
			o.add("data", data);
			return StubServer.Response.json(o);
		}
		return ok("成功", data);
	}

	private static StubServer.Response messageList(StubServer.Request r) {
		if (user(r, "letvUserId") == null) {
			return noUser();
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (visible(m, r.param("letvUserId"))) {
				JsonObject item = new JsonObject();
				item.add("id", m.get("id"));
				item.add("title", m.get("title"));
				item.add("orderTime", m.get("orderTime"));
				list.add(item);
			}
		}
		return ok("成功", page(list, r));
	}

	private static StubServer.Response messageDetail(StubServer.Request r) {
		if (user(r, "letvUserId") == null) {
			return noUser();
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("id").getAsString().equals(r.param("id")) && visible(m, r.param("letvUserId"))) {
				JsonObject detail = new JsonObject();
				for (String key : new String[] { "title", "content", "pic", "buttonName", "urlLink" }) {
					detail.add(key, m.get(key));
				}
				return ok("成功", detail);
			}
		}
		return fail("4007", "消息不存在");
	}

	// ---------------------------------------------------------------- account

	private static synchronized StubServer.Response userCoin(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		JsonObject data = new JsonObject();
		data.addProperty("userId", Integer.parseInt(user.get("userId").getAsString()));
		data.add("mobileCoin", user.get("mobileCoin"));
		data.add("tvCoin", user.get("tvCoin"));
		data.add("telephone", user.get("telephone"));
		data.addProperty("isSetPass", user.get("password").getAsString().isEmpty() ? 0 : 1);
		data.add("isSmsAlert", user.get("isSmsAlert"));
		data.addProperty("isLockAlert", 0);
		return ok("成功", data);
	}

	/** Issues a code for phone + type and texts it to the phone (the SMS-inbox stand-in). */
	private static synchronized StubServer.Response issueCode(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		String phone = r.param("telephone");
		String type = r.param("type");
		if (phone == null || !PHONE.matcher(phone).matches()) {
			return fail("4004", "手机号格式不正确");
		}
		// only binding a phone may name a new number; the other checks go to the bound one
		if (!"0".equals(type) && !phone.equals(user.get("telephone").getAsString())) {
			return fail("4005", "手机号与绑定手机不一致");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(phone + "|" + type, code);
		// No real text message is sent; the code only lands in SmsInboxProvider's in-memory inbox,
		// where a receiver under test can read it.
		SmsInboxProvider.deliver(SMS_SENDER, "【" + SMS_MARKER + "】您的验证码是" + code + "，请在五分钟内输入。");
		return ok("验证码已发送", new JsonPrimitive("验证码已发送"));
	}

	/** True when the code issued for phone + type is given; the code is used up then. */
	private static boolean takeCode(String phone, String type, String code) {
		String key = phone + "|" + type;
		if (code != null && code.equals(codes.get(key))) {
			codes.remove(key);
			return true;
		}
		return false;
	}

	private static synchronized StubServer.Response checkCode(StubServer.Request r) {
		if (user(r, "userId") == null) {
			return noUser();
		}
		if (!takeCode(r.param("telephone"), r.param("type"), r.param("code"))) {
			return fail("4002", "验证码错误");
		}
		return ok("验证成功", new JsonPrimitive("验证成功"));
	}

	/** Binds the phone with the code issued for binding (type "0"). */
	private static synchronized StubServer.Response bindPhone(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		String phone = r.param("telephone");
		if (!takeCode(phone, "0", r.param("code"))) {
			return fail("4002", "验证码错误");
		}
		user.addProperty("telephone", phone);
		return ok("绑定成功", new JsonPrimitive("绑定成功"));
	}

	private static synchronized StubServer.Response smsAlert(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		int value = r.intParam("isSmsAlert", -1);
		if (value != 0 && value != 1) {
			return fail("4000", "参数错误");
		}
		user.addProperty("isSmsAlert", value);
		return ok("设置成功", new JsonPrimitive("设置成功"));
	}

	private static synchronized StubServer.Response setPass(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		String bound = user.get("telephone").getAsString();
		if (bound.isEmpty() || !bound.equals(r.param("telephone"))) {
			return fail("4005", "手机号与绑定手机不一致");
		}
		String password = r.param("password");
		if (password == null || !PAY_PASSWORD.matcher(password).matches()) {
			return fail("4008", "支付密码须为6位数字");
		}
		user.addProperty("password", password);
		return ok("设置成功", new JsonPrimitive("设置成功"));
	}

	private static synchronized StubServer.Response checkPass(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		String password = user.get("password").getAsString();
		if (!user.get("telephone").getAsString().equals(r.param("telephone"))) {
			return fail("4005", "手机号与绑定手机不一致");
		}
		if (password.isEmpty() || !password.equals(r.param("password"))) {
			return fail("4003", "支付密码错误");
		}
		return ok("验证成功", new JsonPrimitive("验证成功"));
	}

	// ---------------------------------------------------------------- cards and records

	private static synchronized StubServer.Response cards(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		return ok("成功", user.getAsJsonArray("cards").deepCopy());
	}

	private static synchronized StubServer.Response unbindCard(StubServer.Request r) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		JsonArray cards = user.getAsJsonArray("cards");
		for (int i = 0; i < cards.size(); i++) {
			if (cards.get(i).getAsJsonObject().get("card_no").getAsString().equals(r.param("cardNo"))) {
				cards.remove(i);
				return ok("解绑成功", new JsonPrimitive("解绑成功"));
			}
		}
		return fail("4006", "银行卡不存在");
	}

	/** Top-up ("buys") or consumption ("orders") records, newest first, by page. */
	private static synchronized StubServer.Response records(StubServer.Request r, String kind) {
		JsonObject user = user(r, "userId");
		if (user == null) {
			return noUser();
		}
		JsonArray all = user.getAsJsonArray(kind);
		JsonArray newestFirst = new JsonArray();
		for (int i = all.size() - 1; i >= 0; i--) {
			newestFirst.add(all.get(i));
		}
		return ok("成功", page(newestFirst, r));
	}

	// ---------------------------------------------------------------- pictures

	/**
	 * A 1×1 bitmap (BMP) for every picture URL that any seed file names. StubServer sends bodies as
	 * UTF-8 text, so a picture whose bytes are all below 0x80 is served; a PNG can't pass that way.
	 */
	private static final String PICTURE = new String(new byte[] {
			'B', 'M', 58, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
			40, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 4, 0, 0, 0,
			0x13, 0x0B, 0, 0, 0x13, 0x0B, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0x7F, 0x5F, 0x3F, 0 }, StandardCharsets.US_ASCII);

	private static void routeImages() {
		Pattern url = Pattern.compile("http://" + Pattern.quote(IMG_HOST) + "/[^\"\\s]+");
		try {
			URL dir = SdkBackend.class.getResource("/stubs/");
			File[] files = new File(dir.toURI()).listFiles();
			for (File file : files) {
				if (file.getName().endsWith(".json")) {
					Matcher m = url.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
					while (m.find()) {
						// Every picture URL a seed file names answers the same 1×1 bitmap,
						// whatever picture it names, and URLs that no seed file names get no route
						// at all.
						StubServer.route(m.group(), r -> StubServer.Response.bytes("image/bmp", PICTURE));
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed files can't be read", e);
		}
	}
}
