/*
 * Shows the SDK home screen for one account. onCreate copies the account, app, device and token
 * values from the launching Intent into fields. Each onResume and each handled configuration
 * change rebuilds the screen through initView, which wires the close button, shows nickname,
 * avatar and coin balance, and starts two requests: one fetches user info and reformats the
 * balance, the other (getHasUpdate) stores a timestamp and red-dot flags in the "letvsdk"
 * preferences. The grid adapter reads those flags when it is built, and a grid tap clears the
 * matching flag before starting a feature screen with the saved values as extras.
 */
package com.letv.letvsdk.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.activity.aboutus.AboutUsActivity;
import com.letv.letvsdk.activity.bankcard.BankCardActivity;
import com.letv.letvsdk.activity.coupon.CouponActivity;
import com.letv.letvsdk.activity.history.TransactionHistoryActivity;
import com.letv.letvsdk.activity.inbox.MessageActivity;
import com.letv.letvsdk.activity.security.LePaySafeActivity;
import com.letv.letvsdk.activity.topup.LePaySelectActivity;
import com.letv.letvsdk.datamodel.LePayUserInfo;
import com.letv.letvsdk.datamodel.MessageNewModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.LoadImageUtil;
import com.letv.letvsdk.utils.StringFormatUtil;
import com.letv.letvsdk.utils.ToastUtil;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;
import com.letv.letvsdk.widget.RoundImageView;

import java.text.DecimalFormat;

public class LeSDKMainActivity extends Activity {

