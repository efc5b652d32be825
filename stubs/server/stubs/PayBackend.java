/*
 * Answers the consume, coupon-query, coupon-confirm, cashier, pay and state routes of StubServer
 * from in-memory maps. install() reloads pay.json, clears ORDERS, TRADES and the sequence, and
 * registers every route, so it must run before any request. consume and confirm both create orders
 * through created(), and one sequence numbers both kinds of id: the first order is LG100001 and
 * its cashier trade LP200002. A coupon confirm makes a new re-priced order linked to its base, and
 * operate 2 cancels such an order. showCashier gives an order its trade number and random key
 * once, and pay and querystat check that key. Orders stay unpaid until markPaid, which also sets
 * the coupon's status to 2.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the pay servers: the order service behind the virtual-coin consume
 * (coin.store.example), the coupon service (order.store.example) and the pay gateway
 * (pay.vendor.example). Orders are created from the requests, coupons come from stubs/data/pay.json.
 * Nothing ever pays: the pay state stays unpaid unless a test calls {@link #markPaid}.
 */
public final class PayBackend {

	/** An order of the order service, and the gateway's trade for it once asked for. */
	private static final class Order {
		String outTradeNo, appId, userId, price, productName;
		Order base; // the first order, for an order re-priced by a coupon
		JsonObject coupon;
		boolean cancelled, paid;
		String lepayOrderNo, key;
	}

	private static JsonObject apps;
	private static JsonArray coupons;
	private static final Map<String, Order> ORDERS = new HashMap<String, Order>();
	private static final Map<String, Order> TRADES = new HashMap<String, Order>();
	private static int seq;

	private PayBackend() {
	}

	static synchronized void install() {
		JsonObject seed = StubServer.load("pay.json");
		apps = seed.getAsJsonObject("apps");
		coupons = seed.getAsJsonArray("coupons");
		ORDERS.clear();
		TRADES.clear();
		seq = 0;
		StubServer.route("https://coin.store.example/vc/service/consumecoin", PayBackend::consume);
		StubServer.route("http://order.store.example/order/couponService/couponQuery", PayBackend::couponQuery);
		StubServer.route("http://order.store.example/order/couponService/confirmCouponV3", PayBackend::confirm);
		StubServer.route("http://pay.vendor.example/app/showcashier", PayBackend::showCashier);
		StubServer.route("http://pay.vendor.example/pay/app/", PayBackend::pay);
		StubServer.route("http://pay.vendor.example/pay/app/querystat", PayBackend::pay);
	}

	/** What the buyer's pay app would tell the gateway: the trade with this pay order number is paid. */
	public static synchronized void markPaid(String lepayOrderNo) {
		Order order = TRADES.get(lepayOrderNo);
		order.paid = true;
		if (order.coupon != null) {
			order.coupon.addProperty("status", 2);
		}
	}

	private static synchronized StubServer.Response consume(StubServer.Request req) {
		String appId = req.param("app_id");
		BigDecimal price = amount(req.param("price"));
		if (appId == null || !apps.has(appId) || req.param("letv_user_id") == null
				|| req.param("cooperator_order_no") == null || price == null || price.signum() <= 0) {
			return StubServer.Response.json(coupon("1", "参数错误"));
		}
		Order order = new Order();
		order.appId = appId;
		order.userId = req.param("letv_user_id");
		order.price = req.param("price");
		order.productName = req.param("product_name");
		return created(order, order.productName + " " + order.price + "元");
	}

	private static StubServer.Response created(Order order, String vcMsg) {
		order.outTradeNo = "LG" + (100000 + ++seq);
		ORDERS.put(order.outTradeNo, order);
		JsonObject json = coupon("0", "app_id=" + order.appId + "&out_trade_no=" + order.outTradeNo);
		json.addProperty("outTradeNo", order.outTradeNo);
		json.addProperty("lastprice", order.price);
		json.addProperty("vcMsg", vcMsg);
		return StubServer.Response.json(json);
	}

