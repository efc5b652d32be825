/*
 * Starts an AsyncTask on the main thread, as AsyncTask requires, and posts the start there when
 * called from another thread.
 */
package com.letv.lepaysdk.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程启动 AsyncTask（后台部分在线程池并行执行）
 */
public class ThreadUtil {

	@SafeVarargs
	public static <P> void execUi(final AsyncTask<P, ?, ?> task, final P... params) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one at a time.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				}
			});
		}
	}
}
