/*
 * Looks up a meta-data value of the running app's own package and returns it as text. It returns
 * null when the bundle, the key or the package is missing.
 */
package com.letv.lepaysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取游戏 application 的 meta-data（整数也以文字返回）
 */
public class MetaDataUtil {

	public static String getLePayMetaData(String key, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(key) == null) {
				return null;
			}
			// String.valueOf turns an integer value such as 123 into "123".
			return String.valueOf(info.metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
