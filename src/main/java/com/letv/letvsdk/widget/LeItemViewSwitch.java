/*
 * A settings row with a toggle, built in code: a 1-pixel top line, a row holding the title and a
 * LeSwitchView, and a 1-pixel bottom line. init() sets the title, top line, switch state, whether
 * the switch is enabled and its change listener. The row itself gets no click listener, so all
 * interaction goes through the switch.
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
 * 设置页中带开关的一行：上边线（可选）、标题、LeSwitchView。
 */
public class LeItemViewSwitch extends LinearLayout {

    private View topLine;
    private TextView titleView;
    private LeSwitchView switchView;

    public LeItemViewSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = UIUtils.dipToPx(context, 12);

        topLine = new View(context);
        topLine.setBackgroundColor(Color.LTGRAY);
        addView(topLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half the horizontal padding, using integer division: 12 dp at
        // density 1.5 is 18 px, giving 9 px at top and bottom.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        // Weight 1 gives the title the spare width and keeps the switch at the right edge.
        row.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        switchView = new LeSwitchView(context, null);
        row.addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.LTGRAY);
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * @param title         标题
     * @param isOpen        开关当前状态
     * @param isShowTopLine 是否画上边线
     * @param isDisabled    为 true 时开关不能拨动（例如还没绑定手机）
     * @param listener      用户拨动开关时回调
     */
    public void init(String title, boolean isOpen, boolean isShowTopLine, boolean isDisabled,
                     LeSwitchView.LeSwitchChangedListener listener) {
        titleView.setText(title);
        topLine.setVisibility(isShowTopLine ? View.VISIBLE : View.GONE);
        switchView.setLeSwitchState(isOpen);
        // The flag is inverted: isDisabled true calls setEnabled(false).
        switchView.setEnabled(!isDisabled);
        switchView.setLeSwitchChangedListener(listener);
    }
}
