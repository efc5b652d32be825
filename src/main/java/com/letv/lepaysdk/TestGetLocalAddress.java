package com.letv.lepaysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class TestGetLocalAddress {

	public static String getLocalAddress(Context ctx) {
		BufferedReader reader = null;
		try {
			// If that package is not installed, getApplicationInfo throws and the catch below
			// leads to DEV_HOST.
			final PackageManager pm = ctx.getPackageManager();
			//获取安装包的信息
			ApplicationInfo info = pm.getApplicationInfo("com.letv.lepay.ChangeServerAddress",
					PackageManager.GET_META_DATA);
			//获取data目录
			String path = info.dataDir + "/files/lds.cfg";
			File f = new File(path);
			//如果不存在，使用默认网关
			if (!f.exists()) {
				return Constants.NetWorkURl.DEV_HOST;
			}

			reader = new BufferedReader(new FileReader(f));
			//获取网关服务器地址
			String firstLine = reader.readLine();
			if (firstLine == null) {
				return Constants.NetWorkURl.DEV_HOST;
			}
			//判断获取的网关地址是否正确
			if (!"".equals(firstLine) && firstLine.startsWith("http://")) {
				return firstLine;
			} else {
				if (firstLine.startsWith("https://")) {
					return firstLine;
				} else {
					return Constants.NetWorkURl.DEV_HOST;
				}
			}

		} catch (Exception ex) {

		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {

			}
		}
		return Constants.NetWorkURl.DEV_HOST;

	}
}
