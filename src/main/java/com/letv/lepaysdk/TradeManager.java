/*
 * Caches TradeInfo objects by string key in a process-wide singleton. The pay entry clears it and
 * stores each new trade, and the cashier reads the current trade and replaces it after a coupon
 * swap.
 */
package com.letv.lepaysdk;

import com.letv.lepaysdk.model.TradeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易信息缓存：当前交易、第一次订单、各游戏券的改价订单
 */
public class TradeManager {

	private static TradeManager instance;
	/**
	 * One trade can sit under several keys at once, such as the current key and the first-order
	 * key.
	 */
	private Map<String, TradeInfo> mTradeMap = new HashMap<String, TradeInfo>();

	private TradeManager() {
	}

	public static synchronized TradeManager getInstance() {
		if (instance == null) {
			instance = new TradeManager();
		}
		return instance;
	}

	public TradeInfo getTradeInfo(String key) {
		return mTradeMap.get(key);
	}

	public void addTradeInfo(String key, TradeInfo tradeInfo) {
		mTradeMap.put(key, tradeInfo);
	}

	public void removeTradeInfo(String key) {
		mTradeMap.remove(key);
	}

	/** 新订单开始：丢掉上一单的交易和它的游戏券改价订单 */
	public void clear() {
		mTradeMap.clear();
	}
}
