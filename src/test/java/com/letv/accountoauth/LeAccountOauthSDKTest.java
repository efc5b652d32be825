/*
 * Robolectric tests for the OAuth account flow, from the SDK call to the result map. Each step
 * takes the next activity intent Robolectric recorded and builds that activity by hand, so the
 * order of next calls must follow the order in which the code starts activities. authorize posts
 * credentials to the authorize URL and returns the redirect carrying a code. signIn feeds that
 * redirect to the login page's WebViewClient and waits for the loading screen to call back.
 * Results and back clicks collect in fields, and saved account records carry over between steps
 * within a test.
 */
package com.letv.accountoauth;

import static com.letv.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.letv.accountoauth.activity.AccountManagerActivity;
import com.letv.accountoauth.activity.LeLoadingActivity;
import com.letv.accountoauth.activity.OauthLoginLetvAccountActivity;
import com.letv.accountoauth.utils.AccountLoginUtil;
import com.letv.accountoauth.utils.AccountManagerUtil;
import com.letv.accountoauth.utils.Record;
import com.letv.accountoauth.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LeAccountOauthSDKTest {
	/**
	 * The login page must load exactly this URL first, and authorize posts to it; its client_id
	 * equals the app id passed by start.
	 */
	private static final String AUTH = "https://sso.le.com/oauthopen/authorize?display=mobile&client_id=100001&force_login=1"
			+ "&state=&response_type=code&scope=user_basic_show&redirect_uri=https://sso.le.com/oauth_default.html";
	private Activity game;
	/**
	 * Callback results in arrival order. signIn removes each one it waits for, and a failed
	 * sign-in adds null.
	 */
	private final List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
	private int backs;
	private final LeAccountOauthSDK.LeAccountOauthCallback callback = new LeAccountOauthSDK.LeAccountOauthCallback() {
		public void onOauthResult(HashMap<String, Object> result) {
			results.add(result);
		}

		public void onLeEcoPhoneAccountChanged(int state, boolean isChanged) {
		}

		public void onOauthBackClick() {
			backs++;
		}
	};

	@Before
	public void setUp() {
		// Started before each test, since authorize and the sign-in steps make network calls.
		StubServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Intent start(String secret, boolean isChangeAccount) {
		// Returns what the SDK started: AccountManagerActivity, or LeLoadingActivity when a record
		// is saved and isChangeAccount is false.
		LeAccountOauthSDK.getInstance().StartLoginOauthAccount(game, "100001", secret, "user_basic_show", callback, isChangeAccount);
		return next();
	}

	/**
	 * Each call takes one recorded start off Robolectric's queue, or null when none is left.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails before building when the start is not the expected activity, so a wrong branch
		// shows up here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The code the stand-in's login form gives for this user, as the redirect the browser would follow. */
	private static String authorize(String login, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AUTH).openConnection();
		// Not following the redirect keeps the 302 and its Location header, which holds the code,
		// readable.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		// Writing a body with doOutput set sends the form fields as a POST.
		c.getOutputStream().write(("loginname=" + login + "&password=" + password).getBytes("UTF-8"));
		assertEquals(302, c.getResponseCode());
		return c.getHeaderField("Location");
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(ResourceUtil.getIdResource(page, "other_accoint_webview"));
	}

	/** What the browser engine does with a link: asks the client, then loads and finishes the page. */
	private static void navigate(Activity page, String url) {
		WebView web = web(page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Does what WebView would: unless the client takes the URL over, the page loads and is
		// reported finished.
		if (!client.shouldOverrideUrlLoading(web, url)) {
			web.loadUrl(url);
			client.onPageFinished(web, url);
		}
	}

	/** Hands the redirect to the login page and runs the loading screen to the SDK callback. */
	private HashMap<String, Object> signIn(Activity page, String redirect) {
		navigate(page, redirect);
		// The login page closes on seeing the redirect and starts the loading screen. That screen
		// finishes the sign-in off the main thread and reports through the callback.
		assertTrue(page.isFinishing());
		open(LeLoadingActivity.class, next());
		waitFor(() -> results.size() > 0);
		return results.remove(0);
	}

	private OauthLoginLetvAccountActivity loginPage(Intent intent) {
		return open(OauthLoginLetvAccountActivity.class, intent);
	}

	@Test
	public void loginPageRedirectEndsInResultAndSavedRecord() throws Exception {
		// With no saved account the list starts the login page at once, marked as the first open.
		open(AccountManagerActivity.class, start("demo_app_key_0001", false));
		Intent login = next();
		assertTrue(login.getBooleanExtra("isFrist", false));
		OauthLoginLetvAccountActivity page = loginPage(login);
		// Loaded before any user action.
		assertEquals(AUTH, shadowOf(web(page)).getLastLoadedUrl());
		HashMap<String, Object> map = signIn(page, authorize("demo_player", "demo_pass_0001"));
		assertEquals("10000001", map.get("letv_uid"));
		assertEquals("示例玩家", map.get("nickname"));
		assertEquals("http://img.sdk.vendor.example/avatar_10000001_200.png", map.get("file_200*200"));
		// The map carries the token and avatar links at four sizes.
		assertTrue(map.keySet().containsAll(Arrays.asList("access_token", "file_300*300", "file_70*70", "file_50*50")));
		// The sign-in is stored as a record holding the same token, and the first-open mark is
		// cleared.
		Record record = AccountManagerUtil.getInstance().getAllAccount(game).get(0);
		assertEquals("10000001", record.uid);
		assertEquals(map.get("access_token"), record.accessToken);
		assertFalse(AccountLoginUtil.isFirstOpenApp(game));
	}

	@Test
	public void secondLoginWithoutChangeUsesSavedRecord() throws Exception {
		open(AccountManagerActivity.class, start("demo_app_key_0001", false));
		signIn(loginPage(next()), authorize("demo_player", "demo_pass_0001"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AccountManagerActivity list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		// From the list, other_account opens a new login page to add a second account.
		list.findViewById(ResourceUtil.getIdResource(list, "other_account")).performClick();
		HashMap<String, Object> newest = signIn(loginPage(next()), authorize("new_player", "demo_pass_0002"));
		// Without the change flag and with records saved, start skips the list and goes straight
		// to loading with the cache flag set.
		Intent loading = start("demo_app_key_0001", false);
		assertTrue(loading.getBooleanExtra("IS_CACHE_ACCOUNT_LOGIN", false));
		open(LeLoadingActivity.class, loading);
		waitFor(() -> results.size() > 0);
		// The cached sign-in uses the account added last, with the token from its own sign-in.
		assertEquals("新玩家", results.get(0).get("nickname"));
		assertEquals(newest.get("access_token"), results.get(0).get("access_token"));
	}

	@Test
	public void accountListPicksRemovesAndGoesOnToAnother() throws Exception {
		open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		signIn(loginPage(next()), authorize("demo_player", "demo_pass_0001"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AccountManagerActivity list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		list.findViewById(ResourceUtil.getIdResource(list, "other_account")).performClick();
		Intent login = next();
		// From the list, the login page is not marked as the first open.
		assertFalse(login.getBooleanExtra("isFrist", true));
		signIn(loginPage(login), authorize("new_player", "demo_pass_0002"));
		// A canceled result from the finished login page makes the list finish as well.
		shadowOf(list).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(list.isFinishing());

		// 新玩家 logged in last, so it heads the list; picking the second logs 示例玩家 in from its record
		list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		ListView accounts = (ListView) list.findViewById(ResourceUtil.getIdResource(list, "account_list"));
		assertEquals("新玩家", ((Record) accounts.getAdapter().getItem(0)).nikeName);
		shadowOf(accounts).performItemClick(1);
		// The picked record travels to the loading screen as the LE_LOADING_DATA_CACHE_RECORD
		// extra, and the list closes.
		Record picked = (Record) next().getSerializableExtra("LE_LOADING_DATA_CACHE_RECORD");
		assertEquals("10000001", picked.uid);
		assertTrue(list.isFinishing());

		list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		accounts = (ListView) list.findViewById(ResourceUtil.getIdResource(list, "account_list"));
		// Builds the first row's view and clicks its remove control, which drops the newer account
		// from both the adapter and storage.
		accounts.getAdapter().getView(0, null, accounts).findViewById(ResourceUtil.getIdResource(list, "account_remove")).performClick();
		assertEquals(1, accounts.getAdapter().getCount());
		assertEquals("10000001", AccountManagerUtil.getInstance().getAllAccount(game).get(0).uid);
		assertEquals(1, AccountManagerUtil.getInstance().getAllAccount(game).size());
	}

	@Test
	public void badCodeWrongSecretNoServerOrReusedCodeEndInNull() throws Exception {
		open(AccountManagerActivity.class, start("demo_app_key_0001", false));
		// A code the server does not know ends in null.
		assertNull(signIn(loginPage(next()), "https://sso.le.com/oauth_default.html?code=bogus"));
		open(AccountManagerActivity.class, start("wrong_secret", false));
		// A real code with the wrong secret also ends in null.
		assertNull(signIn(loginPage(next()), authorize("demo_player", "demo_pass_0001")));
		open(AccountManagerActivity.class, start("demo_app_key_0001", false));
		String redirect = authorize("demo_player", "demo_pass_0001");
		// The code is fetched online and then redeemed offline. The failure saves nothing, so
		// getAllAccount returns null.
		StubServer.setOffline(true);
		assertNull(signIn(loginPage(next()), redirect));
		assertNull(AccountManagerUtil.getInstance().getAllAccount(game));

		StubServer.setOffline(false);
		redirect = authorize("demo_player", "demo_pass_0001");
		open(AccountManagerActivity.class, start("demo_app_key_0001", false));
		// A fresh code fetched while online succeeds again.
		assertEquals("10000001", signIn(loginPage(next()), redirect).get("letv_uid"));
		AccountManagerActivity list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		list.findViewById(ResourceUtil.getIdResource(list, "other_account")).performClick();
		// The redirect just redeemed cannot be used a second time.
		assertNull(signIn(loginPage(next()), redirect));
	}

	@Test
	public void backFromLoginPageOrAccountListReportsBackClick() {
		AccountManagerActivity list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		OauthLoginLetvAccountActivity page = loginPage(next());
		// The back icon, the page's system back and the list's system back each report one back
		// click and no result.
		page.findViewById(ResourceUtil.getIdResource(page, "backIcon")).performClick();
		assertTrue(page.isFinishing());
		// A login page started without extras still handles system back.
		page = loginPage(new Intent(game, OauthLoginLetvAccountActivity.class));
		page.onBackPressed();
		assertTrue(page.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertEquals(3, backs);
		assertTrue(results.isEmpty());
	}

	@Test
	public void lePhoneAsksTheAgentFirstAndWithoutItOpensLoginPage() throws Exception {
		// With this brand the SDK looks for an agent activity first. checkActivities makes a start
		// with no matching activity throw, so the SDK must check before starting one.
		ShadowBuild.setBrand("Letv");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		// No agent is installed, so the login page opens, not marked as the first open.
		Intent login = next();
		assertEquals(OauthLoginLetvAccountActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("isFrist", true));

		// an app that only takes the agent's name gets no secret; the system agent does
		ComponentName agent = new ComponentName("com.letv.android.agent", "com.letv.android.agent.GuideActivity");
		PackageInfo agentApp = new PackageInfo();
		agentApp.packageName = agent.getPackageName();
		agentApp.applicationInfo = new ApplicationInfo();
		agentApp.applicationInfo.packageName = agent.getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(agentApp);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(agent);
		// Not a system app, so the login page still opens.
		open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		assertEquals(OauthLoginLetvAccountActivity.class.getName(), next().getComponent().getClassName());
		agentApp.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(agentApp);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(agent);
		// With FLAG_SYSTEM set and the package reinstalled, the agent's intent is the next start.
		AccountManagerActivity list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		Intent asked = next();
		assertEquals(agent, asked.getComponent());
		assertEquals("100001", asked.getStringExtra("openid"));
		assertEquals("demo_app_key_0001", asked.getStringExtra("secret_key"));
		String redirect = authorize("demo_player", "demo_pass_0001");
		// The agent answers with just the code, taken from after the first '=' in the redirect;
		// the list passes it on to the loading screen.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("code", redirect.substring(redirect.indexOf('=') + 1)));
		open(LeLoadingActivity.class, next());
		waitFor(() -> results.size() > 0);
		assertEquals("10000001", results.get(0).get("letv_uid"));
	}

	@Test
	public void loginPageKeepsItsOwnHistoryAndLinks() throws Exception {
		AccountManagerActivity list = open(AccountManagerActivity.class, start("demo_app_key_0001", true));
		Intent login = next();
		OauthLoginLetvAccountActivity page = loginPage(login);
		WebView web = web(page);
		View back = page.findViewById(ResourceUtil.getIdResource(page, "back"));
		View forward = page.findViewById(ResourceUtil.getIdResource(page, "forward"));
		navigate(page, "http://sso.le.com/a");
		// After one page there is nothing to go back to.
		assertFalse(back.isEnabled());
		navigate(page, "http://sso.le.com/b");
		// Back and forward move through the page's own history and reload those URLs.
		back.performClick();
		assertEquals("http://sso.le.com/a", shadowOf(web).getLastLoadedUrl());
		assertFalse(back.isEnabled());
		forward.performClick();
		assertEquals("http://sso.le.com/b", shadowOf(web).getLastLoadedUrl());
		navigate(page, AUTH);
		page.findViewById(ResourceUtil.getIdResource(page, "refresh")).performClick();
		// After the authorize URL, refresh reloads the last other page rather than the authorize
		// URL.
		assertEquals("http://sso.le.com/b", shadowOf(web).getLastLoadedUrl());
		page.onBackPressed();
		// System back steps through history while there is some, so the page stays open and
		// forward becomes possible.
		assertTrue(forward.isEnabled());
		navigate(page, "http://sso.le.com/c");
		// Opening a new page clears forward history.
		assertFalse(forward.isEnabled());
		assertTrue(back.isEnabled());
		assertFalse(page.isFinishing());

		navigate(page, "sms:10086");
		// sms links become a SMSTO intent and tel links a dial intent, instead of loading in the
		// page.
		assertEquals("smsto:10086", next().getData().toString());
		navigate(page, "tel:10086");
		assertEquals(Intent.ACTION_DIAL, next().getAction());
		navigate(page, "http://sso.le.com/user/appResetPwd?is_success=1");
		// The reset-password success page closes the login page after about two seconds, between
		// 1.9 and 2.1, without a back click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(page.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(page.isFinishing());
		assertEquals(0, backs);

		// the account list stays for a sign-in with the new password
		shadowOf(list).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertFalse(list.isFinishing());
		list.findViewById(ResourceUtil.getIdResource(list, "other_account")).performClick();
		assertEquals("10000001", signIn(loginPage(next()), authorize("demo_player", "demo_pass_0001")).get("letv_uid"));
	}
}
