/*
 * Builds a confirmation dialog in code when it is first created: a centered message over two
 * equal-width buttons, with labels and listener taken from the constructor. Each button closes the
 * dialog and then calls its own listener method. The listener may be null, in which case the
 * buttons only close the dialog.
 */
package com.letv.letvsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.letvsdk.utils.UIUtils;

/**
 * 确认对话框：一行提示，左右两个按钮。点任一按钮都先关闭对话框再回调。
 */
public class LeConfirmDialog extends Dialog {

    public interface LeConfirmListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    private String title;
    private String leftText;
    private String rightText;
    /**
     * May be null; both click handlers check it before calling.
     */
    private LeConfirmListener listener;

    public LeConfirmDialog(Context context, String title, String leftText, String rightText, LeConfirmListener listener) {
        super(context);
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp, converted once and reused for the root padding and the gap under the message.
        int padding = UIUtils.dipToPx(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 0, 0, padding);
        // Full width, so CENTER gravity centers the text across the whole dialog.
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button leftButton = new Button(context);
        leftButton.setText(leftText);
        Button rightButton = new Button(context);
        rightButton.setText(rightText);
        // Width 0 with weight 1 on both buttons splits the row in half, whatever the label
        // lengths.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the dialog is already dismissing when the callback runs.
                dismiss();
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
    }
}
