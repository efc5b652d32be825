package com.letv.letvsdk.utils;

import static com.letv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.letv.letvsdk.activity.security.BindingPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SmsInboxProvider;
import stubs.StubServer;

/** The code of a new text with the marker fills the code field, once. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeReceiverTest {

	@Before
	public void setUp() {
		StubServer.start();
		Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
	}

	@Test
	public void theTextedCodeFillsTheFieldOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindingPhoneActivity.class).putExtra("USER_ID", "10000002");
		BindingPhoneActivity activity = Robolectric.buildActivity(BindingPhoneActivity.class, intent).setup().get();
		EditText phone = activity.findViewById(ResourceUtil.getIdResource(activity, "le_binding_phone_phone_edit"));
		EditText code = activity.findViewById(ResourceUtil.getIdResource(activity, "le_binding_phone_verify_code_edit"));
		phone.setText("13900000002");
		activity.findViewById(ResourceUtil.getIdResource(activity, "le_binding_phone_verify_code_btn")).performClick();

		waitFor(() -> code.getText().length() > 0);
		assertEquals(VerifyCodeRequestUtilTest.lastCode(), code.getText().toString());

		// the same text is not reported again
		code.setText("");
		// With a null originator no observer is skipped, so every observer registered on this URI
		// hears the change.
		activity.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		waitFor(() -> true);
		assertEquals("", code.getText().toString());
	}
}
