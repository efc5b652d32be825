/*
 * Starts a payment by fetching order data from the server, registers the payment info, hands off
 * to doPay, and maps the resulting state into string callbacks. StartPayVirtualCoin marks the info
 * as a coin payment and then runs the same path as StartPayOath, which skips the SDK version check
 * in that case. On success, LePayCallback replaces the message with a URL query that creatString
 * builds from the LePayInfo and TradeInfo held by LePayManager and TradeManager, under keys made
 * from the process id. Every failure path reports through the callback only when the callback is
 * non-null.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.text.TextUtils;

import com.letv.lepaysdk.model.LePayTradeInfo;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.smart.JSONBase;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.smart.SmartApiListener;
import com.letv.lepaysdk.smart.SmartApiUtils;
import com.letv.lepaysdk.utils.MetaDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LetvPayOathSDK extends LePayApi {

	/**
	 * 调用乐相关支付流程
	 */
	public static void StartPayOath(final Activity context, final LePayTradeInfo payInfo, final LePayCallback callback) {
		// The cast assumes every LePayTradeInfo passed in is a LePayInfo; a null payInfo skips the
		// version check.
		LePayInfo payInfo_sub = (LePayInfo) payInfo;
		if (payInfo_sub != null && !payInfo_sub.isVirtualCoinPay()) {
			String sdkversion = MetaDataUtil.getLePayMetaData("lepaysdk_version", context);
			// Only an exact match with SDK_VERSION lets the flow continue; missing or different
			// metadata fails at once, without any network request.
			if (!TextUtils.isEmpty(sdkversion) && sdkversion.equals(Constants.SDK_VERSION)) {
			} else {
				if (callback != null)
					callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
				return;
			}
		}
		// The listener continues the flow asynchronously once the order request answers, and
		// payInfo is passed along with the request.
		SmartApiUtils.getLetvBuy(context, new SmartApiListener() {

			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result.toString());
						// The errorMessage field carries the trade data that doPay receives, and
						// outTradeNo becomes the order number; both must be non-empty to proceed.
						String tradeInfo = jsonObject.optString("errorMessage");
						String out_trade_no = jsonObject.optString("outTradeNo");
						String consumeStr = jsonObject.optString("vcMsg");
						if (!TextUtils.isEmpty(tradeInfo) && !TextUtils.isEmpty(out_trade_no)) {
							LePayInfo payInfo_sub = (LePayInfo) payInfo;
							// The order number and vcMsg are stored on the same object before it
							// is registered, so the registered info already holds them when doPay
							// runs.
							payInfo_sub.setOut_trade_no(out_trade_no);
							payInfo_sub.setConsumeStr(consumeStr);
							LePayManager.getInstance().addLePayInfo((LePayInfo) payInfo);
							doPay(context, tradeInfo, callback);
						} else if (callback != null) {
							callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
						}
					} catch (JSONException e) {
						// Response text that cannot be parsed is reported as bad arguments, not as
						// a network fault.
						if (callback != null)
							callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
						e.printStackTrace();
					}

				} else {
					if (callback != null)
						callback.payResult(ELePayState.FAILT, "ILLEGAL ARGUMENTS");
				}

			}

			@Override
			public boolean onServerFailure(JSONBase errorResult) {
				// Server failures report NONETWORK with the data-error text; what the false return
				// means is decided by SmartApiUtils.
				if (callback != null)
					callback.payResult(ELePayState.NONETWORK, "网络数据异常");
				return false;
			}

			@Override
			public void onRequestEnd() {

			}
		}, payInfo);

	}

	/**
	 * 乐币支付
	 */
	public static void StartPayVirtualCoin(final Activity context, LePayTradeInfo payTradeInfo, final LePayCallback callback) {
		// Setting the coin flag is what makes StartPayOath skip the metadata version check.
		LePayInfo payInfo = (LePayInfo) payTradeInfo;
		payInfo.setVirtualCoinPay(true);
		StartPayOath(context, payInfo, callback);
	}

	/**
	 * 回调函数
	 */
	public static abstract class LePayCallback implements LePay.ILePayCallback {
		/**
		 * Subclasses override the two-argument LePayResult to receive results routed through this
		 * method.
		 */
		@Override
		public void payResult(ELePayState result, String string) {
			// Example: state OK becomes SUCCESS, with the creatString query as the message; any
			// other state, such as FAILT, passes its string form and the original message through
			// unchanged.
			String str = "";
			if (result.toString().equals("OK")) {
				str = "SUCCESS";
				string = creatString();
			}
			if (str.equals("")) {
				LePayResult(result.toString(), string);
			} else {
				LePayResult(str, string);
			}
		}

		/**
		 * 支付出现结果回调
		 * 
		 * @param state
		 *            操作状态
		 * @param message
		 *            结果返回
		 * @param out_trade_no
		 *            订单号
		 */
		public void LePayResult(String state, String message, String out_trade_no) {

		}

		/**
		 * 支付出现结果回调
		 * 
		 * @param state
		 *            操作状态
		 * @param message
		 *            结果返回
		 */
		public void LePayResult(String state, String message) {
		}
	}

	/*
	 * 生成8位随机数
	 */
	public static String getRandom() {
		// nextInt(99999999) gives 0 to 99999998, the modulo gives 0 to 89999999, and adding
		// 10000000 keeps every result between 10000000 and 99999999, so it always has eight
		// digits.
		Random mRandom = new Random(System.currentTimeMillis());
		return mRandom.nextInt(99999999) % 90000000 + 10000000 + "";
	}

	/** 创建再次传参的字符串 */
	public static String creatString() {
		List<NameValuePair> arrayValuePair = new ArrayList<NameValuePair>();
		try {
			// Lookups use the current process id plus a suffix, so only info registered in this
			// process under that exact key is found; a missing entry simply leaves its fields out.
			LePayInfo payInfo = LePayManager.getInstance().getLePayInfo(android.os.Process.myPid() + "_lepaykey");
			if (payInfo != null) {
				arrayValuePair.add(new BasicNameValuePair("app_id", payInfo.getAppId()));
				arrayValuePair.add(new BasicNameValuePair("out_trade_no", payInfo.getOut_trade_no()));
				arrayValuePair.add(new BasicNameValuePair("cooperator_order_no", payInfo.getCooperator_order_no()));
				arrayValuePair.add(new BasicNameValuePair("userid", payInfo.getUser_id()));
				arrayValuePair.add(new BasicNameValuePair("price", payInfo.getPrice()));
				arrayValuePair.add(new BasicNameValuePair("currency", payInfo.getCurrency()));
				arrayValuePair.add(new BasicNameValuePair("product_id", payInfo.getProduct_id()));
				arrayValuePair.add(new BasicNameValuePair("product_name", payInfo.getProduct_name()));
			}
			// lepay_order_no is appended last, and it comes from a different manager and key
			// suffix than the LePayInfo fields.
			TradeInfo mTradeInfo = TradeManager.getInstance().getTradeInfo(android.os.Process.myPid() + "_lepay");
			if (mTradeInfo != null) {
				arrayValuePair.add(new BasicNameValuePair("lepay_order_no", mTradeInfo.getLepay_order_no()));
			}
		} catch (Exception e) {
			// Any exception keeps the pairs that were already added, so a partial query string can
			// still be returned.
			e.printStackTrace();
		}
		// Returns an empty string when neither lookup found anything.
		return getUrlParams(arrayValuePair);
	}

	private static String getUrlParams(final List<NameValuePair> paramslist) {
		if (paramslist == null || paramslist.size() == 0) {
			return "";
		}
		URLEncodedUtils.format(paramslist, "UTF-8");
		StringBuffer sb = new StringBuffer();
		int count = paramslist.size();
		// Each pair is encoded on its own through a one-element subList and joined with &, giving
		// for example app_id=a&price=1.00, with names and values form-encoded as UTF-8.
		for (int i = 0; i < count; i++) {
			if (i != 0) {
				sb.append("&");
			}
			sb.append(URLEncodedUtils.format(paramslist.subList(i, i + 1), "UTF-8"));
		}
		return sb.toString();
	}
}
