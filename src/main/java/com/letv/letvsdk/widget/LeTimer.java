/*
 * Wraps a main-looper Handler and a single reused Runnable that hands the constructor's object and
 * this timer to the callback.
 */
package com.letv.letvsdk.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * 单次定时器：After(ms) 之后在主线程回调一次。再次调用 After 会取消尚未到时的那一次。
 */
public class LeTimer {

    public interface LeTimerCallBack {
        void handleTimerCallBack(Object obj, LeTimer timer);
    }

    private LeTimerCallBack callBack;
    private Object obj;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (callBack != null) {
                callBack.handleTimerCallBack(obj, LeTimer.this);
            }
        }
    };

    public LeTimer(LeTimerCallBack callBack, Object obj) {
        this.callBack = callBack;
        this.obj = obj;
    }

    public void After(long delayMillis) {
        // Removing first keeps at most one run pending, so two After calls inside the delay
        // reschedule instead of firing twice.
        handler.removeCallbacks(task);
        // After close the callback is null and nothing is posted.
        if (callBack != null) {
            handler.postDelayed(task, delayMillis);
        }
    }

    public void cancel() {
        handler.removeCallbacks(task);
    }

    /**
     * 关闭后不再回调
     */
    public void close() {
        cancel();
        callBack = null;
        obj = null;
    }
}
