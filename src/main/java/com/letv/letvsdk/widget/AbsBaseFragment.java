/*
 * Base class for pages shown through FragAdapter. onCreateView detaches the kept root view from
 * any old parent, lets the subclass build through the three-argument onViewCreated, and returns
 * mViewGroup; getFragmentTitle supplies the tab label.
 */
package com.letv.letvsdk.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子类在 onCreateView 中先填好 mViewGroup，再调用 super.onCreateView：这里调用三个参数的
 * onViewCreated，然后返回 mViewGroup。mViewGroup 可被再次使用，所以先从旧的父容器中取下。
 */
public abstract class AbsBaseFragment extends Fragment {

    protected ViewGroup mViewGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, and returning one still attached to an old container
        // would make the framework's addView throw.
        if (mViewGroup != null && mViewGroup.getParent() instanceof ViewGroup) {
            ((ViewGroup) mViewGroup.getParent()).removeView(mViewGroup);
        }
        onViewCreated(inflater, container, savedInstanceState);
        // Returns null if the subclass never set mViewGroup, and the fragment then has no view.
        return mViewGroup;
    }

    public abstract void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 在 FragAdapter 中作为页签标题
     */
    public String getFragmentTitle() {
        // Empty by default; pages shown with tab labels override it.
        return "";
    }
}
