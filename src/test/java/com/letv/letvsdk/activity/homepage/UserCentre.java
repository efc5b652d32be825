/*
 * Test helpers that open the user centre home screen with the extras a logged-in game user would
 * pass, and reach the other screens by tapping grid entries. Each entry call builds a new home
 * activity, taps the chosen cell and returns the intent it started. open then builds the target
 * activity from that intent. Views, texts and strings are looked up by resource name through
 * ResourceUtil, so the tests never use generated R ids. List, row and tree-walking helpers let
 * tests read adapter rows and find views without knowing the layout depth.
 */
package com.letv.letvsdk.activity.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the user centre as the floating icon does, and reaches its screens through the home grid. */
public final class UserCentre {

	private UserCentre() {
	}

	/** The intent of LetvSDK.startUserCenterActivity for a logged-in user of the demo game. */
	public static Intent homeIntent(String uid, String nickname) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeSDKMainActivity.class);
		intent.putExtra("sdk_nickname", nickname);
		intent.putExtra("sdk_headicon", "http://img.sdk.vendor.example/avatar_" + uid + "_200.png");
		intent.putExtra("sdk_account", uid);
		intent.putExtra("sdk_appid", "100001");
		intent.putExtra("sdk_versionname", LetvSDK.LETVSDK_VERSION_NAME);
		intent.putExtra("sdk_channelid", "9001");
		intent.putExtra("sdk_mac", "");
		intent.putExtra("sdk_imei", "");
		intent.putExtra("sdk_accesstoken", "token_" + uid);
		return intent;
	}

	public static ActivityController<LeSDKMainActivity> home(String uid, String nickname) {
		// setup runs create, start, postCreate, resume and visible, so the screen is fully drawn
		// and its first server requests have been sent.
		return Robolectric.buildActivity(LeSDKMainActivity.class, homeIntent(uid, nickname)).setup();
	}

	/** Taps entry {@code position} of the home grid and hands back the intent it starts. */
	public static Intent tap(LeSDKMainActivity home, int position) {
		LeSDKMainGridView grid = view(home, "gridview");
		// The clicked cell is freshly built by the adapter and not attached to the grid. The row
		// id passed is simply the position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// would return the next intent or null.
		return shadowOf(home).getNextStartedActivity();
	}

	/** The intent that entry {@code position} of a fresh home screen starts. */
	public static Intent entry(String uid, int position) {
		// The home screen is built fresh with an empty nickname each time, so badges or state from
		// an earlier home screen cannot affect the tap.
		return tap(home(uid, "").get(), position);
	}

	/** A screen opened from the intent another screen started. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// The class argument decides which activity is built; the intent only supplies its extras
		// and does not need to name that class.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, String id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// caller assigns the result. An id that is missing from the tree gives null.
		return (T) activity.findViewById(ResourceUtil.getIdResource(activity, id));
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T view(View root, String id) {
		// Resolves the id through the root's own context, so this works inside fragments and
		// detached rows as well.
		return (T) root.findViewById(ResourceUtil.getIdResource(root.getContext(), id));
	}

	public static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	public static String text(View root, String id) {
		return ((TextView) view(root, id)).getText().toString();
	}

	public static String string(String name) {
		// Looks the string up by its resource name, so tests compare against the current resource
		// text rather than a copied literal.
		return RuntimeEnvironment.getApplication().getString(
				ResourceUtil.getStringResource(RuntimeEnvironment.getApplication(), name));
	}

	/** The screen's own adapter, without the list's refresh header and footer. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// A list with refresh header or footer views wraps the screen's adapter in a
		// HeaderViewListAdapter, and positions in the wrapper are shifted by the headers.
		// Unwrapping keeps position 0 as the first data row. With no adapter set, this returns
		// null.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Row {@code i} as the list would draw it. */
	public static View row(ListView list, int i) {
		// With no convertView, every call builds a new row; the row is not the one currently on
		// screen.
		return rows(list).getView(i, null, list);
	}

	/** Whether some text view under root shows the text. */
	public static boolean shows(View root, String text) {
		// Matches only the whole text exactly, not part of it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			// Depth-first search that stops at the first match.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first view of a type under root. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The root itself is checked first, then its children in preorder. The result is null when
		// no view of the type exists.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
