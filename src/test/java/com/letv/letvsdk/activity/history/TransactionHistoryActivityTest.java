/*
 * Checks the transaction history screen from home grid entry 4. Its host fragment holds two pages,
 * consumption first and top-up second, and each page has its own list and error text. The first
 * test reads rows from both lists and reuses one row view with an empty record. It then goes
 * offline and refreshes the consumption list, checking that the old rows survive the failure. The
 * second test checks that each page shows its own empty-state text.
 */
package com.letv.letvsdk.activity.history;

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

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LeTransactionModel;
import com.letv.letvsdk.widget.LeListView;
import com.letv.letvsdk.widget.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** The two tabs' pages: consumption, then top-up. */
	private static List<Fragment> tabs(TransactionHistoryActivity screen) {
		// The tab pages are children of the fragment in frame_container, not of the activity, so
		// they come from the host's child fragment manager.
		Fragment host = screen.getSupportFragmentManager()
				.findFragmentById(ResourceUtil.getIdResource(screen, "frame_container"));
		List<Fragment> pages = host.getChildFragmentManager().getFragments();
		// Guards the get(0)/get(1) indexing used by the callers: consumption is index 0 and top-up
		// is index 1.
		assertEquals(2, pages.size());
		return pages;
	}

	@Test
	public void consumptionAndTopUpTabsListTheRecords() {
		TransactionHistoryActivity screen = open(TransactionHistoryActivity.class, entry("10000001", 4));
		PagerSlidingTabStrip strip = view(screen, "gb_indicator");
		// find returns the first TextView under the strip in depth-first order, which is the first
		// tab's title.
		assertEquals("消费记录", find(strip, TextView.class).getText().toString());
		LeListView consumption = view(tabs(screen).get(0).getView(), "transaction_list");
		LeListView topUp = view(tabs(screen).get(1).getView(), "transaction_list");
		// Both adapters must exist and unwrap to a non-null adapter before any count is read;
		// otherwise rows would give null and getCount would throw.
		waitFor(() -> consumption.getAdapter() != null && topUp.getAdapter() != null
				&& rows(consumption) != null && rows(topUp) != null);
		assertEquals(3, rows(consumption).getCount());
		View newest = row(consumption, 0);
		assertEquals("120钻石", text(newest, "le_transaction_item_appName"));
		// The price is expected as a plain decimal string, 12.0, not in a currency format.
		assertEquals("12.0", text(newest, "le_transaction_item_price"));
		assertEquals("2024-05-09 09:20:00", text(newest, "le_transaction_item_create_time"));
		// a recycled row keeps nothing of the record it showed before
		((TransactionItemView) newest).init(new Gson().fromJson("{\"price\":-1}", LeTransactionModel.LeTransactionInfo.class),
				TransactionListFragment.TransactionType.consumptionRecord);
		// The three texts are joined so a single assertion proves every field was cleared; any
		// leftover from the previous record would make the result non-empty.
		assertEquals("", text(newest, "le_transaction_item_appName") + text(newest, "le_transaction_item_price")
				+ text(newest, "le_transaction_item_create_time"));
		// Twelve top-up records are expected here, against three consumption records.
		assertEquals(12, rows(topUp).getCount());
		assertEquals("示例游戏", text(row(topUp, 0), "le_transaction_item_appName"));

		// a failed refresh keeps the rows, and the list to pull again
		View page = tabs(screen).get(0).getView();
		StubServer.setOffline(true);
		consumption.autoRefresh();
		// The error text is written to the view, but the next assertions show the view itself
		// stays GONE while the old rows remain.
		waitFor(() -> string("network_not_good_text").equals(text(page, "le_transaction_error_txt")));
		assertEquals(View.VISIBLE, consumption.getVisibility());
		assertEquals(View.GONE, view(page, "le_transaction_error_txt").getVisibility());
		// Still three rows, the same count as before the failed refresh.
		assertEquals(3, rows(consumption).getCount());
	}

	@Test
	public void eachTabHasItsOwnEmptyText() {
		TransactionHistoryActivity screen = open(TransactionHistoryActivity.class, entry("10000002", 4));
		View consumption = tabs(screen).get(0).getView();
		View topUp = tabs(screen).get(1).getView();
		waitFor(() -> view(consumption, "le_transaction_error_txt").getVisibility() == View.VISIBLE
				&& view(topUp, "le_transaction_error_txt").getVisibility() == View.VISIBLE);
		assertEquals(string("le_sdk_no_load_tranaction_consumption_data"), text(consumption, "le_transaction_error_txt"));
		assertEquals(string("le_sdk_no_load_tranaction_pay_data"), text(topUp, "le_transaction_error_txt"));
	}
}
