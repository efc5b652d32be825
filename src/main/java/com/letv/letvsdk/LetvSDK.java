/*
 * A process-wide singleton that an Android app calls to start the SDK, log in, pay, exit and
 * forward activity resume and pause. The constructor reads the app id, key and channel from assets
 * and manifest meta-data, collects device identifiers, starts LPAgent statistics and requests an
 * entry notice. Login and pay fill the shared user fields (account, nickname, headicon,
 * accesstoken). Those fields key the red-spot flags in SharedPreferences and are attached to every
 * RequestMaker request. After a login, a floating icon is added through WindowManager; touch and
 * timer code snap it to a screen edge, collapse it into an arrow, and on tap open
 * LeSDKMainActivity or start a login. getInstance returns null until init (or setInstance) has
 * run, so init must come first.
 */
package com.letv.letvsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leplay.statistics.LPAgent;
import com.letv.accountoauth.LeAccountOauthSDK;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.activity.homepage.LeSDKMainActivity;
import com.letv.letvsdk.activity.notice.ExitDialogActivity;
import com.letv.letvsdk.activity.notice.NoticeDialogActivity;
import com.letv.letvsdk.datamodel.CouponNotifyDataModel;
import com.letv.letvsdk.datamodel.DetailDataModel;
import com.letv.letvsdk.datamodel.MessageNewModel;
import com.letv.letvsdk.datamodel.MessageNoticeModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.StringUtil;
import com.letv.letvsdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/** 这是乐视SDK的主要类，对外呈现为一个单例正好符合SDK需要全局的规则 */
public class LetvSDK {
	/**
	 * Sent as the SDK version in every server request and passed to the exit dialog and user
	 * center activities.
	 */
	public final static String LETVSDK_VERSION_NAME = "2.1.1";
	/**
	 * Stamped onto each pay order through setOrder_sdk_version before the pay library is started.
	 */
	public final static String LETVSDK_VERSION_CODE = "211";
	/** 支付成功回调码*/
	public final static String LETV_PAY_SUCCESS = "SUCCESS";
	/** 支付失败回调码*/
	public final static String LETV_PAY_FAILURE = "FAILT";
	/**
	 * Intent extra key under which the current account is handed to the exit dialog.
	 */
	public final static String USER_ID ="USER_ID";
	
	/** 全局唯一 */
	private static LetvSDK instance = null;
	/**
	 * Manifest meta-data key for the app id; the constructor reads it with getInt and turns it
	 * into a string.
	 */
	private String APP_ID = "lepay_appid";
	private String APP_KEY = "lepay_appkey";
	
	/**
	 * Set only by a successful login callback and passed to the user center; logout clears it.
	 */
	private String accesstoken ="";
	/**
	 * Empty means no user: resume then shows no floating icon. Both login and pay (from the trade
	 * info) overwrite it. It also prefixes the per-user SharedPreferences keys.
	 */
	private String account = "";
	private String nickname = "";
	private String headicon = "";
	private String price = "";
	private String billno="";
	
	/**
	 * Device and app identifiers gathered once in the constructor and appended to every server
	 * request and activity intent.
	 */
	private String macString="";
	private String imeiString="";
	private String channelno="";
	private String appkey="";
	private String appid="";
	/**
	 * Host app versionCode; stays 0 if the package lookup throws.
	 */
	private int    versioncode;
	/**
	 * Response code from the entry notice request that suppresses opening the notice page.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";
	private String packagename = "";
	/**
	 * Application context, so activities started from it need FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context context;
	/**
	 * Latest activity handed to init, resume or pause; used for preferences, the overlay window,
	 * assets and the gesture detector.
	 */
	private Activity activity;
	/**
	 * Used for the coupon toasts that follow a payment.
	 */
	private Activity payActivity;
	/**
	 * Used for the toasts shown from the login result callback.
	 */
	private Activity loginActivity;
	private Activity logoutActivity;
	private Activity exitActivity;
	private InitCallback        initcb;
	private LoginCallback       logincb;
	private PayCallback         paycb;
	private ExitCallback        exitcb;
	/**
	 * First entry of the entry notice list; it keeps its old value when a response has no entries.
	 */
	private DetailDataModel     noticeEntity;
	private DetailDataModel     actionEntity;
	private CouponNotifyDataModel loginCouponEntity;
	private CouponNotifyDataModel payCouponEntity;
	private LeAccountOauthSDK   accountSDK;
	/** get单例 */
	public static LetvSDK getInstance() {
		// Null until init or setInstance has been called.
		return instance;
	}

	/** set单例 */
	public static void setInstance(LetvSDK instance) {
		// Replacing the instance with null lets the next init build a new one, because init only
		// constructs when the field is null.
		LetvSDK.instance = instance;
	}

	/** 对外呈现的登陆回调接口 */
	public interface LoginCallback {
		/**
		 * Receives the raw map from account OAuth, or null on failure. It runs before the SDK
		 * copies the values into its own fields.
		 */
		void onLoginResult(HashMap<String, Object> result);
		/**
		 * Called when the user backs out of the login screen.
		 */
		void onLoginQuit();
	}

	/** 对外呈现的支付回调接口 */
	public interface PayCallback {
		/**
		 * Status comes straight from the pay library, e.g. LETV_PAY_SUCCESS, LETV_PAY_FAILURE or
		 * "NONETWORK".
		 */
		void onPayResult(String status, String message);
	}

	/**
	 * Stored by exit and exposed through getExitCallback; this class never calls its methods
	 * itself.
	 */
	public interface ExitCallback {
		void onSdkExitConfirmed();
		void onSdkExitCanceled();
	}

