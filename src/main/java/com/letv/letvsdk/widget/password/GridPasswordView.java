/*
 * A six-digit PIN field that layers a row of six cells over an invisible number EditText. Keys go
 * to the EditText, and its text watcher redraws the cells as dots and notifies the listener, so
 * the cells never hold digits. getPassWord reads the EditText directly.
 */
package com.letv.letvsdk.widget.password;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.letvsdk.utils.UIUtils;

/**
 * 六位数字密码输入框：一个看不见的数字输入框接收输入，上面六个格子显示圆点。
 * 每次内容变化回调 onTextChanged，输满六位时再回调 onInputFinish。
 */
public class GridPasswordView extends FrameLayout {

    private static final int PASSWORD_LENGTH = 6;
    private static final String PASSWORD_DOT = "●";

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private EditText inputView;
    private TextView[] cells = new TextView[PASSWORD_LENGTH];
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputView = new EditText(context);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps input at six characters, so the length can reach six but never pass it.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // Transparent text, background and cursor hide the EditText while it still takes focus and
        // keys.
        inputView.setTextColor(Color.TRANSPARENT);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        inputView.setCursorVisible(false);
        // Added first, so the grid added next is drawn over it.
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.HORIZONTAL);
        grid.setBackgroundColor(Color.LTGRAY);
        int cellHeight = UIUtils.dipToPx(context, 44);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, cellHeight, 1);
            // Margins are raw pixels: 1 px gaps over the light gray grid read as dividers. Only
            // the last cell takes a right margin, so each inner line is single width.
            params.setMargins(1, 1, i == PASSWORD_LENGTH - 1 ? 1 : 0, 1);
            grid.addView(cell, params);
            cells[i] = cell;
        }
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 点格子时把焦点交给输入框并弹出数字键盘
        grid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    // With three digits, cells 0 to 2 show a dot and cells 3 to 5 are cleared,
                    // which also undoes deletions.
                    cells[i].setText(i < psw.length() ? PASSWORD_DOT : "");
                }
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // onTextChanged always comes first. onInputFinish follows in the same pass
                    // only at exactly six digits, and again each time an edit brings the length
                    // back to six.
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        // May hold fewer than six digits.
        return inputView.getText().toString();
    }
}
