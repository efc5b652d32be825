/*
 * Checks the floating icon LetvSDK shows after login by sending touches to the icon, then reading
 * its window's x and its background's resource name. setUp resets the singleton, initialises
 * against StubServer, dismisses the entry notice and logs in. It then waits until the message red
 * flag is stored, so each test starts at the left edge with a spotted icon. The main looper is
 * idled after each touch and for set times, since changes appear only when it runs.
 */
package com.letv.letvsdk;

import static com.letv.letvsdk.LetvSDKHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.letv.TestSupport;
import com.letv.letvsdk.activity.homepage.LeSDKMainActivity;
import com.letv.letvsdk.activity.notice.NoticeDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.StubServer;

/** The floating icon after login, driven by touches on the window it lives in. */
@RunWith(RobolectricTestRunner.class)
public class LetvSDKFloatingTest {
	private Activity game;
	private LetvSDK sdk;
	private View layout;
	private View icon;
	private int width;
	/**
	 * Shared by every event of one gesture, as MotionEvent expects one down time per gesture.
	 */
	private long downTime;

	@Before
	public void setUp() throws Exception {
		LetvSDK.setInstance(null);
		StubServer.start();
		game = game(100001);
		sdk = LetvSDK.init(game, (status, message) -> { });
		open(NoticeDialogActivity.class);
		login(game);
		layout = floating().get(0);
		icon = layout.findViewById(id("id", "floating_imageView"));
		width = app().getResources().getDisplayMetrics().widthPixels;
		// the server has new messages for this user: the red-spot flags get stored
		TestSupport.waitFor(() -> app().getSharedPreferences("letvsdk", 0).getInt("10000001_message_red", 0) == 1);
	}

	private void touch(int action, int x) {
		// Only x varies between events; y stays 100 and the meta state 0.
		icon.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void swipe(int from, int to, boolean move) {
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, from);
		if (move) {
			touch(MotionEvent.ACTION_MOVE, to);
		}
		touch(MotionEvent.ACTION_UP, to);
	}

	private void tap(int x) {
		swipe(x, x, false);
		// Idles 400 ms after the tap so its delayed effects are in place before the next
		// assertion.
		wait(400);
	}

	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int x() {
		return ((WindowManager.LayoutParams) layout.getLayoutParams()).x;
	}

	private String drawn() {
		// Gives the name of the drawable the background was created from, so assertions compare
		// names such as sdk_arrow_spots_left rather than Drawable objects.
		return app().getResources().getResourceEntryName(shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	@Test
	public void iconIsDraggedSnapsCollapsesAndOpensTheUserCentre() {
		swipe(10, 200, true); // let go past the middle
		assertEquals(width, x());
		// After two idle seconds the snapped icon collapses to an arrow at its edge. The first tap
		// makes it round, and the second opens LeSDKMainActivity with the account and nickname.
		wait(2000);
		assertEquals("sdk_arrow_spots_right", drawn());
		tap(width);
		assertEquals("sdk_circle_spots_right", drawn());
		tap(width);
		Intent centre = nextStarted();
		assertEquals(LeSDKMainActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals("10000001", centre.getStringExtra("sdk_account"));
		assertEquals("示例玩家", centre.getStringExtra("sdk_nickname"));

		sdk.pause(game);
		assertEquals(View.GONE, layout.getVisibility());
		sdk.resume(game);
		assertEquals(View.VISIBLE, layout.getVisibility());

		RuntimeEnvironment.setQualifiers("+land"); // a rotation rebuilds the icon at the left edge
		sdk.resume(game);
		assertEquals(0, x());
		// One window after the rebuild means the old one was removed, not kept beside the new one.
		assertEquals(1, floating().size());
	}

	@Test
	public void edgeRulesAndPlainIconsOnceTheFlagsAreCleared() {
		wait(3000); // still at the left edge
		assertEquals("sdk_arrow_spots_left", drawn());
		swipe(30, 10, false); // toward the edge: stays an arrow
		assertEquals("sdk_arrow_spots_left", drawn());
		swipe(10, 60, false); // away from the edge: round again
		assertEquals("sdk_circle_spots_left", drawn());
		swipe(100, 140, true); // let go on the left half
		assertEquals(0, x());
		swipe(100, 20, true); // pushed against the left edge
		assertEquals(0, x());
		assertEquals("sdk_arrow_spots_left", drawn());

		// what the user centre does once coupons and messages were seen
		app().getSharedPreferences("letvsdk", 0).edit().putInt("10000001_coupon_red", 0).putInt("10000001_message_red", 0).commit();
		sdk.resume(game);
		assertEquals("sdk_arrow_left", drawn());
		tap(0);
		assertEquals("letv_logo", drawn());
	}
}
