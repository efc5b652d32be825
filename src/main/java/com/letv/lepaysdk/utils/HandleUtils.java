/*
 * Shows the errormsg text that NetworkManager.toMessage stores only for a non-zero status, so
 * success messages show nothing.
 */
package com.letv.lepaysdk.utils;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.letv.lepaysdk.model.Result;

/**
 * 显示消息里的错误文字（Result.ResultConstant.errormsg）
 */
public class HandleUtils {

	public static void processHandle(Activity activity, Message msg) {
		String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
		// A null or empty errormsg shows no toast.
		if (!TextUtils.isEmpty(errormsg)) {
			ToastUtils.makeText(activity, errormsg);
		}
	}
}
