/*
 * Shows the SDK's about screen, with the SDK version label and the service hotline text, under an
 * action bar. The close button closes all SDK activities through LeActivityManager, while back
 * finishes only this one. initView does all view binding, so it runs on creation and again on
 * every configuration change.
 */
package com.letv.letvsdk.activity.aboutus;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;

public class AboutUsActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids and strings are looked up by resource name through ResourceUtil at runtime,
		// not through compiled R constants.
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_about_us_layout"));
	    initView();
	}
	
	private void initView(){
		LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
		// The parent view is refreshed before anything else is bound, and again on each
		// configuration change because initView reruns.
		parent.refreshView();
		LeMainViewActionBar mainViewActionBar = (LeMainViewActionBar) findViewById(ResourceUtil
				.getIdResource(this, "le_main_view_action_bar"));
		mainViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
		
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(AboutUsActivity.this);
			}
			
			@Override
			public void onBack() {
				LeActivityManager.finishActivity(AboutUsActivity.this);
			}
		});
		
		TextView versionText = (TextView) findViewById(ResourceUtil.getIdResource(this, "le_about_us_sdk_version"));
		// The label is the localized "sdk_version" prefix with the SDK's version name appended.
		versionText.setText(getResources().getString(ResourceUtil.getStringResource(this, "sdk_version")) + LetvSDK.LETVSDK_VERSION_NAME);
		TextView hotline = (TextView) findViewById(ResourceUtil.getIdResource(this, "le_about_us_service_hotline"));
		hotline.setText(getResources().getString(ResourceUtil.getStringResource(this, "le_sdk_serivce_hotline")));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity is not rebuilt here, so rerunning initView refreshes the parent and rebinds
		// the same views, listener and texts.
		initView();
	}
}
