/*
 * Asks the user to confirm leaving the game through the SDK while showing an exit notice banner.
 * onCreate copies app and device identifiers from the intent extras and wires the quit and
 * continue buttons to the SDK exit callback. It then starts getExitNotice, which requests quit
 * notices and keeps the first returned entry in noticeEntity. loadExitDialog then shows either
 * that entry's image and link or a default banner. The back key counts as continuing, just like
 * the continue button.
 */
package com.letv.letvsdk.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leplay.statistics.LPAgent;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.LeLinkUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ExitDialogActivity extends Activity {
	/**
	 * Request parameters filled from intent extras in onCreate. These empty defaults are
	 * overwritten, with null wherever a string extra is missing.
	 */
	private String packagename = "";
	private String appid = "";
	private int versioncode ;
	private String account = "";
	private String sdkvn ="";
	private String channelid = "";
	private String mac ="";
	private String imei = "";
	private DetailDataModel noticeEntity;
	/**
	 * Response code checked in the success callback; when it matches, the default banner is shown
	 * even if notices came back.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this,"sdk_exit_dialog"));
		Intent intent = this.getIntent();
		packagename = intent.getStringExtra("sdk_packagename");
		appid = intent.getStringExtra("sdk_appid");
		versioncode = intent.getIntExtra("sdk_ganmevc",0);
		account = intent.getStringExtra("USER_ID");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		Log.i("LetvSDK","ExitDialogActivity---------packagename = "+packagename + " appid = "+" versioncode = "+versioncode);
		Button quitbtn = (Button) findViewById(ResourceUtil.getIdResource(this,"close_button"));
		quitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sdk_user", account);
				// Reports an "sdk_end" event tagged with the user id before tearing the SDK down.
				LPAgent.onEvent(getApplicationContext(), "sdk_end", params);
				ExitDialogActivity.this.finish();
				if(LetvSDK.getInstance() != null){
					// Order matters here: the exit callback is fetched from the SDK instance
					// before setInstance(null) clears it. Clearing the instance any earlier would
					// leave nothing to call the callback on.
					LeActivityManager.onDestory();
					LetvSDK.getInstance().getExitCallback().onSdkExitConfirmed();
					LetvSDK.setInstance(null);
				}
			}
		});
		Button continuebtn = (Button) findViewById(ResourceUtil.getIdResource(this,"continue_game"));
		continuebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("LetvSDK","continuebtn-----------onClick--------");
				ExitDialogActivity.this.finish();
				if(LetvSDK.getInstance() != null){
					// Continue only closes this dialog and reports a cancelled exit; the SDK
					// instance stays alive.
					LetvSDK.getInstance().getExitCallback().onSdkExitCanceled();
				}
			}
		});

		getExitNotice(packagename,appid, versioncode);
	}

	@Override
	public void onBackPressed() {
		if(LetvSDK.getInstance() != null){
			// Back behaves like continue: the cancel callback fires, then the default handling
			// finishes the activity.
			LetvSDK.getInstance().getExitCallback().onSdkExitCanceled();
		}
		super.onBackPressed();
	}

	//查询是否有公告
	private void getExitNotice(String packagename,String appid, int versioncode){
		IRequest<MessageNoticeModel> request =RequestMaker.getInstance().getMessageQuitNoticeRequest(packagename,appid,String.valueOf(versioncode), account ,sdkvn, channelid,mac,imei);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNoticeModel>() {
			@Override
			public void onNetworkCompleteSuccess(IRequest<MessageNoticeModel> result, String resultString) {
				Log.i("LetvSDK","getQuitNotice---onNetworkCompleteSuccess---resultString = "+ resultString +" code = "+ result.getHttpCode());
				// Reset before parsing so a notice from an earlier response is not reused.
				noticeEntity = null;
				String actionCode = result.getResponseObject().getCode();
				MessageNoticeModel noticeModel = result.getResponseObject().getEntity();
				// Only the first item of the data list is used. A null entity, a null list or an
				// empty list leaves noticeEntity null.
				if(noticeModel != null && noticeModel.getDataList() != null && noticeModel.getDataList().size() > 0){
					noticeEntity = noticeModel.getDataList().get(0);
				}
				// The default banner is chosen when the code matches CODE_NO_ACTION_PAGE or no
				// notice was found. A response with one notice and any other code shows that
				// notice.
				final Boolean error = actionCode.equals(CODE_NO_ACTION_PAGE) || noticeEntity == null;
				if(error){
					loadExitDialog(true);
				}else{
					loadExitDialog(false);
				}
			}
			@Override
			public void onNetworkCompleteFailed(IRequest<MessageNoticeModel> result, String resultString) {
				Log.i("LetvSDK","getQuitNotice---onNetworkCompleteFailed---resultString = "+ resultString +" code = "+ result.getHttpCode());
				// A failed request always falls back to the default banner.
				loadExitDialog(true);
			}
		}).start();
	}

	private void loadExitDialog(Boolean error){
		ImageView actionimg = (ImageView)findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));
		TextView go_to_detail = (TextView)findViewById(ResourceUtil.getIdResource(this, "go_to_detail"));
		// The error path shows the bundled "action_default" image and hides the detail link.
		if(error){
			actionimg.setImageResource(ResourceUtil.getDrawableResource(this, "action_default"));
			go_to_detail.setVisibility(View.GONE);
		}else{
			actionimg.setScaleType(ImageView.ScaleType.FIT_XY);
			// The banner image loads asynchronously from the notice's pic url and is stretched to
			// fill the view.
			new LoadImageUtil(actionimg).execute(noticeEntity.getPic());
			// The link text gets a " >>" suffix only when both a button name and a url exist;
			// otherwise the layout's own text stays.
			if(StringUtil.isNotNull(noticeEntity.getButtonName()) && StringUtil.isNotNull(noticeEntity.getUrlLink())){
				go_to_detail.setText(noticeEntity.getButtonName() + " >>");
			}
			actionimg.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The link opens only when a network is connected and the notice has a url.
					// Offline taps show the "sdk_net_error" toast instead.
					if (DeviceUtil.isNetworkConnected(ExitDialogActivity.this)) {
						if(StringUtil.isNotNull(noticeEntity.getUrlLink())){
							LeLinkUtil.openBrowser(ExitDialogActivity.this, noticeEntity);
						}
					}
					else {
						ToastUtil.showTopToast(ExitDialogActivity.this, getResources().getString(ResourceUtil.getStringResource(ExitDialogActivity.this, "sdk_net_error")));
					}
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
