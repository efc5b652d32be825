/*
 * Drives the coupon screen that the cashier opens for a result, using StubServer's coupon list.
 * setUp starts a 6.00 pay and keeps the cashier and the LePayInfo that LePayManager holds under
 * the process id plus _lepaykey; the coupon flow rewrites that LePayInfo in place. The two
 * activities are built separately, so back hands each result to the cashier with receiveResult.
 * Assertions then read the cashier's labels, the info's price and order number, and TradeManager's
 * cached trades.
 */
package com.letv.lepaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.TestSupport;
import com.letv.lepaysdk.PayFlow;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;
import com.letv.lepaysdk.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameCouponActivityTest {

	private CashierAcitivity cashier;
	private LePayInfo info;

	@Before
	public void setUp() {
		StubServer.start();
		PayFlow.game(true);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PayFlow.pay(game, PayFlow.order("6.00"));
		cashier = PayFlow.next(game, CashierAcitivity.class);
		info = LePayManager.getInstance().getLePayInfo(android.os.Process.myPid() + "_lepaykey");
	}

	private void click(Activity activity, String id) {
		activity.findViewById(ResourceUtil.getIdResource(activity, id)).performClick();
	}

	private String text(String id) {
		return ((TextView) cashier.findViewById(ResourceUtil.getIdResource(cashier, id))).getText().toString();
	}

	/** The cashier's coupon row opens the coupon list for a result. */
	private GameCouponActivity openCoupons() {
		click(cashier, "lepay_coupon_layout");
		// Peek leaves the request queued so back can later take it with get and pass it to
		// receiveResult.
		Intent intent = shadowOf(cashier).peekNextStartedActivityForResult().intent;
		GameCouponActivity coupons = Robolectric.buildActivity(GameCouponActivity.class, intent).setup().get();
		ListView list = coupons.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_listview"));
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return coupons;
	}

	private void pick(GameCouponActivity coupons, int position) {
		ListView list = coupons.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_listview"));
		list.performItemClick(null, position, position);
	}

	/** Hands the coupon screen's result back to the cashier; returns the code. */
	private int back(GameCouponActivity coupons) {
		// Waits for the coupon screen to finish so its result code and intent are final before
		// they are copied to the cashier.
		TestSupport.waitFor(coupons::isFinishing);
		Intent request = shadowOf(cashier).getNextStartedActivityForResult().intent;
		shadowOf(cashier).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		return shadowOf(coupons).getResultCode();
	}

	/** The coupons are listed, the chosen one re-prices the trade and the cashier shows it. */
	@Test
	public void chosenCouponRepricesTheTrade() {
		GameCouponActivity coupons = openCoupons();
		ListView list = coupons.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_listview"));
		// Three rows come from the server. Row 0 is the coupon picked in these tests, and row 2 is
		// the one confirmNeedsAValidCoupon sees rejected.
		assertEquals(3, list.getAdapter().getCount());
		// a recycled row drops the conditions of the coupon it showed before
		View row = list.getAdapter().getView(0, null, list);
		TextView conditions = row.findViewById(ResourceUtil.getIdResource(coupons, "lepay_coupon_conditions"));
		assertFalse(conditions.getText().toString().isEmpty());
		// Binding row 1 into the same view must leave the field empty, so text left over here
		// would be row 0's.
		list.getAdapter().getView(1, row, list);
		assertEquals("", conditions.getText().toString());
		pick(coupons, 0);
		click(coupons, "lepay_confirm_btn");
		assertEquals(202, back(coupons));
		// The coupon takes the 6.00 order to 4.00. The label, the held info's price and its
		// out_trade_no all follow the trade cached under 501.
		assertEquals("4.00元", text("lepay_price"));
		assertEquals("满5减2游戏券", text("lepay_coupon_text"));
		assertEquals("4.00", info.getPrice());
		String couponOrder = TradeManager.getInstance().getTradeInfo("501").getLast_order_no();
		assertEquals(couponOrder, info.getOut_trade_no());

		// a new order: the same coupon re-prices this order, not the earlier one
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(game).clearNextStartedActivities();
		PayFlow.pay(game, PayFlow.order("8.00"));
		cashier = PayFlow.next(game, CashierAcitivity.class);
		info = LePayManager.getInstance().getLePayInfo(android.os.Process.myPid() + "_lepaykey");
		coupons = openCoupons();
		pick(coupons, 0);
		click(coupons, "lepay_confirm_btn");
		assertEquals(202, back(coupons));
		// On an 8.00 order the same coupon gives 6.00. A different out_trade_no shows the first
		// order's coupon trade was not reused.
		assertEquals("6.00元", text("lepay_price"));
		assertEquals("6.00", info.getPrice());
		assertFalse(couponOrder.equals(info.getOut_trade_no()));
	}

	@Test
	public void couponTradeIsCachedAndCancelReturnsTheFirstOrder() {
		// The trade under LETV_FIRST_ORDER is the order made before any coupon, which both cancels
		// below must bring back.
		TradeInfo first = TradeManager.getInstance().getTradeInfo(com.letv.lepaysdk.Constants.LETV_FIRST_ORDER);
		GameCouponActivity coupons = openCoupons();
		pick(coupons, 0);
		click(coupons, "lepay_confirm_btn");
		assertEquals(202, back(coupons));
		String couponOrder = info.getOut_trade_no();

		// the same coupon again: the cached trade, no request
		coupons = openCoupons();
		pick(coupons, 0);
		click(coupons, "lepay_confirm_btn");
		// The screen is finishing right after the click, with no wait, because the second confirm
		// of the same coupon is answered from TradeManager's cache.
		assertTrue(coupons.isFinishing());
		assertEquals(202, back(coupons));
		assertEquals(couponOrder, info.getOut_trade_no());

		// cancel with the coupon in use: the server drops it, the cache forgets it
		coupons = openCoupons();
		click(coupons, "lepay_cancle_btn");
		// Still open right after the click, because with a coupon in use cancel first waits on the
		// server; back then waits for the finish.
		assertFalse(coupons.isFinishing());
		assertEquals(404, back(coupons));
		assertNull(TradeManager.getInstance().getTradeInfo("501"));
		assertEquals("6.00元", text("lepay_price"));
		assertEquals(first.getOut_trade_no(), info.getOut_trade_no());
		assertEquals("6.00", info.getPrice());

		// cancel with no coupon in use: the first order at once
		coupons = openCoupons();
		click(coupons, "lepay_cancle_btn");
		// With nothing to drop, cancel finishes at once and returns the first order's TradeInfo in
		// current_tradeinfo.
		assertTrue(coupons.isFinishing());
		assertEquals(404, back(coupons));
		assertEquals(first.getKey(), ((TradeInfo) shadowOf(coupons).getResultIntent().getSerializableExtra("current_tradeinfo")).getKey());
	}

	@Test
	public void confirmNeedsAValidCoupon() {
		GameCouponActivity coupons = openCoupons();
		click(coupons, "lepay_confirm_btn");
		// With no row picked, confirm only shows a toast. Row 2 is rejected only after a server
		// check, so its toast is waited for and the screen stays open.
		assertEquals("请选择游戏券", ShadowToast.getTextOfLatestToast());
		pick(coupons, 2);
		click(coupons, "lepay_confirm_btn");
		TestSupport.waitFor(() -> "该游戏券已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(coupons.isFinishing());
	}
}
