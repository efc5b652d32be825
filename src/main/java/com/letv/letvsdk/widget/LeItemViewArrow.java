/*
 * A settings row built in code as a vertical stack: a 1-pixel top line, a horizontal row with
 * title, content and arrow, and a 1-pixel bottom line. The constructor only lays out the views.
 * init() fills the text, shows or hides the arrow and top line, and attaches the click listener to
 * the whole item, and it can be called again to rebind the same row.
 */
package com.letv.letvsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.letvsdk.utils.UIUtils;

/**
 * 设置页的一行：上边线（可选）、标题、内容、右箭头（可选）。点击时回调的 View 就是这一行本身。
 */
public class LeItemViewArrow extends LinearLayout {

    private View topLine;
    private TextView titleView;
    private TextView contentView;
    private TextView arrowView;

    public LeItemViewArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp of padding on every side of the text row.
        int padding = UIUtils.dipToPx(context, 12);

        topLine = new View(context);
        topLine.setBackgroundColor(Color.LTGRAY);
        // Height 1 is one pixel rather than one dip, so the line stays one device pixel thick at
        // any density.
        addView(topLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        // Weight 1 lets the title take the leftover width, which pushes the content and arrow to
        // the right edge.
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        contentView = new TextView(context);
        row.addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new TextView(context);
        // The arrow is plain text, not an image.
        arrowView.setText(" >");
        row.addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.LTGRAY);
        // The bottom line is always shown, so rows stacked with only the first top line visible
        // show a single line between rows.
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * @param title       标题
     * @param content     右侧内容，null 时不显示文字
     * @param isShowArrow 是否显示右箭头
     * @param isShowTopLine 是否画上边线（一组中的第一行）
     * @param listener    点击回调
     */
    public void init(String title, String content, boolean isShowArrow, boolean isShowTopLine, OnClickListener listener) {
        titleView.setText(title);
        contentView.setText(content);
        // GONE also frees the arrow's space, so the content text then reaches the right padding.
        arrowView.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);
        topLine.setVisibility(isShowTopLine ? View.VISIBLE : View.GONE);
        setOnClickListener(listener);
    }
}
