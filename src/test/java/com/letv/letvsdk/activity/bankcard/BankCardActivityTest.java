/*
 * Drives the bank card screen against the stub server. The first test lists two masked cards, then
 * unbinds the first one through the confirm dialog and expects one card to remain. The second test
 * opens the screen three times: for a user with no cards, for a user id the server refuses, and
 * with the server offline. Each of these must show its own text in the error view. Every screen is
 * built from the intent that home grid entry 1 starts, so it carries the same extras as a real
 * tap.
 */
package com.letv.letvsdk.activity.bankcard;

import static com.letv.TestSupport.waitFor;
import static com.letv.letvsdk.activity.homepage.UserCentre.entry;
import static com.letv.letvsdk.activity.homepage.UserCentre.find;
import static com.letv.letvsdk.activity.homepage.UserCentre.open;
import static com.letv.letvsdk.activity.homepage.UserCentre.row;
import static com.letv.letvsdk.activity.homepage.UserCentre.rows;
import static com.letv.letvsdk.activity.homepage.UserCentre.string;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static com.letv.letvsdk.activity.homepage.UserCentre.view;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.letv.letvsdk.widget.LeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BankCardActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/**
	 * Returns null while the error view is hidden, so a waitFor comparing against it keeps polling
	 * until the view is both visible and holds the expected text.
	 */
	private static String errorText(BankCardActivity screen) {
		return view(screen, "le_bank_card_error_txt").getVisibility() == View.VISIBLE
				? text(screen, "le_bank_card_error_txt") : null;
	}

	@Test
	public void listsMaskedCardsAndUnbindsOneAfterConfirming() {
		BankCardActivity cards = open(BankCardActivity.class, entry("10000001", 1));
		LeListView list = view(cards, "le_sdk_binding_bank_card_list_view");
		// The adapter check comes first because rows returns null when the list has no adapter
		// yet, and calling getCount on that would throw.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 2);
		View first = row(list, 0);
		assertEquals("示例银行", text(first, "le_sdk_bank_card_name"));
		assertEquals("储蓄卡", text(first, "le_sdk_bank_card_type"));
		// The number cell holds only a leading space and the last four digits, so the full card
		// number never reaches the row.
		assertEquals(" 4567", text(first, "le_sdk_bank_card_number"));

		view(first, "le_sdk_bank_card_unbind_btn").performClick();
		// the dialog's left button confirms
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).performClick();
		waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row count drops only after the unbind answer arrives, so the wait follows the toast
		// instead of asserting at once.
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals(" 8888", text(row(list, 0), "le_sdk_bank_card_number"));
	}

	@Test
	public void noCardsServerMessageAndNoNetworkEachShowTheirText() {
		BankCardActivity none = open(BankCardActivity.class, entry("10000002", 1));
		waitFor(() -> string("le_sdk_no_load_bank_card_data").equals(errorText(none)));

		// Same extras as a normal entry, but USER_ID is swapped for an id the test expects the
		// server to reject with its own message.
		Intent stranger = entry("10000001", 1).putExtra("USER_ID", "99999999");
		BankCardActivity refused = open(BankCardActivity.class, stranger);
		waitFor(() -> "用户不存在".equals(errorText(refused)));

		// Offline is switched on last because nothing in this test switches it back off.
		StubServer.setOffline(true);
		BankCardActivity offline = open(BankCardActivity.class, entry("10000001", 1));
		waitFor(() -> string("network_not_good_text").equals(errorText(offline)));
	}
}
