/*
 * Lets the user pick a top-up amount, either by tapping one of six preset amount views or by
 * typing into an edit field, and then starts a virtual-coin payment through LetvPayOathSDK.
 * onCreate reads the user info, user id and access token from the launching intent. initView then
 * wires up the action bar, the presets, the text watcher and the next button. Preset taps and the
 * text watcher share lastView so that the highlighted preset stays in step with the typed amount.
 * After a SUCCESS result, perfectInfoGuide decides whether to offer a one-time prompt to bind a
 * phone or set a password before the screen closes.
 */
package com.letv.letvsdk.activity.topup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.accountoauth.utils.LeSettingManager;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.LetvSDK;
import com.letv.letvsdk.activity.security.BindingPhoneActivity;
import com.letv.letvsdk.activity.security.SetPasswordActivity;
import com.letv.letvsdk.datamodel.LePayUserInfo;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.RandomUtil;
import com.letv.letvsdk.utils.ToastUtil;
import com.letv.letvsdk.widget.LeConfirmDialog;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;

import java.util.ArrayList;

public class LePaySelectActivity extends Activity {
    private Context context;

    /**
     * The six preset views in display order; actionClick walks this list so that only the tapped
     * one is marked selected.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private TextView rmb10;
    private TextView rmb30;
    private TextView rmb50;
    private TextView rmb100;
    private TextView rmb300;
    private TextView rmb500;
    private EditText payValueEditText;
    private Button nextButton;
    private LePayUserInfo userInfo;
    /**
     * Intent extra key under which the caller passes a serialized LePayUserInfo; if the extra is
     * absent, userInfo stays null, which perfectInfoGuide treats as an incomplete account.
     */
    public static final String USER_INFO = "USER_INFO";

