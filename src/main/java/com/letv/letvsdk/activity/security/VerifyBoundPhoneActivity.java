/*
 * Verifies the account's bound phone by SMS code and reports the outcome to the caller as an
 * activity result. onCreate reads the phone, the code type and the user id from the intent and
 * notes whether a phone exists; initView then wires the views. The verify button starts
 * VerifyCodeTimerUtil and requests a code. The timer's callbacks drive the button label, the info
 * text and the VerifyCodeReceiver, which fills in any code it receives. The next button sends the
 * typed code for checking: success finishes with RESULT_CODE_VERIFY_SUCCESS, while back and the
 * action bar's back finish with RESULT_CODE_VERIFY_CANCEL.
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
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.VerifyCodeReceiver;
import com.letv.letvsdk.utils.VerifyCodeRequestUtil;
import com.letv.letvsdk.utils.VerifyCodeTimerUtil;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;

/**
 * Function 验证绑定手机的页面
 */
public class VerifyBoundPhoneActivity extends Activity {
    private Context context;
    //验证码计时器
    private VerifyCodeTimerUtil codeUtil = new VerifyCodeTimerUtil();
    //验证码广播接受者
    private VerifyCodeReceiver codeReceiver;
    //绑定的手机号码
    public static final String BOUND_PHONE = "BOUND_PHONE";
    private String boundPhone;
    //账号是否绑定的手机号
    private boolean isHasBoundPhone;
    //验证码取消
    public static final int RESULT_CODE_VERIFY_CANCEL = 1000;
    //验证码验证成功
    public static final int RESULT_CODE_VERIFY_SUCCESS = 1001;
    //验证码验证失败
    public static final int RESULT_CODE_VERIFY_ERROR = 1002;
    //获取到的验证码的类型
    public static final String VERIFY_TYPE = "VERIFY_TYPE";
    private int type;
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_verify_bound_phone"));

        context = this;

        Intent intent = getIntent();
        boundPhone = intent.getStringExtra(BOUND_PHONE);
        // Defaults to 0 when the extra is missing and is sent to the server as text, so 0 becomes
        // "0".
        type = intent.getIntExtra(VERIFY_TYPE, 0);
        userId = intent.getStringExtra("USER_ID");

        // A null phone extra and an empty one both give false.
        isHasBoundPhone = !TextUtils.isEmpty(boundPhone);

