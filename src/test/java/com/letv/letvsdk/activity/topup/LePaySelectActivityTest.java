/*
 * Drives the top-up selection screen against the local server under Robolectric. open() starts the
 * screen for user 10000002 with the user info, id and token extras. click() finds a view by its
 * resource name through ResourceUtil and clicks it. topUp() chooses the 30 preset, goes on to the
 * cashier, presses pay and marks the gateway trade paid so the cashier can finish. The first test
 * checks that the guide dialog follows only the first paid top-up, and the second checks the
 * amount rules and how a preset and typed text replace each other.
 */
package com.letv.letvsdk.activity.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.letv.TestSupport;
import com.letv.accountoauth.utils.LeSettingManager;
import com.letv.lepaysdk.PayFlow;
import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LePayUserInfo;
import com.letv.letvsdk.widget.LeConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PayBackend;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LePaySelectActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
		PayFlow.game(true);
	}

	/** The screen as the home's top-up button opens it, for the new player (no phone, no password). */
	private LePaySelectActivity open() {
		LePayUserInfo user = new LePayUserInfo();
		user.setUserId(10000002);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LePaySelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("USER_INFO", user);
		intent.putExtra("USER_ID", "10000002");
		intent.putExtra("sdk_accesstoken", "token-10000002");
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first layout is done when the test gets it.
		return Robolectric.buildActivity(LePaySelectActivity.class, intent).setup().get();
	}

	private static void click(Activity activity, String id) {
		activity.findViewById(ResourceUtil.getIdResource(activity, id)).performClick();
	}

	/** Pays the chosen amount in the cashier; the test marks the order paid. */
	private static void topUp(LePaySelectActivity select) {
		click(select, "le_pay_select_rmb_30");
		click(select, "le_pay_select_next_button");
		CashierAcitivity cashier = PayFlow.next(select, CashierAcitivity.class);
		// startsWith rather than equals lets a formatted price such as 30.00 pass. The check ties
		// the cashier to the 30 preset chosen on the select screen.
		assertTrue(((android.widget.TextView) cashier.findViewById(ResourceUtil.getIdResource(cashier, "lepay_price"))).getText().toString().startsWith("30"));
		click(cashier, "lepay_pay_btn");
		// The trade info is keyed by this process id plus "_lepay". Until its order number is
		// marked paid, the backend's state query keeps answering unpaid.
		PayBackend.markPaid(TradeManager.getInstance().getTradeInfo(android.os.Process.myPid() + "_lepay").getLepay_order_no());
		TestSupport.waitFor(cashier::isFinishing);
	}

	/** A preset amount is paid with virtual coins; after SUCCESS the guide shows once. */
	@Test
	public void topUpShowsTheGuideOnce() {
		LePaySelectActivity select = open();
		topUp(select);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LeConfirmDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The flag is stored by the time the dialog shows, and the second screen opened below
		// reads the same settings.
		assertTrue(LeSettingManager.get(select).getBoolean("IS_PERFECT_INFO_GUIDE", false));
		ShadowDialog.getLatestDialog().dismiss();

		LePaySelectActivity again = open();
		topUp(again);
		TestSupport.waitFor(again::isFinishing);
		// getShownDialogs holds every dialog shown in this test, so a count of one means the
		// second top-up, which waits for its screen to finish, showed no guide.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LeConfirmDialog).count());
	}

	@Test
	public void amountMustBePositive() {
		LePaySelectActivity select = open();
		EditText value = select.findViewById(ResourceUtil.getIdResource(select, "le_pay_select_value_edit"));
		click(select, "le_pay_select_next_button");
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		// Resetting drops the first toast, so the next assertion cannot pass on the toast left
		// from the empty box.
		ShadowToast.reset();
		value.setText("0");
		click(select, "le_pay_select_next_button");
		assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
		// Neither the empty nor the zero amount opened another activity.
		assertNull(shadowOf(select).getNextStartedActivity());

		// a preset fills the box; typing clears the preset
		View rmb10 = select.findViewById(ResourceUtil.getIdResource(select, "le_pay_select_rmb_10"));
		rmb10.performClick();
		assertEquals("10", value.getText().toString());
		assertTrue(rmb10.isSelected());
		value.setText("25");
		assertFalse(rmb10.isSelected());
	}
}