    /**
     * Both values are overwritten in onCreate by the USER_ID and sdk_accesstoken extras, so they
     * become null rather than empty when the caller omits them; both go into the payment request,
     * and userId is also forwarded to the follow-up screens.
     */
    private String userId = "";
    private String accessToken = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(ResourceUtil.getLayoutResource(this, "activity_le_pay_select"));
        context = this;
        Intent intent = getIntent();
        userInfo = (LePayUserInfo) intent.getSerializableExtra(USER_INFO);
        userId = intent.getStringExtra("USER_ID");
        accessToken = intent.getStringExtra("sdk_accesstoken");
        initView();
    }

    /**
     * Tells programmatic text apart from user typing: actionClick sets lastView before calling
     * setText, so the change that setText causes only clears lastView and the preset stays
     * highlighted, while any later non-empty edit finds lastView null and clears every highlight.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (length > 0) {
                // Example: tapping 30 writes "30" and leaves 30 selected; typing one more 0 gives
                // "300", lastView is null by then, and actionClick(null) deselects all presets.
                // Clearing the field to empty changes nothing.
                if (lastView == null) {
                    actionClick(null);
                } else {
                    lastView = null;
                }
            }

        }
    };

    private void initView() {
        /** LeMainViewParent **/
        LeMainViewParent viewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        // Refreshes the shared parent view each time initView runs, including after a
        // configuration change.
        viewParent.refreshView();
        /** LeMainViewActionBar **/
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        // Close tears down every activity tracked by LeActivityManager, while back finishes only
        // this one.
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            public void onClose() {
                LeActivityManager.closeAllActivity(LePaySelectActivity.this);
            }

            public void onBack() {
                LeActivityManager.finishActivity((Activity) context);
            }
        });
        initRMBTextViews();
        payValueEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_value_edit"));
        // initView also runs from onConfigurationChanged on the same views, so removing the
        // watcher first keeps a single one registered instead of stacking duplicates that would
        // each react to one edit.
        payValueEditText.removeTextChangedListener(textWatcher);
        payValueEditText.addTextChangedListener(textWatcher);
        nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_next_button"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String inputData = payValueEditText.getText().toString();
                // isEmpty is checked first, so the parse is never reached on an empty field; an
                // empty, zero or negative amount shows a toast and leaves the screen unchanged.
                if (TextUtils.isEmpty(inputData)
                        || Integer.valueOf(inputData) <= 0) {
                    Toast.makeText(
                            context,
                            getResources()
                                    .getString(
                                            ResourceUtil
                                                    .getStringResource(
                                                            LePaySelectActivity.this,
                                                            "le_sdk_pay_select_right_amount")),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                int rmbValue = Integer.valueOf(inputData);
                LePayInfo payInfo = new LePayInfo();
                payInfo.setLetv_user_access_token(accessToken);
                payInfo.setLetv_user_id(userId);
                // The price is the whole amount as a decimal string, e.g. 50 becomes "50".
                payInfo.setPrice(rmbValue + "");
                // Each tap on next builds a fresh order number from RandomUtil.
                payInfo.setCooperator_order_no(RandomUtil.getRandom());
                payInfo.setProduct_name("乐游币");
                payInfo.setProduct_desc("乐游币");
                payInfo.setOrder_sdk_version(LetvSDK.LETVSDK_VERSION_CODE);
                LetvPayOathSDK.StartPayVirtualCoin(LePaySelectActivity.this, payInfo,
                    new LetvPayOathSDK.LePayCallback() {

                        // Only three result codes are acted on: NONETWORK shows the network-error
                        // string, SUCCESS runs perfectInfoGuide, and FAILT shows the message from
                        // the SDK; any other code leaves the screen as it is.
                        public void LePayResult(String retCode, String msg) {
                            super.LePayResult(retCode, msg);
                            if (retCode.equals("NONETWORK")) {
                                ToastUtil.showTopToast(
                                        LePaySelectActivity.this, getResources().getString(
                                                ResourceUtil.getStringResource(
                                                        LePaySelectActivity.this,
                                                        "sdk_net_error")));
                            } else if (retCode.equals("SUCCESS")) {
                                perfectInfoGuide();
                            } else if (retCode.equals("FAILT")) {
                                ToastUtil.showTopToast(
                                        LePaySelectActivity.this, msg);
                            }
                        }

                        // The overload that also carries the order number only passes its
                        // arguments through to the base callback.
                        public void LePayResult(String retCode, String msg,
                                                String cooperator_order_no) {
                            super.LePayResult(retCode, msg,
                                    cooperator_order_no);
                        }
                    });
            }
        });

    }

    /**
     * Each preset carries its amount as an Integer tag, which actionClick turns into the text
     * written to the edit field.
     */
    private void initRMBTextViews() {
        rmb10 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_10"));
        rmb30 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_30"));
        rmb50 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_50"));
        rmb100 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_100"));
        rmb300 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_300"));
        rmb500 = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_pay_select_rmb_500"));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                actionClick(v);
            }
        };
        rmb10.setOnClickListener(onClickListener);
        rmb10.setTag(10);
        rmb30.setOnClickListener(onClickListener);
        rmb30.setTag(30);
        rmb50.setOnClickListener(onClickListener);
        rmb50.setTag(50);
        rmb100.setOnClickListener(onClickListener);
        rmb100.setTag(100);
        rmb300.setOnClickListener(onClickListener);
        rmb300.setTag(300);
        rmb500.setOnClickListener(onClickListener);
        rmb500.setTag(500);
        views.add(rmb10);
        views.add(rmb30);
        views.add(rmb50);
        views.add(rmb100);
        views.add(rmb300);
        views.add(rmb500);
    }

    /**
     * The preset most recently applied through actionClick; it is null after the watcher has
     * consumed it or after the user types. Shared with textWatcher.
     */
    private View lastView = null;

    /**
     * Selection is matched by reference, so passing null deselects every preset. lastView must be
     * set before setText, because setText fires the watcher synchronously and the watcher reads
     * lastView to tell this change apart from typing.
     */
    private void actionClick(View view) {
        lastView = view;
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v == view) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
        if (view != null && view.getTag() != null) {
            String valueString = view.getTag().toString();
            payValueEditText.setText(valueString);
            // Moves the cursor to the end of the text, e.g. after "100" it sits at position 3, so
            // further typing appends to the amount.
            payValueEditText.setSelection(payValueEditText.getText().length());
        }
    }

    /**
     * Rebinds listeners and refreshes the layout without calling setContentView again, so
     * findViewById returns the existing views.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    /**
     * Decides what follows a successful payment. The account counts as incomplete when userInfo is
     * missing, the phone is empty or isSetPass is anything but 1. Only in that case, and only
     * while the stored flag is false, is the dialog shown; every other path finishes the activity
     * at once.
     */
    private void perfectInfoGuide() {
        // context is assigned in onCreate; if it is unset, the screen simply closes.
        if (context == null) {
            LeActivityManager.finishActivity(this);
            return;
        }

        boolean isNeedPerfect;
        if (userInfo == null) {
            isNeedPerfect = true;
        } else {
            String telephone = userInfo.getTelephone();
            int isSetPass = userInfo.getIsSetPass();

            isNeedPerfect = TextUtils.isEmpty(telephone) || isSetPass != 1;
        }

        if (isNeedPerfect) {
            // The flag defaults to false, so a first-time user sees the prompt.
            boolean isPerfectInfoGuide = LeSettingManager.get(context).getBoolean(IS_PERFECT_INFO_GUIDE, false);
            if (!isPerfectInfoGuide) {
                String title = getString(ResourceUtil
                        .getStringResource(context, "le_sdk_perfect_safe_info_remind"));
                String positiveBtn = getString(ResourceUtil
                        .getStringResource(context, "le_sdk_perfect_go"));
                String negativeBtn = getString(ResourceUtil
                        .getStringResource(context, "le_sdk_skip"));
                LeConfirmDialog confirmDialog = new LeConfirmDialog(context, title,
                        positiveBtn, negativeBtn, new LeConfirmDialog.LeConfirmListener() {

                    @Override
                    public void onRightButtonClick() {
                        // 跳过
                        LeActivityManager.finishActivity(LePaySelectActivity.this);
                    }

                    @Override
                    public void onLeftButtonClick() {
                        // 完善
                        if (userInfo == null || TextUtils.isEmpty(userInfo.getTelephone())) {
                            Intent intent = new Intent();
                            intent.setClass(context, BindingPhoneActivity.class);
                            intent.putExtra("USER_ID", userId);

                            intent.putExtra("IS_HAS_NEXT", userInfo == null ? true : userInfo.getIsSetPass() != 1);
                            LeActivityManager.startActivity(LePaySelectActivity.this, intent);
                            LeActivityManager.finishActivity(LePaySelectActivity.this);
                        } else {
                            // A phone that is present with the password unset leads straight to
                            // SetPasswordActivity, with the bound phone passed along. With both
                            // present this button does nothing, but perfectInfoGuide does not show
                            // the dialog in that case.
                            if (userInfo.getIsSetPass() != 1) {
                                Intent intent = new Intent();
                                intent.setClass(context, SetPasswordActivity.class);
                                intent.putExtra("USER_ID", userId);
                                intent.putExtra("BOUND_PHONE", userInfo.getTelephone());
                                LeActivityManager.startActivity(LePaySelectActivity.this, intent);
                                LeActivityManager.finishActivity(LePaySelectActivity.this);
                            }
                        }
                    }
                });
                confirmDialog.show();
                // The flag is stored as soon as the dialog is shown, whichever button is later
                // pressed, so the prompt appears at most once while that setting persists.
                LeSettingManager.edit(context).putBoolean(IS_PERFECT_INFO_GUIDE, true).apply();
            } else {
                LeActivityManager.finishActivity(this);
            }
        } else {
            LeActivityManager.finishActivity(this);
        }
    }

    /**
     * Preference key that records whether the completion prompt has already been shown.
     */
    private static final String IS_PERFECT_INFO_GUIDE = "IS_PERFECT_INFO_GUIDE";

}
