/*
 * Runs one HTTPS call on an AsyncTask background thread and returns the status code and parsed
 * JSON body on the UI thread through RequestCallbackForHttps. The constructor only stores its
 * inputs. doInBackground builds the query string, writes the form body for POST and reads the
 * whole response as UTF-8. onPostExecute hands over the stored code and the parsed object.
 */
package com.letv.accountoauth.request;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 授权接口的https请求:GET参数拼在url后,POST参数以表单提交;失败或返回的不是JSON时回调null
 */
public class HttpsRequest extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "LeAccountOauthSDK";

    public interface RequestCallbackForHttps {
        void onFinishRequest(int respondCode, JSONObject response);
    }

    private RequestCallbackForHttps mCallback;
    private String mUrl;
    private HashMap<String, Object> mGetParams;
    private HashMap<String, Object> mPostParams;
    private String mMethod;
    /**
     * Stays -1 when the request failed before a response code was read, so callers can tell that
     * apart from an HTTP status.
     */
    private int mRespondCode = -1;

    public HttpsRequest(RequestCallbackForHttps callback, String url, HashMap<String, Object> getParams,
                        HashMap<String, Object> postParams, String method) {
        mCallback = callback;
        mUrl = url;
        mGetParams = getParams;
        mPostParams = postParams;
        mMethod = method;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        HttpsURLConnection conn = null;
        try {
            String query = encode(mGetParams);
            // Null or empty GET parameters give an empty query string, so no "?" is added to the
            // URL.
            URL url = new URL(query.length() > 0 ? mUrl + "?" + query : mUrl);
            // A URL whose connection is not HTTPS fails this cast; the catch block turns that into
            // a null response.
            conn = (HttpsURLConnection) url.openConnection();
            // Connecting and reading each get 15 seconds, and a timeout ends in the catch block.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(mMethod);
            // Only the exact string "POST" sends a body; for any other method mPostParams is
            // ignored.
            if ("POST".equals(mMethod)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(encode(mPostParams).getBytes("UTF-8"));
                out.close();
            }
            mRespondCode = conn.getResponseCode();
            // For error statuses getInputStream throws, so the callback gets the real code
            // together with a null body.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body must be a JSON object; an array or plain text throws JSONException and
            // becomes null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + mUrl, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (mCallback != null) {
            mCallback.onFinishRequest(mRespondCode, response);
        }
    }

    /**
     * Pairs come out in HashMap iteration order, not insertion order. Each value goes through
     * String.valueOf, so a null value is sent as "null". Example: {a="x y"} becomes "a=x+y".
     */
    private static String encode(HashMap<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
