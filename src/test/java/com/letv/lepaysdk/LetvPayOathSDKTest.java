/*
 * Runs whole game pays against StubServer on Robolectric. setUp starts the server, writes
 * meta-data that includes the SDK version, and builds a plain Activity as the game. Each test
 * drives the cashier screen the pay opens and reads the callback's status and message. Covered are
 * a paid pay through LetvSDK, an unpaid order, a back press, an offline server, a COIN_CONSUME
 * reply holding only an errorCode, and meta-data without the version.
 */
package com.letv.lepaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.leplay.statistics.LPAgent;
import com.letv.TestSupport;
import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.PayBackend;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LetvPayOathSDKTest {

	private Activity game;

	@Before
	public void setUp() {
		StubServer.start();
		PayFlow.game(true);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Presses the cashier's pay button, found through ResourceUtil's lookup of the id named
	 * lepay_pay_btn.
	 */
	private static void clickPay(CashierAcitivity cashier) {
		cashier.findViewById(ResourceUtil.getIdResource(cashier, "lepay_pay_btn")).performClick();
	}

	/** The game pays through LetvSDK; a paid order ends in SUCCESS with the result string, and the pay is recorded. */
	@Test
	public void paidOrderEndsInSuccess() {
		// Clearing the singleton makes init build a new LetvSDK instead of returning one left by
		// an earlier test. It is cleared again at the end for the same reason.
		LetvSDK.setInstance(null);
		String[] result = new String[2];
		LetvSDK sdk = LetvSDK.init(game, (status, message) -> { });
		TestSupport.waitFor(() -> shadowOf(game).getNextStartedActivity() != null); // the entry notice
		sdk.pay(game, PayFlow.order("6.00"), (status, message) -> {
			result[0] = status;
			result[1] = message;
		});
		CashierAcitivity cashier = PayFlow.next(game, CashierAcitivity.class);
		sdk.resume(game); // the pay's account, no login yet: the icon's window is built
		WindowManager wm = (WindowManager) game.getApplication().getSystemService(Context.WINDOW_SERVICE);
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
				.filter(v -> v.findViewById(ResourceUtil.getIdResource(game, "floating_imageView")) != null).count());
		clickPay(cashier);
		// The trade cached under the process id plus _lepay holds the order number the cashier
		// obtained. Marking that number paid at the backend is what lets this pay end in SUCCESS.
		String lepayOrderNo = TradeManager.getInstance().getTradeInfo(android.os.Process.myPid() + "_lepay").getLepay_order_no();
		PayBackend.markPaid(lepayOrderNo);
		TestSupport.waitFor(() -> result[0] != null);
		assertEquals("SUCCESS", result[0]);
		// The message must equal creatString's output and also match the query-string pattern.
		// That pattern carries the percent-encoded product name and ends with the cashier's order
		// number.
		assertEquals(LetvPayOathSDK.creatString(), result[1]);
		assertTrue(result[1], result[1].matches("app_id=100001&out_trade_no=LG\\d+&cooperator_order_no=G\\d+&userid=g-7"
				+ "&price=6.00&currency=RMB&product_id=p60&product_name=60%E9%92%BB%E7%9F%B3&lepay_order_no=" + lepayOrderNo));
		assertTrue(cashier.isFinishing());
		LPAgent.Event event = LPAgent.events().get(LPAgent.events().size() - 1);
		assertEquals("sdk_pay", event.name);
		assertEquals("SUCCESS", event.params.get("sdk_status"));
		LetvSDK.setInstance(null);
	}

	/** The unpaid stand-in ends in FAILT after the state queries; leaving the cashier is a user cancel. */
	@Test
	public void unpaidOrCancelledPayFails() {
		PayFlow flow = PayFlow.pay(game, PayFlow.order("6.00"));
		CashierAcitivity cashier = PayFlow.next(game, CashierAcitivity.class);
		long start = System.currentTimeMillis();
		clickPay(cashier);
		flow.waitResult();
		assertEquals("FAILT", flow.result[0]);
		assertEquals("支付未完成", flow.result[1]);
		// At least three PAY_STATE_TIME intervals passing shows the FAILT came only after repeated
		// state queries, not from the first answer.
		assertTrue(System.currentTimeMillis() - start >= 3 * Constants.NetworkConstants.PAY_STATE_TIME);

		flow = PayFlow.pay(game, PayFlow.order("6.00"));
		cashier = PayFlow.next(game, CashierAcitivity.class);
		// The cancel is reported synchronously on the back press, so the result is read without
		// waitResult.
		cashier.onBackPressed();
		assertEquals("FAILT", flow.result[0]);
		assertEquals(Constants.USER_CANCEl, flow.result[1]);
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void noServerIncompleteOrderOrNoSdkVersionIsReported() {
		StubServer.setOffline(true);
		PayFlow flow = PayFlow.pay(game, PayFlow.order("6.00"));
		flow.waitResult();
		assertEquals("NONETWORK", flow.result[0]);

		StubServer.setOffline(false);
		StubServer.route(Constants.NetWorkURl.COIN_CONSUME, r -> StubServer.Response.json("{\"errorCode\":\"0\"}"));
		flow = PayFlow.pay(game, PayFlow.order("6.00"));
		flow.waitResult();
		assertEquals("FAILT", flow.result[0]);
		assertNull(shadowOf(game).getNextStartedActivity());

		// Without lepaysdk_version the refusal comes back synchronously and no screen starts. The
		// next setUp writes the meta-data with the version again.
		PayFlow.game(false);
		flow = PayFlow.pay(game, PayFlow.order("6.00"));
		assertEquals("FAILT", flow.result[0]);
		assertEquals("ILLEGAL ARGUMENTS", flow.result[1]);
		assertNull(org.robolectric.Shadows.shadowOf(game).getNextStartedActivity());
	}
}
