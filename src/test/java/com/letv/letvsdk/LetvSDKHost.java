/*
 * Static helpers for the letvsdk tests that act as the Android host and the player. They write the
 * game's meta-data, cut the network, start the screens the SDK asks for, post the sign-in form,
 * and list the floating icon's windows. Screens come from the application's queue of started
 * intents, so each get removes one and the next call sees the following start. login loops over
 * that queue until a callback fires.
 */
package com.letv.letvsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.letv.TestSupport;
import com.letv.accountoauth.activity.OauthLoginLetvAccountActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The Android host and the player around a game that calls LetvSDK. */
final class LetvSDKHost {
	private LetvSDKHost() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static int id(String type, String name) {
		// getIdentifier returns 0 when the package has no resource of that type and name.
		return app().getResources().getIdentifier(name, type, app().getPackageName());
	}

	/** A game Activity; its application carries the game's meta-data. */
	static Activity game(int appId) {
		Bundle meta = new Bundle();
		meta.putInt("lepay_appid", appId);
		meta.putString("lepay_appkey", "demo_app_key_0001");
		meta.putInt("LP_CHANNEL_ID", 9001);
		meta.putString("lepaysdk_version", "2.0");
		app().getApplicationInfo().metaData = meta;
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void goOffline() {
		// No active network makes the SDK take its offline branches for the rest of the test.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The next screen started within two seconds, or null. */
	static Intent nextStarted() {
		long end = System.currentTimeMillis() + 2000;
		Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
				|| System.currentTimeMillis() > end);
		return next[0];
	}

	/** Starts the next screen, which must be of the given class. */
	static <T extends Activity> ActivityController<T> start(Class<T> type) {
		Intent[] next = new Intent[1];
		// Unlike nextStarted it has no two-second cut-off of its own, and it asserts the class, so
		// a wrong screen fails the test.
		TestSupport.waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Intent intent = next[0];
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static <T extends Activity> T open(Class<T> type) {
		return start(type).get();
	}

	/** The player signs in on the login page (as its form would post), and the page sees the redirect. */
	static void signIn(OauthLoginLetvAccountActivity page) throws Exception {
		WebView web = page.findViewById(id("id", "other_accoint_webview"));
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the Location header itself can be handed to
		// onPageFinished as if the WebView had navigated there.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write("loginname=demo_player&password=demo_pass_0001".getBytes(StandardCharsets.UTF_8));
		shadowOf(web).getWebViewClient().onPageFinished(web, c.getHeaderField("Location"));
	}

	/** LetvSDK.login as the game calls it, the player going through the screens it opens. */
	static HashMap<String, Object> login(Activity game) throws Exception {
		// One-element arrays let the anonymous callback store values the loop below reads.
		HashMap<String, Object>[] got = new HashMap[1];
		boolean[] done = new boolean[1];
		LetvSDK.getInstance().login(game, new LetvSDK.LoginCallback() {
			@Override
			public void onLoginResult(HashMap<String, Object> result) {
				got[0] = result;
				done[0] = true;
			}

			@Override
			public void onLoginQuit() {
				done[0] = true;
			}
		}, false);
		while (!done[0]) {
			Intent[] next = new Intent[1];
			// Each pass waits for either a callback or a newly started screen; next[0] stays null
			// when the callback ended the wait.
			TestSupport.waitFor(() -> done[0] || (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
			if (next[0] != null) {
				// The class comes from the intent's component, so any screen the flow opens, such
				// as AccountManagerActivity or LeLoadingActivity, is built and set up. Only the
				// login page needs the form posted.
				Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
				Activity screen = Robolectric.buildActivity(type, next[0]).setup().get();
				if (screen instanceof OauthLoginLetvAccountActivity) {
					signIn((OauthLoginLetvAccountActivity) screen);
				}
			}
		}
		// Null when the player quit rather than logged in.
		return got[0];
	}

	/** The floating icon's windows. */
	static List<View> floating() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// removeIf works on this copy, not on the list getViews returned.
		List<View> views = new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
		views.removeIf(v -> v.findViewById(id("id", "floating_imageView")) == null);
		return views;
	}
}
