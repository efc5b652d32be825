/*
 * Turns an OAuth code into a logged-in user with two chained HTTPS requests. getAccessToken trades
 * the code for a uid, an access token and a refresh token, and its callback passes them on to
 * getUserBasicInfo, which fetches the nickname and avatar URLs. The listener gets
 * onAccountOauthStart when getAccessToken begins. Each attempt ends in onAccountOauthFinished:
 * with a filled map on success, or with null when a request is not sent, the status is not 1, or a
 * JSON field is missing. On success, onAccountOauthRecord receives a Record built from both
 * responses just before that final call.
 */
package com.letv.accountoauth.utils;

import android.content.Context;
import android.util.Log;

import com.letv.accountoauth.LeAccountOauthSDK;
import com.letv.accountoauth.request.HttpsRequest;
import com.letv.accountoauth.request.RequestUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换取用户的Token、基本信息工具类
 *
 */
public class AccountOauthUtil {

    /**
     * onAccountOauthRecord is only called on success, and always before onAccountOauthFinished.
     */
    public interface AccountOauthListener {
        /** 开始获取用户信息 */
        void onAccountOauthStart();
        /** 获取结束,失败时为null(HashMap中包含的字段：letv_uid、nickname、access_token、file_300*300、
         * file_200*200、file_70*70、file_50*50) */
        void onAccountOauthFinished(HashMap<String, Object> map);
        void onAccountOauthRecord(Record record);
    }

    /**
     * 通过code,获取accessToken、refreshToken，再获取用户基本信息
     */
    public static void getAccessToken(final Context context, final String code,
                                      final AccountOauthListener listener) {
        HttpsRequest.RequestCallbackForHttps mCallback = new HttpsRequest.RequestCallbackForHttps() {

            @Override
            public void onFinishRequest(int respondCode, JSONObject mResponse) {
                try {
                    // status arrives as a string; safeInteger converts it, and only the value 1
                    // counts as success.
                    if (mResponse != null && RequestUtil.safeInteger(mResponse.getString("status")) == 1) {
                        JSONObject result = mResponse.getJSONObject("result");

                        String uid = result.getString("letv_uid"); // 乐视用户id
                        String accessToken = result.getString("access_token");
                        String refreshToken = result.getString("refresh_token");

                        // There is no finish call here, because getUserBasicInfo ends the flow and
                        // the listener hears onAccountOauthFinished once.
                        getUserBasicInfo(context, uid, accessToken, refreshToken, listener);
                    } else {
                        listener.onAccountOauthFinished(null);
                    }
                } catch (JSONException e) {
                    listener.onAccountOauthFinished(null);
                }
            }
        };

        listener.onAccountOauthStart();
        // A false return ends the flow at once with null; the fixed redirect URI is sent along
        // with the app id, secret and code.
        if (!RequestUtil.getAccessTokenFromServer(mCallback, context, LeAccountOauthSDK.getInstance().getAppId(),
                LeAccountOauthSDK.getInstance().getAppSecret(), code, "https://sso.le.com/oauth_default.html")) {
            listener.onAccountOauthFinished(null);
        }
    }

    /**
     * 根据uid和accessToken,获取用户的基本信息
     */
    public static void getUserBasicInfo(final Context context, final String uid, final String accessToken,
                                        final String refreshToken, final AccountOauthListener listener) {
        Log.d("getUserBasicInfo", "====ENTER  getUserBasicInfo" + uid);
        HttpsRequest.RequestCallbackForHttps mCallback = new HttpsRequest.RequestCallbackForHttps() {

            @Override
            public void onFinishRequest(int respondCode, JSONObject mResponse) {
                try {
                    if (mResponse != null && RequestUtil.safeInteger(mResponse.getString("status")) == 1) {
                        HashMap<String, Object> infoMap = new HashMap<String, Object>();

                        JSONObject result = mResponse.getJSONObject("result");

                        String uid = result.getString("letv_uid"); // 乐视用户id
                        // The uid and nickname come from this response, while the access and
                        // refresh tokens come from the earlier call, captured as method
                        // parameters.
                        String nikeName = result.getString("nickname");

                        infoMap.put("letv_uid", uid);
                        infoMap.put("nickname", nikeName);
                        infoMap.put("access_token", accessToken);
                        infoMap.put("file_300*300", result.getString("file_300*300"));
                        infoMap.put("file_200*200", result.getString("file_200*200"));
                        infoMap.put("file_70*70", result.getString("file_70*70"));
                        infoMap.put("file_50*50", result.getString("file_50*50"));

                        Record record = new Record();
                        record.setUid(uid);
                        record.setAccessToken(accessToken);
                        record.setRefreshToken(refreshToken);
                        record.setNikeName(nikeName);
                        // loginTime is the local clock when this response is handled;
                        // AccountManagerUtil orders saved accounts by it.
                        record.setLoginTime(System.currentTimeMillis());
                        // Of the four avatar sizes, only the 200*200 URL is kept on the Record.
                        record.setAvatarUrl(result.getString("file_200*200"));

                        // The Record is delivered before the map, so a listener can save the
                        // account before it reacts to the finish.
                        listener.onAccountOauthRecord(record);
                        listener.onAccountOauthFinished(infoMap);
                    } else {
                        listener.onAccountOauthFinished(null);
                    }
                } catch (JSONException e) {
                    listener.onAccountOauthFinished(null);
                }
            }
        };

        if (!RequestUtil.getUserBasicInfoFromServer(mCallback, context, LeAccountOauthSDK.getInstance().getAppId(),
                uid, accessToken)) {
            listener.onAccountOauthFinished(null);
        }
    }
}
