/*
 * Holds its inputs from construction: fillColor() builds the styled text and getResult() returns
 * it. getResult() is null until fillColor() has run.
 */
package com.letv.letvsdk.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 把整段文字中的一部分换成指定颜色
 */
public class StringFormatUtil {

	private Context context;
	private String wholeStr;
	private String highlightStr;
	private int colorRes;
	private SpannableStringBuilder spBuilder;

	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorRes) {
		this.context = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.colorRes = colorRes;
	}

	/**
	 * 给第一次出现的 highlightStr 上色；找不到时文字不变
	 */
	public StringFormatUtil fillColor() {
		// A null whole string becomes an empty builder, so the result is never null after
		// fillColor().
		spBuilder = new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
		if (StringUtil.isNotNull(wholeStr) && StringUtil.isNotNull(highlightStr)) {
			// Only the first match is colored; "Total 30" with "30" gives start 6 and a span from
			// 6 to 8. A whitespace-only highlight counts as empty and is never colored.
			int start = wholeStr.indexOf(highlightStr);
			if (start >= 0) {
				// colorRes is a color resource id, resolved to a color value here.
				int color = context.getResources().getColor(colorRes);
				spBuilder.setSpan(new ForegroundColorSpan(color), start, start + highlightStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return this;
	}

	public SpannableStringBuilder getResult() {
		return spBuilder;
	}
}
