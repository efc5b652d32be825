/*
 * Keeps one process-wide map from a trade's key to the callback that should hear that trade's
 * result. LePayApi registers the callback, and the cashier looks it up by the first order's key.
 */
package com.letv.lepaysdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存每笔交易的支付回调（以交易的 key 为键）
 */
public class LePay {

	private static LePay instance;
	/**
	 * Nothing here removes entries; registering a new callback under the same key replaces the old
	 * one.
	 */
	private Map<String, ILePayCallback> mCallbackMap = new HashMap<String, ILePayCallback>();

	private LePay() {
	}

	public static synchronized LePay getInstance(Context context) {
		if (instance == null) {
			instance = new LePay();
		}
		return instance;
	}

	public Map<String, ILePayCallback> getmCallbackMap() {
		return mCallbackMap;
	}

	/**
	 * 支付结果回调
	 */
	public interface ILePayCallback {
		void payResult(ELePayState state, String message);
	}
}
