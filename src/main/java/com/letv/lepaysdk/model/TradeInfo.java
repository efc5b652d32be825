/*
 * Gson builds this from the gateway's data object in requestTradeToken. key and lepay_order_no
 * identify the trade for pay and queryPayState, and the setters record the repriced order after a
 * coupon is applied.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * 支付网关返回的交易（收银台显示的内容），以及使用游戏券后的改价信息
 */
public class TradeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sent with lepay_order_no in every tradeForm body, so both must be set before pay or
	 * queryPayState.
	 */
	private String key;
	private String lepay_order_no;
	private String out_trade_no;
	private String price;
	private String product_name;

	// 使用游戏券后的订单
	private String last_order_no;
	private String last_price;
	private String usecoupon_vcMsg;
	/**
	 * Zero until setCouponId is called, because a long field defaults to 0.
	 */
	private long couponId;

	public String getKey() {
		return key;
	}

	public String getLepay_order_no() {
		return lepay_order_no;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getPrice() {
		return price;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getLast_order_no() {
		return last_order_no;
	}

	public void setLast_order_no(String last_order_no) {
		this.last_order_no = last_order_no;
	}

	public void setLast_price(String last_price) {
		this.last_price = last_price;
	}

	public String getUsecoupon_vcMsg() {
		return usecoupon_vcMsg;
	}

	public void setUsecoupon_vcMsg(String usecoupon_vcMsg) {
		this.usecoupon_vcMsg = usecoupon_vcMsg;
	}

	public long getCouponId() {
		return couponId;
	}

	public void setCouponId(long couponId) {
		this.couponId = couponId;
	}
}
