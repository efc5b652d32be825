/*
 * GridView that measures its full height instead of scrolling, so it can sit inside a scrolling
 * parent and show every item.
 */
package com.letv.letvsdk.activity.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 首页功能表格：不自己滚动，按全部条目的高度展开，六个入口总是都在。
 */
public class LeSDKMainGridView extends GridView {

    public LeSDKMainGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is too large to ever limit the grid yet fits in a MeasureSpec's size bits; with
        // AT_MOST, the grid measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
