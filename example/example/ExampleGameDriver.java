/*
 * A Robolectric test that plays both the Android system and the player around the example game.
 * For each SDK step it waits for the next activity the app asked to start, checks its class name,
 * builds it and taps its controls. The steps run in a fixed order: login, pay, the floating icon,
 * then exit. Pay needs the user map that login fills, and the icon is searched for among the views
 * already added to the window manager. Progress is detected by polling the game's fields through
 * TestSupport.waitFor.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.letv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.StubServer;

/**
 * Plays the Android host (starts each screen the SDK asks for) and the player (taps) around the
 * example game, against the stand-in servers: login, pay, the floating icon, exit.
 * Run with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameDriver {

	/**
	 * getIdentifier returns 0 when no id of that name exists, and findViewById would then return
	 * null.
	 */
	private static int id(String name) {
		Context app = RuntimeEnvironment.getApplication();
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	/** The host starts the next screen that was asked for. */
	private static Activity next(String name) {
		Intent[] intent = new Intent[1];
		// The one-element array lets the polling lambda keep the intent it found.
		// getNextStartedActivity consumes each intent, so each call takes exactly one started
		// screen, in the order they were started.
		TestSupport.waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		System.out.println("[host] " + intent[0].getComponent().getShortClassName());
		// Only the end of the class name is checked, so callers pass the simple class name.
		if (!intent[0].getComponent().getClassName().endsWith(name)) {
			throw new AssertionError("expected " + name);
		}
		try {
			// setup() drives create, start and resume, so the screen's onCreate logic has run
			// before the test touches its views.
			return Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class), intent[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void touch(View view, long down, int action) {
		// The event sits at x 0, y 100 with meta state 0; passing the same down time for DOWN and
		// UP makes the two events one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 0, 100, 0));
	}

	@Test
	public void play() throws Exception {
		// The servers must be listening before the game is built, because the SDK is initialised
		// inside the game's onCreate.
		StubServer.start();
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// The first screen started after launch is the notice dialog, and closing it lets the
		// game's own buttons be used.
		next("NoticeDialogActivity").findViewById(id("close_button")).performClick();

		// login: the account screen goes on to the login page; the player signs in there
		game.getWindow().getDecorView().findViewWithTag("登录").performClick();
		// With no saved accounts, AccountManagerActivity opens the login page from its own
		// onCreate, which is why the login page follows it here.
		next("AccountManagerActivity");
		Activity page = next("OauthLoginLetvAccountActivity");
		WebView web = page.findViewById(id("other_accoint_webview"));
		// The credentials are posted straight to the URL the WebView loaded, with redirects off so
		// the Location header holds the target. That target is then handed to the page's
		// WebViewClient as if the page had finished loading there.
		HttpURLConnection form = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		form.getOutputStream().write("loginname=demo_player&password=demo_pass_0001".getBytes(StandardCharsets.UTF_8));
		shadowOf(web).getWebViewClient().onPageFinished(web, form.getHeaderField("Location"));
		// The loading screen completes the login and fills game.user through the login callback,
		// which the next line waits for.
		next("LeLoadingActivity");
		TestSupport.waitFor(() -> game.user != null);

		// pay: the cashier opens; the player pays, the gateway never sees the money arrive
		game.getWindow().getDecorView().findViewWithTag("支付").performClick();
		// The class name keeps its spelling as it stands in the SDK, or next() would not match it.
		next("CashierAcitivity").findViewById(id("lepay_pay_btn")).performClick();
		TestSupport.waitFor(() -> game.payStatus != null);

		// the floating icon: a tap opens the user centre
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		View icon = null;
		// Keeps the first window view that contains floating_imageView; views after that are
		// skipped by the conditional.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			icon = icon != null ? icon : v.findViewById(id("floating_imageView"));
		}
		long down = SystemClock.uptimeMillis();
		touch(icon, down, MotionEvent.ACTION_DOWN);
		touch(icon, down, MotionEvent.ACTION_UP);
		// Advances the main looper clock so that work the icon's tap handler posted with a delay
		// gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The user centre is closed at once, so it does not sit on top of the exit dialog that
		// comes next.
		next("LeSDKMainActivity").finish();

		// exit: the player quits in the exit dialog
		game.getWindow().getDecorView().findViewWithTag("退出").performClick();
		// waitFor then succeeds once onSdkExitConfirmed has called finish() on the game.
		next("ExitDialogActivity").findViewById(id("close_button")).performClick();
		TestSupport.waitFor(game::isFinishing);
	}
}
