/*
 * Shows the user's payment-security settings (bound phone, payment password and SMS payment
 * reminder) and sends each row tap to the matching flow. Every onResume fetches the user info for
 * the intent's user id, stores the phone, the password flag and the reminder flag in fields, and
 * redraws the rows through initData. initView also draws the rows once from the default field
 * values before any answer arrives. Taps on the arrow rows all go through one shared click
 * listener that dispatches on the clicked view. Changing the phone, editing the password or
 * recovering it first opens a phone-verification screen for a result, and onActivityResult then
 * opens the follow-up screen chosen by the request code.
 */
package com.letv.letvsdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.letv.letvsdk.datamodel.LePayUserInfo;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.VerifyCodeRequestUtil;
import com.letv.letvsdk.widget.LeConfirmDialog;
import com.letv.letvsdk.widget.LeItemViewArrow;
import com.letv.letvsdk.widget.LeItemViewSwitch;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;
import com.letv.letvsdk.widget.LeSwitchView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付安全页面
 */
public class LePaySafeActivity extends Activity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares them to pick which
     * screen follows a verification.
     */
    public static final int REQUEST_CODE_REPLACE_PHONE = 1000;
    public static final int REQUEST_CODE_EDIT_PASSWORD = 1001;
    public static final int REQUEST_CODE_FORGET_PASSWORD = 1002;

    private String userId = "";
    /**
     * Null until user info arrives. An empty value means no phone is bound and changes what the
     * binding, password and reminder rows do.
     */
    private String bindingPhone;
    private Context context;
    private LeItemViewArrow bindingPhoneView, payPasswordView, editPasswordView, forgetPasswordView;
    private LeItemViewSwitch payRemindSwitchView;

    /**
     * Both flags start false. They are set from a successful user-info response, and isPayRemind
     * also from a successful reminder toggle.
     */
    private boolean isSetPassword;
    private boolean isPayRemind ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_le_pay_safe"));
        context = this;
        Intent intent = getIntent();
        this.userId = intent.getStringExtra("USER_ID");
        initView();
    }

    /**
     * Finds the rows again on each call, so after a configuration change the fields point at the
     * current views before initData fills them from the stored values.
     */
    private void initView() {
        LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        parent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(LePaySafeActivity.this);
            }

            @Override
            public void onBack() {
                LePaySafeActivity.this.finish();
            }
        });
        bindingPhoneView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(context, "le_pay_safe_binding_phone_layout"));
        payPasswordView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(context, "le_pay_safe_pay_password_layout"));
        editPasswordView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(context, "le_pay_safe_edit_password_layout"));
        forgetPasswordView = (LeItemViewArrow) findViewById(ResourceUtil.getIdResource(context, "le_pay_safe_forget_password_layout"));
        payRemindSwitchView = (LeItemViewSwitch) findViewById(ResourceUtil.getIdResource(context, "le_pay_safe_pay_remind_layout"));
        initData();
    }

    private String getStringResource(int resId) {
        return getResources().getString(resId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the refresh in onResume, and not only in onCreate, reloads the settings after
        // returning from a child screen, for example after a phone was bound or a password was
        // set.
        refreshAllData();
    }

    /**
     * 刷新页面数据
     */
    private void refreshAllData() {
        IRequest<LePayUserInfo> userInfoIRequest = RequestMaker.getInstance().getLePayUserInfo(this.userId);
        userInfoIRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<LePayUserInfo>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<LePayUserInfo> result, String resultString) {
                // A null entity leaves the fields and rows unchanged, as does a failed request.
                LePayUserInfo userInfo = result.getResponseObject().getEntity();
                if (userInfo != null) {
                    bindingPhone = userInfo.getTelephone();
                    int setPasswordCode = userInfo.getIsSetPass();
                    // The server flags are compared with 1: for example, getIsSetPass() returning
                    // 1 makes isSetPassword true, and any other value makes it false.
                    isSetPassword = setPasswordCode == 1;
                    int payRemind = userInfo.getIsSmsAlert();
                    isPayRemind = (payRemind == 1);
                    initData();
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<LePayUserInfo> result, String resultString) {

            }
        });
        userInfoIRequest.start();
    }

    /**
     * Builds each row from the fields. Without a phone, the binding row shows the "none" text with
     * an arrow; with a phone, it shows the number without the arrow.
     */
    private void initData() {
        String bindingPhoneTitle = this.bindingPhone;
        boolean isShowArrow = false;
        if (TextUtils.isEmpty(bindingPhoneTitle)) {
            bindingPhoneTitle = getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_binding_none"));
            isShowArrow = true;
        }
        this.bindingPhoneView.init(getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_binding_phone")),
                bindingPhoneTitle, isShowArrow, true, listener);
        // The password rows are exclusive: a set password shows the edit and forget rows and hides
        // the set-password row, and an unset password does the reverse.
        if (isSetPassword) {
            payPasswordView.setVisibility(View.GONE);
            editPasswordView.setVisibility(View.VISIBLE);
            forgetPasswordView.setVisibility(View.VISIBLE);
            this.editPasswordView.init(getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_edit_password")),
                    null, true, false, listener);
            this.forgetPasswordView.init(getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_forget_password")),
                    null, true, false, listener);
        } else {
            editPasswordView.setVisibility(View.GONE);
            forgetPasswordView.setVisibility(View.GONE);
            payPasswordView.setVisibility(View.VISIBLE);
            this.payPasswordView.init(getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_pay_password")),
                    getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_pay_setting_none")), true, false, listener);
        }
        // The fourth argument is true when no phone is bound. Each switch change sends a request
        // through setPayRemind.
        this.payRemindSwitchView.init(getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_pay_remind")),
                isPayRemind, false, TextUtils.isEmpty(bindingPhone), new LeSwitchView.LeSwitchChangedListener() {
                    @Override
                    public void onStatus(LeSwitchView leSwitchView, boolean isOpen) {
                        setPayRemind(leSwitchView, isOpen);
                    }
                });

    }

    /**
     * Matches the clicked view by reference against the four arrow rows. The reminder row is given
     * only its switch listener, not this one.
     */
    private void actionClick(View view) {
        if (view == bindingPhoneView) {
            actionBindingPhoneClick();
        } else if (view == payPasswordView) {
            actionPayPasswordClick();
        } else if (view == editPasswordView) {
            startVerifyBoundPhoneActivity(REQUEST_CODE_EDIT_PASSWORD, VerifyCodeRequestUtil.VerifyCodeType.editPassword);
        } else if (view == forgetPasswordView) {
            startVerifyBoundPhoneActivity(REQUEST_CODE_FORGET_PASSWORD, VerifyCodeRequestUtil.VerifyCodeType.forgetPassword);
        }
    }

    //点击绑定手机View的动作
    private void actionBindingPhoneClick() {
        // With a bound phone, replacing it requires confirming a dialog and then verifying the
        // current phone. Without one, BindingPhoneActivity opens directly with IS_HAS_NEXT false,
        // so it closes after binding.
        if (!TextUtils.isEmpty(this.bindingPhone)) {
            LeConfirmDialog confirmDialog = new LeConfirmDialog(context,
                    getStringResource(ResourceUtil.getStringResource(context, "le_pay_safe_confirm_change_password_title")),
                    getStringResource(ResourceUtil.getStringResource(context, "le_sdk_confirm")),
                    getStringResource(ResourceUtil.getStringResource(context, "le_sdk_cancel")),
                    new LeConfirmDialog.LeConfirmListener() {
                        @Override
                        public void onRightButtonClick() {

                        }

                        @Override
                        public void onLeftButtonClick() {
                            // Only the left button starts the verification; the right button's
                            // handler does nothing.
                            startVerifyBoundPhoneActivity(REQUEST_CODE_REPLACE_PHONE, VerifyCodeRequestUtil.VerifyCodeType.bindingPhone);
                        }
                    });
            confirmDialog.show();
        } else {
            Intent intent = new Intent();
            intent.putExtra(BindingPhoneActivity.IS_HAS_NEXT, false);
            intent.setClass(context, BindingPhoneActivity.class);
            intent.putExtra("USER_ID", this.userId);
            LeActivityManager.startActivity(this, intent);
        }
    }

    //点击支付密码View的动作
    private void actionPayPasswordClick() {
        // A bound phone lets the user set the password at once. Without one, binding comes first
        // with IS_HAS_NEXT true, so BindingPhoneActivity goes on to SetPasswordActivity
        // afterwards.
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(this.bindingPhone)) {
            intent.setClass(context, SetPasswordActivity.class);
            intent.putExtra("BOUND_PHONE", bindingPhone);
            intent.putExtra("USER_ID", this.userId);
            LeActivityManager.startActivity(this, intent);
        } else {
            intent.setClass(context, BindingPhoneActivity.class);
            intent.putExtra("USER_ID", this.userId);
            intent.putExtra(BindingPhoneActivity.IS_HAS_NEXT, true);
            LeActivityManager.startActivity(this, intent);
        }
    }

    //打开或关闭支付提醒，失败时恢复开关状态
    private void setPayRemind(final LeSwitchView switchView, final boolean payRemind) {
        final IRequest<String> payRemindIRequest = RequestMaker.getInstance().setLePayRemind(this.userId, payRemind);
        payRemindIRequest.setOnNetworkCompleteListener(new OnNetworkCompleteListener<String>() {
            @Override
            public void onNetworkCompleteSuccess(IRequest<String> result, String resultString) {
                // isPayRemind holds the last state the server accepted, so a later failure can
                // reset the switch to it.
                isPayRemind = payRemind;
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<String> result, String resultString) {
                // For example, turning the switch on while isPayRemind is false and getting a
                // failure sets the switch back to off.
                switchView.setLeSwitchState(isPayRemind);
                String error;
                // The toast text is the response's "msg" field. A body that is not JSON or lacks
                // that field gives the fixed parse message, and an empty body gives the localized
                // reminder-error string.
                if (!TextUtils.isEmpty(resultString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultString);
                        error = jsonObject.getString("msg");
                    } catch (JSONException e) {
                        error = "data farmat parse error";
                    }
                } else {
                    error = getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_pay_remind_error"));
                }
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
        payRemindIRequest.start();
    }

    /**
     * 跳转到验证已绑定手机页面
     */
    private void startVerifyBoundPhoneActivity(int requestCode, VerifyCodeRequestUtil.VerifyCodeType verifyType) {
        Intent intent = new Intent();
        intent.setClass(context, VerifyBoundPhoneActivity.class);
        // The verification type travels as its enum ordinal int, so its meaning depends on the
        // order of VerifyCodeRequestUtil.VerifyCodeType.
        intent.putExtra("VERIFY_TYPE", verifyType.ordinal());
        intent.putExtra("BOUND_PHONE", this.bindingPhone);
        intent.putExtra("USER_ID", this.userId);
        LeActivityManager.startActivityForResult(this, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A verify error shows the verification-failed toast and a verify cancel does nothing. Every
        // other result code, RESULT_OK and RESULT_CANCELED included, opens the follow-up screen for
        // requestCode.
        if (resultCode == VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_ERROR) {
            Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_verify_phone_error")), Toast.LENGTH_SHORT).show();
        } else if (resultCode == VerifyBoundPhoneActivity.RESULT_CODE_VERIFY_CANCEL) {
            // 不做处理
        } else {
            Intent intent = new Intent();
            // Replacing the phone opens BindingPhoneActivity without IS_HAS_NEXT, so that screen
            // reads the default false and finishes after binding.
            if (requestCode == REQUEST_CODE_REPLACE_PHONE) {
                intent.setClass(context, BindingPhoneActivity.class);
                intent.putExtra("USER_ID", this.userId);
                LeActivityManager.startActivity(this, intent);
            } else if (requestCode == REQUEST_CODE_EDIT_PASSWORD) {
                // Editing the password goes through VerifyPasswordActivity next, while a forgotten
                // password goes straight to SetPasswordActivity.
                intent.setClass(context, VerifyPasswordActivity.class);
                intent.putExtra("BOUND_PHONE", bindingPhone);
                intent.putExtra("USER_ID", this.userId);
                LeActivityManager.startActivity(this, intent);
            } else if (requestCode == REQUEST_CODE_FORGET_PASSWORD) {
                intent.setClass(context, SetPasswordActivity.class);
                intent.putExtra("BOUND_PHONE", bindingPhone);
                intent.putExtra("USER_ID", this.userId);
                LeActivityManager.startActivity(this, intent);
            }
        }
    }

    /**
     * Field initializers run before onCreate, so this single listener already exists when initView
     * first passes it to the rows.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            actionClick(view);
        }
    };

}
