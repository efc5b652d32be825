/*
 * Exercises LetvSDK's public calls from a game activity against StubServer. These are init with
 * its events and entry notice, login with its toasts and floating icon, logout, and exit with its
 * dialog and callbacks. setUp clears the singleton before each test. init records every status in
 * got, which other callbacks also append to, so one string comparison checks the whole sequence.
 * App id 100001 has both notices on the server and 100002 has neither.
 */
package com.letv.letvsdk;

import static com.letv.letvsdk.LetvSDKHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.TestSupport;
import com.leplay.statistics.LPAgent;
import com.letv.accountoauth.activity.AccountManagerActivity;
import com.letv.accountoauth.activity.LeLoadingActivity;
import com.letv.accountoauth.activity.OauthLoginLetvAccountActivity;
import com.letv.letvsdk.activity.notice.ExitDialogActivity;
import com.letv.letvsdk.activity.notice.NoticeDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LetvSDKTest {
	/**
	 * Ordered record of callback values in one test: init statuses, login results or quit, and
	 * exit confirmed or canceled.
	 */
	private final List<Object> got = new ArrayList<Object>();
	private Activity game;

	@Before
	public void setUp() {
		LetvSDK.setInstance(null);
		StubServer.start();
	}

	private LetvSDK init(int appId) {
		game = game(appId);
		return LetvSDK.init(game, (status, message) -> got.add(status));
	}

	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(id("id", name))).getText().toString();
	}

	private List<LPAgent.Event> eventsSince(int from) {
		List<LPAgent.Event> all = LPAgent.events();
		// A view of the events logged from index from onward, so a test sees only what its own
		// calls recorded.
		return all.subList(from, all.size());
	}

	@Test
	public void initRecordsTheStartAndOpensTheEntryNotice() {
		int from = LPAgent.events().size();
		LetvSDK sdk = init(100001);
		assertEquals("[success]", got.toString());
		// init logs launchApp and sdk_start, with sdk_user empty because no one has logged in yet.
		assertEquals("[launchApp {}, sdk_start {sdk_user=}]", eventsSince(from).toString());
		NoticeDialogActivity notice = open(NoticeDialogActivity.class);
		assertEquals("开服活动", text(notice, "banner_title_textview"));
		assertEquals("新服开启，首充送好礼！", text(notice, "banner_content_textview"));
		assertEquals("查看详情 >>", text(notice, "detail_button"));
		// A second init returns the same instance and never calls its new callback, so got still
		// holds a single success.
		assertSame(sdk, LetvSDK.init(game(100001), (status, message) -> got.add("again")));
		assertEquals("[success]", got.toString());
	}

	@Test
	public void entryNoticeStaysAwayForAnAppWithoutOneWhenTickedOrOffline() {
		init(100002); // no notice: code 2040
		assertNull(nextStarted());
		LetvSDK.setInstance(null);
		init(100001);
		// Ticking the box and closing stores a choice in the letvsdk preferences that keeps the
		// notice away on the next init. Those preferences are cleared before the offline case so
		// that only being offline is tested there.
		ActivityController<NoticeDialogActivity> notice = start(NoticeDialogActivity.class);
		((CheckBox) notice.get().findViewById(id("id", "tips_show_checkbox"))).setChecked(true);
		notice.get().findViewById(id("id", "close_button")).performClick();
		notice.pause().stop().destroy();
		LetvSDK.setInstance(null);
		init(100001);
		assertNull(nextStarted());
		app().getSharedPreferences("letvsdk", 0).edit().clear().commit();
		LetvSDK.setInstance(null);
		goOffline();
		init(100001);
		assertNull(nextStarted());
	}

	@Test
	public void noticeAndExitBannerOpenTheirLinkOnlyOnline() {
		init(100001);
		View detail = open(NoticeDialogActivity.class).findViewById(id("id", "detail_button"));
		LetvSDK.getInstance().exit(game, null);
		ExitDialogActivity dialog = open(ExitDialogActivity.class);
		ImageView banner = dialog.findViewById(id("id", "banner_imageview"));
		// Waiting for FIT_XY makes sure the banner's data has arrived before it is clicked.
		TestSupport.waitFor(() -> banner.getScaleType() == ImageView.ScaleType.FIT_XY);
		detail.performClick();
		assertEquals("http://order.sdk.vendor.example/page/open.html", nextStarted().getStringExtra("url"));
		banner.performClick();
		assertEquals("http://order.sdk.vendor.example/page/sign.html", nextStarted().getStringExtra("url"));
		goOffline();
		detail.performClick();
		banner.performClick();
		// Offline, neither click starts a screen and each shows the network-error toast, hence the
		// count of two.
		assertNull(nextStarted());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOfflineOnlyShowsAToast() {
		init(100001);
		open(NoticeDialogActivity.class);
		goOffline();
		// Offline, login stops at the toast, so the null callback is never used.
		LetvSDK.getInstance().login(game, null, false);
		assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void loginReportsTheUserWelcomesAndShowsTheIcon() throws Exception {
		init(100001);
		open(NoticeDialogActivity.class);
		int from = LPAgent.events().size();
		HashMap<String, Object> user = login(game);
		assertEquals("10000001", user.get("letv_uid"));
		assertEquals("示例玩家", user.get("nickname"));
		assertNotNull(user.get("access_token"));
		assertEquals("http://img.sdk.vendor.example/avatar_10000001_200.png", user.get("file_200*200"));
		assertTrue(ShadowToast.showedToast("欢迎您，示例玩家"));
		// The coupon toast arrives after the welcome, so it is waited for.
		TestSupport.waitFor(() -> ShadowToast.showedToast("恭喜获得登录游戏券\n新手礼包5元券"));
		assertEquals(1, floating().size());
		assertEquals(Map.of("sdk_user", "10000001", "sdk_status", "success"), eventsSince(from).get(0).params);
	}

	@Test
	public void welcomeOnlyForANewUserAndLogoutStartsAfresh() throws Exception {
		init(100001);
		open(NoticeDialogActivity.class);
		login(game);
		View icon = floating().get(0);
		ShadowToast.reset();
		assertEquals("10000001", login(game).get("letv_uid")); // the saved account again
		assertFalse(ShadowToast.showedToast("欢迎您，示例玩家"));
		// A repeat login keeps the very same icon window instead of adding one.
		assertEquals(List.of(icon), floating());

		LetvSDK.getInstance().logout(game);
		// Logout removes the icon and resume does not bring it back. The next login welcomes again
		// and builds a new window.
		assertTrue(floating().isEmpty());
		LetvSDK.getInstance().resume(game);
		assertTrue(floating().isEmpty());
		login(game);
		assertTrue(ShadowToast.showedToast("欢迎您，示例玩家"));
		assertEquals(1, floating().size());
		assertNotSame(icon, floating().get(0));
	}

	@Test
	public void loginQuitOnBackAndFailsWhenTheSignInServerIsGone() throws Exception {
		LetvSDK sdk = init(100001);
		open(NoticeDialogActivity.class);
		LetvSDK.LoginCallback callback = new LetvSDK.LoginCallback() {
			@Override
			public void onLoginResult(HashMap<String, Object> result) {
				got.add(result);
			}

			@Override
			public void onLoginQuit() {
				got.add("quit");
			}
		};
		sdk.login(game, callback, false);
		open(AccountManagerActivity.class);
		open(OauthLoginLetvAccountActivity.class).onBackPressed();
		assertEquals("[success, quit]", got.toString());

		sdk.login(game, callback, false);
		open(AccountManagerActivity.class);
		signIn(open(OauthLoginLetvAccountActivity.class));
		// The server goes offline after the form is posted, so LeLoadingActivity's request fails.
		// onLoginResult then gets null, a failure toast shows and no icon is added.
		StubServer.setOffline(true);
		open(LeLoadingActivity.class);
		// got then holds success, quit and the null result, hence size 3.
		TestSupport.waitFor(() -> got.size() == 3);
		assertNull(got.get(2));
		assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(floating().isEmpty());
	}

	private LetvSDK.ExitCallback exitCallback() {
		return new LetvSDK.ExitCallback() {
			@Override
			public void onSdkExitConfirmed() {
				got.add("confirmed");
			}

			@Override
			public void onSdkExitCanceled() {
				got.add("canceled");
			}
		};
	}

	@Test
	public void exitShowsTheQuitNoticeAndQuitEndsTheSdk() {
		init(100001);
		open(NoticeDialogActivity.class);
		LetvSDK.getInstance().exit(game, exitCallback());
		ExitDialogActivity dialog = open(ExitDialogActivity.class);
		// The dialog's intent carries the app id and channel id from the meta-data written by
		// game, as strings.
		assertEquals("100001", dialog.getIntent().getStringExtra("sdk_appid"));
		assertEquals("9001", dialog.getIntent().getStringExtra("sdk_channelid"));
		ImageView banner = dialog.findViewById(id("id", "banner_imageview"));
		TestSupport.waitFor(() -> banner.getScaleType() == ImageView.ScaleType.FIT_XY && banner.getDrawable() != null);
		assertEquals(View.VISIBLE, dialog.findViewById(id("id", "go_to_detail")).getVisibility());
		int from = LPAgent.events().size();
		dialog.findViewById(id("id", "close_button")).performClick();
		// Closing confirms the exit, logs sdk_end and clears the singleton, so getInstance returns
		// null afterwards.
		assertEquals("[success, confirmed]", got.toString());
		assertEquals("[sdk_end {sdk_user=}]", eventsSince(from).toString());
		assertNull(LetvSDK.getInstance());
	}

	@Test
	public void exitFallsBackToTheDefaultBannerAndContinueOrBackCancel() {
		LetvSDK sdk = init(100002); // no quit notice: code 2040
		// Two rounds on the same instance. The first leaves with continue_game and then takes the
		// server offline, so the second fetch fails. Both rounds show the action_default drawable
		// with no detail link, and both report canceled.
		for (int i = 0; i < 2; i++) {
			sdk.exit(game, exitCallback());
			ExitDialogActivity dialog = open(ExitDialogActivity.class);
			View detail = dialog.findViewById(id("id", "go_to_detail"));
			TestSupport.waitFor(() -> detail.getVisibility() == View.GONE);
			ImageView banner = dialog.findViewById(id("id", "banner_imageview"));
			assertEquals(id("drawable", "action_default"), shadowOf(banner.getDrawable()).getCreatedFromResId());
			if (i == 0) {
				dialog.findViewById(id("id", "continue_game")).performClick();
				StubServer.setOffline(true); // next: a failure
			} else {
				dialog.onBackPressed();
			}
		}
		assertEquals("[success, canceled, canceled]", got.toString());
		// A canceled exit leaves the instance in place.
		assertSame(sdk, LetvSDK.getInstance());
	}
}
