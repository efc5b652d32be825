/*
 * Opens the Le account screens and keeps a first-launch flag. Login either goes to the agent's
 * guide screen, carrying the app id, secret and scope from LeAccountOauthSDK, or falls back to
 * OauthLoginLetvAccountActivity. Both are started for result with the request codes declared here,
 * so the calling activity's onActivityResult can tell the two paths apart. startLoadingActivity
 * hands either a code or a cached Record to LeLoadingActivity, and the flag is stored through
 * LeSettingManager's shared preferences.
 */
package com.letv.accountoauth.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.letv.accountoauth.LeAccountOauthSDK;
import com.letv.accountoauth.activity.AccountManagerActivity;
import com.letv.accountoauth.activity.LeLoadingActivity;
import com.letv.accountoauth.activity.OauthLoginLetvAccountActivity;

/**
 * 乐会员登录通用类
 *
 */
public class AccountLoginUtil {

    /**
     * Preference key that isFirstOpenApp reads and setFirstOpenApp writes.
     */
    private static final String IS_FIRST_OPEN_APP = "isFirstOpenApp"; // 首次开启开关

    public static final String AUTH_CODE = "code";

    public static final int ACCOUNT_AUTH = 10001; // 第三方授权

    /**
     * Request codes given to startActivityForResult: 1 for the Le login screen, 2 for the agent
     * guide screen; the caller's onActivityResult must match on these values.
     */
    public static final int OTHER_ACCOUNT_REQUEST_CODE = 1; // 乐账号requestCode
    public static final int PHONE_ACCOUNT_REQUEST_CODE = 2; // 超级手机账号requestCode

    /**
     * Intent extra keys under which loginLeSuperPhoneAccount hands the app id, secret and scope to
     * the agent.
     */
    public static final String OPEN_ID = "openid";
    public static final String SECRET_KEY = "secret_key";
    public static final String SCOPE = "scope";

    /**
     * 判断手机品牌
     *
     * @return
     */
    public static boolean isLePhone() {
        String brand = Build.BRAND;
        // Exact, case-sensitive match, so a brand reported as "letv" gives false.
        return (brand.equals("Letv") || brand.equals("LeEco")) ? true : false;
    }

    /**
     * 打开账号管理界面
     *
     * @param activity  启动Activity
     */
    public static void openAccountManagerActivity(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AccountManagerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 乐信息帐号登录
     *
     * @param activity  启动Activity
     * @param frist     是否为第一次点击“其他账号”
     */
    public static void loginOtherAccount(final Activity activity, final boolean frist) {
        // 其他账户直接打开乐信息登录界面
        Intent intent = new Intent();
        intent.setClass(activity, OauthLoginLetvAccountActivity.class);
        // The receiving activity must read the flag under this exact key.
        intent.putExtra("isFrist", frist);
        activity.startActivityForResult(intent, OTHER_ACCOUNT_REQUEST_CODE);
    }

    /**
     * 乐超级手机帐号登录
     *
     * @param activity  启动Activity
     */
    public static void loginLeSuperPhoneAccount(Activity activity) {
        // 超级手机，有超级手机首次授权界面，没有直接打开乐信息登录界面
        //第三方agent及类名
        String pakn = "com.letv.android.agent";
        String cn = "com.letv.android.agent.GuideActivity";
        ComponentName componetName = new ComponentName(pakn, cn);
        // getApplicationInfo throws when the agent package is not installed, and an agent that is
        // not a system app is refused, so the secret reaches no other app under that name; the
        // catch then opens the Le login screen with frist = false.
        try {
            if ((activity.getPackageManager().getApplicationInfo(pakn, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                throw new SecurityException(pakn + " is not a system app");
            }
            Intent in = new Intent();
            in.putExtra(OPEN_ID, LeAccountOauthSDK.getInstance().getAppId());
            in.putExtra(SECRET_KEY, LeAccountOauthSDK.getInstance().getAppSecret());
            in.putExtra(SCOPE, LeAccountOauthSDK.getInstance().getAppScope());
            // An explicit component resolves the intent to this one activity, with no chooser.
            in.setComponent(componetName);
            activity.startActivityForResult(in, PHONE_ACCOUNT_REQUEST_CODE);
        } catch (Exception e) {
            // 无法打开agent界面时改用乐信息登录界面
            loginOtherAccount(activity, false);
        }
    }

    /** 是否第一次开启软件 */
    public static boolean isFirstOpenApp(Context context) {
        // Defaults to true when the key was never written, so a fresh install counts as a first
        // launch.
        return LeSettingManager.get(context).getBoolean(IS_FIRST_OPEN_APP, true);
    }

    /** 保存软件开启记录 */
    public static boolean setFirstOpenApp(Context context, boolean isFirstOpenApp) {
        // commit writes synchronously and returns whether the write succeeded.
        return LeSettingManager.edit(context).putBoolean(IS_FIRST_OPEN_APP, isFirstOpenApp).commit();
    }

    public static void startLoadingActivity(Context context, String code, Record record) {
        Intent intent = new Intent();
        intent.setClass(context, LeLoadingActivity.class);
        // The flag is derived from record, so a null record sends false along with a null cache
        // extra; Record is Serializable, which lets it travel as an extra.
        intent.putExtra("IS_CACHE_ACCOUNT_LOGIN", record != null);
        intent.putExtra("LE_LOADING_DATA_CODE", code);
        intent.putExtra("LE_LOADING_DATA_CACHE_RECORD", record);
        context.startActivity(intent);
    }
}
