/*
 * Serializable holder for two display flags, both false until a caller sets them.
 */
package com.letv.lepaysdk;

import java.io.Serializable;

public class LePayConfig implements Serializable {
	public boolean hasShowTimer;
	public boolean hasShowPaySuccess;

	public LePayConfig() {
		super();
		hasShowTimer = false;
		hasShowPaySuccess = false;
	}

}
