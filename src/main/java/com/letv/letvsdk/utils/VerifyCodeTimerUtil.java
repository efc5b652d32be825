package com.letv.letvsdk.utils;

import com.letv.letvsdk.widget.LeTimer;

/**
 * Counts down from the timeout, 60 by default, in one-second steps.
 */
public class VerifyCodeTimerUtil {

	private VerifyCodeListener listener;
	private LeTimer leTimer;
	private int LE_VERIFY_TIME_OUT_DEFAULT = 60;

	public interface VerifyCodeListener {

		/**
		 * 开始
		 */
		public void onVerifyStart();

		/**
		 * 进行中
		 * 
		 * @param count
		 */
		public void onVerifying(String count);

		/**
		 * 结束
		 */
		public void onVerifyEnd();
	}

	public void setVerifyCodeListener(VerifyCodeListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes effect at the next start, or when a running countdown reaches 0.
	 */
	public void setVerifyCoedTimeOut(int timeout) {
		this.LE_VERIFY_TIME_OUT_DEFAULT = timeout;
	}

	private int count = 0;

	public void start() {

		if (null != listener) {
			listener.onVerifyStart();
		}

		// The timer is created once and reused by later starts. After close() a new one is made.
		if (leTimer == null) {
			leTimer = new LeTimer(new LeTimer.LeTimerCallBack() {

				@Override
				public void handleTimerCallBack(Object obj, LeTimer timer) {

					if (null != listener) {
						listener.onVerifying(String.valueOf(count));
					}

					// With a timeout of 60, onVerifying gets "60" down to "0", then onVerifyEnd.
					// Count is then reset for the next start.
					if (count == 0) {
						count = LE_VERIFY_TIME_OUT_DEFAULT;

						leTimer.cancel();

						if (null != listener) {
							listener.onVerifyEnd();
						}

					} else {
						count--;
						leTimer.After(1000);
					}
				}

			}, 0);
		}

		count = LE_VERIFY_TIME_OUT_DEFAULT;
		leTimer.After(0);
	}

	public void stop() {
		if (leTimer != null){
			leTimer.cancel();
		}
		
		// Reports the end even when no countdown is running.
		if (null != listener) {
			listener.onVerifyEnd();
		}
	}

	public void close() {
		if (null != leTimer) {
			leTimer.close();
			leTimer = null;
		}
		listener = null;
	}

}
