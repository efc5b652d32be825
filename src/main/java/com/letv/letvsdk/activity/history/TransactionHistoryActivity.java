/*
 * Opens the transaction history screen for the user id passed in the "USER_ID" intent extra.
 * onCreate reads that id before initView, because initView hands it to a new TransactionFragment
 * placed in frame_container. initView also sets the action bar's close and back actions. It runs
 * again on every configuration change, which swaps in a new fragment each time.
 */
package com.letv.letvsdk.activity.history;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;

/**
 * 交易记录
 */
public class TransactionHistoryActivity extends FragmentActivity {

    /**
     * getStringExtra returns null when the extra is absent, so this can become null and reach the
     * list requests as null.
     */
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_transaction_history_layout"));
        Intent intent = getIntent();
        userId = intent.getStringExtra("USER_ID");
        initView();
    }

    private void initView() {
        final LeMainViewParent leMainViewParent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_parent"));
        leMainViewParent.refreshView();
        LeMainViewActionBar actionBarView = (LeMainViewActionBar) findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
        actionBarView.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {
            @Override
            public void onClose() {
                // Close ends every activity tracked by LeActivityManager, while back finishes only
                // this one.
                LeActivityManager.closeAllActivity(TransactionHistoryActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivity(TransactionHistoryActivity.this);
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        TransactionFragment mTransactionFragment = new TransactionFragment(userId);
        // Replacing rather than adding means a second initView removes the earlier
        // TransactionFragment instead of stacking a new one on top of it.
        transaction.replace(ResourceUtil.getIdResource(this, "frame_container"), mTransactionFragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rerun rebinds the action bar listener and replaces the fragment with a new
        // TransactionFragment built from the same userId.
        initView();
    }
}
