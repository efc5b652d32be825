/*
 * Shows short text notices with Toast at two fixed screen positions.
 */
package com.letv.letvsdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 屏幕顶部的提示
	 */
	public static void showTopToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Centered horizontally, 40 dp below the top edge, with the offset converted to pixels.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, UIUtils.dipToPx(context, 40));
		toast.show();
	}

	/**
	 * 屏幕中间的提示：标题一行，内容一行
	 */
	public static void showMiddleToast(Context context, String title, String text) {
		// Long duration, with the title and text joined by a newline so they show as two lines.
		Toast toast = Toast.makeText(context, title + "\n" + text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
