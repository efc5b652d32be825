/*
 * Checks the user's current pay password and, if it is accepted, opens SetPasswordActivity so a
 * new one can be set. onCreate reads the bound phone and user id from the intent. initView makes
 * the grid password view enable the next button, has the next button validate the input and call
 * LePhoneManagerUtil, and sets the util's listener to report the result. On success the phone and
 * user id are passed on in a new intent and this screen is finished. On error the message is shown
 * and the user can try again.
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
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.LePhoneManagerUtil;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;
import com.letv.letvsdk.widget.password.GridPasswordView;

/**
 * Function 验证支付密码页面
 */
public class VerifyPasswordActivity extends Activity {
    private Context context;
    /**
     * 绑定的手机号
     */
    public static final String BOUND_PHONE = "BOUND_PHONE";
    private String boundPhone = "";
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_verify_password"));

        context = this;

        Intent intent = getIntent();
        boundPhone = intent.getStringExtra(BOUND_PHONE);
        // Read under a literal key and forwarded under the same key to the next screen.
        userId = intent.getStringExtra("USER_ID");
        initView();
    }

    private void initView() {
        LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        parent.refreshView();
        LeMainViewActionBar actionBar = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(VerifyPasswordActivity.this);
            }

            @Override
            public void onBack() {
                // Back from the action bar finishes this screen directly, while close asks
                // LeActivityManager to close all activities.
                finish();
            }
        });

        // A new util is made on each initView call, so a configuration change replaces the one the
        // click handler uses, together with its listener.
        final LePhoneManagerUtil phoneManagerUtil = new LePhoneManagerUtil(context);


        final Button nextButton = (Button) findViewById(ResourceUtil
                .getIdResource(context, "le_verify_password_next_button"));

        final GridPasswordView passwordView = (GridPasswordView) findViewById(ResourceUtil.
                getIdResource(context, "grid_password_view"));
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Exactly six characters enable the button, so four digits keep it disabled.
                if (psw.length() == 6) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void onInputFinish(String psw) {
                // Completion enables the button without checking the length again.
                nextButton.setEnabled(true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No check request is sent without a phone number; null and empty are treated
                // alike.
                if (TextUtils.isEmpty(boundPhone)) {
                    Toast.makeText(context, getResources().getString(ResourceUtil
                                    .getStringResource(context, "le_sdk_phone_is_invalid")),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = passwordView.getPassWord();
                if (!TextUtils.isEmpty(password)) {
                    // The answer comes back through the listener set below, which is registered in
                    // the same initView pass before any click.
                    phoneManagerUtil.checkLePayPassword(boundPhone, password,userId);
                } else {
                    Toast.makeText(context, getResources().getString(ResourceUtil
                                    .getStringResource(context, "le_sdk_pay_password_is_not_none")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneManagerUtil.setLePhoneManagerListener(new LePhoneManagerUtil.LePhoneManagerListener() {
            @Override
            public void onSuccess(String result) {
                //密码验证通过后进入设置页面
                Intent intent = new Intent(context, SetPasswordActivity.class);
                // Forwards the same phone and user id so the set-password screen submits for the
                // same account.
                intent.putExtra(SetPasswordActivity.BOUND_PHONE, boundPhone);
                intent.putExtra("USER_ID", userId);
                LeActivityManager.startActivity(VerifyPasswordActivity.this, intent);
                // The verify screen is finished right after the set-password screen is started.
                LeActivityManager.finishActivity(VerifyPasswordActivity.this);
            }

            @Override
            public void onError(String error) {
                // The error text from the util is shown as it is, and the entered password is not
                // cleared here.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rewires the listeners on the existing views when the activity handles the change itself
        // instead of being recreated.
        initView();
    }
}
