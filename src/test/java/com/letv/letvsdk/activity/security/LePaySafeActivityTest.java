/*
 * Drives the payment security screens from home grid entry 3 against the stub server and an SMS
 * inbox provider. A user with nothing set up must bind a phone before setting a password. The
 * phone's texted code fills the code field, and a six-digit password completes the flow. A user
 * who already has a password changes it in two checks, the bound phone's code and then the old
 * password. A forgotten password goes straight from the code check to the set screen. The SMS
 * alert switch flips back when the server can't be reached.
 */
package com.letv.letvsdk.activity.security;

import static com.letv.TestSupport.waitFor;
import static com.letv.letvsdk.activity.homepage.UserCentre.entry;
import static com.letv.letvsdk.activity.homepage.UserCentre.find;
import static com.letv.letvsdk.activity.homepage.UserCentre.open;
import static com.letv.letvsdk.activity.homepage.UserCentre.shows;
import static com.letv.letvsdk.activity.homepage.UserCentre.string;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static com.letv.letvsdk.activity.homepage.UserCentre.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.letv.letvsdk.network.UrlSet;
import com.letv.letvsdk.widget.LeSwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.SmsInboxProvider;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LePaySafeActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
		// Registers the stub inbox under the sms authority, so the screens' SMS observers can read
		// the texted code and fill the field.
		Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Removes the intent from the shadow's queue, so each call sees only the next started
		// activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Types into a GridPasswordView as its keyboard would. */
	private static void typePassword(Activity screen, String digits) {
		// GridPasswordView holds an EditText, and setting its text stands in for key presses; the
		// first EditText found depth-first is used.
		find(view(screen, "grid_password_view"), EditText.class).setText(digits);
	}

	/** Asks for a code on the verify screen; the texted code fills the field. */
	private static void fillTextedCode(Activity screen, String button, String field) {
		view(screen, button).performClick();
		EditText code = view(screen, field);
		// The texted code is six characters long, so a length of 6 shows the observer has read the
		// SMS and filled the field.
		waitFor(() -> code.length() == 6);
	}

	/** A rotation mid-countdown: once the countdown ends, no SMS observer is left listening. */
	private static void rotateAndOutwaitTheCountdown(Activity screen) {
		// Rotation happens in the middle of the countdown; the check is that the observer is still
		// removed once the countdown ends.
		screen.onConfigurationChanged(screen.getResources().getConfiguration());
		// Sixty-one seconds goes past the 60-second countdown shown on the code button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// An empty observer list on the SMS content URI shows that nothing is still listening
		// after the countdown.
		assertTrue(shadowOf(screen.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void newUserBindsAPhoneThenSetsASixDigitPassword() {
		// The controller is kept so the screen can be paused and resumed at the end, when it must
		// reload the bound phone and password state.
		ActivityController<LePaySafeActivity> controller = Robolectric.buildActivity(LePaySafeActivity.class, entry("10000002", 3)).setup();
		LePaySafeActivity safe = controller.get();
		assertTrue(shows(view(safe, "le_pay_safe_binding_phone_layout"), string("le_pay_safe_binding_none")));
		// With no phone bound, the SMS alert switch is disabled.
		assertFalse(find(view(safe, "le_pay_safe_pay_remind_layout"), LeSwitchView.class).isEnabled());

		// a password needs a phone: binding comes first, then goes on to the password
		view(safe, "le_pay_safe_pay_password_layout").performClick();
		BindingPhoneActivity bind = open(BindingPhoneActivity.class, next(safe, BindingPhoneActivity.class));
		Button bindNext = view(bind, "le_binding_phone_next_button");
		assertEquals(string("le_sdk_next_content"), bindNext.getText().toString());
		bindNext.performClick();
		// An empty phone is rejected first, before any code check.
		assertEquals(string("le_sdk_phone_is_not_none"), toast());
		((EditText) view(bind, "le_binding_phone_phone_edit")).setText("13900000002");
		bindNext.performClick();
		// With a phone entered, an empty code is the next thing rejected.
		assertEquals(string("le_sdk_verify_code_is_not_none"), toast());
		fillTextedCode(bind, "le_binding_phone_verify_code_btn", "le_binding_phone_verify_code_edit");
		Button codeButton = view(bind, "le_binding_phone_verify_code_btn");
		assertFalse(codeButton.isEnabled());
		// Once a code is requested, the button is disabled and counts down from 60.
		assertEquals("重新发送(60)", codeButton.getText().toString());
		rotateAndOutwaitTheCountdown(bind);
		bindNext.performClick();
		waitFor(bind::isFinishing);

		Intent setIntent = next(bind, SetPasswordActivity.class);
		// The bound number is passed on to the set-password screen in BOUND_PHONE.
		assertEquals("13900000002", setIntent.getStringExtra("BOUND_PHONE"));
		SetPasswordActivity set = open(SetPasswordActivity.class, setIntent);
		Button done = view(set, "le_set_password_next_button");
		typePassword(set, "24680");
		// Five digits leave the done button disabled; it enables only at six.
		assertFalse(done.isEnabled());
		typePassword(set, "246801");
		assertTrue(done.isEnabled());
		done.performClick();
		waitFor(set::isFinishing);
		assertEquals(string("le_sdk_pay_password_set_success"), toast());

		controller.pause().resume();
		// The edit-password row appears only after the resumed screen has reloaded the state from
		// the server.
		waitFor(() -> view(safe, "le_pay_safe_edit_password_layout").getVisibility() == View.VISIBLE);
		assertTrue(shows(view(safe, "le_pay_safe_binding_phone_layout"), "13900000002"));
		// Once a password exists, the set-password row is hidden.
		assertEquals(View.GONE, view(safe, "le_pay_safe_pay_password_layout").getVisibility());
	}

	@Test
	public void changingThePasswordNeedsTheTextedCodeAndTheOldPassword() {
		LePaySafeActivity safe = open(LePaySafeActivity.class, entry("10000001", 3));
		waitFor(() -> view(safe, "le_pay_safe_edit_password_layout").getVisibility() == View.VISIBLE);
		view(safe, "le_pay_safe_edit_password_layout").performClick();
		IntentForResult verifyIntent = shadowOf(safe).getNextStartedActivityForResult();
		// The verify screen is started for a result, and the result decides what opens next.
		assertEquals(LePaySafeActivity.REQUEST_CODE_EDIT_PASSWORD, verifyIntent.requestCode);
		VerifyBoundPhoneActivity verify = open(VerifyBoundPhoneActivity.class, verifyIntent.intent);
		assertEquals("13800000001", text(verify, "le_unbind_phone_phone_text"));
		fillTextedCode(verify, "le_unbind_phone_verify_code_btn", "le_unbind_phone_verify_code_edit");
		rotateAndOutwaitTheCountdown(verify);
		view(verify, "le_unbind_phone_next_button").performClick();
		waitFor(verify::isFinishing);
		// Robolectric does not hand results between activities, so the verify screen's result code
		// is delivered to the safety screen by hand.
		shadowOf(safe).receiveResult(verifyIntent.intent, shadowOf(verify).getResultCode(), null);

		VerifyPasswordActivity old = open(VerifyPasswordActivity.class, next(safe, VerifyPasswordActivity.class));
		typePassword(old, "111111");
		view(old, "le_verify_password_next_button").performClick();
		waitFor(() -> "支付密码错误".equals(toast()));
		// A wrong old password shows the server's error toast and keeps the screen open.
		assertFalse(old.isFinishing());
		typePassword(old, "135790");
		view(old, "le_verify_password_next_button").performClick();
		waitFor(old::isFinishing);
		assertEquals("13800000001", next(old, SetPasswordActivity.class).getStringExtra("BOUND_PHONE"));

		// a forgotten password skips the old one; backing out of the check opens nothing
		view(safe, "le_pay_safe_forget_password_layout").performClick();
		IntentForResult forget = shadowOf(safe).getNextStartedActivityForResult();
		// Clearing the queue makes the assertNull below test only what the cancel result starts.
		shadowOf(safe).clearNextStartedActivities();
		// A cancelled check starts nothing; only the success result opens the set screen.
		shadowOf(safe).receiveResult(forget.intent, VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_CANCEL, null);
		assertNull(shadowOf(safe).getNextStartedActivity());
		shadowOf(safe).receiveResult(forget.intent, VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_SUCCESS, null);
		next(safe, SetPasswordActivity.class);
	}

	/**
	 * setDoOutput makes this a POST with userId as its form body. The method reads data.isSmsAlert
	 * from the JSON answer, and any network or parse failure becomes an AssertionError.
	 */
	private static int smsAlertOnServer(String uid) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(UrlSet.URL_USER_INFO).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(("userId=" + uid).getBytes(StandardCharsets.UTF_8));
			return JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
					.getAsJsonObject().getAsJsonObject("data").get("isSmsAlert").getAsInt();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void smsAlertSwitchIsPutBackWhenTheServerCantBeReached() {
		LePaySafeActivity safe = open(LePaySafeActivity.class, entry("10000001", 3));
		LeSwitchView alert = find(view(safe, "le_pay_safe_pay_remind_layout"), LeSwitchView.class);
		// The switch starts checked and becomes enabled only after the user info has loaded.
		waitFor(() -> alert.isChecked() && alert.isEnabled());

		StubServer.setOffline(true);
		alert.performClick();
		// The switch flips at once on click, before the server answers.
		assertFalse(alert.isChecked());
		waitFor(() -> string("le_sdk_pay_remind_error").equals(toast()));
		// After the failure toast, the switch is put back to checked.
		assertTrue(alert.isChecked());

		StubServer.setOffline(false);
		alert.performClick();
		// The server, not the switch, is polled, so the test confirms the change really reached
		// it.
		waitFor(() -> smsAlertOnServer("10000001") == 0);
		assertFalse(alert.isChecked());
	}
}
