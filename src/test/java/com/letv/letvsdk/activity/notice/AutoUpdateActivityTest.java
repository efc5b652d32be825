/*
 * Checks the update prompt activity built directly from an intent, without the stub server. With
 * no extra, it shows the "next time" button and its divider line, shows the version text, and
 * finishes on back. With IS_FORCE_UPDATE set to true, both of those views are GONE, only the
 * update-now button remains, and back does not finish the screen.
 */
package com.letv.letvsdk.activity.notice;

import static com.letv.letvsdk.activity.homepage.UserCentre.open;
import static com.letv.letvsdk.activity.homepage.UserCentre.string;
import static com.letv.letvsdk.activity.homepage.UserCentre.text;
import static com.letv.letvsdk.activity.homepage.UserCentre.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateActivityTest {

	@Test
	public void promptShowsTheVersionAndForcedUpdateHidesNextTimeAndBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AutoUpdateActivity.class);
		AutoUpdateActivity optional = open(AutoUpdateActivity.class, intent);
		assertEquals(View.VISIBLE, view(optional, "auto_update_next_say_btn").getVisibility());
		assertEquals(View.VISIBLE, view(optional, "auto_update_line").getVisibility());
		// The content is the sdk_version resource text with the version appended directly, with no
		// separator.
		assertEquals(string("sdk_version") + "2.1.1", text(optional, "auto_update_content"));
		optional.onBackPressed();
		assertTrue(optional.isFinishing());

		// putExtra changes the same intent object and returns it, so the second screen gets the
		// earlier extras plus the force flag.
		AutoUpdateActivity forced = open(AutoUpdateActivity.class, intent.putExtra(AutoUpdateActivity.IS_FORCE_UPDATE, true));
		assertEquals(View.GONE, view(forced, "auto_update_next_say_btn").getVisibility());
		assertEquals(View.GONE, view(forced, "auto_update_line").getVisibility());
		assertEquals(View.VISIBLE, view(forced, "auto_update_next_update_now").getVisibility());
		forced.onBackPressed();
		// A forced prompt ignores back, so the user cannot leave without updating.
		assertFalse(forced.isFinishing());
	}
}
