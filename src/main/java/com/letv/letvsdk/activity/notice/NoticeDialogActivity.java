/*
 * Displays a notice as a screen-sized dialog with an image, title, text and an optional detail
 * link. The notice arrives as a serialized DetailDataModel in the "sdk_enter_notice" extra.
 * onCreate sizes the dialog from the display metrics and reads the notice, then
 * loadActionNotifyDialog fills the views and click handlers. Each time the activity stops, the
 * checked state of "tips_show_checkbox" is saved to the "letvsdk" shared preferences under
 * "action_hide".
 */
package com.letv.letvsdk.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LeLinkUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

public class NoticeDialogActivity extends Activity {
	private DetailDataModel noticeEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_notice_dialog"));
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		LinearLayout layout = (LinearLayout)this.findViewById(ResourceUtil.getIdResource(this, "notice_dialog"));
		// Sizes the dialog from the screen width in portrait and the screen height otherwise. For
		// example, a 1080-pixel-wide portrait screen gives a dialog 980 pixels wide and 1000
		// pixels tall.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels-100,dm.widthPixels-80));
		}else{
			layout.setLayoutParams(new LinearLayout.LayoutParams(dm.heightPixels-100,dm.heightPixels-80));
		}

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The caller must supply this extra, because loadActionNotifyDialog reads noticeEntity
		// without checking it for null.
		noticeEntity = (DetailDataModel) bundle.getSerializable("sdk_enter_notice");

		loadActionNotifyDialog();
	}
	
	private void loadActionNotifyDialog(){
		ImageView actionimg = (ImageView)findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));
		// Without a picture url the image view is hidden instead of being left empty.
		if(StringUtil.isNotNull(noticeEntity.getPic())){
			new LoadImageUtil(actionimg).execute(noticeEntity.getPic());
		}else{
			actionimg.setVisibility(View.GONE);
		}
		TextView titletext = (TextView)findViewById(ResourceUtil.getIdResource(this, "banner_title_textview"));
		titletext.setText(noticeEntity.getTitle());
		TextView contenttext = (TextView)findViewById(ResourceUtil.getIdResource(this, "banner_content_textview"));
		contenttext.setText(noticeEntity.getContent());
		ImageView closebtn = (ImageView)findViewById(ResourceUtil.getIdResource(this, "close_button"));
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NoticeDialogActivity.this.finish();
			}
		});
		TextView detailbtn = (TextView)findViewById(ResourceUtil.getIdResource(this, "detail_button"));
		if(StringUtil.isNotNull(noticeEntity.getButtonName())){
			// Appends " >>" to the notice's button name; without a name the layout's own text
			// stays.
			detailbtn.setText(noticeEntity.getButtonName() + " >>");
		}
		detailbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The link opens only with a network connection; otherwise the "sdk_net_error"
				// toast is shown.
				if(DeviceUtil.isNetworkConnected(NoticeDialogActivity.this)){
					LeLinkUtil.openBrowser(NoticeDialogActivity.this, noticeEntity);
				}else{
					ToastUtil.showTopToast(NoticeDialogActivity.this, getResources().getString(ResourceUtil.getStringResource(NoticeDialogActivity.this, "sdk_net_error")));
				}
			}
		});
		// The click listener is attached either way, but an empty url hides the button so it
		// cannot be tapped.
		if(StringUtil.isEmptyString(noticeEntity.getUrlLink())){
			detailbtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		CheckBox actionCheckBox = (CheckBox)findViewById(ResourceUtil.getIdResource(this, "tips_show_checkbox"));
		// Written on every stop, not only when the dialog is closed, so the latest checkbox state
		// is saved even if the dialog is just sent to the background. commit writes synchronously.
		SharedPreferences hidesp = this.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = hidesp.edit();
		editor.putBoolean("action_hide", actionCheckBox.isChecked());
		editor.commit();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
