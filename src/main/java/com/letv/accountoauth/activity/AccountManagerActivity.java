/*
 * Lists the saved accounts in a ListView. Tapping one starts the loading screen with that record,
 * and the remove button deletes it from the store and the list together. With no accounts saved,
 * or when the other-account button is pressed, it starts the system-account or login flow and
 * waits for it in onActivityResult. It closes once the login has been handed on, but stays open
 * when the flow is cancelled or returns RESULT_FIRST_USER. Back reports onOauthBackClick to the
 * session callback.
 */
package com.letv.accountoauth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.accountoauth.LeAccountOauthSDK;
import com.letv.accountoauth.utils.AccountLoginUtil;
import com.letv.accountoauth.utils.AccountManagerUtil;
import com.letv.accountoauth.utils.Record;
import com.letv.accountoauth.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 帐号管理界面:列出已保存的帐号,点选直接登录,可删除,或用其他帐号登录
 */
public class AccountManagerActivity extends OauthBaseActivity {

    /**
     * The adapter reads this list directly, so every change has to go through removeAccount, which
     * also calls notifyDataSetChanged.
     */
    private ArrayList<Record> mRecordList;
    private AccountAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "oauth_account_manager"));

        findViewById(ResourceUtil.getIdResource(this, "backIcon")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backEvent();
            }
        });
        findViewById(ResourceUtil.getIdResource(this, "other_account")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loginOtherAccount();
            }
        });

        // A null result is replaced with an empty list, so the size check below and the adapter
        // never dereference null.
        mRecordList = AccountManagerUtil.getInstance().getAllAccount(this);
        if (mRecordList == null) {
            mRecordList = new ArrayList<Record>();
        }
        ListView listView = (ListView) findViewById(ResourceUtil.getIdResource(this, "account_list"));
        mAdapter = new AccountAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 已保存帐号直接登录
                AccountLoginUtil.startLoadingActivity(AccountManagerActivity.this, null, mRecordList.get(position));
                finish();
            }
        });

        // 没有保存的帐号时直接进入登录
        if (mRecordList.size() == 0) {
            loginOtherAccount();
        }
    }

    /** 其他帐号:超级手机先走系统帐号,否则打开登录界面 */
    private void loginOtherAccount() {
        if (AccountLoginUtil.isLePhone()) {
            AccountLoginUtil.loginLeSuperPhoneAccount(this);
        } else {
            // The first-open flag is read and then immediately set to false, so later calls pass
            // false unless something sets it back.
            AccountLoginUtil.loginOtherAccount(this, AccountLoginUtil.isFirstOpenApp(this));
            AccountLoginUtil.setFirstOpenApp(this, false);
        }
    }

    private void removeAccount(Record record) {
        // The account is removed from the saved store first, then from the in-memory list the
        // adapter shows.
        AccountManagerUtil.getInstance().removeAccount(this, record);
        mRecordList.remove(record);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The phone branch continues only when a non-empty code came back. The other-account
        // branch closes this screen for every result except RESULT_FIRST_USER, which keeps it open
        // after the login page was closed without signing in.
        if (requestCode == AccountLoginUtil.PHONE_ACCOUNT_REQUEST_CODE) {
            // 超级手机授权返回code;没有code(取消)时留在本界面
            String code = data == null ? null : data.getStringExtra(AccountLoginUtil.AUTH_CODE);
            if (!TextUtils.isEmpty(code)) {
                AccountLoginUtil.startLoadingActivity(this, code, null);
                finish();
            }
        } else if (requestCode == AccountLoginUtil.OTHER_ACCOUNT_REQUEST_CODE && resultCode != RESULT_FIRST_USER) {
            // 登录界面已交给加载界面,或已回调返回;重置密码后关闭时留在本界面
            finish();
        }
    }

    private void backEvent() {
        // The callback is null when no login was started through LeAccountOauthSDK; back still
        // closes the screen.
        if (LeAccountOauthSDK.getInstance().getCallback() != null) {
            LeAccountOauthSDK.getInstance().getCallback().onOauthBackClick();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        backEvent();
    }

    /**
     * Each row is inflated fresh and convertView is ignored, so no recycled row can keep a stale
     * click listener.
     */
    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final and captured by the click listener, so the remove button deletes this
            // row's record even if positions shift later.
            final Record record = mRecordList.get(position);
            View itemView = LayoutInflater.from(AccountManagerActivity.this)
                    .inflate(ResourceUtil.getLayoutResource(AccountManagerActivity.this, "oauth_account_item"), parent, false);
            TextView nameText = (TextView) itemView.findViewById(ResourceUtil.getIdResource(AccountManagerActivity.this, "account_name"));
            nameText.setText(record.getNikeName());
            itemView.findViewById(ResourceUtil.getIdResource(AccountManagerActivity.this, "account_remove"))
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            removeAccount(record);
                        }
                    });
            return itemView;
        }
    }
}