	/** 对外呈现的初始化回调接口 */
	public interface InitCallback {
		/**
		 * Called synchronously from the constructor with "success", whatever the entry notice
		 * request later returns.
		 */
		void onSdkInitResult(String status, String message);
	}
	
	/**
	 * Returns the callback last passed to exit, or null before exit has been called.
	 */
	public ExitCallback getExitCallback() {
		return exitcb;
	}
	
	/** SDK初始化API，传递Activity目的是拉起若干需要的资源，并试图
	 * 进行过程中的登陆状态等信息的刷新 */
	public synchronized static LetvSDK init(Activity activity,
			InitCallback callback) {
		// Synchronized so that concurrent first calls build one instance. Later calls return it
		// and ignore their activity and callback, so only the first caller's InitCallback is ever
		// invoked.
		if (instance == null) {
			instance = new LetvSDK(activity, callback);
		}
		return instance;
	}

	/* --------------------------------- */
	/* -------------- SDK API -------------- */
	/* --------------------------------- */

	/** SDK初始化API，传递Activity目的是拉起若干需要的资源，并试图
	 * 进行过程中的登陆状态等信息的刷新 */
	private LetvSDK(Activity activity, InitCallback callback) {
		LeActivityManager.getInstance();
		initcb=callback;
		this.activity = activity;
		// Activities are started from this context with FLAG_ACTIVITY_NEW_TASK throughout the
		// class.
		this.context = activity.getApplicationContext();
		
		//获取包名和 versionCode
		try {
			packagename = context.getPackageName();
			// If this throws, packagename may already be set while versioncode stays 0.
			versioncode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Remembered so resume can spot a rotation and rebuild the floating window for the new
		// screen width.
		if(activity != null)
			orientation = context.getResources().getConfiguration().orientation;
		
		
		//获取 channelid
		channelno = getFromAssets("le_channel");
		// Channel comes from the asset file first; if that is empty, the code falls back to
		// meta-data LP_CHANNEL_ID below.
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 for a missing key, so a manifest without the id gives appid
			// "0".
			appid = info.metaData.getInt(APP_ID)+"";
			appkey=info.metaData.getString(APP_KEY);
			//如果 assets 中没有渠道文件，从 meta-data 的 LP_CHANNEL_ID 获取 channelid
			if(StringUtil.isEmptyString(channelno)){
				// Missing LP_CHANNEL_ID also yields "0" through the getInt default.
				channelno = info.metaData.getInt("LP_CHANNEL_ID")+"";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Read before any request is built, because every request method sends them.
		macString = DeviceUtil.getMacAddress(context);
		imeiString = DeviceUtil.getIMEI(context);
		
		//LPAgent初始化
		LPAgent.DEBUG=true;
		// Statistics start here. The sdk_start event carries an empty sdk_user, because no login
		// has happened when the constructor runs.
		LPAgent.launchApp(context);
		Map<String,String> params = new HashMap<String,String>();
		params.put("sdk_user",account);
		// From here on every login and pay outcome is reported through LPAgent.onEvent with the
		// same context.
		LPAgent.onEvent(context,"sdk_start",params);
		
		//initialization
		accountSDK = LeAccountOauthSDK.getInstance();
		
		//enter notice
		getEnterNotice(packagename,appid,versioncode);
		
		//回调 上层函数
		String status = "success";
		String message = "LetvSDK init successfully";
		// The callback runs inside the constructor, before init assigns the field. getInstance()
		// therefore still returns null within onSdkInitResult.
		initcb.onSdkInitResult(status, message);
	}
	
	/** 生命周期响应函数 */
	public void resume(Activity activity) {
		//开始查询红点
		this.activity = activity;
		// Refreshes showRedSpots from the preferences of the activity just stored, before any icon
		// drawable is chosen below.
		updateRedSpots();
		
		//如果没有account，则不更新用户头像，以及不显示悬浮图框
		if(StringUtil.isEmptyString(account)) return;
		
		//has user login,resume compared with pause
		if(mWindowManager == null || orientation != activity.getResources().getConfiguration().orientation){		
			// A changed orientation also changes the screen width, so the window is rebuilt with
			// new measurements; an account set by pay alone has no window yet, so it is built here.
			orientation = activity.getResources().getConfiguration().orientation;
			// initWindow re-reads screen size, resets the icon to the left edge and restarts the
			// collapse timer.
			initWindow();
		}else {
			// Fills in any window parts that are still null before they are read below.
			if(wmParams == null)
				wmParams = getParams(wmParams);		            
			if(mFloatLayout == null)
				mFloatLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutResource(context, "floating_layout"), null);
			if(mfloatingIv == null)
				mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil.getIdResource(context, "floating_imageView"));
										
			// Expanded icon: snap to the nearer half by the last touch x. E.g. width 1080 and last
			// x 600 (>= 540) puts it at x = 1080 with right-side drawables.
			if(isDragable){//scroll anytime when trigger action as dragging button 如果正在scroll
				if(mTouchCurrentX >= mScreenWidth/2){
					wmParams.x = mScreenWidth;		
					mTouchStartX = mStartX = mStopX = mTouchCurrentX = mScreenWidth;//several x,initialize				
					if(showRedSpots){
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
					}else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
					}
				}else {
					wmParams.x = 0;	
					mTouchStartX = mStartX = mStopX = mTouchCurrentX = 0;//several x,initialize				
					if(showRedSpots){
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
					}else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
					}
				}
				// Restart the 2000 ms countdown after which floatRunnable may collapse the icon
				// into an arrow.
				floatHandler.removeCallbacks(floatRunnable);
				floatHandler.postDelayed(floatRunnable, 2000);
				 //switch to the edge arrow automatically
			}else {//stop scroll once so trigger in this case
				// Collapsed icon: the arrow side comes from its on-screen x and the last touch x.
				// Only the right branch needs both to point right; everything else falls to the
				// left arrow.
				int[] location = new int[2];				
				mfloatingIv.getLocationOnScreen(location);
				if(location[0] > mfloatingIv.getWidth() && mTouchCurrentX >= mScreenWidth/2){
					/** right part layout */
					if(location[0] >= mScreenWidth - mfloatingIv.getWidth() || mTouchCurrentX >= mScreenWidth/2){
						if(showRedSpots){
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_right"));
						}else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_right"));
						}
					}
				}else {
					/** left part layout */
					if(showRedSpots){
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_left"));
					}else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_left"));
					}
				}						
			}
		}
		// Undoes the hiding done by pause.
		if(mFloatLayout != null && !mFloatLayout.isShown()){
			mFloatLayout.setVisibility(View.VISIBLE);
		}
		
	}

	/** 生命周期响应函数 */
	public void pause(Activity activity) {
		// The overlay is only hidden, not removed, so resume can show it again without rebuilding.
		this.activity = activity;
		//hide the icon
		if(mFloatLayout != null && mFloatLayout.isShown()){
			mFloatLayout.setVisibility(View.GONE);
		}

	}
		
	/** 调用登陆API */
	public void login(final Activity activity, LoginCallback callback,boolean isChangeAccount) {
		loginActivity = activity;
		
		/** 网络连接状态请求 */
		if(!DeviceUtil.isNetworkConnected(loginActivity)){
			ToastUtil.showTopToast(loginActivity, loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity,"sdk_net_error")));
			return;
		}
		
		logincb = callback;
		// Scope "user_basic_show" is requested; isChangeAccount is passed through unchanged to the
		// account library.
		accountSDK.StartLoginOauthAccount(loginActivity, appid, appkey, "user_basic_show",new LeAccountOauthSDK.LeAccountOauthCallback() {
			
			/** 在这里获得登录回调结果 */
			@Override
			public void onOauthResult(HashMap<String, Object> result) {
				
				//回调 上层函数
				logincb.onLoginResult(result);
				
				if(result == null){
					ToastUtil.showTopToast(loginActivity, loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity,"login_error_quit")));
					return;
				}
				
				/** check if re-login, then decide whether to show welcome info */
				String newNickname = (String) result.get("nickname");
				Log.i("LetvSDK","onOauthResult---newNickname = "+newNickname+" nickname = "+nickname);
				// Welcome is shown on the first login or when the nickname differs; logging in
				// again as the same user shows nothing.
				if(StringUtil.isEmptyString(nickname) || !newNickname.equals(nickname)){//表示当前登录用户和之前的用户不一样,则进行显示
					ToastUtil.showTopToast(loginActivity, loginActivity.getResources().getString(ResourceUtil.getStringResource(loginActivity,"sdk_welcome_login"))+newNickname);
				}
				
				/** 登录后返回的是一个map对象，传递到全局变量*/
				accesstoken = (String) result.get("access_token");
				account = (String) result.get("letv_uid");
				nickname = (String) result.get("nickname");
				headicon = (String) result.get("file_200*200");				
				Map<String,String> params = new HashMap<String,String>();
				params.put("sdk_user",account);
				
				// A non-empty uid counts as success: it fetches the login coupon, builds the
				// overlay once, asks for red-spot updates and logs sdk_login success.
				if(StringUtil.isNotNull(account)){
					/** 获得登录优惠券*/
					getCouponNotifyInfo(account);
					
					/**在返回登录成功后初始化悬浮窗*/
					if(mWindowManager == null)
						initWindow();
					
					//get icon red spot or message red spot info from server
					getHasUpdate(account,appid);
					
					//record login successfully
					params.put("sdk_status","success");
					// The sdk_user parameter holds the uid just stored in account.
					LPAgent.onEvent(context,"sdk_login",params);
				}else {
					params.put("sdk_status","failed");
					LPAgent.onEvent(context,"sdk_login",params);
				}
			}

			// Left empty on purpose; the existing comment says the account library uses it for
			// itself.
			@Override
			public void onLeEcoPhoneAccountChanged(int state, boolean isChanged) {
				//这个回调主要是为 乐视生态 sdk自己调用的
			}
			
			/** 登陆框取消 */
			@Override
			public void onOauthBackClick() {
				// Forwards the cancel to whichever callback the latest login call stored.
				logincb.onLoginQuit();
			}
		},isChangeAccount);
	}

	/** 调用注销API */
	public void logout(Activity activity) {
		//忘掉当前用户，拿掉悬浮窗，下次登录重新欢迎并重建悬浮窗
		accesstoken = account = nickname = headicon = "";
		// Detaches the overlay only if it was built; both fields are then nulled so the next login
		// runs initWindow and inflates a fresh layout.
		if(mFloatLayout != null)
			mWindowManager.removeView(mFloatLayout);
		mWindowManager = null;
		mFloatLayout = null;
	}
	
	/** 调用支付API */
	public void pay(Activity activity, LePayInfo tradeinfo,PayCallback callback) {
			
		// Pay overwrites account from the trade info. With a non-empty user id, the next resume
		// therefore builds the floating window even without a login.
		payActivity = activity;
		account = tradeinfo.getLetv_user_id();
		billno=tradeinfo.getCooperator_order_no();
		price = tradeinfo.getPrice();
		paycb = callback;

		// Mutates the caller's trade info object before handing it to the pay library.
		tradeinfo.setOrder_sdk_version(LETVSDK_VERSION_CODE);
		LetvPayOathSDK.StartPayOath(payActivity, tradeinfo, new LetvPayOathSDK.LePayCallback() {
			
			@Override
			public void LePayResult(String status, String message) {
				// The caller's callback runs before the toast and statistics below.
				paycb.onPayResult(status, message);
				
				Log.i("LetvSDK", "LePayResult-----status = "+status+" message = "+message);
				
				// "NONETWORK" only shows the library's message as a toast; it is not reported to
				// LPAgent.
				if(status.equals("NONETWORK")){
					ToastUtil.showTopToast(payActivity, message);
				}
				
				Map<String,String> params = new HashMap<String,String>();
				params.put("sdk_user",account);
				params.put("sdk_billno",billno);
				params.put("sdk_price",price);
				
				// Only SUCCESS and FAILT statuses produce an sdk_pay event; any other status
				// reaches just the caller's callback.
				if(status.equals(LETV_PAY_SUCCESS)){
					//pay succeed,fetch coupon info from server,we don't care status now
					getPayCouponNotifyInfo();
					params.put("sdk_status",LETV_PAY_SUCCESS);
					LPAgent.onEvent(context,"sdk_pay",params);
				}else if(status.equals(LETV_PAY_FAILURE)){
					params.put("sdk_status",LETV_PAY_FAILURE);
					LPAgent.onEvent(context,"sdk_pay",params);
				}
				
			}
		});
	}

	/** 退出 */
	public void exit(Activity activity,ExitCallback callback) {
		// Stores the callback for getExitCallback, then opens the exit dialog with the current app
		// and user details.
		exitcb =callback;
		startExitDialogActivity(packagename,appid,versioncode);
	}
	
	
	/* --------------------------------- */
	/* ------- enter notice action ------ */
	/* --------------------------------- */
	private void getEnterNotice(String packagename, String appid,int versioncode) {
		// Called from the constructor, so account is normally still empty here.
		IRequest<MessageNoticeModel> request = RequestMaker.getInstance().getMessageNoticeRequest(packagename,appid, versioncode+"",account,LETVSDK_VERSION_NAME, channelno, macString, imeiString);
		
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNoticeModel>(){
				@Override
				public void onNetworkCompleteSuccess(IRequest<MessageNoticeModel> request, String result) {
					Log.i("LetvSDK", "getEnterNotice---onNetworkCompleteSuccess--resultString = "+result+" code = "+request.getHttpCode());
					// The response code is checked only after the entity has been stored, so a
					// suppressed notice still updates noticeEntity.
					String actionCode = request.getResponseObject().getCode();
					MessageNoticeModel noticeModel = request.getResponseObject().getEntity();					
					if(noticeModel != null){
						// Only the first notice is kept; an empty or null list leaves noticeEntity
						// as it was, null on first run.
						if(noticeModel.getDataList()!= null && noticeModel.getDataList().size() >0)
							noticeEntity = noticeModel.getDataList().get(0);
					}
					
					//m3_action_id=2040 不跳转对应页面,其余正常跳转
					if(actionCode.equals(CODE_NO_ACTION_PAGE)) return;	
					
					if(noticeEntity != null)
						startEnterNoticeActivity(noticeEntity);
				}				
				@Override
				public void onNetworkCompleteFailed(IRequest<MessageNoticeModel> request,String result) {
					// Failures are only logged; the SDK start goes on without a notice.
					Log.i("LetvSDK", "getEnterNotice---onNetworkCompleteFailed--resultString = "+result+" code = "+request.getHttpCode());
				}
			}).start();
	}
	
	/* --------------------------------- */
	/* ------ login coupon  action ------- */
	/* --------------------------------- */
	private void getCouponNotifyInfo(String account) {
		// Called right after a login with the new uid, together with the cached app and device
		// identifiers.
		IRequest<CouponNotifyDataModel> request = RequestMaker.getInstance().getLoginCouponRequest(account,appid, LETVSDK_VERSION_NAME, channelno, macString, imeiString);
		
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponNotifyDataModel>(){
				@Override
				public void onNetworkCompleteSuccess(IRequest<CouponNotifyDataModel> request, String result) {
					
					Log.i("LetvSDK", "CouponNotifyModel--onNetworkCompleteSuccess----resultString = "+result+" code = "+request.getHttpCode());
					// Exactly one coupon shows its name. Two or more show the generic "more" text,
					// and zero shows nothing. The toast uses the application context.
					loginCouponEntity = request.getResponseObject().getEntity();
					int couponCount = loginCouponEntity.getCouponlist().size();
					if(1 == couponCount){//only single coupon situation ,show toast
						ToastUtil.showMiddleToast(context, context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_login_coupon")),loginCouponEntity.getCouponlist().get(0).couponName);
					}else if(couponCount > 1){
						ToastUtil.showMiddleToast(context, context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_login_coupon")), context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_login_coupon_more")));
					}
				}				
				@Override
				public void onNetworkCompleteFailed(IRequest<CouponNotifyDataModel> request,String result) {
					Log.i("LetvSDK", "CouponNotifyModel--onNetworkCompleteFailed----resultString = "+result+" code = "+request.getHttpCode());
				}
			}).start();
	}
	
	/* --------------------------------- */
	/* ----------- pay coupon ------------ */
	/* --------------------------------- */
	private void getPayCouponNotifyInfo() {
		// Uses whatever account pay last stored from the trade info.
		IRequest<CouponNotifyDataModel> request = RequestMaker.getInstance().getPayCouponRequest(account,appid, LETVSDK_VERSION_NAME, channelno, macString, imeiString);
		
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponNotifyDataModel>(){
				@Override
				public void onNetworkCompleteSuccess(IRequest<CouponNotifyDataModel> request, String result) {
					
					Log.i("LetvSDK", "getPayCouponRequest---onNetworkCompleteSuccess---resultString = "+result+" code = "+request.getHttpCode());
					// Any non-empty list shows only the first coupon's name.
					payCouponEntity = request.getResponseObject().getEntity();
					int couponCount = payCouponEntity.getCouponlist().size();
					if(couponCount != 0){//show the first coupon
						ToastUtil.showMiddleToast(payActivity, payActivity.getResources().getString(ResourceUtil.getStringResource(payActivity, "sdk_pay_coupon")),payCouponEntity.getCouponlist().get(0).couponName);
					}
				}				
				@Override
				public void onNetworkCompleteFailed(IRequest<CouponNotifyDataModel> request,String result) {
					Log.i("LetvSDK", "getPayCouponRequest---onNetworkCompleteFailed---resultString = "+result+" code = "+request.getHttpCode());
				}
			}).start();
	}
	
	/* --------------------------------- */
	/* ------- single coupon try ------- */
	/* --------------------------------- */
	private int payCouponTryNum = 0;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the SDK, i.e. the
	 * one calling init.
	 */
	Handler payCouponHandler = new Handler();
	/**
	 * Polls for a pay coupon every 3000 ms while none has arrived. Example: runs at 0 s, 3 s and 6
	 * s each send a request (count 1, 2, 3); the run at 9 s finds count 3 and resets.
	 */
	Runnable payCouponRunnable = new Runnable() {
		@Override
		public void run() {
			 //receive coupon single or not
			 if((payCouponEntity == null || payCouponEntity.getCouponlist().size()==0) && payCouponTryNum < 3){
				 payCouponTryNum++;
				 
				 IRequest<CouponNotifyDataModel> request = RequestMaker.getInstance().getPayCouponRequest(account,appid, LETVSDK_VERSION_NAME, channelno, macString, imeiString);				
				request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponNotifyDataModel>(){
						@Override
						public void onNetworkCompleteSuccess(IRequest<CouponNotifyDataModel> request, String result) {
							
							Log.i("LetvSDK", "getPayCouponRequest---onNetworkCompleteSuccess---resultString = "+result+" code = "+request.getHttpCode());
							payCouponEntity = request.getResponseObject().getEntity();
							int couponCount = payCouponEntity.getCouponlist().size();
							if(couponCount != 0){//show the first coupon
								ToastUtil.showMiddleToast(payActivity, payActivity.getResources().getString(ResourceUtil.getStringResource(payActivity, "sdk_pay_coupon")),payCouponEntity.getCouponlist().get(0).couponName);
							}
						}				
						@Override
						public void onNetworkCompleteFailed(IRequest<CouponNotifyDataModel> request,String result) {
							Log.i("LetvSDK", "getPayCouponRequest---onNetworkCompleteFailed---resultString = "+result+" code = "+request.getHttpCode());
						}
					}).start();
					
				// Removing first keeps at most one pending run, even if this runnable was also
				// posted from elsewhere.
				payCouponHandler.removeCallbacks(payCouponRunnable);
				payCouponHandler.postDelayed(payCouponRunnable, 3000);   
			 }else {
				// A received coupon or the exhausted count ends the round. Resetting the counter
				// and entity lets a later round start from scratch.
				payCouponHandler.removeCallbacks(payCouponRunnable);
				payCouponTryNum = 0;
				payCouponEntity = null;
			 }
		}
	};
	
	
	/* --------------------------------- */
	/* ------- enter notice start ------- */
	/* --------------------------------- */
	private void startEnterNoticeActivity(DetailDataModel entity) {
		// "letvsdk" with mode 0 (MODE_PRIVATE) is the same preference file used for timestamps and
		// red-spot flags.
		SharedPreferences hidesp = context.getSharedPreferences("letvsdk", 0);	
		boolean actionHide = hidesp.getBoolean("action_hide", false);
		// A stored action_hide of true, or no network, skips the notice entirely.
		if(actionHide||!DeviceUtil.isNetworkConnected(activity)) return;//enterhide or network error
		
		Intent intent = new Intent();  
		intent.setClass(context, NoticeDialogActivity.class);
		// NEW_TASK is required because the context is not an activity; EXCLUDE_FROM_RECENTS keeps
		// the dialog out of the recent apps list.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Bundle bundle = new Bundle();
		// The notice is passed whole as a Serializable extra.
		bundle.putSerializable("sdk_enter_notice", entity);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	
	/* --------------------------------- */
	/* ------  exitdialog start  -------- */
	/* --------------------------------- */
	private void startExitDialogActivity(String packagename,String appid,int versioncode){
		//跳转 exitdialog
		Intent intent = new Intent();
		// Started from the application context, so the same NEW_TASK rule as the notice dialog
		// applies.
		intent.setClass(context, ExitDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("sdk_packagename", packagename);
		intent.putExtra("sdk_appid", appid);
		// Key names are read by the exit dialog and must match there; the versionCode goes under
		// "sdk_ganmevc".
		intent.putExtra("sdk_ganmevc", versioncode);
		intent.putExtra(USER_ID, account);
		intent.putExtra("sdk_versionname", LETVSDK_VERSION_NAME);
		intent.putExtra("sdk_channelid", channelno);
		intent.putExtra("sdk_mac", macString);
		intent.putExtra("sdk_imei", imeiString);
		context.startActivity(intent);
		
	}
	/* --------------------------------- */
	/* -------  has update start -------- */
	/* --------------------------------- */
	private void getHasUpdate(String letvUserId,String appid) {
		// The stored timestamp is per account and empty on first use. It is sent with the request
		// and replaced by the one in each successful response.
		SharedPreferences hidesp = context.getSharedPreferences("letvsdk", 0);
		String timeStamp = hidesp.getString(account+"_timeStamp" , "");
		
		IRequest<MessageNewModel> newRequest = RequestMaker.getInstance().getMessageNewRequest(letvUserId,appid, timeStamp,LETVSDK_VERSION_NAME, channelno, macString, imeiString);
		
		newRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNewModel>(){
				@Override
				public void onNetworkCompleteSuccess(IRequest<MessageNewModel> request, String result) {					
					MessageNewModel new_model = request.getResponseObject().getEntity();
					
					/* 从服务器获取数据，故需要进行存储 */
					SharedPreferences.Editor editor = hidesp.edit();
					// The timestamp is written first so the next request sends the newest one.
					editor.putString(account+"_timeStamp", new_model.getTimeStamp());
					// Flags are stored only when the server reports 1. This class never writes
					// them back to 0, so a stored 1 persists.
					if(new_model.getCoupon() == 1){
						editor.putInt(account+"_coupon_red" , new_model.getCoupon());
					}
					if(new_model.getMessage() == 1){
						editor.putInt(account+"_message_red" , new_model.getMessage());
					}
					// commit writes synchronously, so updateRedSpots reads the new flags straight
					// away.
					editor.commit();
					
					// This only turns the flag on; the icon's drawable changes at the next redraw
					// by resume, a touch or floatRunnable.
					if((new_model.getCoupon() == 1) || (new_model.getMessage() == 1)){//show both red spots and red point					
						showRedSpots = true;
					}
				}				
				@Override
				public void onNetworkCompleteFailed(IRequest<MessageNewModel> request,String result) {
					
					// On failure the flag falls back to whatever the preferences already hold for
					// this account.
					updateRedSpots();
				}
			}).start();
	}

	//get value from 'assets' file
	public String getFromAssets(String fileName){ 
		String result = "";
        // Lines are joined with no separator, so a file holding "ab" and "cd" on two lines
        // yields "abcd". Any read error returns whatever was read up to that point; the file is
        // closed either way.
        try (InputStreamReader inputReader = new InputStreamReader(activity.getResources().getAssets().open(fileName) );
             BufferedReader bufReader = new BufferedReader(inputReader)) {
             // Reads from the activity's assets, so activity must be set before the constructor
             // calls it.
             String line="";                
             while((line = bufReader.readLine()) != null)             
                  result += line; 
        } catch (Exception e) {           
             e.printStackTrace();
        }    
        return result;
	}
	
	
	//float icon operations
	private WindowManager mWindowManager;
	/**
	 * Layout parameters of the overlay; x and y are moved by dragging and snapping.
	 */
	private WindowManager.LayoutParams wmParams;
    private LayoutInflater inflater;
    private GestureDetector mGestureDetector;
    private RelativeLayout mFloatLayout;
    private ImageView mfloatingIv;
    /**
     * isDragable true means the icon is expanded as a circle; false means it is collapsed into an
     * edge arrow. showRedSpots picks the spotted drawables.
     */
    private boolean isDragable = true, showRedSpots;
    
    /**
     * Screen size in pixels from the last initWindow; snapping compares x against half the width.
     */
    int mScreenWidth, mScreenHight;
    /**
     * Start points are reset at each ACTION_DOWN and advanced on every move, so each move adds
     * only its own delta.
     */
    private int mTouchStartX, mTouchStartY;
    private int mTouchCurrentX, mTouchCurrentY;
    /**
     * mStartX/Y hold the down position and mStopX/Y the latest position; their difference tells
     * tap from drag and the drag direction.
     */
    private int mStartX,mStartY,mStopX,mStopY;
    private int orientation;
    /**
     * True when the icon was left away from an edge; taps are ignored while it is set.
     */
    private boolean isMove;    
       
	private void initWindow(){  
        // Taken from the Application, so the overlay is not tied to a single activity window.
        mWindowManager = (WindowManager)activity.getApplication().getSystemService(Context.WINDOW_SERVICE);  
        //get window size
        DisplayMetrics dm = new DisplayMetrics();
        // Measured on every build, so a rebuild after rotation picks up the new width.
        mWindowManager.getDefaultDisplay().getMetrics(dm);        
        mScreenWidth =dm.widthPixels;
        mScreenHight = dm.heightPixels;

        // A new window always starts expanded.
        isDragable = true;
        
		// Must run before initFloating picks the first drawable.
		updateRedSpots();
        wmParams = getParams(wmParams);          	
        
        // With LEFT | CENTER_VERTICAL, x is measured from the left edge and y from the vertical
        // middle, so (0, 0) puts the icon at the left middle.
        wmParams.gravity= Gravity.LEFT|Gravity.CENTER_VERTICAL;//window gravity
        wmParams.x=0;  
        wmParams.y=0; 
        
        inflater = LayoutInflater.from(activity.getApplication());  
        // A view may be added to WindowManager only once, so an existing layout is updated instead
        // of added again.
        if(mFloatLayout==null){ 
           mFloatLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutResource(context, "floating_layout"), null);  
           mWindowManager.addView(mFloatLayout, wmParams);          	   
            
        }else {
        	 mWindowManager.updateViewLayout(mFloatLayout, wmParams);  
        }
        // Sets up the drawable, touch handling and the first collapse timer on the layout now
        // attached.
        initFloating();  
        
	}
	
	 /**
	  * The argument is not read; a new LayoutParams is built each call. TYPE_TOAST overlays other
	  * windows. NOT_FOCUSABLE and NOT_TOUCH_MODAL let keys and outside touches reach the app
	  * beneath.
	  */
	 public WindowManager.LayoutParams getParams(WindowManager.LayoutParams wmParams){
		 wmParams = new WindowManager.LayoutParams();  
		 wmParams.type= WindowManager.LayoutParams.TYPE_TOAST; 
		 wmParams.format = PixelFormat.RGBA_8888;
		 wmParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
	                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
	                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN  
	                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
	                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;		 
		 wmParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
		 wmParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		  
		 return wmParams;
	 }
	    

	    
    private void initFloating(){  
        // The layout must contain an ImageButton with this id; the cast fails otherwise.
        mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil.getIdResource(context, "floating_imageView"));  
        // The icon starts at the left edge, so left-side drawables are used.
        if(showRedSpots){
	        /** left part layout */
        	mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
        }else {
        	mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
        }
        // The detector sees every event the touch listener receives, which is how taps reach
        // MyOnGestureListener.
        mGestureDetector = new GestureDetector(activity, new MyOnGestureListener());  
        mfloatingIv.setOnTouchListener(new FloatingListener());
        
		 /** 初始化加入自动消失 */
        floatHandler.removeCallbacks(floatRunnable);
		// The first collapse check comes 3000 ms after the window appears; later restarts use 2000
		// ms.
		floatHandler.postDelayed(floatRunnable, 3000);  
    }  
    
    
	 /** 自动消失延时runnable */
	 Handler floatHandler = new Handler();
	 /**
	  * Collapses the icon if it sits within one icon width of an edge. Example: width 1080 and
	  * icon 120 px collapse it left for x <= 120 and right for x >= 960. Otherwise it stays
	  * expanded and marked as moved.
	  */
	 Runnable floatRunnable = new Runnable() {

    	 @Override
    	 public void run() {
    		 int[] location = new int[2];				
    		 mfloatingIv.getLocationOnScreen(location);
    		 if(location[0] <= mfloatingIv.getWidth()){ 
    			 isMove = false;
    			 isDragable = false;
    			 //left side
    			if(showRedSpots){
    				mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_left"));
    			}else {
        			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_left"));
    			}
        	}else if(location[0] >= mScreenWidth - mfloatingIv.getWidth()){
        		isMove = false;
    			isDragable = false;
        		   //right side
        		if(showRedSpots){
        			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_right"));
        		}else {
        			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_right"));
        		}
        	}else {
        		isMove = true;
        		isDragable = true;
        	}
    	 }
     };
	   
     /**
      * Moves the overlay on drag and decides on release whether to collapse, snap or treat the
      * gesture as a tap.
      */
     private class FloatingListener implements View.OnTouchListener { 
    	
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			 case MotionEvent.ACTION_DOWN:
				 isMove = false;
				 // Both the fixed start and the running start are set to the down point.
				 mStartX = mTouchStartX = (int) event.getRawX();  
				 mStartY = mTouchStartY = (int) event.getRawY(); 
				 break;
			 case MotionEvent.ACTION_MOVE:
				 mTouchCurrentX = (int) event.getRawX();  
				 mTouchCurrentY = (int) event.getRawY(); 
				 mStopX = (int) event.getRawX();
				 mStopY = (int) event.getRawY();
				 //follow the finger, only while the icon is dragable
				 wmParams.x += mTouchCurrentX - mTouchStartX;
				 wmParams.y += mTouchCurrentY - mTouchStartY;
				 if(isDragable){
					 mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				 }
				 // Advancing the start makes moves incremental. Example: a finger at 100, then
				 // 130, then 150 adds 30 and then 20 to x.
				 mTouchStartX = mTouchCurrentX;
				 mTouchStartY = mTouchCurrentY;
				break;
			 case MotionEvent.ACTION_UP:
				int[] location = new int[2];				
				mfloatingIv.getLocationOnScreen(location);
				//after move,judge,and make it arrow or circle
				
				mTouchCurrentX = (int) event.getRawX();  
	            mTouchCurrentY = (int) event.getRawY(); 
	            mStopX = (int) event.getRawX();
	            mStopY = (int) event.getRawY();
			   /** if scroll icon */
			   if(isDragable){
				    // Released at the left edge after moving left: collapse into a left arrow at x
				    // = 0 and reset the touch points to 0.
				    if(location[0]<mfloatingIv.getWidth() && mStopX < mStartX){//pushed against the left edge, turn into arrow
				    	isDragable = false;
				    	isMove = false;
				    		wmParams.x = 0;
				            mTouchStartX = mStartX = mStopX = mTouchCurrentX = 0;
				    
				            mWindowManager.updateViewLayout(mFloatLayout, wmParams);    
				            if(showRedSpots){
				            	mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_left"));
						   }else {			            
							   mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_left"));
						   }
				    }else if(location[0]>=mScreenWidth - mfloatingIv.getWidth() && mStopX > mStartX){//pushed against the right edge, turn into arrow
				    	isDragable = false;
			    		isMove = false;
				    		wmParams.x = mScreenWidth;
				            mTouchStartX = mStartX = mStopX = mTouchCurrentX = mScreenWidth;	            
				    
				            mWindowManager.updateViewLayout(mFloatLayout, wmParams);   
				            if(showRedSpots){
				            	mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_spots_right"));
						   }else {			            
							   mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_arrow_right"));
						   }
				    }else if(Math.abs(mStopX - mStartX) <1 && Math.abs(mStopY - mStartY) <1){
				    	//no movement, left to the gesture detector as a tap

				    }else{
					   // Free drag: snap to the nearer half. Without red spots the drawable stays
					   // as it was, and the 2000 ms collapse check is rearmed.
					   isMove = true;
					   
					    if (mTouchCurrentX >=(mScreenWidth / 2)) {
					            wmParams.x = mScreenWidth;
					            mTouchStartX = mStartX = mStopX =  mTouchCurrentX = mScreenWidth;//several x,initialize
					            if(showRedSpots){
					            	mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
							   }
					    } else {
					            wmParams.x = 0;	
					            mTouchStartX = mStartX = mStopX = mTouchCurrentX = 0;//several x,initialize
					            if(showRedSpots){
					            	mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
							   }
					    }
					    mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					    floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);     //say it's still dragable situation

				    }
			    }else {
			    	/** arrow state: swiping away from the edge restores the icon */
			    	if(location[0]<mfloatingIv.getWidth() && mStopX > mStartX){
			    		isDragable = true;
			    		wmParams.x = 0;
			    		mTouchStartX = mStartX = mStopX = mTouchCurrentX = 0;
			    		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
			    		if(showRedSpots){
			    			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
			    		}else {
			    			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
			    		}
			    		floatHandler.removeCallbacks(floatRunnable);
			    		floatHandler.postDelayed(floatRunnable, 2000);
			    	}
			    	if(location[0]>=mScreenWidth - mfloatingIv.getWidth() && mStopX < mStartX){
			    		isDragable = true;
			    		wmParams.x = mScreenWidth;
			    		mTouchStartX = mStartX = mStopX = mTouchCurrentX = mScreenWidth;
			    		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
			    		if(showRedSpots){
			    			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
			    		}else {
			    			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
			    		}
			    		floatHandler.removeCallbacks(floatRunnable);
			    		floatHandler.postDelayed(floatRunnable, 2000);
			    	}
			    }
				break;
			  default:
				break;
			}
			
			  // Every event, including ACTION_DOWN, must reach the detector for it to confirm
			  // single taps.
			  return mGestureDetector.onTouchEvent(event);      	
		}  
		 
    }  
    
    
	/**
	 * Finger's Touch Gesture
	 * 
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap on a collapsed arrow only expands it on its current side and rearms the 2000
			// ms collapse.
			if(!isMove && !isDragable){
				isDragable = true;
				int[] location = new int[2];				
				mfloatingIv.getLocationOnScreen(location);
				//left side
				if(location[0] < mfloatingIv.getWidth()){ 
					if(showRedSpots){
				        /** left part layout */
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_left"));
					}else {
				        /** left part layout */
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
					}
			    }else {
				    if(showRedSpots){
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "sdk_circle_spots_right"));
					}else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context, "letv_logo"));
					}
			    }
				
				
				//the top situation as not dragable,we add the autodismiss delay		    	 
				floatHandler.removeCallbacks(floatRunnable);
				floatHandler.postDelayed(floatRunnable, 2000); 		    	 
			}else if(!isMove){//click a button
				if(StringUtil.isNotNull(nickname) && StringUtil.isNotNull(headicon)){
					startUserCenterActivity();
				}else {//no login vallage,should initialize login firstly 
					// This callback replaces logincb. It runs before login's own handler sets
					// nickname, so no welcome toast appears for this login. The user center
					// receives file_300*300 as headicon.
					login(activity,new LoginCallback() {
						
						@Override
						public void onLoginResult(HashMap<String, Object> result) {
							if(result == null) return;
							account = (String) result.get("letv_uid");
							nickname = (String) result.get("nickname");
							headicon = (String) result.get("file_300*300");
							
							startUserCenterActivity();
						}
						
						@Override
						public void onLoginQuit() {
							
						}
					},false);
					
				}
			}
			// The tap is not consumed here; the superclass result is returned.
			return super.onSingleTapConfirmed(e);
		}
		
	}
	
	//init activity
	private void startUserCenterActivity() {
		
		
		/** 网络连接状态请求 */
		if(!DeviceUtil.isNetworkConnected(context)){
			// Started from the application context, so offline taps only toast and return.
			ToastUtil.showTopToast(context, context.getResources().getString(ResourceUtil.getStringResource(context, "sdk_net_error")));
			return;
		}
		 
		Intent intent = new Intent();  
		// Every user field and identifier goes as an extra; the key names must match what the user
		// center reads.
		intent.setClass(context, LeSDKMainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("sdk_nickname", nickname);
		intent.putExtra("sdk_headicon", headicon);
		intent.putExtra("sdk_account", account);
		intent.putExtra("sdk_appid", appid);
		intent.putExtra("sdk_versionname", LETVSDK_VERSION_NAME);
		intent.putExtra("sdk_channelid", channelno);
		intent.putExtra("sdk_mac", macString);
		intent.putExtra("sdk_imei", imeiString);
		intent.putExtra("sdk_accesstoken", accesstoken);
		Log.i("LetvSDK", "UserCenterActivity---fucking---nickname = "+nickname+
				" headicon = "+headicon+" account = "+account+
				" appid = "+appid+" sdkvn = "+LETVSDK_VERSION_NAME+" channelno = "+channelno+
				" mac = "+macString+" imei = "+imeiString);
		context.startActivity(intent);
	}
	//after operate coupon or message ,update both the SharedPreferences and current flag variable
	public void updateRedSpots() {
	// Reads the same "letvsdk" file that getHasUpdate writes through the application context.
	SharedPreferences hidesp = activity.getSharedPreferences("letvsdk", 0);
	int coupon_red = hidesp.getInt(account+"_coupon_red", 0);
	int message_red = hidesp.getInt(account+"_message_red", 0);
	// Either flag at 1 turns the spots on; both missing or not 1 turn them off.
	if((coupon_red == 1) || (message_red == 1)){//show both red spots and red point					
			showRedSpots = true;
		}else {
			showRedSpots = false;
		}
	}


	

}
