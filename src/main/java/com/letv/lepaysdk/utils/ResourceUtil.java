/*
 * Resolves resource ids by name at run time under the host app's package, so these layouts, ids
 * and strings must be merged into the app that uses them.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;

/**
 * 按名字查找资源 id（资源编译在 manifest 所写的包名下）
 */
public class ResourceUtil {

	public static int getLayoutResource(Context context, String name) {
		return getResource(context, name, "layout");
	}

	public static int getIdResource(Context context, String name) {
		return getResource(context, name, "id");
	}

	public static int getStringResource(Context context, String name) {
		return getResource(context, name, "string");
	}

	public static int getDrawableResource(Context context, String name) {
		return getResource(context, name, "drawable");
	}

	public static int getColorResource(Context context, String name) {
		return getResource(context, name, "color");
	}

	private static int getResource(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches, and callers pass that 0 on unchecked
		// to inflate or findViewById.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
