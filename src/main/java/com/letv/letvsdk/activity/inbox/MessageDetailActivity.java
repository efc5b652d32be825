/*
 * Shows one message fetched by its id and offers a button that opens the message's link. onCreate
 * reads the message id and the user and device extras passed by the list screen, then initView
 * binds the action bar, texts, image and button, and getMessageDetail requests the detail. The
 * success callback stores the model in detailModel, which the button's click handler later hands
 * to LeLinkUtil.openBrowser, and fills in the views. A null model or a failed request shows the
 * error text instead.
 */
package com.letv.letvsdk.activity.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.LeLinkUtil;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewActionBar.LeMainViewActionBarListener;
import com.letv.letvsdk.widget.LeMainViewParent;

public class MessageDetailActivity extends Activity{
	
	private String messageId = "";
	private String account = "";
	private String appid = "" ;
	private String sdkvn = "";
	private String channelid = "";
	private String mac = "";
	private String imei= "";
	private TextView mErrorText;
	private TextView mbtn_go,mtv_title,mtv_content;
	/**
	 * Set only by the success callback, and null until the request returns.
	 */
	private DetailDataModel detailModel;
	private ImageView mimageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_message_detail_layout"));
		context = this;
		Intent intent = getIntent();
		messageId = intent.getStringExtra("messageId");
		appid = intent.getStringExtra("sdk_appid");
		account = intent.getStringExtra("USER_ID");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		initView();
		// The views must be bound before the request starts, because its callbacks write to them.
		getMessageDetail();
	}
	
	private Context context;
	
	private void initView(){
		LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil
				.getIdResource(this, "le_main_parent"));
		leMainViewParent.refreshView();
		LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true,new LeMainViewActionBarListener() {
			
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(MessageDetailActivity.this);
			}
			
			@Override
			public void onBack() {
				LeActivityManager.finishActivity(MessageDetailActivity.this);
			}
		});
		
		mErrorText = (TextView)findViewById(ResourceUtil.getIdResource(this, "error_txt"));
		mbtn_go = (TextView)findViewById(ResourceUtil.getIdResource(this, "btn_go"));
		mtv_title  = (TextView)findViewById(ResourceUtil.getIdResource(this, "banner_title_textview"));
		mtv_content = (TextView)findViewById(ResourceUtil.getIdResource(this, "banner_content_textview"));
		mimageview = (ImageView)findViewById(ResourceUtil.getIdResource(this, "banner_imageview"));
		mbtn_go.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DeviceUtil.isNetworkConnected(MessageDetailActivity.this)){
					// With a network, the stored model goes to openBrowser; the button becomes
					// visible only once a model with a link has arrived.
					LeLinkUtil.openBrowser(MessageDetailActivity.this,detailModel);
				}else{
					ToastUtil.showTopToast(MessageDetailActivity.this, getResources().getString(ResourceUtil.getStringResource(MessageDetailActivity.this, "sdk_net_error")));
				}
			}
		});
	}
	
	private void getMessageDetail(){
		IRequest<DetailDataModel> detailRequest = RequestMaker.getInstance().getMessageDetailRequest(account,appid,messageId,sdkvn,channelid,mac,imei);
		detailRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<DetailDataModel>() {

			@Override
			public void onNetworkCompleteSuccess(IRequest<DetailDataModel> result,
					String resultString) {
				detailModel = result.getResponseObject().getEntity();
				if (mErrorText == null || mbtn_go == null||context == null)
					return;
				if(detailModel != null){
					// The picture loads asynchronously through LoadImageUtil, and the image view
					// is made visible only when the model has a picture address.
					if(!StringUtil.isEmptyString(detailModel.getPic())){
						new LoadImageUtil(mimageview).execute(detailModel.getPic());
						mimageview.setVisibility(View.VISIBLE);
					}
					// The button is shown and enabled only for a non-empty link, and its label
					// changes from the layout's default only when a button name is given.
					if(!StringUtil.isEmptyString(detailModel.getUrlLink())){
						mbtn_go.setVisibility(View.VISIBLE);
						mbtn_go.setEnabled(true);
						if(!StringUtil.isEmptyString(detailModel.getButtonName())){
							mbtn_go.setText(detailModel.getButtonName());
						}
					}
					mtv_content.setText(detailModel.getContent());
					mtv_title.setText(detailModel.getTitle());
				}else{
					// A successful response without an entity is shown as the "no message" error.
					mErrorText.setVisibility(View.VISIBLE);
					mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_message_none_error"));;
				}

			}
			
			@Override
			public void onNetworkCompleteFailed(IRequest<DetailDataModel> result,
					String resultString) {
				if (mErrorText == null ||context == null)
					return;
				// On failure only the network error text appears; the title, content, image and
				// button keep their layout state.
				mErrorText.setVisibility(View.VISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_coupon_net_error"));;
			}
		}).start();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinds the views and the button listener after a configuration change without
		// requesting the detail again.
		initView();
	}
}
