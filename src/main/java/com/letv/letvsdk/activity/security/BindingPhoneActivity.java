/*
 * Collects a phone number and an SMS verification code and submits them to bind that phone to the
 * user id passed in the launching intent. The verify-code button sends the code request and starts
 * a countdown timer. The timer's listener disables the button, shows the remaining seconds and
 * starts a receiver that fills in the code field; when the countdown ends it re-enables the button
 * and stops the receiver. The next button checks both fields and sends the binding request. On
 * success the screen either opens the password-setting screen or just closes, depending on the
 * IS_HAS_NEXT extra, and initView runs on creation and again on each configuration change.
 */
package com.letv.letvsdk.activity.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.LePhoneManagerUtil;
import com.letv.letvsdk.utils.VerifyCodeReceiver;
import com.letv.letvsdk.utils.VerifyCodeRequestUtil;
import com.letv.letvsdk.utils.VerifyCodeTimerUtil;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;

public class BindingPhoneActivity extends Activity {

    /**
     * Intent extra key. When it is true, a successful binding continues to SetPasswordActivity and
     * the submit button shows the "next" text instead of "finish".
     */
    public static final String IS_HAS_NEXT = "IS_HAS_NEXT";

    private boolean isHasNext;

    /**
     * Countdown that drives the verify button's state. It is created with the activity, so the
     * listener set in initView and the close in onDestroy act on the same instance.
     */
    private VerifyCodeTimerUtil codeUtil = new VerifyCodeTimerUtil();
    /**
     * Created once, at the end of the first initView, and started or stopped only through the
     * timer's start and end callbacks.
     */
    private VerifyCodeReceiver codeReceiver;

    private Context context;
    private EditText verifyCodeEditText;
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_binding_phone"));
        context = this;
        Intent intent = getIntent();
        this.isHasNext = intent.getBooleanExtra(IS_HAS_NEXT, false);
        // Replaces the empty default; getStringExtra yields null when the launcher set no USER_ID.
        this.userId = intent.getStringExtra("USER_ID");
        initView();
    }

    private void initView() {
        LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        parent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(BindingPhoneActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivity(BindingPhoneActivity.this);
            }
        });
        final EditText phoneEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_phone_edit"));
        verifyCodeEditText = (EditText) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_verify_code_edit"));
        final Button verifyButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_verify_code_btn"));
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditText.getText().toString();
                // The code request and the timer start only when the phone field is non-empty;
                // otherwise a toast asks for a phone number.
                if (!TextUtils.isEmpty(phone)) {
                    getVerifyCode(phone, VerifyCodeRequestUtil.VerifyCodeType.bindingPhone);
                    // The timer starts right after the request is sent, without waiting for the
                    // answer; a failed request stops it again in the onError callback of
                    // getVerifyCode.
                    codeUtil.start();
                } else {
                    Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.codeUtil.setVerifyCodeListener(new VerifyCodeTimerUtil.VerifyCodeListener() {
            @Override
            public void onVerifying(String currentSecond) {
                String resendStr = getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_resend"));
                verifyButton.setText(String.format("%s(%s)", resendStr, currentSecond));
            }

            @Override
            public void onVerifyStart() {
                verifyButton.setEnabled(false);
                // codeReceiver is already set here, because it is created at the end of initView,
                // before any click can start the timer.
                codeReceiver.start();
            }

            @Override
            public void onVerifyEnd() {
                verifyButton.setEnabled(true);
                codeReceiver.stop();
                verifyButton.setText(context.getResources().getString(ResourceUtil.getStringResource(context, "title_activity_binding_phone_verify_code")));
            }
        });
        Button nextButton = (Button) findViewById(ResourceUtil.getIdResource(context, "le_binding_phone_next_button"));
        // Picks the label from isHasNext; for example, a screen opened with IS_HAS_NEXT true shows
        // the le_sdk_next_content string.
        int buttonName = isHasNext ? ResourceUtil.getStringResource(context, "le_sdk_next_content") : ResourceUtil.getStringResource(context, "le_sdk_finish_content");
        nextButton.setText(buttonName);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindingPhone(phoneEditText.getText().toString(), verifyCodeEditText.getText().toString());
            }
        });
        // A configuration change runs initView again on the same views: the receiver, perhaps
        // already listening, is kept, so onVerifyEnd and onDestroy stop the one that runs.
        if (this.codeReceiver != null) {
            return;
        }
        this.codeReceiver = new VerifyCodeReceiver(context);
        this.codeReceiver.addListener(new VerifyCodeReceiver.VerifyCodeReceiverListener() {
            @Override
            public void onGetVerifyCode(String verifyCode) {
                if (!TextUtils.isEmpty(verifyCode)) {
                    verifyCodeEditText.setText(verifyCode);
                    verifyCodeEditText.setSelection(verifyCodeEditText.getText().length());
                }
            }
        });
    }

    /**
     * The type goes to the server as its enum ordinal in string form, so reordering
     * VerifyCodeRequestUtil.VerifyCodeType changes the value sent. Success needs no action because
     * the countdown is already running.
     */
    private void getVerifyCode(String telephone, VerifyCodeRequestUtil.VerifyCodeType nType) {
        VerifyCodeRequestUtil requestUtil = new VerifyCodeRequestUtil(context);
        requestUtil.getVerifyCode(telephone, String.valueOf(nType.ordinal()), this.userId, new VerifyCodeRequestUtil.VerifyCodeRequestListener() {
            @Override
            public void onSuccess(String jsonString) {
            }

            @Override
            public void onError(String errorString) {
                if (errorString != null) {
                    Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
                }
                if (codeUtil != null) {
                    codeUtil.stop();
                }
            }
        });
    }

    /**
     * Validates in order: an empty phone stops with the phone toast before the code is checked, so
     * at most one toast shows per press.
     */
    private void bindingPhone(final String telephone, String verifyCode) {
        if (TextUtils.isEmpty(telephone)) {
            Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_phone_is_not_none")), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(context, getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_verify_code_is_not_none")), Toast.LENGTH_SHORT).show();
            return;
        }
        LePhoneManagerUtil phoneManagerUtil = new LePhoneManagerUtil(context);
        phoneManagerUtil.setLePhoneManagerListener(new LePhoneManagerUtil.LePhoneManagerListener() {
            @Override
            public void onSuccess(String success) {
                // With isHasNext set, the bound phone and user id are passed to
                // SetPasswordActivity first; in both cases this screen is finished after a
                // successful binding.
                if (isHasNext) {
                    Intent intent = new Intent(context, SetPasswordActivity.class);
                    intent.putExtra("BOUND_PHONE", telephone);
                    intent.putExtra("USER_ID", userId);
                    LeActivityManager.startActivity(BindingPhoneActivity.this, intent);
                }
                LeActivityManager.finishActivity(BindingPhoneActivity.this);
            }

            @Override
            public void onError(String error) {
                // On failure the screen stays open with its input, so the user can correct it and
                // retry.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
        phoneManagerUtil.bindingPhone(telephone, verifyCode, this.userId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs because the activity handles configuration changes itself, so the
        // views are looked up again and their listeners reattached here instead of through
        // recreation.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the timer and stopping the receiver ends any countdown and SMS listening that
        // would otherwise outlive the screen.
        if (this.codeUtil != null) {
            this.codeUtil.close();
        }
        if (this.codeReceiver != null) {
            this.codeReceiver.stop();
        }
    }

}
