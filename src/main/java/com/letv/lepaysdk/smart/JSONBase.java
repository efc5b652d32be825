/*
 * Carries a server error code and message from SmartApiUtils to SmartApiListener.onServerFailure.
 */
package com.letv.lepaysdk.smart;

/**
 * 服务器的出错应答：{"errorCode":"…","errorMessage":"…"}；连不上服务器时 errorCode 为 null
 */
public class JSONBase {

	private String errorCode;
	private String errorMessage;

	public JSONBase(String errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
