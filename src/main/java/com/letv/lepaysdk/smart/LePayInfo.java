/*
 * Serializable order that the game fills in and SmartApiUtils.getLetvBuy posts field by field. The
 * same object later supplies letv_user_id to NetworkManager.confirmCoupon. form() drops null
 * values, so any field left unset is simply missing from the request.
 */
package com.letv.lepaysdk.smart;

import com.letv.lepaysdk.model.LePayTradeInfo;

/**
 * 游戏的订单：游戏填写商品与用户，out_trade_no / consumeStr 由下单应答填入
 */
public class LePayInfo extends LePayTradeInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * When this is empty, getLetvBuy sends the lepay_appid meta-data instead.
	 */
	private String appId;
	private String out_trade_no;
	private String cooperator_order_no;
	private String user_id;
	/**
	 * Sent as letv_user_id when ordering and as userId when a coupon is confirmed.
	 */
	private String letv_user_id;
	private String letv_user_access_token;
	/**
	 * Kept as text and sent unchanged; nothing here parses it.
	 */
	private String price;
	private String currency;
	private String product_id;
	private String product_name;
	private String product_desc;
	/**
	 * Sent to the consume service as order_sdk_version.
	 */
	private String order_sdk_version;
	private String consumeStr;
	private String useCoupon_consumeStr;
	/** 乐币充值（不检查游戏的 lepaysdk_version） */
	private boolean virtualCoinPay;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getCooperator_order_no() {
		return cooperator_order_no;
	}

	public void setCooperator_order_no(String cooperator_order_no) {
		this.cooperator_order_no = cooperator_order_no;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLetv_user_id() {
		return letv_user_id;
	}

	public void setLetv_user_id(String letv_user_id) {
		this.letv_user_id = letv_user_id;
	}

	public String getLetv_user_access_token() {
		return letv_user_access_token;
	}

	public void setLetv_user_access_token(String letv_user_access_token) {
		this.letv_user_access_token = letv_user_access_token;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_desc() {
		return product_desc;
	}

	public void setProduct_desc(String product_desc) {
		this.product_desc = product_desc;
	}

	public String getOrder_sdk_version() {
		return order_sdk_version;
	}

	public void setOrder_sdk_version(String order_sdk_version) {
		this.order_sdk_version = order_sdk_version;
	}

	public String getConsumeStr() {
		return consumeStr;
	}

	public void setConsumeStr(String consumeStr) {
		this.consumeStr = consumeStr;
	}

	public String getUseCoupon_consumeStr() {
		return useCoupon_consumeStr;
	}

	public void setUseCoupon_consumeStr(String useCoupon_consumeStr) {
		this.useCoupon_consumeStr = useCoupon_consumeStr;
	}

	public boolean isVirtualCoinPay() {
		return virtualCoinPay;
	}

	/**
	 * Sent to the consume service as "1" when true and "0" otherwise.
	 */
	public void setVirtualCoinPay(boolean virtualCoinPay) {
		this.virtualCoinPay = virtualCoinPay;
	}
}
