/*
 * Builds a screen of three buttons and sends each one to the SDK's login, pay or exit call,
 * printing every callback with an "[example]" prefix. The game's meta-data is copied into the
 * application info before the SDK is initialised. Login and pay results go into package-visible
 * fields that the driver polls. Pay reads the user map that login fills, so login must finish
 * first. Resume and pause are passed on to the SDK along with the activity lifecycle.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.letvsdk.LetvSDK;

import java.util.HashMap;

/**
 * 示例游戏：一个界面，三个按钮（登录、支付、退出），按游戏接入的方式调用 LetvSDK，并打印每个回调。
 */
public class ExampleGameActivity extends Activity {

	private LetvSDK sdk;
	/** 登录得到的用户、最近一次支付的结果（示例的驱动读取它们） */
	HashMap<String, Object> user;
	/**
	 * Stays null until the first pay callback arrives, and the driver waits for it to become
	 * non-null.
	 */
	String payStatus;

	/** 游戏自己的 meta-data（真机上写在游戏的 AndroidManifest.xml 里） */
	static Bundle gameMetaData() {
		// A new Bundle is built on every call, and pay reads the app id from it, so the order
		// carries the same id that was put into the meta-data.
		Bundle meta = new Bundle();
		meta.putInt("lepay_appid", 100001);
		meta.putString("lepay_appkey", "demo_app_key_0001");
		meta.putInt("LP_CHANNEL_ID", 9001);
		meta.putString("lepaysdk_version", "2.0");
		return meta;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Robolectric 下没有游戏的清单，由游戏把 meta-data 放进应用信息
		if (getApplicationInfo().metaData == null) {
			getApplicationInfo().metaData = new Bundle();
		}
		// Runs before init on the last line of onCreate, so the keys are already in place when the
		// SDK is initialised.
		getApplicationInfo().metaData.putAll(gameMetaData());

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.VERTICAL);
		button(buttons, "登录", v -> login());
		button(buttons, "支付", v -> pay());
		button(buttons, "退出", v -> exit());
		setContentView(buttons);

		sdk = LetvSDK.init(this, (status, message) -> print("onSdkInitResult", status + " " + message));
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.pause(this);
	}

	private void login() {
		sdk.login(this, new LetvSDK.LoginCallback() {
			@Override
			public void onLoginResult(HashMap<String, Object> result) {
				user = result;
				print("onLoginResult", String.valueOf(result));
			}

			@Override
			public void onLoginQuit() {
				print("onLoginQuit", "");
			}
		}, false);
	}

	private void pay() {
		LePayInfo info = new LePayInfo();
		info.setAppId(String.valueOf(gameMetaData().getInt("lepay_appid")));
		// The uid and token come from the map stored by onLoginResult, and the same uid fills both
		// the account user id and the game user id.
		info.setLetv_user_id((String) user.get("letv_uid"));
		info.setLetv_user_access_token((String) user.get("access_token"));
		info.setUser_id((String) user.get("letv_uid"));
		// The order number is "game" followed by the current time in milliseconds, so two taps in
		// the same millisecond would produce the same number.
		info.setCooperator_order_no("game" + System.currentTimeMillis());
		info.setPrice("6");
		info.setCurrency("RMB");
		info.setProduct_id("gem60");
		info.setProduct_name("60钻石");
		info.setProduct_desc("60钻石");
		sdk.pay(this, info, (status, message) -> {
			payStatus = status;
			print("onPayResult", status + " " + message);
		});
	}

	private void exit() {
		sdk.exit(this, new LetvSDK.ExitCallback() {
			@Override
			public void onSdkExitConfirmed() {
				print("onSdkExitConfirmed", "");
				// Only a confirmed exit closes the game; a cancel just prints and leaves the
				// activity running.
				finish();
			}

			@Override
			public void onSdkExitCanceled() {
				print("onSdkExitCanceled", "");
			}
		});
	}

	private void button(LinearLayout parent, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		// The tag is the same as the label, so the driver can find each button with
		// findViewWithTag.
		button.setTag(text);
		button.setOnClickListener(listener);
		parent.addView(button);
	}

	private static void print(String callback, String result) {
		System.out.println("[example] " + callback + ": " + result);
	}
}
