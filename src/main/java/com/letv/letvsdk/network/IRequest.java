/*
 * Runs one HTTP call described by a Builder. start() spawns a thread that calls execute() until a
 * body arrives or the retries run out, parses the body with Gson into an IResponse, and posts a
 * success or failure call to the listener on the main thread. The worker thread reads the
 * builder's fields and writes responseObject and httpCode before posting, so callbacks can read
 * both through the getters. Setup must be finished before start().
 */
package com.letv.letvsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 一个网络请求：由 Builder 配置，start() 在后台线程发出，结果在主线程交给监听者
 */
public class IRequest<T> {

    public enum RequestMethod {
        GET, POST
    }

    public enum RequestProtocol {
        HTTP
    }

    /**
     * 服务器的成功码
     */
    private static final String CODE_SUCCESS = "200";

    /**
     * Used for both the connect timeout and the read timeout, so one attempt may wait up to 15 s
     * to connect and up to 15 s on a blocked read.
     */
    private static final int TIMEOUT = 15 * 1000;

    private RequestMethod requestMethod;
    private RequestProtocol requestProtocol;
    private String urlString;
    private int retryNumber;
    private Type modelType;
    private boolean useCustomRules;
    private Map<String, String> paramsMap;
    private Object tag;

    private OnNetworkCompleteListener<T> listener;
    private IResponse<T> responseObject;
    private int httpCode;

    /**
     * Private, so instances come only from Builder.create().
     */
    private IRequest() {
    }

    public static class Builder<T> {

        /**
         * Each Builder fills one request, and create() hands out that same object, so calling
         * setters after create() still changes it.
         */
        private IRequest<T> request = new IRequest<T>();

        public Builder<T> setRequestMethod(RequestMethod requestMethod) {
            request.requestMethod = requestMethod;
            return this;
        }

        public Builder<T> setRequestProtocol(RequestProtocol requestProtocol) {
            request.requestProtocol = requestProtocol;
            return this;
        }

        public Builder<T> setUrlString(String urlString) {
            request.urlString = urlString;
            return this;
        }

        public Builder<T> setRetryNumber(int retryNumber) {
            request.retryNumber = retryNumber;
            return this;
        }

        public Builder<T> setModelType(Type modelType) {
            request.modelType = modelType;
            return this;
        }

        /**
         * true: 只有成功码算成功，其他码走 onNetworkCompleteFailed；false: 解析成功即算成功
         */
        public Builder<T> setUseCustomRules(boolean useCustomRules) {
            request.useCustomRules = useCustomRules;
            return this;
        }

        public Builder<T> setParamsMap(Map<String, String> paramsMap) {
            request.paramsMap = paramsMap;
            return this;
        }

        public Builder<T> setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public IRequest<T> create() {
            return request;
        }
    }

    public IRequest<T> setOnNetworkCompleteListener(OnNetworkCompleteListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public IResponse<T> getResponseObject() {
        return responseObject;
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * 在后台线程发出请求，网络异常时最多重试 retryNumber 次
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // Allows up to retryNumber + 1 attempts; with retryNumber 2, there are three tries
                // if each one throws IOException. Only an IOException leads to another try, and
                // any returned body, even an error page or "", ends the loop. A negative
                // retryNumber makes no attempt at all.
                for (int i = 0; i <= retryNumber && body == null; i++) {
                    try {
                        body = execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                boolean success = false;
                if (body == null) {
                    // No body after all attempts, so failure is reported with an empty string.
                    body = "";
                } else {
                    try {
                        // modelType must describe the IResponse type, because the result is stored
                        // as IResponse<T>. A parse error or a type mismatch is a RuntimeException
                        // and leaves success false.
                        responseObject = new Gson().fromJson(body, modelType);
                        // A null parse result fails. With custom rules off, any parsed object
                        // succeeds whatever its code; with them on, the code must equal "200".
                        success = responseObject != null
                                && (!useCustomRules || CODE_SUCCESS.equals(responseObject.getCode()));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                final boolean isSuccess = success;
                final String resultString = body;
                // Delivery runs on the main looper, and the listener is read there, so a listener
                // set after start() but before delivery is still called.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (isSuccess) {
                            listener.onNetworkCompleteSuccess(IRequest.this, resultString);
                        } else {
                            listener.onNetworkCompleteFailed(IRequest.this, resultString);
                        }
                    }
                });
            }
        }).start();
    }

    private String execute() throws IOException {
        String params = encodeParams();
        String url = urlString;
        // Every method except POST, including an unset one, sends the parameters in the query. For
        // example, "x?a=1" plus "b=2" becomes "x?a=1&b=2", and "x" becomes "x?b=2".
        if (requestMethod != RequestMethod.POST && params.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (requestMethod == RequestMethod.POST) {
                connection.setRequestMethod("POST");
                // Output must be enabled before getOutputStream() is used.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            // Stored for getHttpCode(). It holds the code of the last attempt that got one, and
            // stays 0 if none did.
            httpCode = connection.getResponseCode();
            // Error codes are read from the error stream, so a failing answer's body still reaches
            // onNetworkCompleteFailed. That stream can be null, which returns "".
            InputStream in = httpCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // Bytes are collected first and decoded once as UTF-8, so a multi-byte character split
            // across reads stays intact.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every path, including when an IOException is thrown.
            connection.disconnect();
        }
    }

    private String encodeParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (paramsMap != null) {
            // Pairs follow the map's iteration order, and keys and values are form-encoded in
            // UTF-8. A null value gives "key=", and an empty or null map gives "".
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }
}
