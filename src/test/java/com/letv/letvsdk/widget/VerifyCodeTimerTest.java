/*
 * Builds VerifyCodeTimerUtil with a timeout and a listener that records start, each count and end,
 * and moves the paused main looper's clock with pass() to see when ticks come. With three seconds,
 * start and 3 come at once and 2 comes only at 1000 ms. Then 1, 0 and end arrive by 3000 ms, and
 * nothing comes later; a second start repeats the run. stop() ends the ticks with an end event,
 * and close() ends them without one.
 */
package com.letv.letvsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.letv.letvsdk.utils.VerifyCodeTimerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The verify-code countdown: VerifyCodeTimerUtil on LeTimer, one tick a second on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeTimerTest {

	private final List<String> events = new ArrayList<String>();

	private VerifyCodeTimerUtil timer(int seconds) {
		VerifyCodeTimerUtil util = new VerifyCodeTimerUtil();
		util.setVerifyCoedTimeOut(seconds);
		util.setVerifyCodeListener(new VerifyCodeTimerUtil.VerifyCodeListener() {
			@Override
			public void onVerifyStart() {
				events.add("start");
			}

			@Override
			public void onVerifying(String count) {
				events.add(count);
			}

			@Override
			public void onVerifyEnd() {
				events.add("end");
			}
		});
		return util;
	}

	private static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void countsDownOncePerSecondThenEndsAndCanStartAgain() {
		VerifyCodeTimerUtil util = timer(3);
		util.start();
		// Zero time still runs the tasks already due, which gives the first count.
		pass(0);
		assertEquals("[start, 3]", events.toString());
		pass(999);
		assertEquals("[start, 3]", events.toString());
		// 999 ms gave nothing; the extra millisecond reaches the one-second tick.
		pass(1);
		assertEquals("[start, 3, 2]", events.toString());
		pass(2000);
		assertEquals("[start, 3, 2, 1, 0, end]", events.toString());
		pass(5000);
		assertEquals(6, events.size());

		events.clear();
		util.start();
		pass(3000);
		assertEquals("[start, 3, 2, 1, 0, end]", events.toString());
	}

	@Test
	public void stopAndCloseEndTheTicks() {
		VerifyCodeTimerUtil util = timer(60);
		util.start();
		pass(1000);
		util.stop();
		pass(5000);
		assertEquals("[start, 60, 59, end]", events.toString());

		events.clear();
		util.start();
		pass(0);
		util.close();
		pass(5000);
		assertEquals("[start, 60]", events.toString());
	}
}
