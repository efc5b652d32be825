/*
 * Polls a condition while draining Robolectric's main looper, so callbacks posted back from other
 * threads run before a test asserts.
 */
package com.letv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work that runs off the main thread and posts back to it (network answers, timers). */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs queued work, so a condition that queued work satisfies returns
			// without sleeping; the sleep gives other threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
