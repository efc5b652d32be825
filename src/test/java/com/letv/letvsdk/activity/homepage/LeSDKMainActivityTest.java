/*
 * Checks the user centre home screen built from homeIntent. The first test covers the user name,
 * the coin balance, the avatar load and the six-entry grid. The second test covers the red badges.
 * The first visit stores a flag in shared preferences, and the badge shows only after a pause and
 * resume. Tapping entry 0 opens the coupon screen with the user and app ids, and clears only entry
 * 0's badge while entry 2 keeps its own.
 */
package com.letv.letvsdk.activity.homepage;

import static com.letv.TestSupport.waitFor;
import static com.letv.letvsdk.activity.homepage.UserCentre.home;
import static com.letv.letvsdk.activity.homepage.UserCentre.tap;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static com.letv.letvsdk.activity.homepage.UserCentre.view;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.letv.letvsdk.activity.coupon.CouponActivity;
import com.letv.letvsdk.widget.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LeSDKMainActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/**
	 * Builds a fresh cell for the position from the grid's adapter, with no convertView, and reads
	 * its red_spots visibility. This reflects what the adapter would draw now, not a cell that is
	 * already on screen.
	 */
	private static int spot(LeSDKMainActivity home, int position) {
		GridView grid = view(home, "gridview");
		return view(grid.getAdapter().getView(position, null, grid), "red_spots").getVisibility();
	}

	@Test
	public void homeShowsUserAndCoinBalance() {
		LeSDKMainActivity home = home("10000001", "示例玩家").get();
		assertEquals("示例玩家", text(home, "user_name"));
		// The balance comes from the server after setup, so the test polls for the formatted text.
		waitFor(() -> text(home, "game_currency").equals("乐视币余额：128.50"));
		RoundImageView head = view(home, "head_icon");
		waitFor(() -> head.getDrawable() != null);
		GridView grid = view(home, "gridview");
		assertEquals(6, grid.getAdapter().getCount());
		// Index 5 is the last of the six entries.
		assertEquals("关于我们", text(grid.getAdapter().getView(5, null, grid), "tv_item"));
	}

	@Test
	public void badgesShowOnNextVisitAndTappingClearsOnlyItsOwn() {
		ActivityController<LeSDKMainActivity> controller = home("10000001", "示例玩家");
		LeSDKMainActivity home = controller.get();
		// the first visit asks the server for news; the grid was drawn before the answer
		waitFor(() -> home.getSharedPreferences("letvsdk", 0).getInt("10000001_message_red", 0) == 1);
		// Entry 0's badge is still hidden because the grid was drawn before the stored flag
		// existed.
		assertEquals(View.GONE, spot(home, 0));
		// Pausing and resuming makes the screen read the stored flags again, and now the badges
		// appear.
		controller.pause().resume();
		assertEquals(View.VISIBLE, spot(home, 0));
		assertEquals(View.VISIBLE, spot(home, 2));

		Intent coupons = tap(home, 0);
		assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
		assertEquals("10000001", coupons.getStringExtra("USER_ID"));
		// sdk_appid is passed on from the extras that homeIntent set.
		assertEquals("100001", coupons.getStringExtra("sdk_appid"));
		controller.pause().resume();
		// After the tap and another resume, only entry 0's badge is gone; entry 2 keeps its own.
		assertEquals(View.GONE, spot(home, 0));
		assertEquals(View.VISIBLE, spot(home, 2));
	}
}
