/*
 * Shows an update prompt whose text is the localized "sdk_version" string followed by the SDK
 * version name. The IS_FORCE_UPDATE extra decides whether the update can be skipped: when it is
 * true, the skip button and its divider are hidden and the back key is ignored. initView runs at
 * creation and again on each configuration change, repeating the view lookups and the parent view
 * refresh each time.
 */
package com.letv.letvsdk.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.widget.LeMainViewParent;

public class AutoUpdateActivity extends Activity
{
	/**
	 * Intent extra key read with getBooleanExtra, so an absent extra means the update is optional.
	 */
	public static final String IS_FORCE_UPDATE = "IS_FORCE_UPDATE";
	private Context context;

	private boolean isForceUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutResource(this,"activity_auto_update"));

		Intent intent=getIntent();
		isForceUpdate=intent.getBooleanExtra(IS_FORCE_UPDATE, false);

		initView();
	}

	private void initView()
	{
		LeMainViewParent leMainViewParent=(LeMainViewParent)findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
		leMainViewParent.refreshView();

		TextView updateContent=(TextView)findViewById(ResourceUtil.getIdResource(this, "auto_update_content"));
		updateContent.setText(getResources().getString(ResourceUtil.getStringResource(this, "sdk_version"))
				+ LetvSDK.LETVSDK_VERSION_NAME);

		Button nextSay=(Button)findViewById(ResourceUtil.getIdResource(this, "auto_update_next_say_btn"));

		Button updateNow=(Button)findViewById(ResourceUtil.getIdResource(this, "auto_update_next_update_now"));

		View lineView=findViewById(ResourceUtil.getIdResource(this, "auto_update_line"));
		// A forced update hides both the skip button and its separator line.
		nextSay.setVisibility(isForceUpdate?View.GONE:View.VISIBLE);
		lineView.setVisibility(isForceUpdate?View.GONE:View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-runs initView so the parent refresh, version text and visibility rules are applied
		// again after a configuration change.
		initView();
	}

	@Override
	public void onBackPressed()
	{
		// A forced update can't be left with the back key.
		if (!isForceUpdate) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
