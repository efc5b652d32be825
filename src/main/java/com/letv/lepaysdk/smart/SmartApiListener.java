/*
 * Receives the outcome of an order request; onRequestEnd always follows onSuccess or
 * onServerFailure.
 */
package com.letv.lepaysdk.smart;

/**
 * 下单请求的回调（主线程）
 */
public interface SmartApiListener {

	void onSuccess(Object result);

	/** 服务器不可达或应答出错 */
	boolean onServerFailure(JSONBase errorResult);

	void onRequestEnd();
}
