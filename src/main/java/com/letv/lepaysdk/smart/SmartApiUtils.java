/*
 * Creates an order by posting the game's LePayInfo to the coin consume service on a background
 * thread. It reports the reply to a SmartApiListener on the main thread.
 */
package com.letv.lepaysdk.smart;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * 下单（乐币消费服务 Constants.NetWorkURl.COIN_CONSUME）
 */
public class SmartApiUtils {

	/**
	 * 创建订单。成功时把应答 JSON 文字交给 onSuccess（errorMessage 为交易信息、outTradeNo、vcMsg），
	 * 连不上或服务器出错时 onServerFailure；最后 onRequestEnd。
	 */
	public static void getLetvBuy(final Activity activity, final SmartApiListener listener, LePayTradeInfo tradeInfo) {
		// Throws ClassCastException if the caller passes a LePayTradeInfo that is not a LePayInfo.
		final LePayInfo info = (LePayInfo) tradeInfo;
		// Built on the caller's thread before the task starts; TreeMap sends the fields in key
		// order, and form drops any null value.
		final Map<String, String> params = new TreeMap<String, String>();
		// 乐币充值不带应用号，用游戏的 meta-data
		params.put("app_id", TextUtils.isEmpty(info.getAppId()) ? MetaDataUtil.getLePayMetaData("lepay_appid", activity)
				: info.getAppId());
		params.put("cooperator_order_no", info.getCooperator_order_no());
		params.put("user_id", info.getUser_id());
		params.put("letv_user_id", info.getLetv_user_id());
		params.put("letv_user_access_token", info.getLetv_user_access_token());
		params.put("price", info.getPrice());
		params.put("currency", info.getCurrency());
		params.put("product_id", info.getProduct_id());
		params.put("product_name", info.getProduct_name());
		params.put("product_desc", info.getProduct_desc());
		params.put("order_sdk_version", info.getOrder_sdk_version());
		// Sent as "1" or "0" rather than true or false.
		params.put("virtual_coin_pay", info.isVirtualCoinPay() ? "1" : "0");
		ThreadUtil.execUi(new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... voids) {
				try {
					// Uses the full COIN_CONSUME URL, not the gateway address prefix.
					return NetworkManager.post(Constants.NetWorkURl.COIN_CONSUME, NetworkManager.form(params));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure becomes a null body, which onPostExecute reports as a data
					// fault.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body) {
				JSONObject json = null;
				try {
					json = new JSONObject(body);
				} catch (Exception e) {
					// 连不上服务器或应答不是 JSON
				}
				// errorCode is compared as text; a numeric 0 in the reply also matches because
				// optString converts it.
				if (json != null && "0".equals(json.optString("errorCode"))) {
					listener.onSuccess(body);
				} else if (json != null) {
					// For a server error, its code and message are passed on, and a missing field
					// gives "".
					listener.onServerFailure(new JSONBase(json.optString("errorCode"), json.optString("errorMessage")));
				} else {
					// With no parsable reply, errorCode is null, which JSONBase uses to mark an
					// unreachable server.
					listener.onServerFailure(new JSONBase(null, Constants.NetWork_DATAFault));
				}
				// Called after either outcome; the boolean returned by onServerFailure is not
				// used.
				listener.onRequestEnd();
			}
		}, new Void[] {});
	}
}
