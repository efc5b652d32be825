/*
 * Holds the coupon service's JSON reply, filled by Gson in NetworkManager.coupon by matching field
 * names. A query reply fills couponList, and a use or cancel reply carries the repriced order in
 * lastprice, outTradeNo and vcMsg.
 */
package com.letv.lepaysdk.model;

import java.util.ArrayList;

/**
 * 优惠券服务应答：查询时是券列表，确认（使用/取消）时是改价后的订单
 */
public class CouponResult {

	/** "0" 成功，"400" 游戏券已失效 */
	private String errorCode;
	/** 成功时是改价订单的交易信息，否则是错误文字 */
	private String errorMessage;
	private String result_desc;
	/**
	 * Gson leaves this null when the reply has no such field.
	 */
	private ArrayList<CouponInfo> couponList;
	private String lastprice;
	private String outTradeNo;
	private String vcMsg;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getResult_desc() {
		return result_desc;
	}

	public ArrayList<CouponInfo> getCouponList() {
		return couponList;
	}

	public String getLastprice() {
		return lastprice;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getVcMsg() {
		return vcMsg;
	}
}
