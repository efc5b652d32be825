/*
 * Lets the user enter a six-digit pay password and submits it with the bound phone number and user
 * id taken from the launching intent. onCreate reads those extras, then initView wires the views.
 * The grid password view toggles the next button. The next button validates the input and calls
 * LePhoneManagerUtil, and the listener set on that same util reports the outcome and closes the
 * screen on success. initView runs again on configuration changes, so everything it builds is
 * rebuilt against the same views.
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
 * Function 设置密码界面
 */
public class SetPasswordActivity extends Activity {
    /**
     * Set to this activity in onCreate before initView, and every listener below uses it for
     * toasts and resource lookups.
     */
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
        setContentView(ResourceUtil.getLayoutResource(this, "activity_set_password"));

        context = this;

        Intent intent = getIntent();
        // May be null when the caller omits the extra; the click handler treats null and empty
        // alike and refuses to submit.
        boundPhone = intent.getStringExtra(BOUND_PHONE);
        // The user id is read under a literal key, not a constant, and is passed unchanged to the
        // password request.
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
                LeActivityManager.closeAllActivity(SetPasswordActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivity(SetPasswordActivity.this);
            }
        });

        // A new util is made on each initView call, and the listener registered below is set on
        // this same instance that the click handler uses.
        final LePhoneManagerUtil phoneManagerUtil = new LePhoneManagerUtil(context);

        final Button nextButton = (Button) findViewById(ResourceUtil
                .getIdResource(context, "le_set_password_next_button"));

        final GridPasswordView passwordView = (GridPasswordView) findViewById(ResourceUtil.
                getIdResource(context, "grid_password_view"));
        passwordView.setOnPasswordChangedListener(new GridPasswordView.
                OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Only an exact length of six enables the button: after five digits it stays
                // disabled, and deleting one of six disables it again.
                if (psw.length() == 6) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }

            @Override
            public void onInputFinish(String psw) {
                // Enables the button whenever the grid reports completion, without repeating the
                // length check above.
                nextButton.setEnabled(true);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before the password is read, so no request goes out without a phone
                // number.
                if (TextUtils.isEmpty(boundPhone)) {
                    Toast.makeText(context, getResources().getString(ResourceUtil
                            .getStringResource(context, "le_sdk_phone_is_invalid")),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String password = passwordView.getPassWord();
                if (!TextUtils.isEmpty(password)) {
                    // The outcome arrives through the listener registered below, which initView
                    // sets before any click can happen.
                    phoneManagerUtil.setLePayPassword(boundPhone, password,userId);
                } else {
                    Toast.makeText(context, getResources().getString(ResourceUtil
                            .getStringResource(context, "le_sdk_pay_password_is_not_none")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        phoneManagerUtil.setLePhoneManagerListener(new LePhoneManagerUtil.
                LePhoneManagerListener() {
            @Override
            public void onSuccess(String result) {
                String showContent = getResources().getString(ResourceUtil
                        .getStringResource(context, "le_sdk_pay_password_set_success"));
                Toast.makeText(context, showContent, Toast.LENGTH_SHORT).show();
                // The screen is closed only on success; on error it stays open so the user can try
                // again.
                LeActivityManager.finishActivity(SetPasswordActivity.this);
            }

            @Override
            public void onError(String error) {
                // The error text from the util is shown as it is, and nothing is cleared here.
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
