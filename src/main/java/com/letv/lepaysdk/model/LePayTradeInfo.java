/*
 * Empty serializable base type that SmartApiUtils.getLetvBuy casts to LePayInfo.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * 游戏传入的订单（字段见 smart.LePayInfo）
 */
public class LePayTradeInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