        initView();
    }

    private void initView() {
        LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        parent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(VerifyBoundPhoneActivity.this);
            }

            @Override
            public void onBack() {
                // Back from the action bar reports a cancel, the same result onBackPressed sends.
                LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_CANCEL, null);
            }
        });

        final TextView unbindPhoneTextView = (TextView) findViewById(ResourceUtil
                .getIdResource(context, "le_unbind_phone_phone_text"));
        final TextView verifyInfo = (TextView) findViewById(ResourceUtil
                .getIdResource(context, "le_unbind_verify_info"));
        final EditText codeEditText = (EditText) findViewById(ResourceUtil
                .getIdResource(context, "le_unbind_phone_verify_code_edit"));
        final Button nextButton = (Button) findViewById(ResourceUtil
                .getIdResource(context, "le_unbind_phone_next_button"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHasBoundPhone) {
                    String verifyCode = codeEditText.getText().toString();
                    // Refuses an empty code before any request is made.
                    if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(boundPhone)) {
                        Toast.makeText(context, getString(ResourceUtil
                                .getStringResource(context, "le_sdk_verify_code_is_not_none")),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The screen stays open until the check answers, and only a successful answer
                    // finishes the activity.
                    checkPhoneVerifyCode(boundPhone, verifyCode, type);
                } else {
                    Toast.makeText(context, getString(ResourceUtil
                            .getStringResource(context, "le_sdk_phone_is_not_none")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The phone text view is filled only when a phone exists, and the verify button later
        // reads the number back from it.
        if (isHasBoundPhone) {
            unbindPhoneTextView.setText(boundPhone);
        }

        final Button verifyButton = (Button) findViewById(ResourceUtil
                .getIdResource(context, "le_unbind_phone_verify_code_btn"));
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isHasBoundPhone) {
                    // The countdown starts before the request is sent; if the request fails, its
                    // error path stops the countdown again.
                    codeUtil.start();
                    // The number sent is the text of the phone view, which equals boundPhone
                    // because that text was set from it above.
                    getVerifyCode(unbindPhoneTextView.getText().toString(), type);
                } else {
                    Toast.makeText(context, getString(ResourceUtil
                            .getStringResource(context, "le_sdk_phone_is_not_none")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        codeUtil.setVerifyCodeListener(new VerifyCodeTimerUtil.VerifyCodeListener() {
            @Override
            public void onVerifying(String strTime) {
                // The button label is the resend string followed by the remaining time in
                // parentheses, so a resend text of Resend and a time of 59 give Resend(59).
                String resend = getResources().getString(ResourceUtil
                        .getStringResource(context, "le_sdk_resend"));
                //重新获取计时
                verifyButton.setText(String.format("%s(%s)", resend, strTime));
            }

            @Override
            public void onVerifyStart() {
                // Listening starts with the countdown and ends in onVerifyEnd, so received codes
                // are taken only while a countdown runs.
                codeReceiver.start();
                verifyInfo.setText(context.getResources().getString(ResourceUtil
                        .getStringResource(context, "le_verify_info_start")));
                // Disabled for the countdown so no second request can start until onVerifyEnd
                // enables it again.
                verifyButton.setEnabled(false);
            }

            @Override
            public void onVerifyEnd() {
                codeReceiver.stop();
                verifyButton.setEnabled(true);
                verifyInfo.setText(context.getResources().getString(ResourceUtil
                        .getStringResource(context, "le_verify_info_end")));
                //获取验证码
                verifyButton.setText(context.getResources().getString(ResourceUtil
                        .getStringResource(context, "title_activity_binding_phone_verify_code")));
            }
        });

        // A configuration change runs initView again on the same views: the receiver, perhaps
        // already listening, is kept, so onVerifyEnd and onDestroy stop the one that runs.
        if (codeReceiver != null) {
            return;
        }
        // Created after the timer listener is set, but that listener only runs after a click, and
        // by then this line has run.
        codeReceiver = new VerifyCodeReceiver(context);
        codeReceiver.addListener(new VerifyCodeReceiver.VerifyCodeReceiverListener() {
            @Override
            public void onGetVerifyCode(String verifyCode) {
                if (!TextUtils.isEmpty(verifyCode)) {
                    // Puts the received code in the field and moves the cursor to its end, so a
                    // six-character code leaves the cursor at position 6. Empty codes are ignored
                    // so typed input is kept.
                    codeEditText.setText(verifyCode);
                    codeEditText.setSelection(codeEditText.getText().length());
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String phone, int type) {
        // A new request util is made for each call, and its listener handles only this request.
        VerifyCodeRequestUtil requestUtil = new VerifyCodeRequestUtil(context);
        requestUtil.getVerifyCode(phone, String.valueOf(type), userId, new VerifyCodeRequestUtil.VerifyCodeRequestListener() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(String error) {
                // A null error gets no toast, but the countdown below is still stopped.
                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG)
                            .show();
                }
                if (codeUtil != null) {
                    codeUtil.stop();
                }
            }
        });
    }

    /**
     * 检查验证码是否正确
     */
    private void checkPhoneVerifyCode(String phone, String verifyCode, int type) {
        VerifyCodeRequestUtil requestUtil = new VerifyCodeRequestUtil(context);
        requestUtil.checkPhoneVerifyCode(phone, verifyCode, String.valueOf(type), userId,new VerifyCodeRequestUtil
                .VerifyCodeRequestListener() {
            @Override
            public void onSuccess(String result) {
                // Finishing with RESULT_CODE_VERIFY_SUCCESS tells the calling screen the phone is
                // verified; no data intent is attached.
                LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this,
                        RESULT_CODE_VERIFY_SUCCESS, null);
            }

            @Override
            public void onError(String error) {
                // On a failed check the screen stays open with the typed code so the user can
                // correct it.
                Toast.makeText(context, error, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the caller receives RESULT_CODE_VERIFY_CANCEL
        // rather than the default result.
        LeActivityManager.finishActivityResult(VerifyBoundPhoneActivity.this, RESULT_CODE_VERIFY_CANCEL, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the timer and stopping the receiver here ends any countdown or listening still
        // running when the screen goes away.
        if (codeUtil != null) {
            codeUtil.close();
        }

        if (codeReceiver != null) {
            codeReceiver.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rewires the listeners on the same views when the activity handles the change itself; the
        // guard at the end of initView keeps the existing receiver.
        initView();
    }
}
