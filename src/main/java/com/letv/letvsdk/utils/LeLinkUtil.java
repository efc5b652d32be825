/*
 * Opens a notice's link in ActionDetailWebActivity, passing the notice's title and link as the
 * "title" and "url" extras.
 */
package com.letv.letvsdk.utils;

import android.content.Context;
import android.content.Intent;

import com.letv.letvsdk.activity.notice.ActionDetailWebActivity;
import com.letv.letvsdk.datamodel.DetailDataModel;

public class LeLinkUtil {

	/**
	 * 在 SDK 自带的网页页面中打开活动链接，页面先显示活动标题
	 */
	public static void openBrowser(Context context, DetailDataModel model) {
		Intent intent = new Intent(context, ActionDetailWebActivity.class);
		intent.putExtra("title", model.getTitle());
		intent.putExtra("url", model.getUrlLink());
		// Starts the page from whatever context is passed in.
		context.startActivity(intent);
	}
}
