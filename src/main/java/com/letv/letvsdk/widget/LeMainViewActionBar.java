/*
 * Builds a title bar in code from three text views: a back label pinned left, a single-line title
 * centered, and a close label pinned right. The constructor reads the title from the layout and
 * wires both side labels to the listener field. That field stays null until init runs, so taps
 * before then do nothing. init sets the listener and decides whether the back label takes part in
 * layout.
 */
package com.letv.letvsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.letvsdk.utils.UIUtils;

/**
 * 页面顶部的标题栏：左边返回（按需显示），中间标题，右边关闭。
 * 标题取布局中该元素的 android:text（字符串资源或直接写的文字）。
 */
public class LeMainViewActionBar extends RelativeLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface LeMainViewActionBarListener {
        void onClose();

        void onBack();
    }

    private TextView backView;
    private TextView titleView;
    private TextView closeView;
    private LeMainViewActionBarListener listener;

    public LeMainViewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        String title = null;
        if (attrs != null) {
            // A resource reference wins. For literal text the lookup returns the 0 default and the
            // raw attribute string is used instead; with no android:text at all the title stays
            // null.
            int titleRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            title = titleRes != 0 ? context.getString(titleRes) : attrs.getAttributeValue(ANDROID_NS, "text");
        }
        // 12 dp in pixels, shared by all three labels as vertical padding so they line up.
        int padding = UIUtils.dipToPx(context, 12);

        backView = new TextView(context);
        backView.setText("返回");
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding(padding, padding, padding, padding);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(0, padding, 0, padding);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered on the whole bar rather than between the side labels, so a long title can run
        // under them before the ellipsis cuts it.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setGravity(Gravity.CENTER_VERTICAL);
        closeView.setPadding(padding, padding, padding, padding);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.addRule(CENTER_VERTICAL);
        addView(closeView, closeParams);

        // The listener field is read at click time, so a later init takes effect without rewiring
        // either label.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    /**
     * @param showBack 是否显示返回按钮（首页不显示）
     */
    public void init(boolean showBack, LeMainViewActionBarListener listener) {
        this.listener = listener;
        // GONE rather than INVISIBLE, so the hidden back label takes no space; the title does not
        // shift, since it is centered on the parent.
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }
}
