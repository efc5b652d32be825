package com.letv.letvsdk.network;

/**
 * 网络请求完成的回调，总在主线程调用
 */
public interface OnNetworkCompleteListener<T> {

    /**
     * 请求成功：已解析的结果在 request.getResponseObject() 中
     *
     * @param request      the request that finished
     * @param resultString the raw body of the answer
     */
    void onNetworkCompleteSuccess(IRequest<T> request, String resultString);

    /**
     * 请求失败：resultString 是服务器原始返回（含 "msg"），网络不通时为空串
     *
     * @param request      the request that finished
     * @param resultString the raw body of the answer, "" when no answer came
     */
    void onNetworkCompleteFailed(IRequest<T> request, String resultString);
}
