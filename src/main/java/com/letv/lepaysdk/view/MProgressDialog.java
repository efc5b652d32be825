/*
 * Keeps at most one loading dialog in a static field, because showing a new dialog first dismisses
 * the old one.
 */
package com.letv.lepaysdk.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 请求期间的等待框，同一时间只有一个
 */
public class MProgressDialog {

	private static ProgressDialog mDialog;

	public static void showProgressDialog(Context context) {
		dismissProgressDialog();
		mDialog = new ProgressDialog(context);
		mDialog.setMessage(context.getString(ResourceUtil.getStringResource(context, "lepay_loading")));
		// Not cancelable, so the user cannot close it; callers must call dismissProgressDialog.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public static void dismissProgressDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, which drops the Context reference.
		mDialog = null;
	}
}
