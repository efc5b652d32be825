package com.letv.accountoauth.activity;

import android.app.Activity;

/**
 * 帐号授权各界面(帐号管理、登录、加载)的基类
 */
public class OauthBaseActivity extends Activity {
}
