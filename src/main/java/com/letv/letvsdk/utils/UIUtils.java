/*
 * Converts dip sizes to whole pixels for the current screen density.
 */
package com.letv.letvsdk.utils;

import android.content.Context;

public class UIUtils {

	/**
	 * dip 转为像素，四舍五入
	 */
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds the value: 15 dip at density 1.5 gives 22.5 + 0.5,
		// so 23 px.
		return (int) (dip * density + 0.5f);
	}
}
