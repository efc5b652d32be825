/*
 * Sends synchronous form POSTs to the payment gateway and the coupon service, and turns the
 * replies into Messages, Strings or CouponResult objects. Gateway calls go through gateway(),
 * which puts the TestGetLocalAddress address before a path and parses JSON. toMessage then sets
 * arg1 from status and stores errormsg in the Message's Bundle for HandleUtils. Coupon calls go
 * through coupon(), which parses with Gson. Every request ends in post(), whose body comes from
 * form(), and every failure becomes a LePaySDKException.
 */
package com.letv.lepaysdk.network;

import android.content.Context;
import android.os.Message;

import com.google.gson.Gson;
import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.TestGetLocalAddress;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.smart.LePayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付网关（TestGetLocalAddress.getLocalAddress + Constants.NetWorkURl 路径）与优惠券服务的请求。
 * 都是同步请求，在后台线程调用。
 */
public class NetworkManager {

	/**
	 * Applied separately to connecting and to each read, so a slow reply can take longer than 15
	 * seconds in total.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private Context mContext;
	/**
	 * One Gson instance, shared by the TradeInfo and CouponResult parsing.
	 */
	private Gson mGson = new Gson();

	public NetworkManager(Context context) {
		mContext = context;
	}

	/**
	 * 用下单得到的交易信息向支付网关取交易：arg1 为 0 时 obj 是 TradeInfo，否则 Bundle 里是 errormsg
	 */
	public Message requestTradeToken(String tradeInfo) throws LePaySDKException {
		JSONObject json = gateway(Constants.NetWorkURl.SHOWCASHIER_URL, tradeInfo);
		Message msg = toMessage(json);
		// data is parsed into a TradeInfo only when status is 0; failure messages carry only the
		// error text.
		if (msg.arg1 == 0) {
			msg.obj = mGson.fromJson(json.optJSONObject(Result.ResultConstant.data).toString(), TradeInfo.class);
		}
		return msg;
	}

	/** 支付交易：arg1 为 0 表示网关已受理 */
	public Message pay(TradeInfo tradeInfo) throws LePaySDKException {
		return toMessage(gateway(Constants.NetWorkURl.ALIWXPAY_URL, tradeForm(tradeInfo)));
	}

	/** 查询支付状态：NetworkConstants.STATE_SUCCESS / STATE_FAIL，或尚未支付 */
	public String queryPayState(TradeInfo tradeInfo) throws LePaySDKException {
		JSONObject data = gateway(Constants.NetWorkURl.QUERYSTATE_URL, tradeForm(tradeInfo))
				.optJSONObject(Result.ResultConstant.data);
		// Returns null when the reply has no data object, and an empty string when data lacks the
		// state key, because optString defaults to "".
		return data == null ? null : data.optString(Constants.PayConstants.STATE);
	}

	/**
	 * 使用（operate 1）或取消（operate 2）游戏券，请求用应用密钥签名
	 */
	public CouponResult confirmCoupon(LePayInfo info, String appKey, String couponKeyId, String outTradeNo,
			int operate, String ip, String timestamp) throws LePaySDKException {
		// TreeMap keeps the keys sorted, so sign always hashes them in one order: couponKeyId, ip,
		// operate, outTradeNo, timestamp, userId.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userId", info.getLetv_user_id());
		params.put("couponKeyId", couponKeyId);
		params.put("outTradeNo", outTradeNo);
		params.put("operate", String.valueOf(operate));
		params.put("ip", ip);
		params.put("timestamp", timestamp);
		// Signed before sign is put in, so the digest covers only the six fields above; null
		// values are left out of both the digest and the body.
		params.put("sign", sign(params, appKey));
		return coupon(Constants.NetWorkURl.COUPON_CONFIRM, params);
	}

	/** 查询用户在该应用下的游戏券（分页） */
	public CouponResult queryCoupon(String appId, String userId, String outTradeNo, int status, int category,
			int pageNo, int pageSize) throws LePaySDKException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appId", appId);
		params.put("userId", userId);
		params.put("outTradeNo", outTradeNo);
		params.put("status", String.valueOf(status));
		params.put("category", String.valueOf(category));
		params.put("page", String.valueOf(pageNo));
		params.put("size", String.valueOf(pageSize));
		return coupon(Constants.NetWorkURl.COUPON_QUERY_BY_USERID, params);
	}

	/**
	 * RuntimeException is caught too because Gson throws unchecked exceptions on malformed JSON.
	 */
	private CouponResult coupon(String url, Map<String, String> params) throws LePaySDKException {
		try {
			return mGson.fromJson(post(url, form(params)), CouponResult.class);
		} catch (IOException | RuntimeException e) {
			throw new LePaySDKException(Constants.NetWork_DATAFault, e);
		}
	}

	private JSONObject gateway(String path, String body) throws LePaySDKException {
		try {
			// Gateway paths are relative and are joined to the TestGetLocalAddress address on
			// every call, while coupon calls use full URL constants.
			return new JSONObject(post(TestGetLocalAddress.getLocalAddress(mContext) + path, body));
		} catch (IOException | JSONException e) {
			throw new LePaySDKException(Constants.NetWork_DATAFault, e);
		}
	}

	private Message toMessage(JSONObject json) {
		Message msg = new Message();
		// A missing or non-numeric status falls back to 1, so such a reply counts as a failure.
		msg.arg1 = json.optInt(Result.ResultConstant.status, 1);
		if (msg.arg1 != 0) {
			// Stored under the same errormsg key that HandleUtils.processHandle reads back.
			msg.getData().putString(Result.ResultConstant.errormsg, json.optString(Result.ResultConstant.errormsg));
		}
		return msg;
	}

	private String tradeForm(TradeInfo tradeInfo) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("lepay_order_no", tradeInfo.getLepay_order_no());
		params.put("key", tradeInfo.getKey());
		return form(params);
	}

	/** 签名：按键排序的 k=v&…&key=应用密钥 的 MD5 */
	private static String sign(Map<String, String> sorted, String appKey) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest((form(sorted) + "&key=" + appKey).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 stops a negative byte from printing as eight hex digits; each
				// byte gives two lowercase digits, 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 表单编码，跳过空值 */
	public static String form(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value drops the whole pair, while an empty string still yields "key=".
				if (entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Only values are encoded and keys go in as given, so a space in a value becomes
				// "+".
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** POST 表单，返回应答正文 */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails before the body is read, so error bodies are never
			// returned.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			conn.disconnect();
		}
	}
}
