/*
 * A horizontally scrolling tab row that mirrors a ViewPager. setViewPager builds one TextView per
 * page title, and clicking a tab pages the pager. The host forwards the pager's callbacks:
 * onPageScrolled stores the page and swipe fraction that onDraw uses to slide the indicator, and
 * scrolls the row along. onPageSelected recolors the text, and an idle state snaps the row to the
 * current tab. Tabs are built once, so the width setting must be made before setViewPager.
 */
package com.letv.letvsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.letvsdk.utils.UIUtils;

/**
 * ViewPager 的页签条：页签文字取 adapter 的 getPageTitle，选中页签下方画指示条，底部画一条细线。
 * 本身不监听 ViewPager，由使用者把 ViewPager 的翻页回调转给 onPageScrolled / onPageSelected /
 * onPageScrollStateChanged。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private int tabCount;
    /**
     * Left page of the current swipe; together with currentPositionOffset, which runs from 0 to 1,
     * it places the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Tab drawn in the checked color; it changes on selection only, not while dragging.
     */
    private int selectedPosition = 0;

    private boolean shouldExpand = false;
    /**
     * Gap in pixels kept between the tracked tab and the left edge when scrolling, except at the
     * very start.
     */
    private int scrollOffset;
    /**
     * Last value given to scrollTo, so repeated events for the same spot skip the call.
     */
    private int lastScrollX = 0;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int checkedTextColor = Color.BLACK;
    private int unCheckedTextColor = Color.GRAY;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private Paint rectPaint = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the tab container stretch to the full width when the tabs are narrower than the
        // view, which weighted tabs need.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollOffset = UIUtils.dipToPx(context, 52);
        indicatorHeight = UIUtils.dipToPx(context, 3);
        underlineHeight = UIUtils.dipToPx(context, 1);
        tabPadding = UIUtils.dipToPx(context, 16);
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        notifyDataSetChanged();
    }

    /**
     * Requires the pager to already have an adapter. The pager's current page becomes both the
     * tracked tab and the selected tab.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Weight 1 with zero width splits the row evenly among tabs; otherwise each tab is its
        // text width plus padding.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? checkedTextColor : unCheckedTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab with no offset rests at 0. Otherwise, for a tab whose left is 400 with
        // scrollOffset 156, the row scrolls to 244.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();
        // 指示条：在当前页签与下一页签之间按滑动比例移动
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        // The canvas is already shifted by the scroll, so tab edges are used as they are.
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends toward the next tab mid-swipe. At 0.25 from a tab spanning 0 to 200 toward one
        // spanning 200 to 360, the indicator spans 50 to 240. The last tab has no neighbor, so its
        // indicator stays put.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        // 底线
        rectPaint.setColor(underlineColor);
        // The underline covers the whole container, including tabs scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabCount == 0) {
            return;
        }
        currentPosition = position;
        currentPositionOffset = positionOffset;
        // The offset within the tab is the swipe fraction times the tab's width, so the row
        // follows the finger.
        scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
        invalidate();
    }

    public void onPageSelected(int position) {
        selectedPosition = position;
        updateTabStyles();
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            // Once the swipe settles, the row snaps to the current tab with no partial offset.
            scrollToChild(pager.getCurrentItem(), 0);
        }
    }

    /**
     * 选中页签滚动时距左边的距离（像素）
     */
    public void setOffsetpx(int offsetPx) {
        this.scrollOffset = offsetPx;
    }

    /**
     * 为 true 时各页签平分宽度；须在 setViewPager 之前设置
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setCheckedTextColorResource(int resId) {
        this.checkedTextColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setUnCheckedTextColor(int color) {
        this.unCheckedTextColor = color;
        updateTabStyles();
    }
}
