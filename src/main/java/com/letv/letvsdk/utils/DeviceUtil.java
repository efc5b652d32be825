/*
 * Static helpers that read device identifiers and network state. Both identifier lookups return ""
 * instead of null when the value cannot be read.
 */
package com.letv.letvsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.letv.accountoauth.request.RequestUtil;

public class DeviceUtil {

	/**
	 * 获取 wifi 网卡的 mac 地址，取不到时为 ""
	 */
	public static String getMacAddress(Context context) {
		try {
			// Gets the Wi-Fi service from the application context. Any exception, such as a
			// missing service, falls through to "".
			WifiManager wifiManager = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取 IMEI，没有 READ_PHONE_STATE 权限或系统拒绝时为 ""
	 */
	public static String getIMEI(Context context) {
		// Checking first avoids calling getDeviceId without the permission.
		// checkCallingOrSelfPermission also accepts a permission held by the calling process.
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetworkConnected(Context context) {
		// Delegates to RequestUtil's check.
		return RequestUtil.isNetworkConnected(context);
	}
}
