/*
 * A ToggleButton with fixed on and off labels that tells its listener only about flips made by the
 * user.
 */
package com.letv.letvsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * 开关。用户点击切换时回调 onStatus；setLeSwitchState 只改显示，不回调。
 */
public class LeSwitchView extends ToggleButton {

    public interface LeSwitchChangedListener {
        void onStatus(LeSwitchView leSwitchView, boolean isOpen);
    }

    private LeSwitchChangedListener listener;

    public LeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextOn("开");
        setTextOff("关");
        // ToggleButton 只在 setChecked 时刷新文字
        setChecked(isChecked());
    }

    public void setLeSwitchChangedListener(LeSwitchChangedListener listener) {
        this.listener = listener;
    }

    public void setLeSwitchState(boolean isOpen) {
        setChecked(isOpen);
    }

    /**
     * The CompoundButton click path goes through toggle, so taps notify here while
     * setLeSwitchState, which calls setChecked directly, stays silent. isChecked is read after the
     * flip, so the new state is what gets reported.
     */
    @Override
    public void toggle() {
        super.toggle();
        if (listener != null) {
            listener.onStatus(this, isChecked());
        }
    }
}
