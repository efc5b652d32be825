/*
 * Lists the bank cards bound to the user whose id arrives in the USER_ID intent extra, and lets
 * the user unbind them. A pull-down refresh on the list calls getBindingBankCardList. On success,
 * refreshData fills the shared adapter, or the error text shows when no card comes back. A failure
 * shows a toast and leaves cards already listed in place. Each row's unbind button opens a confirm
 * dialog, and its left button sends unbindBankCard. Either outcome of that request shows a toast
 * and starts another refresh. The userId, adapter and context fields are shared by all these
 * callbacks.
 */
package com.letv.letvsdk.activity.bankcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LeBankCardInfo;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.widget.LeConfirmDialog;
import com.letv.letvsdk.widget.LeListView;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewParent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardActivity extends Activity {

    /**
     * Replaced in onCreate by the USER_ID extra; getStringExtra yields null when the extra is
     * absent, and that value goes to both requests as it is.
     */
    private String userId = "";
    private BankCardAdapter adapter;

    /**
     * Set to this activity in onCreate, before initView, because the callbacks and ResourceUtil
     * lookups read it.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutResource(this, "activity_bank_card"));
        this.context = this;

        Intent intent = getIntent();
        this.userId = intent.getStringExtra("USER_ID");
        initView(true);
    }

    /**
     * True only from onCreate, where it triggers the first refresh. False after a configuration
     * change, so views and listeners are rebound without a new request.
     */
    private void initView(boolean isRefreshListViewData) {
        LeMainViewParent parent = (LeMainViewParent) findViewById(ResourceUtil.getIdResource(this, "le_main_view_parent"));
        parent.refreshView();
        LeMainViewActionBar mainViewActionBar = (LeMainViewActionBar) findViewById(ResourceUtil
                .getIdResource(this, "le_main_view_action_bar"));
        mainViewActionBar.init(true, new LeMainViewActionBar.LeMainViewActionBarListener() {

            @Override
            public void onClose() {
                LeActivityManager.closeAllActivity(BankCardActivity.this);
            }

            @Override
            public void onBack() {
                LeActivityManager.finishActivity(BankCardActivity.this);
            }
        });

        final TextView errorTextView = (TextView) findViewById(ResourceUtil
                .getIdResource(context, "le_bank_card_error_txt"));

        final LeListView leListView = (LeListView) findViewById(ResourceUtil.
                getIdResource(context, "le_sdk_binding_bank_card_list_view"));
        // Only pull-down refresh is enabled; load-more and auto-load are off, so onRefresh is the
        // one path that fetches cards.
        leListView.setPullRefreshEnable(true);
        leListView.setPullLoadEnable(false);
        leListView.setAutoLoadEnable(false);
        leListView.setLeListViewListener(new LeListView.LeListViewListener() {

            @Override
            public void onRefresh() {
                getBindingBankCardList(new OnNetworkCompleteListener<ArrayList<LeBankCardInfo>>() {

                    @Override
                    public void onNetworkCompleteSuccess(IRequest<ArrayList<LeBankCardInfo>> result, String resultString) {
                        // The guard returns before stopRefresh, so the refresh indicator is left
                        // running if any of these is missing.
                        if (errorTextView == null || leListView == null || context == null) {
                            return;
                        }
                        // The refresh indicator is stopped before the result is checked, so it
                        // ends even when the response carries no body.
                        leListView.stopRefresh();
                        leListView.setRefreshTimeNow();

                        // A missing result or response object changes nothing, so the previous
                        // list and error text stay as they were.
                        if (result == null || result.getResponseObject() == null) {
                            return;
                        }
                        ArrayList<LeBankCardInfo> bankCardInfos = result.getResponseObject().getEntity();
                        // A null or empty entity list counts as no cards: the text is shown both
                        // in place and as a toast, and the list turns INVISIBLE, keeping its
                        // layout space.
                        if (bankCardInfos == null || bankCardInfos.size() <= 0) {
                            String showText = getResources().getString(ResourceUtil.getStringResource(context, "le_sdk_no_load_bank_card_data"));
                            errorTextView.setText(showText);
                            errorTextView.setVisibility(View.VISIBLE);
                            leListView.setVisibility(View.INVISIBLE);
                            Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        } else {
                            errorTextView.setVisibility(View.INVISIBLE);
                            leListView.setVisibility(View.VISIBLE);
                            refreshData(leListView, bankCardInfos);
                        }
                    }

                    @Override
                    public void onNetworkCompleteFailed(IRequest<ArrayList<LeBankCardInfo>> result, String resultString) {
                        // The message starts as the network text. A non-empty response replaces it
                        // with its "msg" field, which optString gives as "" when absent. A
                        // response that is not JSON gives a fixed English message.
                        String error = getResources().getString(ResourceUtil.getStringResource(context, "network_not_good_text"));
                        if (!TextUtils.isEmpty(resultString)) {
                            try {
                                JSONObject jsonObject = new JSONObject(resultString);
                                error = jsonObject.optString("msg");
                            } catch (JSONException e) {
                                error = "json data format parse error";
                            }
                        }

                        if (errorTextView == null || leListView == null || context == null) {
                            return;
                        }
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        // Cards already shown stay, and the list stays for a pull to retry; the
                        // error text shows only while no card is listed.
                        if (adapter == null || adapter.getCount() == 0) {
                            errorTextView.setVisibility(View.VISIBLE);
                        }
                        leListView.setVisibility(View.VISIBLE);
                        errorTextView.setText(error);
                        leListView.stopRefresh();
                        leListView.setRefreshTimeNow();
                    }
                });
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Only a fresh creation starts a refresh here; on a configuration change the adapter field
        // and its cards are kept.
        if (isRefreshListViewData) {
            leListView.autoRefresh();
            leListView.setRefreshTimeNow();
        }
    }

    /**
     * Builds the adapter once and reuses it. Each call swaps in the new card list and a new
     * listener bound to listView, then sets the adapter and notifies it, so the rows redraw from
     * bankCardInfos.
     */
    private void refreshData(final LeListView listView, ArrayList<LeBankCardInfo> bankCardInfos) {
        if (adapter == null) {
            adapter = new BankCardAdapter(context);
        }

        adapter.setDataList(bankCardInfos);
        adapter.setBankCardAdapterListener(new BankCardAdapter.BankCardAdapterListener() {

            @Override
            public void onUnBindBankCard(final String bankCardNumber) {
                // The dialog takes the message, OK text and cancel text by resource name. Only the
                // left-button callback sends the unbind request.
                LeConfirmDialog confirmDialog = new LeConfirmDialog(context,
                        getString("le_sdk_confirm_unbind_bank_card"), getString("lepay_activity_dialog_btn_ok"), getString("lepay_activity_dialog_btn_cancel"), new LeConfirmDialog.LeConfirmListener() {
                    @Override
                    public void onRightButtonClick() {

                    }

                    @Override
                    public void onLeftButtonClick() {
                        unbindBankCard(bankCardNumber, new OnNetworkCompleteListener<String>() {
                            @Override
                            public void onNetworkCompleteSuccess(IRequest<String> result, String resultString) {
                                // The toast starts as the unbind-error string and is replaced by
                                // the server's "msg" when the response parses. A JSONException
                                // keeps the default.
                                String showToast = getString("le_sdk_unbind_bank_card_error");
                                if (!TextUtils.isEmpty(resultString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultString);
                                        showToast = jsonObject.optString("msg");
                                    } catch (JSONException e) {
                                    }
                                }
                                Toast.makeText(context, showToast, Toast.LENGTH_SHORT).show();
                                // The list is reloaded after unbinding, so the shown cards follow
                                // the server's current state.
                                listView.autoRefresh();
                                listView.setRefreshTimeNow();
                            }

                            @Override
                            public void onNetworkCompleteFailed(IRequest<String> result, String resultString) {
                                // An empty response gives the network text, a non-JSON response
                                // gives the unbind-error text, and otherwise the server's "msg" is
                                // used. The list is refreshed in every case.
                                String error = null;
                                if (!TextUtils.isEmpty(resultString)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultString);
                                        error = jsonObject.optString("msg");
                                    } catch (JSONException e) {
                                        error = getString("le_sdk_unbind_bank_card_error");
                                    }
                                } else {
                                    error = getString("network_not_good_text");
                                }
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                listView.autoRefresh();
                                listView.setRefreshTimeNow();
                            }
                        });
                    }
                });
                confirmDialog.show();
            }
        });
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Shorthand for looking up a string by resource name; it relies on context being set.
     */
    private String getString(String resource){
    	return getResources().getString(ResourceUtil.getStringResource(context, resource));
    }

    /**
     * The listener is attached before start, so the result of the RequestMaker request reaches it.
     */
    private void getBindingBankCardList(OnNetworkCompleteListener<ArrayList<LeBankCardInfo>> listener) {
        IRequest<ArrayList<LeBankCardInfo>> iRequest = RequestMaker.getInstance().getBindingBankCardList(userId);
        iRequest.setOnNetworkCompleteListener(listener);
        iRequest.start();
    }

    private void unbindBankCard(String bankCardNumber, OnNetworkCompleteListener<String> listener) {
        IRequest<String> iRequest = RequestMaker.getInstance().unbindBankCard(userId, bankCardNumber);
        iRequest.setOnNetworkCompleteListener(listener);
        iRequest.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds views for the new configuration without fetching the cards again.
        initView(false);
    }
}
