/*
 * Gives every caller the same private SharedPreferences file, le_sdk_ao_setting, so the
 * first-launch flag and the saved accounts live in one store.
 */
package com.letv.accountoauth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储工具类
 */
public class LeSettingManager {

    private static final String PREFS_NAME = "le_sdk_ao_setting";

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit(Context context) {
        return get(context).edit();
    }
}
