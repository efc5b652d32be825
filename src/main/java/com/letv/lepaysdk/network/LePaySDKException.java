/*
 * Wraps an I/O, JSON or Gson failure, with Constants.NetWork_DATAFault as its message.
 */
package com.letv.lepaysdk.network;

/**
 * 网络请求或应答解析失败
 */
public class LePaySDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public LePaySDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