	private static synchronized StubServer.Response couponQuery(StubServer.Request req) {
		int page = req.intParam("page", 1), size = req.intParam("size", 10), index = 0;
		JsonArray list = new JsonArray();
		for (JsonElement e : coupons) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("user").getAsString().equals(req.param("userId")) && c.get("app_id").getAsString().equals(req.param("appId"))
					&& c.get("status").getAsInt() == req.intParam("status", 1)
					&& c.get("category").getAsInt() == req.intParam("category", 1)
					&& index++ >= (page - 1) * size && list.size() < size) {
				list.add(c);
			}
		}
		JsonObject json = coupon("0", "");
		json.addProperty("result_desc", "成功");
		json.add("couponList", list);
		return StubServer.Response.json(json);
	}

	private static synchronized StubServer.Response confirm(StubServer.Request req) throws Exception {
		Order order = ORDERS.get(req.param("outTradeNo"));
		if (order == null || order.cancelled) {
			return StubServer.Response.json(coupon("404", "订单不存在"));
		}
		Map<String, String> signed = new TreeMap<String, String>(req.params);
		signed.remove("sign");
		if (!sign(signed, apps.getAsJsonObject(order.appId).get("app_key").getAsString()).equals(req.param("sign"))) {
			return StubServer.Response.json(coupon("403", "签名错误"));
		}
		if ("2".equals(req.param("operate"))) {
			// 不使用游戏券：作废改价订单
			if (order.base == null) {
				return StubServer.Response.json(coupon("404", "订单未使用游戏券"));
			}
			order.cancelled = true;
			return StubServer.Response.json(coupon("0", ""));
		}
		Order base = order.base == null ? order : order.base;
		JsonObject c = null;
		for (JsonElement e : coupons) {
			JsonObject one = e.getAsJsonObject();
			if (one.get("coupon_KeyId").getAsString().equals(req.param("couponKeyId"))
					&& one.get("user").getAsString().equals(base.userId) && one.get("status").getAsInt() == 1) {
				c = one;
			}
		}
		if (c == null) {
			return StubServer.Response.json(coupon("404", "游戏券不存在"));
		}
		if (c.get("coupon_endTime").getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) < 0) {
			return StubServer.Response.json(coupon("400", "游戏券已失效"));
		}
		BigDecimal price = amount(base.price);
		if (price.compareTo(BigDecimal.valueOf(c.get("coupon_conditions").getAsInt())) < 0) {
			return StubServer.Response.json(coupon("300", "未满足游戏券使用条件"));
		}
		BigDecimal last = c.get("coupon_type").getAsInt() == 1 ? price.subtract(BigDecimal.valueOf(c.get("coupon_Price").getAsInt()))
				: price.multiply(c.get("coupon_discountRate").getAsBigDecimal());
		last = last.max(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP);
		Order priced = new Order();
		priced.appId = base.appId;
		priced.userId = base.userId;
		priced.productName = base.productName;
		priced.price = last.toPlainString();
		priced.base = base;
		priced.coupon = c;
		return created(priced, priced.productName + " " + priced.price + "元（" + c.get("coupon_name").getAsString() + "）");
	}

	private static synchronized StubServer.Response showCashier(StubServer.Request req) {
		Order order = ORDERS.get(req.param("out_trade_no"));
		if (order == null || order.cancelled || !order.appId.equals(req.param("app_id"))) {
			return gateway(1, "订单不存在", null);
		}
		if (order.lepayOrderNo == null) {
			order.lepayOrderNo = "LP" + (200000 + ++seq);
			order.key = UUID.randomUUID().toString().replace("-", "");
			TRADES.put(order.lepayOrderNo, order);
		}
		JsonObject data = new JsonObject();
		data.addProperty("key", order.key);
		data.addProperty("lepay_order_no", order.lepayOrderNo);
		data.addProperty("out_trade_no", order.outTradeNo);
		data.addProperty("price", order.price);
		data.addProperty("product_name", order.productName);
		return gateway(0, "", data);
	}

	/** Pay (the buyer's pay app takes over: nothing is paid here) and the state query. */
	private static synchronized StubServer.Response pay(StubServer.Request req) {
		Order order = TRADES.get(req.param("lepay_order_no"));
		if (order == null || !order.key.equals(req.param("key"))) {
			return gateway(1, "订单信息错误", null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("lepay_order_no", order.lepayOrderNo);
		data.addProperty("state", order.paid ? "success" : order.cancelled ? "fail" : "unpaid");
		return gateway(0, "", data);
	}

	private static StubServer.Response gateway(int status, String errormsg, JsonObject data) {
		JsonObject json = new JsonObject();
		json.addProperty("status", status);
		json.addProperty("errormsg", errormsg);
		if (data != null) {
			json.add("data", data);
		}
		return StubServer.Response.json(json);
	}

	private static JsonObject coupon(String errorCode, String errorMessage) {
		JsonObject json = new JsonObject();
		json.addProperty("errorCode", errorCode);
		json.addProperty("errorMessage", errorMessage);
		return json;
	}

	private static BigDecimal amount(String text) {
		try {
			return new BigDecimal(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String sign(Map<String, String> sorted, String appKey) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((text + "&key=" + appKey).getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
