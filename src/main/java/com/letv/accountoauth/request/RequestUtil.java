/*
 * Starts HTTPS calls to the sign-on server's open-authorization endpoints and answers connectivity
 * checks. Each request method first checks the network. When online, it builds a path under
 * /oauthopen, fills a parameter map and runs an HttpsRequest with the given callback, which
 * receives the result later. The method itself only reports whether the request was started, or
 * returns the request object. Token calls pass the map as the fourth constructor argument with
 * POST, and user-info calls pass it as the third with GET.
 */
package com.letv.accountoauth.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.letv.accountoauth.LeAccountOauthSDK;

import java.util.HashMap;

public class RequestUtil {
	private static final String TAG = "LeAccountOauthSDK";
	private static final String SERVER_URL = "https://sso.le.com";
	/**
	 * Returns 0 when the text is null or not a number, so 0 also stands for a parse failure; e.g.
	 * "12" gives 12 and "1x" gives 0.
	 */
	public static int safeInteger(String intValue) {
		int mInt = 0;
		try {
			mInt = Integer.parseInt(intValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInt;
	}

	/**
	 * 网络连接状态
	 */
	public static boolean isNetworkConnected(Context ctx) {

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is false; otherwise it is whether that network is
		// available.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	/**
	 * Gives the same answer as isNetworkConnected.
	 */
	public static boolean checkNetwork(Context ctx) {
		boolean isConnected = true;
		if (!isNetworkConnected(ctx)) {
			isConnected = false;
		}
		return isConnected;

	}

	/**
	 * Exchanges an authorization code for tokens by POSTing to /oauthopen/accesstoken. A null or
	 * empty code leaves the map empty, and the request is still sent. When offline it returns
	 * false and sends nothing.
	 */
	public static boolean getAccessTokenFromServer(
			HttpsRequest.RequestCallbackForHttps mcallback, Context ctx,
			String client_id, String client_secret, String code, String redirect_uri) {
		HttpsRequest request = null;
		boolean isConnected = checkNetwork(ctx);

		if (isConnected) {
			String action = "oauthopen";
			String router = "accesstoken";
			String path = "/" + action + "/" + router;
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(code)) {
				params.put("client_id", client_id);
				params.put("client_secret", client_secret);
				params.put("code", code);
				params.put("redirect_uri", redirect_uri);

			}
			Log.d(TAG, "getAccessTokenFromServer:"+SERVER_URL + path);
			request = new HttpsRequest(mcallback, SERVER_URL
					+ path, null, params, "POST");
			request.execute((Void) null);
		}
		return isConnected;
	}

	/**
	 * Makes the same call as getUserBasicInfoFromServer, but returns the started request, or null
	 * when offline.
	 */
	public static HttpsRequest getUserBasicInfoRequestFromServer(
			HttpsRequest.RequestCallbackForHttps mcallback, Context ctx,
			String client_id, String uid, String accessToken) {
		HttpsRequest request = null;
		boolean isConnected = checkNetwork(ctx);
		if (isConnected) {
			String action = "oauthopen";
			// The scope user_higher_show selects the usertop endpoint, and any other scope uses
			// userbasic; the scope must be non-null for equals to be called.
			String router = LeAccountOauthSDK.getInstance().getAppScope().equals("user_higher_show")? "usertop":"userbasic";
			String path = "/" + action + "/" + router;
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Without a client id no parameters are added, and the GET is still sent.
			if (!TextUtils.isEmpty(client_id)) {
				params.put("client_id", client_id);
				params.put("uid", uid);
				params.put("access_token", accessToken);
			}
			Log.d(TAG, "getUserBasicInfoFromServer:"+SERVER_URL + path);
			request = new HttpsRequest(mcallback, SERVER_URL
					+ path, params, null, "GET");
			request.execute((Void) null);
		}
		return request;
	}
	public static boolean getUserBasicInfoFromServer(
			HttpsRequest.RequestCallbackForHttps mcallback, Context ctx,
			String client_id, String uid, String accessToken) {
		HttpsRequest request = null;
		boolean isConnected = checkNetwork(ctx);
		if (isConnected) {
			String action = "oauthopen";
			String router = LeAccountOauthSDK.getInstance().getAppScope().equals("user_higher_show")? "usertop":"userbasic";
			String path = "/" + action + "/" + router;
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(client_id)) {
				params.put("client_id", client_id);
				params.put("uid", uid);
				params.put("access_token", accessToken);
			}
			Log.d(TAG, "getUserBasicInfoFromServer:"+SERVER_URL + path);
			request = new HttpsRequest(mcallback, SERVER_URL
					+ path, params, null, "GET");
			request.execute((Void) null);
		}
		return isConnected;
	}
	
	/**
	 * Requests new tokens from /oauthopen/refreshtoken using the refresh token, and returns
	 * whether the device was online and the request was started.
	 */
	public static boolean updateAceessToken(
			HttpsRequest.RequestCallbackForHttps mcallback, Context ctx,
			String client_id, String uid, String refreshToken) {
		HttpsRequest request = null;
		boolean isConnected = checkNetwork(ctx);
		if (isConnected) {
			String action = "oauthopen";
			String router = "refreshtoken";
			String path = "/" + action + "/" + router;
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (!TextUtils.isEmpty(client_id)) {
				params.put("client_id", client_id);
				params.put("uid", uid);
				params.put("refreshtoken", refreshToken);
				// The redirect address is fixed to the server's default page, the same one named
				// in the activity's authorize request.
				params.put("redirect_uri", SERVER_URL+"/oauth_default.html");
			}
			Log.d(TAG, "updateAceessToken:"+SERVER_URL + path);
			request = new HttpsRequest(mcallback, SERVER_URL
					+ path, null, params, "POST");
			request.execute((Void) null);
		}
		return isConnected;
	}

	
}
