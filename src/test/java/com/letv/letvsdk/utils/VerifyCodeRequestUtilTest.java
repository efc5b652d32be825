/*
 * Runs VerifyCodeRequestUtil and LePhoneManagerUtil against the local server, with the sms inbox
 * provider registered. Both listeners append "ok" or the error text to results, and next(n) waits
 * for the n-th entry and returns it, so each request is checked in the order it was made.
 * lastCode() reads the code out of the newest text, which is how a test gets the code the server
 * issued. The tests cover codes tied to phone, type and a single use, the two kinds of error text,
 * and binding a phone before a pay password can be set and checked.
 */
package com.letv.letvsdk.utils;

import static com.letv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.letv.letvsdk.network.IRequestTest;
import com.letv.letvsdk.network.RequestMaker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.SmsInboxProvider;
import stubs.StubServer;

/** Verify codes and the phone/password requests through the SDK's utils. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeRequestUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so the list starts empty and next(1) is always the
	 * first callback of that test.
	 */
	private final List<String> results = new ArrayList<String>();

	private final VerifyCodeRequestUtil.VerifyCodeRequestListener codeListener = new VerifyCodeRequestUtil.VerifyCodeRequestListener() {
		@Override
		public void onSuccess(String result) {
			results.add("ok");
		}

		@Override
		public void onError(String error) {
			results.add(error);
		}
	};

	@Before
	public void setUp() {
		StubServer.start();
		Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
	}

	/** The code in the newest text of the inbox. */
	static String lastCode() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://sms/"), new String[] { "body" }, null, null, "_id desc");
		c.moveToFirst();
		// Every non-digit is dropped, so the result is all the digits of the body joined. A text
		// with other digits in it would give a longer string.
		String code = c.getString(0).replaceAll("\\D", "");
		c.close();
		return code;
	}

	private String next(int count) {
		waitFor(() -> results.size() == count);
		// The condition wants exactly count entries, so an extra callback arriving first keeps it
		// false.
		return results.get(count - 1);
	}

	@Test
	public void aCodeIsIssuedPerPhoneAndTypeAndPassesOnce() {
		VerifyCodeRequestUtil util = new VerifyCodeRequestUtil(app);
		util.getVerifyCode("13800000001", "3", "10000001", codeListener);
		assertEquals("ok", next(1));
		String code = lastCode();

		util.checkPhoneVerifyCode("13800000001", code, "2", "10000001", codeListener);
		// A code issued for type 3 is refused when checked as type 2.
		assertEquals("验证码错误", next(2));
		util.checkPhoneVerifyCode("13800000001", code, "3", "10000001", codeListener);
		assertEquals("ok", next(3));
		util.checkPhoneVerifyCode("13800000001", code, "3", "10000001", codeListener);
		// The same code passes only once.
		assertEquals("验证码错误", next(4));
	}

	@Test
	public void errorsGiveTheServerMessageOrTheNetworkText() {
		VerifyCodeRequestUtil util = new VerifyCodeRequestUtil(app);
		util.getVerifyCode("13800000001", "0", "99999999", codeListener);
		// An unknown user id gets the server's own message back as the error.
		assertEquals("用户不存在", next(1));
		StubServer.setOffline(true);
		util.getVerifyCode("13800000001", "0", "10000001", codeListener);
		// Offline, the error is the app's network_not_good_text string instead of a server
		// message.
		assertEquals(app.getString(ResourceUtil.getStringResource(app, "network_not_good_text")), next(2));
	}

	@Test
	public void bindThenSetAndCheckThePayPassword() {
		LePhoneManagerUtil phone = new LePhoneManagerUtil(app);
		phone.setLePhoneManagerListener(new LePhoneManagerUtil.LePhoneManagerListener() {
			@Override
			public void onSuccess(String result) {
				results.add("ok");
			}

			@Override
			public void onError(String error) {
				results.add(error);
			}
		});
		new VerifyCodeRequestUtil(app).getVerifyCode("13900000002", "0", "10000002", codeListener);
		assertEquals("ok", next(1));
		phone.setLePayPassword("13900000002", "246810", "10000002");
		// Setting the pay password fails before the phone is bound, even though a code was already
		// texted.
		assertEquals("手机号与绑定手机不一致", next(2));
		phone.bindingPhone("13900000002", lastCode(), "10000002");
		assertEquals("ok", next(3));
		phone.setLePayPassword("13900000002", "246810", "10000002");
		assertEquals("ok", next(4));
		phone.checkLePayPassword("13900000002", "111111", "10000002");
		assertEquals("支付密码错误", next(5));
		phone.checkLePayPassword("13900000002", "246810", "10000002");
		assertEquals("ok", next(6));
		// The user info now reports the password as set.
		assertEquals(1, IRequestTest.run(RequestMaker.getInstance().getLePayUserInfo("10000002"))
				.request.getResponseObject().getEntity().getIsSetPass());
	}
}
