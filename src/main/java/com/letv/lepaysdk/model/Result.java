/*
 * Only names the gateway reply's keys: NetworkManager.toMessage reads status and errormsg, and
 * requestTradeToken parses data.
 */
package com.letv.lepaysdk.model;

/**
 * 支付网关应答：{"status":0,"errormsg":"…","data":{…}}
 */
public class Result {

	/** 应答字段名，也是 Message 中错误文字的 Bundle 键 */
	public static class ResultConstant {
		public static final String status = "status";
		public static final String errormsg = "errormsg";
		public static final String data = "data";
	}
}
