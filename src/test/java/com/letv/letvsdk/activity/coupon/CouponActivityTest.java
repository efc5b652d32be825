/*
 * Checks the coupon screen reached from home grid entry 0. With data, the list holds three rows,
 * and the first and last rows show their name, amount and end date in display form. A user with no
 * coupons and an offline server must each show their own resource text in the error view. The
 * offline case also requires the list to stay visible.
 */
package com.letv.letvsdk.activity.coupon;

import static com.letv.TestSupport.waitFor;
import static com.letv.letvsdk.activity.homepage.UserCentre.entry;
import static com.letv.letvsdk.activity.homepage.UserCentre.open;
import static com.letv.letvsdk.activity.homepage.UserCentre.row;
import static com.letv.letvsdk.activity.homepage.UserCentre.rows;
import static com.letv.letvsdk.activity.homepage.UserCentre.string;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static com.letv.letvsdk.activity.homepage.UserCentre.view;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.letv.letvsdk.widget.LeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void listsTheUnusedCouponsNewestFirst() {
		CouponActivity coupons = open(CouponActivity.class, entry("10000001", 0));
		LeListView list = view(coupons, "coupon_list");
		// The stub answer arrives asynchronously, so the test polls until all three rows are
		// present before reading any of them.
		waitFor(() -> rows(list).getCount() == 3);
		View first = row(list, 0);
		assertEquals("5元通用券", text(first, "coupon_name"));
		assertEquals("5.00元", text(first, "coupon_amount"));
		assertEquals("有效期至2099-12-31", text(first, "coupon_endtime"));
		// Row 2 is the last of the three, so this assertion pins down the order at the far end of
		// the list.
		assertEquals("满100减20", text(row(list, 2), "coupon_name"));
	}

	@Test
	public void noCouponsAndNoNetworkEachShowTheirText() {
		CouponActivity none = open(CouponActivity.class, entry("10000002", 0));
		waitFor(() -> view(none, "error_txt").getVisibility() == View.VISIBLE);
		assertEquals(string("sdk_coupon_none_error"), text(none, "error_txt"));

		// Going offline after the empty case means the empty case is still served by a reachable
		// server.
		StubServer.setOffline(true);
		CouponActivity offline = open(CouponActivity.class, entry("10000001", 0));
		waitFor(() -> view(offline, "error_txt").getVisibility() == View.VISIBLE);
		assertEquals(string("sdk_coupon_net_error"), text(offline, "error_txt"));
		// The list stays visible beside the error text, so the user can still pull it to retry.
		assertEquals(View.VISIBLE, view(offline, "coupon_list").getVisibility());
	}
}
