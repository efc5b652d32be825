/*
 * Puts a pull header above the rows and a load-more footer below them. The header is three layers:
 * the middle container's layout height is the visible part, and it starts at 0. Bottom gravity
 * makes the fixed-height content slide in from below as the container grows. Touch moves change
 * that height, and release compares it with mHeaderHeight. The flags mPullRefreshing and
 * mPullLoading gate starting and stopping.
 */
package com.letv.letvsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.letvsdk.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、加载更多的列表。
 * 在顶部下拉超过刷新头的高度再松开时刷新（onRefresh）；加载更多（onLoadMore）只在允许加载更多时发生：
 * 点底部的"查看更多"，或允许自动加载时滑到底部停下。刷新或加载进行中不会再次开始，
 * 直到调用方 stopRefresh / stopLoadMore。currentPage、totalPage 由调用方维护。
 */
public class LeListView extends ListView implements AbsListView.OnScrollListener {

    public interface LeListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 已加载到第几页、共几页
     */
    public int currentPage = 1;
    /**
     * Neither page counter is read or changed inside this class.
     */
    public int totalPage = 1;

    // 下拉距离与刷新头露出高度之比
    private static final float OFFSET_RADIO = 1.8f;

    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    private static final String FOOTER_NORMAL = "查看更多";
    private static final String FOOTER_LOADING = "正在加载...";

    private LeListViewListener mListener;
    private LinearLayout mHeaderContainer;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private int mHeaderHeight;
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private float mLastY = -1;

    public LeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp, for example 120 px at density 2; this is both the content height and the release
        // threshold.
        mHeaderHeight = UIUtils.dipToPx(context, 60);

        // 刷新头：外层随内容包裹，中层的高度就是露出的高度，内层固定高度
        LinearLayout header = new LinearLayout(context);
        mHeaderContainer = new LinearLayout(context);
        // With bottom gravity, a container shorter than its content shows the content's lower part
        // first.
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.VERTICAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(HEADER_NORMAL);
        mHeaderTime = new TextView(context);
        mHeaderContent.addView(mHeaderHint);
        mHeaderContent.addView(mHeaderTime);
        mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Height 0 keeps the header hidden until a pull or autoRefresh opens it.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added as non-selectable, so the header is not a clickable list item.
        addHeaderView(header, null, false);

        // 加载更多的底部，不允许加载更多时隐藏
        mFooterView = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = UIUtils.dipToPx(context, 12);
        mFooterContent.setPadding(padding, padding, padding, padding);
        mFooterHint = new TextView(context);
        mFooterHint.setText(FOOTER_NORMAL);
        mFooterContent.addView(mFooterHint);
        // Starts hidden to match mEnablePullLoad being false.
        mFooterContent.setVisibility(View.GONE);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startLoadMore ignores the click while loading is disabled or a load or refresh
                // is running.
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);

        // The list listens to its own scrolling to drive auto-loading.
        setOnScrollListener(this);
    }

    public void setLeListViewListener(LeListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the text but keeps the content's size.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Keeps the loading hint if a load is already in progress.
            if (!mPullLoading) {
                mFooterHint.setText(FOOTER_NORMAL);
            }
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * 允许时，滑到底部停下即加载更多（仍需允许加载更多）
     */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    /**
     * 露出刷新头并开始刷新
     */
    public void autoRefresh() {
        // Opens the header fully first. If a refresh is already running, startRefresh returns and
        // only the height is set.
        setHeaderVisibleHeight(mHeaderHeight);
        startRefresh();
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHint.setText(HEADER_NORMAL);
            // Called after the flag is cleared, so the header collapses to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Only the hint resets; the footer stays visible while loading is enabled.
            mFooterHint.setText(FOOTER_NORMAL);
        }
    }

    public void setRefreshTimeNow() {
        // 24-hour time, in the default time zone.
        mHeaderTime.setText("最近更新：" + new SimpleDateFormat("HH:mm:ss").format(new Date()));
    }

    private void startRefresh() {
        if (mPullRefreshing) {
            return;
        }
        mPullRefreshing = true;
        mHeaderHint.setText(HEADER_REFRESHING);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Loading is blocked while a refresh is running, as well as when it is disabled.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(FOOTER_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        // Reads back the layout height written by setHeaderVisibleHeight.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Clamping means pushing up on an open header closes it at 0 instead of going negative.
        params.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(params);
    }

    // 刷新中停在刷新头的高度，否则收起
    private void resetHeaderHeight() {
        setHeaderVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // -1 marks that no move is being tracked. If the first event seen is not a DOWN, tracking
        // starts from it, so its delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Acts only at the top of the list, and only when the header is already open or
                // the finger moves down. Upward moves shrink an open header, and an upward move
                // with the header closed scrolls normally.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
                    // For example, with a 120 px header, 130 px shows the release hint and 100 px
                    // shows the pull hint.
                    mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? HEADER_READY : HEADER_NORMAL);
                    // Keeps the list pinned at its first row while the header grows.
                    setSelection(0);
                }
                break;
            default:
                // 抬起或取消：拉过刷新头的高度就刷新
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Dragged to 130 px with a 120 px threshold, refresh starts and the reset
                    // keeps the header at 120. At 100 px it collapses to 0.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                break;
        }
        // The list still handles the event, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 有数据且滑到最后一行（底部）停下时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            // getCount() includes the header and footer, so at least one data row must exist, and
            // the last visible position must be the footer. With 1 header, 1 footer and 10 rows,
            // getCount() is 12, and loading triggers when position 11 is visible.
            startLoadMore();
        }
    }

    /**
     * Required by OnScrollListener; only scroll state changes matter here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
