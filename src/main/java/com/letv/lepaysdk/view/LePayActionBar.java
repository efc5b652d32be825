/*
 * Title bar view that inflates lepay_actionbar into itself in its constructor and offers setters
 * for the title and the left button.
 */
package com.letv.lepaysdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

/**
 * 支付页面的标题栏：左侧返回按钮与标题
 */
public class LePayActionBar extends RelativeLayout {

	private ImageView mLeftButton;
	private TextView mTitle;

	public LePayActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with this as root, so the layout's children become children of this bar.
		LayoutInflater.from(context).inflate(ResourceUtil.getLayoutResource(context, "lepay_actionbar"), this);
		// Both ids must exist in lepay_actionbar; otherwise these fields are null and every setter
		// below throws.
		mLeftButton = (ImageView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_left"));
		mTitle = (TextView) findViewById(ResourceUtil.getIdResource(context, "lepay_actionbar_title"));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setLeftButtonVisable(int visibility) {
		mLeftButton.setVisibility(visibility);
	}

	public void setLeftButtonClickable(boolean clickable) {
		mLeftButton.setClickable(clickable);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}
}
