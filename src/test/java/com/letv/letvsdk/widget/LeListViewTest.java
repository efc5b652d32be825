/*
 * Exercises LeListView's pull-to-refresh and load-more gates and, through the inbox screen, its
 * paging fields. list(rows) puts the list with a plain ArrayAdapter in an activity, records the
 * listener calls in calls, and idles the main looper so layout has run. drag() sends a down, ten
 * evenly spaced moves and an up, then idles again. footer() builds the view at the adapter's last
 * position, which these tests treat as the footer row, to tap it or look at its first child. Only
 * the last test needs the server, for the inbox's messages.
 */
package com.letv.letvsdk.widget;

import static com.letv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.activity.inbox.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Pull-down refresh, load-more and the paging fields of LeListView. */
@RunWith(RobolectricTestRunner.class)
public class LeListViewTest {

	private final List<String> calls = new ArrayList<String>();

	private LeListView list(int rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LeListView list = new LeListView(activity, null);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setLeListViewListener(new LeListView.LeListViewListener() {
			@Override
			public void onRefresh() {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore() {
				calls.add("more");
			}
		});
		activity.setContentView(list);
		// Runs posted work and layout now, so the first drag finds the list measured and laid out.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			// Each move goes a tenth of the way. From 100 to 400 the fifth move is at 250 and the
			// tenth at 400, where the up is sent.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View footer(LeListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	@Test
	public void aLongEnoughPullAtTheTopRefreshesOnceUntilStopped() {
		LeListView list = list(3);
		drag(list, 100, 200); // short of the header's height
		assertEquals(0, calls.size());
		drag(list, 100, 400);
		drag(list, 100, 400); // still refreshing
		// The second full pull came while the first refresh was running, so only one refresh was
		// reported.
		assertEquals("[refresh]", calls.toString());
		list.stopRefresh();
		drag(list, 100, 400);
		// stopRefresh reopens the gate, and the next pull refreshes again.
		assertEquals("[refresh, refresh]", calls.toString());
	}

	@Test
	public void loadMoreOnlyWhileEnabledByFooterTapOrAtTheEnd() {
		LeListView list = list(3);
		// The footer tap and the idle scroll with auto-load on are both ignored while pull-load is
		// off.
		footer(list).performClick();
		list.setAutoLoadEnable(true);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, calls.size()); // pull-load is off by default

		list.setPullLoadEnable(true);
		footer(list).performClick();
		footer(list).performClick(); // still loading
		assertEquals("[more]", calls.toString());
		list.stopLoadMore();
		// After stopLoadMore, an idle scroll with auto-load on and the three-row list's end in
		// view loads more.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("[more, more]", calls.toString());
		list.stopLoadMore();
		list.autoRefresh(); // no load-more while refreshing
		footer(list).performClick();
		// autoRefresh reports refresh, and the footer tap during it adds no load-more.
		assertEquals("[more, more, refresh]", calls.toString());

		LeListView longList = list(200);
		longList.setPullLoadEnable(true);
		longList.setAutoLoadEnable(true);
		// Cleared so only calls from the long list are counted.
		calls.clear();
		longList.onScrollStateChanged(longList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, calls.size()); // the end is not in sight
	}

	@Test
	public void theInboxRefreshResetsPagingAndHidesTheFooterOnTheLastPage() {
		StubServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
		intent.putExtra("USER_ID", "10000001");
		intent.putExtra("sdk_appid", "100001");
		intent.putExtra("sdk_versionname", "2.0");
		intent.putExtra("sdk_channelid", "9001");
		intent.putExtra("sdk_mac", "");
		intent.putExtra("sdk_imei", "");
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		LeListView list = (LeListView) activity.findViewById(ResourceUtil.getIdResource(activity, "coupon_list"));
		waitFor(() -> list.getAdapter().getCount() > 2);
		int rows = list.getAdapter().getCount();
		// After the first load, the inbox is on page 1 of 1.
		assertEquals(1, list.currentPage);
		assertEquals(1, list.totalPage);

		// A later page is faked, so a reset by the refresh shows as currentPage going back to 1.
		list.currentPage = 3;
		drag(list, 100, 400);
		waitFor(() -> list.currentPage == 1);
		assertEquals(rows, list.getAdapter().getCount()); // page 1 again, not appended
		// With totalPage 1 the refreshed page is the last, so the footer's first child is hidden.
		assertEquals(View.GONE, ((android.view.ViewGroup) footer(list)).getChildAt(0).getVisibility());
	}
}
