/*
 * Serializable holder for one coupon, whose field names follow the coupon service's JSON keys. It
 * travels between screens as an intent extra; the cashier reads it back with getSerializableExtra
 * and shows its name. The class has getters only, so nothing here changes a coupon after it is
 * built.
 */
package com.letv.lepaysdk.model;

import java.io.Serializable;

/**
 * 一张游戏券（字段名即优惠券服务的 JSON 键）
 */
public class CouponInfo implements Serializable {

	/**
	 * A fixed value keeps intent extras readable between screens as long as this number stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private long coupon_Id;
	private String coupon_KeyId;
	/** Constants.COUPON_PRICE 代金券，Constants.COUPON_DISCOUNT 折扣券 */
	private int coupon_type;
	private int coupon_Price;
	private double coupon_discountRate;
	/** 满多少元可用，0 为不限 */
	private int coupon_conditions;
	private String coupon_name;
	/** 0 全部游戏可用，否则见 coupon_appNamelist */
	private int coupon_adaptType;
	private String coupon_appNamelist;
	/**
	 * Kept as the raw string, with no parsing or expiry check in this class.
	 */
	private String coupon_endTime;

	public long getCoupon_Id() {
		return coupon_Id;
	}

	public String getCoupon_KeyId() {
		return coupon_KeyId;
	}

	public int getCoupon_type() {
		return coupon_type;
	}

	public int getCoupon_Price() {
		return coupon_Price;
	}

	public double getCoupon_discountRate() {
		return coupon_discountRate;
	}

	public int getCoupon_conditions() {
		return coupon_conditions;
	}

	public String getCoupon_name() {
		return coupon_name;
	}

	public int getCoupon_adaptType() {
		return coupon_adaptType;
	}

	public String getCoupon_appNamelist() {
		return coupon_appNamelist;
	}

	public String getCoupon_endTime() {
		return coupon_endTime;
	}
}
