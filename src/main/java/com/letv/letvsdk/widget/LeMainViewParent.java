/*
 * A vertical LinearLayout root that refreshView resizes for the current orientation by editing the
 * layout params its parent already assigned. Until the view is attached there are no params, so
 * refreshView does nothing.
 */
package com.letv.letvsdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 每个页面的根布局（子 View 自上而下排列）。refreshView() 按当前横竖屏设定面板大小：
 * 竖屏占满屏幕，横屏时宽度与屏幕高度相同并居中。
 */
public class LeMainViewParent extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public LeMainViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局中没写方向时默认竖排
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void refreshView() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The shorter screen side: a 1920 by 1080 landscape screen gives a width of 1080, the
            // same width the panel has in portrait.
            params.width = Math.min(dm.widthPixels, dm.heightPixels);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Centering only happens under a FrameLayout parent; other parents place the panel
        // themselves.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        // Setting the params back is what triggers a new layout pass.
        setLayoutParams(params);
    }
}
