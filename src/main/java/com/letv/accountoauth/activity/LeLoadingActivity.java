/*
 * Finishes a login in one of two ways, chosen by the intent. With the saved-account flag set it
 * asks for user info using the record's uid and tokens. Otherwise it first exchanges the code
 * extra for a token. The activity is its own AccountOauthUtil listener: every record reported is
 * saved to the account store, and the final map goes to the session callback before the screen
 * closes.
 */
package com.letv.accountoauth.activity;

import android.content.Intent;
import android.os.Bundle;

import com.letv.accountoauth.LeAccountOauthSDK;
import com.letv.accountoauth.utils.AccountManagerUtil;
import com.letv.accountoauth.utils.AccountOauthUtil;
import com.letv.accountoauth.utils.Record;
import com.letv.accountoauth.utils.ResourceUtil;

import java.util.HashMap;

/**
 * 登录加载界面:用code换取token,或用已保存帐号的token,获取用户信息后回调登录结果
 */
public class LeLoadingActivity extends OauthBaseActivity implements AccountOauthUtil.AccountOauthListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "oauth_loading"));

        Intent intent = getIntent();
        // The flag defaults to false, so an intent without it always takes the code path, even
        // when the code extra is missing.
        if (intent.getBooleanExtra("IS_CACHE_ACCOUNT_LOGIN", false)) {
            // 已保存帐号登录
            Record record = (Record) intent.getSerializableExtra("LE_LOADING_DATA_CACHE_RECORD");
            AccountOauthUtil.getUserBasicInfo(this, record.getUid(), record.getAccessToken(),
                    record.getRefreshToken(), this);
        } else {
            AccountOauthUtil.getAccessToken(this, intent.getStringExtra("LE_LOADING_DATA_CODE"), this);
        }
    }

    @Override
    public void onAccountOauthStart() {
    }

    @Override
    public void onAccountOauthRecord(Record record) {
        // Saving here is what makes the account appear in the manager list next time.
        AccountManagerUtil.getInstance().addAccount(this, record);
    }

    @Override
    public void onAccountOauthFinished(HashMap<String, Object> map) {
        // The map is passed on as it comes, null on failure included, and the screen closes in
        // every case.
        if (LeAccountOauthSDK.getInstance().getCallback() != null) {
            LeAccountOauthSDK.getInstance().getCallback().onOauthResult(map);
        }
        finish();
    }
}
