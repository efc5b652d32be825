package com.letv.letvsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests an SMS verification code or checks one. Each call reports to the listener passed with
 * it, so concurrent calls do not mix results.
 */
public class VerifyCodeRequestUtil {

	private Context context;

	public enum VerifyCodeType {
		bindingPhone, setPassword, editPassword, forgetPassword
	}

	public VerifyCodeRequestUtil(Context context) {
		this.context = context;
	}

	public interface VerifyCodeRequestListener {

		void onSuccess(String result);

		void onError(String error);
	}

	/**
	 * 请求验证码
	 * 
	 * @param phone
	 * @param type
	 * @param userid
	 */
	public void getVerifyCode(String phone, String type, String userid, final VerifyCodeRequestListener listener) {
		// The type is sent as a plain String, as given.
		IRequest<String> verifyIRequest = RequestMaker.getInstance().getVerifyCode(userid, phone, type);
		verifyIRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<String> result, String resultString) {
				// Logs the whole server response.
				Log.i("LetvSDK", "getVerifyCode---onNetworkCompleteSuccess---resultString = " + resultString);
				if (listener != null) {
					listener.onSuccess(resultString);
				}

			}

			@Override
			public void onNetworkCompleteFailed(IRequest<String> result, String resultString) {
				Log.i("LetvSDK", "getVerifyCode---onNetworkCompleteFailed---resultString = " + resultString);
				String msgString = null;
				// The error text depends on the response. A JSON body gives its "msg" field, or an
				// empty string when that field is absent. A body that is not JSON gives "data
				// parse error". An empty body counts as a network problem and gives the
				// "network_not_good_text" resource.
				if (!TextUtils.isEmpty(resultString)) {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject != null) {
							msgString = jsonObject.optString("msg");
						}
					} catch (JSONException e) {
						msgString = "data parse error";
					}
				} else {

					// Without a context, onError receives null.
					if (context != null) {
						msgString = VerifyCodeRequestUtil.this.context.getResources().getString(
								ResourceUtil.getStringResource(VerifyCodeRequestUtil.this.context, "network_not_good_text"));
					}

				}

				// With a null listener, success and failure are both dropped.
				if (listener != null) {
					listener.onError(msgString);
				}
			}
		}).start();

	}

	/**
	 * 短信验证码的验证
	 * 
	 * @param phone
	 * @param verifyCode
	 * @param type
	 * @param userid
	 */
	public void checkPhoneVerifyCode(String phone, String verifyCode, String type, String userid,
			final VerifyCodeRequestListener listener) {
		// The result and error handling below match getVerifyCode, without the logging.
		IRequest<String> verifyIRequest = RequestMaker.getInstance().checkPhoneVerifyCode(userid, phone, verifyCode, type);
		verifyIRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<String> result, String resultString) {
				if (listener != null) {
					listener.onSuccess(resultString);
				}

			}

			@Override
			public void onNetworkCompleteFailed(IRequest<String> result, String resultString) {

				String msgString = null;
				// The same "msg", "data parse error" and network text rules as in getVerifyCode
				// apply here.
				if (!TextUtils.isEmpty(resultString)) {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						if (jsonObject != null) {
							msgString = jsonObject.optString("msg");
						}
					} catch (JSONException e) {
						msgString = "data parse error";
					}
				} else {

					if (context != null) {
						msgString = VerifyCodeRequestUtil.this.context.getResources().getString(
								ResourceUtil.getStringResource(VerifyCodeRequestUtil.this.context, "network_not_good_text"));
					}

				}

				if (listener != null) {
					listener.onError(msgString);
				}

			}
		}).start();

	}

}
