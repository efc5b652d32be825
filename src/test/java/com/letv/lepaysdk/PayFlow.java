/*
 * Plays the game's side of a pay for the lepaysdk tests. game writes the application meta-data,
 * order builds a LePayInfo, and pay calls LetvPayOathSDK.StartPayOath with a callback that fills
 * result. next opens whichever screen the SDK asked to start. game must run before pay, since a
 * pay without the version in the meta-data is refused.
 */
package com.letv.lepaysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.letv.TestSupport;
import com.letv.lepaysdk.smart.LePayInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The game's side of a pay: its meta-data, its order, the callback, and the screens the SDK opens. */
public final class PayFlow {

	/**
	 * Status at index 0 and message at index 1, both null until LePayResult runs. waitResult polls
	 * index 0.
	 */
	public final String[] result = new String[2];

	/** The game's meta-data in its ApplicationInfo; without the version a game pay is refused. */
	public static void game(boolean withVersion) {
		Bundle meta = new Bundle();
		meta.putInt("lepay_appid", 100001);
		meta.putString("lepay_appkey", "demo_app_key_0001");
		meta.putInt("LP_CHANNEL_ID", 9001);
		if (withVersion) {
			meta.putString("lepaysdk_version", "2.0");
		}
		RuntimeEnvironment.getApplication().getApplicationInfo().metaData = meta;
	}

	public static LePayInfo order(String price) {
		LePayInfo info = new LePayInfo();
		info.setAppId("100001");
		info.setLetv_user_id("10000001");
		info.setUser_id("g-7");
		// The nanoTime suffix gives each order its own cooperator number, which the pay test
		// matches as G followed by digits.
		info.setCooperator_order_no("G" + System.nanoTime());
		info.setPrice(price);
		info.setCurrency("RMB");
		info.setProduct_id("p60");
		info.setProduct_name("60钻石");
		return info;
	}

	public LetvPayOathSDK.LePayCallback callback() {
		return new LetvPayOathSDK.LePayCallback() {
			@Override
			public void LePayResult(String state, String message) {
				result[0] = state;
				result[1] = message;
			}
		};
	}

	/** Starts a pay from the game's activity as LetvSDK.pay does. */
	public static PayFlow pay(Activity game, LePayInfo info) {
		PayFlow flow = new PayFlow();
		LetvPayOathSDK.StartPayOath(game, info, flow.callback());
		return flow;
	}

	public void waitResult() {
		TestSupport.waitFor(() -> result[0] != null);
	}

	/** Opens the screen that the activity started, from the intent it built. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Peeks first so the intent stays queued while waiting, then takes it with get so the
		// following call sees the next start.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