    /**
     * Filled from the launching Intent in onCreate; getStringExtra returns null for an absent
     * extra, so these "" defaults are replaced by null in that case.
     */
    private String nickname = "";
    private String headicon = "";
    private String account = "";
    private String appid = "";
    private String sdkvn = "";
    private String channelid = "";
    private String mac = "";
    private String imei = "";
    private String accesstoken = "";
    /**
     * Balance text shown until the user-info request succeeds; because the field outlives each
     * initView call, later rebuilds show the last fetched value rather than "0.00".
     */
    private String coinAmount = "0.00";
    /**
     * Kept as a Context for some of the resource lookups in initView.
     */
    private Activity activity = null;
    private LeSDKMainGridView gridview = null;
    /**
     * Stays null until the user-info request succeeds, so a top-up tap before then sends a null
     * USER_INFO extra.
     */
    private LePayUserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Layout, views, strings and colors are all resolved by name at run time through
        // ResourceUtil rather than through R constants.
        setContentView(ResourceUtil.getLayoutResource(this, "lesdk_main_layout"));
        // ADJUST_NOTHING keeps the window from resizing or panning when a soft keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Intent intent = getIntent();
        nickname = intent.getStringExtra("sdk_nickname");
        headicon = intent.getStringExtra("sdk_headicon");
        account = intent.getStringExtra("sdk_account");
        appid = intent.getStringExtra("sdk_appid");
        sdkvn = intent.getStringExtra("sdk_versionname");
        channelid = intent.getStringExtra("sdk_channelid");
        mac = intent.getStringExtra("sdk_mac");
        imei = intent.getStringExtra("sdk_imei");
        accesstoken = intent.getStringExtra("sdk_accesstoken");
    }

    /**
     * Runs on every resume and handled configuration change, so each call rebinds all listeners,
     * builds a new grid adapter and fires both network requests again.
     */
    private void initView() {
        LeMainViewParent main_layout = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this,
                "le_main_parent"));
        main_layout.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this,
                "le_main_view_action_bar"));
        actionBar.init(false, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                // Closing from the action bar ends every activity tracked by LeActivityManager,
                // not just this one.
                LeActivityManager.closeAllActivity(LeSDKMainActivity.this);
            }

            @Override
            public void onBack() {}
        });

        // Being offline only triggers a toast; the requests below are still started.
        if (!DeviceUtil.isNetworkConnected(this)) {
            ToastUtil.showTopToast(
                    this,
                    getResources()
                            .getString(ResourceUtil.getStringResource(this, "sdk_net_error")));
        }

        getHasUpdate(account, appid);

        // 获取乐视币余额
        IRequest<LePayUserInfo> userInfoRequest = RequestMaker.getInstance().getLePayUserInfo(account);
        userInfoRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<LePayUserInfo>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<LePayUserInfo> request, String resultString) {
                Log.i("LetvSDK", "getUserInfo---onNetworkCompleteSuccess---resultString = " + resultString);
                // A null entity skips the update, leaving the previously shown balance.
                userInfo = request.getResponseObject().getEntity();
                if (userInfo != null) {
                    // "#0.00" always gives two decimals and at least one integer digit: 0.5
                    // becomes "0.50" and 1234.567 becomes "1234.57".
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                    coinAmount = decimalFormat.format(userInfo.getMobileCoin());
                    Log.i("LetvSDK", "getMobileCoin-----coins = " + userInfo.getMobileCoin() + " coinAmount = "
                            + coinAmount);
                    // The view is looked up again here because the callback cannot see the local
                    // currencyText declared further down.
                    TextView currencyText = (TextView) findViewById(ResourceUtil.getIdResource(
                            LeSDKMainActivity.this, "game_currency"));
                    // StringFormatUtil is given the full formatted text, the amount substring and
                    // the orange color resource; getResult supplies the text set on the view.
                    StringFormatUtil spanStr = new StringFormatUtil(LeSDKMainActivity.this, String.format(
                            getResources().getString(
                                    ResourceUtil.getStringResource(LeSDKMainActivity.this,
                                            "lesdk_game_currency_amount")), coinAmount), coinAmount,
                            ResourceUtil.getColorResource(LeSDKMainActivity.this, "lesdk_orange")).fillColor();

                    Log.i("LetvSDK", "currencyText------coinAmount = " + coinAmount);
                    currencyText.setText(spanStr.getResult());
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<LePayUserInfo> request, String resultString) {
                // A failure is only logged; the balance keeps whatever it showed before.
                Log.i("LetvSDK", "getUserInfo---onNetworkCompleteFailed---resultString = " + resultString);
            }
        }).start();

        // 头像
        RoundImageView headimg = (RoundImageView) findViewById(ResourceUtil.getIdResource(this, "head_icon"));
        new LoadImageUtil(headimg).execute(headicon);
        // 昵称
        TextView nickText = (TextView) findViewById(ResourceUtil.getIdResource(this, "user_name"));
        nickText.setText(nickname);
        // 乐视币数量
        TextView currencyText = (TextView) findViewById(ResourceUtil.getIdResource(this, "game_currency"));
        // Shows the current coinAmount at once, before the balance request answers.
        StringFormatUtil spanStr = new StringFormatUtil(this, String.format(getResources().getString(
                ResourceUtil.getStringResource(activity, "lesdk_game_currency_amount")), coinAmount), coinAmount,
                ResourceUtil.getColorResource(this, "lesdk_orange")).fillColor();
        Log.i("LetvSDK", "currencyText------coinAmount = " + coinAmount);
        currencyText.setText(spanStr.getResult());
        // 充值按钮
        Button topupBtn = (Button) findViewById(ResourceUtil.getIdResource(activity, "top_up"));
        topupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LePaySelectActivity.class);
                // EXCLUDE_FROM_RECENTS keeps the target out of the recent-apps list; SINGLE_TOP
                // reuses it if it is already at the top of the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("USER_INFO", userInfo);
                intent.putExtra("USER_ID", account);
                intent.putExtra("sdk_accesstoken", accesstoken);
                LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
            }
        });

        // 功能列表点击
        gridview = (LeSDKMainGridView) findViewById(ResourceUtil.getIdResource(this, "gridview"));
        // A fresh adapter reads the red-dot flags from preferences at this moment.
        gridview.setAdapter(new LeSDKMainGridAdapter(this, account));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("LetvSDK", "onItemClick----------position = " + position + " id = " + id);
                // Mode 0 is MODE_PRIVATE; the same "letvsdk" file is shared with getHasUpdate and
                // the adapter, with keys prefixed by the account so each account keeps its own
                // flags.
                SharedPreferences hidesp = getSharedPreferences("letvsdk", 0);
                SharedPreferences.Editor editor = hidesp.edit();
                Intent intent = new Intent();
                // Positions follow the adapter's label order: 0 coupons, 1 bank cards, 2 inbox, 3
                // payment security, 4 transaction history, 5 about us.
                switch (position) {
                    case 0:
                        // 游戏券
                        // 修改优惠券小红点
                        editor.putInt(account + "_coupon_red", 0);
                        // commit writes synchronously, so the flag is stored before the coupon
                        // screen starts and before any later adapter reads it.
                        editor.commit();
                        // 刷新列表
                        ((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged();

                        intent.setClass(getApplicationContext(), CouponActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Only the coupon and inbox screens receive the app and device extras; the
                        // other screens get just USER_ID, and about-us gets nothing.
                        intent.putExtra("USER_ID", account);
                        intent.putExtra("sdk_appid", appid);
                        intent.putExtra("sdk_versionname", sdkvn);
                        intent.putExtra("sdk_channelid", channelid);
                        intent.putExtra("sdk_mac", mac);
                        intent.putExtra("sdk_imei", imei);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 1:
                        // 银行卡
                        intent.setClass(getApplicationContext(), BankCardActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 2:
                        // 修改小红点
                        editor.putInt(account + "_message_red", 0);
                        // The grid is not refreshed here; the cleared dot disappears when onResume
                        // rebuilds the adapter on return.
                        editor.commit();
                        // 收件箱
                        intent.putExtra("USER_ID", account);
                        intent.putExtra("sdk_appid", appid);
                        intent.putExtra("sdk_versionname", sdkvn);
                        intent.putExtra("sdk_channelid", channelid);
                        intent.putExtra("sdk_mac", mac);
                        intent.putExtra("sdk_imei", imei);
                        intent.setClass(getApplicationContext(), MessageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 3:
                        // 支付安全
                        intent.setClass(getApplicationContext(), LePaySafeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 4:
                        // 交易记录
                        intent.setClass(getApplicationContext(), TransactionHistoryActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("USER_ID", account);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    case 5:
                        // 关于我们
                        intent.setClass(getApplicationContext(), AboutUsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        LeActivityManager.startActivity(LeSDKMainActivity.this, intent);
                        break;
                    // Any position beyond 5 is ignored.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume refreshes the balance and red dots each time the user returns
        // from a feature screen.
        initView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only for changes the activity declares it handles in its manifest; the view is
        // rebuilt in place instead of the activity being recreated.
        initView();
    }

    /**
     * Sends the stored timestamp (empty on first run) with app and device values. On success it
     * stores the returned timestamp for the next call and sets a flag only when the server reports
     * exactly 1, so a reply of 0 never clears an existing dot; only a grid tap sets a flag back to
     * 0.
     */
    private void getHasUpdate(String letvUserId, String appid) {
        final SharedPreferences hidesp = getSharedPreferences("letvsdk", 0);
        // Keys use the account field while the request uses letvUserId; initView passes account,
        // so both match.
        String timeStamp = hidesp.getString(account + "_timeStamp", "");
        IRequest<MessageNewModel> newRequest = RequestMaker.getInstance().getMessageNewRequest(letvUserId, appid,
                timeStamp, sdkvn, channelid, mac, imei);
        newRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNewModel>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<MessageNewModel> request, String resultString) {
                MessageNewModel new_model = request.getResponseObject().getEntity();
                SharedPreferences.Editor editor = hidesp.edit();
                editor.putString(account + "_timeStamp", new_model.getTimeStamp());
                if (new_model.getCoupon() == 1) {
                    editor.putInt(account + "_coupon_red", new_model.getCoupon());
                }
                if (new_model.getMessage() == 1) {
                    editor.putInt(account + "_message_red", new_model.getMessage());
                }
                editor.commit();
                Log.i("LetvSDK", "getMessageNewRequest---_timeStamp = " + new_model.getTimeStamp() + " _coupon_red = "
                        + new_model.getCoupon() + " _message_red = " + new_model.getMessage());
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<MessageNewModel> request, String resultString) {}
        }).start();
    }
}
