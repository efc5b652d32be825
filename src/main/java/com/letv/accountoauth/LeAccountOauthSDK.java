/*
 * Holds one process-wide login session. StartLoginOauthAccount stores the app id, secret, scope
 * and callback in the singleton, then either logs in at once with the most recent saved account or
 * opens the account manager screen. Later screens read these values back through the getters. A
 * new start call therefore replaces the callback that every screen reports to.
 */
package com.letv.accountoauth;

import android.app.Activity;

import com.letv.accountoauth.utils.AccountLoginUtil;
import com.letv.accountoauth.utils.AccountManagerUtil;
import com.letv.accountoauth.utils.Record;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帐号授权登录入口
 */
public class LeAccountOauthSDK {

    /**
     * 登录结果回调
     */
    public interface LeAccountOauthCallback {
        /** 登录结果,失败时为null(字段见 AccountOauthUtil.AccountOauthListener) */
        void onOauthResult(HashMap<String, Object> result);

        /** 超级手机系统帐号变化 */
        void onLeEcoPhoneAccountChanged(int state, boolean isChanged);

        /** 用户从登录界面返回 */
        void onOauthBackClick();
    }

    /**
     * Created lazily inside the synchronized getInstance and never reset.
     */
    private static LeAccountOauthSDK instance;

    private String appId;
    private String appSecret;
    private String appScope;
    private LeAccountOauthCallback callback;

    private LeAccountOauthSDK() {
    }

    public static synchronized LeAccountOauthSDK getInstance() {
        if (instance == null) {
            instance = new LeAccountOauthSDK();
        }
        return instance;
    }

    /**
     * 开始登录:有已保存的帐号且不切换帐号时,用最近登录的帐号直接登录;否则打开帐号管理界面
     */
    public void StartLoginOauthAccount(Activity activity, String appId, String appSecret, String scope,
                                       LeAccountOauthCallback callback, boolean isChangeAccount) {
        // Stored before any screen starts, because the manager and loading screens read the
        // callback and app values back through getInstance.
        this.appId = appId;
        this.appSecret = appSecret;
        this.appScope = scope;
        this.callback = callback;

        // 列表按登录时间由近到远保存,第一个即最近登录的帐号
        ArrayList<Record> recordList = AccountManagerUtil.getInstance().getAllAccount(activity);
        // Example: one saved account and isChangeAccount false starts the loading screen with that
        // record and no code. isChangeAccount true, a null list or an empty list all open the
        // manager instead.
        if (!isChangeAccount && recordList != null && recordList.size() > 0) {
            AccountLoginUtil.startLoadingActivity(activity, null, recordList.get(0));
        } else {
            AccountLoginUtil.openAccountManagerActivity(activity);
        }
    }

    public LeAccountOauthCallback getCallback() {
        return callback;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppScope() {
        return appScope;
    }
}
