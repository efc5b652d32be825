/*
 * Runs RequestMaker's requests against the local server and checks how IRequest ends them. run()
 * attaches a listener that writes the request, the body and the thread into an Outcome before it
 * sets success. It then starts the request, waits until success is set and asserts that the
 * callback came on the main looper; VerifyCodeRequestUtilTest reuses it. The tests cover requests
 * whose rules accept only a success code, requests without such rules, an unreachable server, and
 * the parsing of entities into the datamodel classes.
 */
package com.letv.letvsdk.network;

import static com.letv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.letv.letvsdk.activity.history.TransactionListFragment;
import com.letv.letvsdk.datamodel.CouponNotifyDataModel;
import com.letv.letvsdk.datamodel.LeBankCardInfo;
import com.letv.letvsdk.datamodel.LeTransactionModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import stubs.StubServer;

/** The network rules through RequestMaker against the stand-in of the SDK's backend. */
@RunWith(RobolectricTestRunner.class)
public class IRequestTest {

	private final RequestMaker maker = RequestMaker.getInstance();

	/** How a request ended: which callback, its body, and whether it came on the main thread. */
	public static final class Outcome<T> {
		/**
		 * Null until a callback has run, which is what run() waits on. It is volatile so the write
		 * made inside the callback is seen by the waiting condition.
		 */
		public volatile Boolean success;
		public String body;
		public boolean onMain;
		public IRequest<T> request;
	}

	public static <T> Outcome<T> run(IRequest<T> request) {
		final Outcome<T> o = new Outcome<T>();
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<T>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<T> r, String body) {
				end(true, r, body);
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<T> r, String body) {
				end(false, r, body);
			}

			private void end(boolean success, IRequest<T> r, String body) {
				o.request = r;
				o.body = body;
				o.onMain = Looper.myLooper() == Looper.getMainLooper();
				// success is written last. Under the Java memory model, the plain writes above it
				// become visible to any thread that reads the volatile success as non-null.
				o.success = success;
			}
		}).start();
		waitFor(() -> o.success != null);
		// A callback on a worker thread still ends the wait, then fails here with this message.
		assertTrue("callback on the main thread", o.onMain);
		return o;
	}

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void customRulesPassOnlyTheSuccessCode() throws Exception {
		// "000000" is a wrong pay password for this user, so the rule rejects it. The failure body
		// still carries the server's JSON with its message.
		Outcome<String> wrong = run(maker.checkPayPassword("10000001", "13800000001", "000000"));
		assertEquals(false, wrong.success);
		assertEquals("支付密码错误", new JSONObject(wrong.body).getString("msg"));

		Outcome<String> right = run(maker.checkPayPassword("10000001", "13800000001", "135790"));
		assertEquals(true, right.success);
		// The response code is a string and the HTTP status an int; both are 200 for the accepted
		// password.
		assertEquals("200", right.request.getResponseObject().getCode());
		assertEquals(200, right.request.getHttpCode());
	}

	@Test
	public void withoutCustomRulesEveryParsedAnswerIsSuccess() {
		Outcome<MessageNoticeModel> none = run(maker.getMessageQuitNoticeRequest("com.example.game", "100009", "1", "", "2.0", "9001", "", ""));
		assertEquals(true, none.success);
		// A code of 2040 is still reported as success, since this request has no rule on the code.
		assertEquals("2040", none.request.getResponseObject().getCode());

		Outcome<MessageNoticeModel> notice = run(maker.getMessageNoticeRequest("com.example.game", "100001", "1", "", "2.0", "9001", "", ""));
		assertEquals(true, notice.success);
		assertEquals("开服活动", notice.request.getResponseObject().getEntity().getDataList().get(0).getTitle());
	}

	@Test
	public void unreachableServerFailsWithAnEmptyBody() {
		StubServer.setOffline(true);
		Outcome<String> o = run(maker.setLePayRemind("10000001", false));
		assertEquals(false, o.success);
		// With the server offline, the failure callback gets an empty string as body, not null.
		assertEquals("", o.body);
	}

	@Test
	public void entitiesParseIntoTheModelTypes() throws Exception {
		ArrayList<LeBankCardInfo> cards = run(maker.getBindingBankCardList("10000001")).request.getResponseObject().getEntity();
		// Index 1 is the second bound card.
		assertEquals("6258000011118888", cards.get(1).getCard_no());

		LeTransactionModel page = run(maker.getTransactionRecord(TransactionListFragment.TransactionType.payRecord, "10000001", 2, 10))
				.request.getResponseObject().getEntity();
		// Page 2 at 10 per page, with totalPage 2, is the last page, hence hasNext 0.
		assertEquals(2, page.totalPage);
		assertEquals(0, page.hasNext);
		// The float price is compared with zero tolerance, so 6 must parse exactly.
		assertEquals(6f, page.getDataList().get(1).getPrice(), 0f);

		// the granted coupons travel whole, as an Intent extra would carry them
		CouponNotifyDataModel granted = run(maker.getLoginCouponRequest("10000001", "100001", "2.1.1", "9001", "", ""))
				.request.getResponseObject().getEntity();
		assertTrue(granted.getCouponlist().size() > 0);
		// writeObject throws NotSerializableException if any object reachable from the entity is
		// not Serializable, so getting past this line is the check.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(granted);
	}
}
