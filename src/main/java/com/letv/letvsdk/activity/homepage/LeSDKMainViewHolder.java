/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so later lookups by id skip
 * findViewById.
 */
package com.letv.letvsdk.activity.homepage;

import android.util.SparseArray;
import android.view.View;

/**
 * 条目 View 的子 View 缓存：第一次按 id 查找，之后从条目的 tag 中取。
 */
public class LeSDKMainViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must be unused or this SparseArray; any other tag makes this cast throw
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A missing child is stored as null and searched for again on each call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
