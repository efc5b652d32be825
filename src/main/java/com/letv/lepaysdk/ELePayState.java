/*
 * Lists the three outcomes a payment callback receives; network and data errors are reported as
 * NONETWORK.
 */
package com.letv.lepaysdk;

/**
 * 支付结果状态
 */
public enum ELePayState {
	OK, FAILT, NONETWORK
}
