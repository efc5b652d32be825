/*
 * Checks the inbox from home grid entry 2, against the stub server. The first test lists six
 * messages and checks the display format of the first message's time. It then opens the first
 * message's detail page and follows its link into the web screen, checking the title, the loaded
 * page, refresh and close. The second test starts offline, then comes back online and pulls the
 * list again; the messages must appear and the error text must hide.
 */
package com.letv.letvsdk.activity.inbox;

import static com.letv.TestSupport.waitFor;
import static com.letv.letvsdk.activity.homepage.UserCentre.entry;
import static com.letv.letvsdk.activity.homepage.UserCentre.open;
import static com.letv.letvsdk.activity.homepage.UserCentre.row;
import static com.letv.letvsdk.activity.homepage.UserCentre.rows;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static com.letv.letvsdk.activity.homepage.UserCentre.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.letv.letvsdk.activity.notice.ActionDetailWebActivity;
import com.letv.letvsdk.datamodel.MessageListModel.MessageData;
import com.letv.letvsdk.widget.LeListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void inboxOpensAMessageAndItsLink() {
		MessageActivity inbox = open(MessageActivity.class, entry("10000001", 2));
		LeListView list = view(inbox, "coupon_list");
		waitFor(() -> rows(list).getCount() == 6);
		// today's message shows its time, an older one its date
		Date sent = new Date(Long.parseLong(((MessageData) rows(list).getItem(0)).getOrderTime()));
		String day = new SimpleDateFormat("yy/MM/dd").format(sent);
		// The expected label follows the screen's rule: HH:mm when the message was sent on today's
		// date and yy/MM/dd otherwise. Both dates are formatted in the default time zone, so a
		// message sent earlier today gives, for example, 09:20.
		String expected = day.equals(new SimpleDateFormat("yy/MM/dd").format(new Date()))
				? new SimpleDateFormat("HH:mm").format(sent) : day;
		View first = row(list, 0);
		assertEquals("欢迎来到示例游戏", text(first, "message_title"));
		assertEquals(expected, text(first, "messagetime_tv"));
		// Row 1 is expected to be from an earlier day, so it must show a date in yy/MM/dd form.
		assertTrue(text(row(list, 1), "messagetime_tv").matches("\\d\\d/\\d\\d/\\d\\d"));

		first.performClick();
		Intent detailIntent = shadowOf(inbox).getNextStartedActivity();
		assertEquals("m101", detailIntent.getStringExtra("messageId"));
		MessageDetailActivity detail = open(MessageDetailActivity.class, detailIntent);
		// The go button appears only after the detail answer arrives, so it serves as the signal
		// that the content has loaded.
		waitFor(() -> view(detail, "btn_go").getVisibility() == View.VISIBLE);
		assertEquals("新服今日开启，快来体验吧！", text(detail, "banner_content_textview"));
		assertEquals(View.VISIBLE, view(detail, "banner_imageview").getVisibility());
		assertEquals("去看看", text(detail, "btn_go"));

		view(detail, "btn_go").performClick();
		ActionDetailWebActivity web = open(ActionDetailWebActivity.class, shadowOf(detail).getNextStartedActivity());
		WebView page = view(web, "other_accoint_webview");
		assertEquals("欢迎来到示例游戏", text(web, "titleText"));
		assertEquals("http://order.sdk.vendor.example/page/welcome.html", shadowOf(page).getLastLoadedUrl());
		// The back button starts disabled because the web view has no page to go back to.
		assertFalse(view(web, "back").isEnabled());
		view(web, "refresh").performClick();
		// The refresh button reloads the page once instead of loading a new one.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		view(web, "backIcon").performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void aRefreshAfterAFailureShowsTheMessages() {
		StubServer.setOffline(true);
		MessageActivity inbox = open(MessageActivity.class, entry("10000001", 2));
		LeListView list = view(inbox, "coupon_list");
		waitFor(() -> view(inbox, "error_txt").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, list.getVisibility()); // still there to pull again
		StubServer.setOffline(false);
		list.autoRefresh();
		// Waits for the six rows that the second, online request returns.
		waitFor(() -> rows(list).getCount() == 6);
		// After a successful load the error view is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, view(inbox, "error_txt").getVisibility());
	}
}
