/*
 * Lists one user's transactions of one type, one page at a time, with pull-to-refresh and
 * load-more. initList sets up the LeListView once and hooks its refresh and load-more callbacks to
 * loadData. A refresh requests page 1 and replaces the rows. A load-more requests the page after
 * currentPage and appends only the rows not already listed. Each result updates the list's page
 * counters and whether load-more is enabled, and switches between showing the list and showing the
 * error text. onLoadFinish then stops the indicators and clears isLoading.
 */
package com.letv.letvsdk.activity.history;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LeTransactionModel;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.widget.AbsBaseFragment;
import com.letv.letvsdk.widget.LeListView;

import java.util.ArrayList;

/**
 * 交易记录列表
 */
public class TransactionListFragment extends AbsBaseFragment {

    public enum TransactionType {
        consumptionRecord,
        payRecord,
    }

    private String userId = "";
    private TransactionAdapter mAdapter;
    private LeListView mListView;
    /**
     * This page size goes with every request.
     */
    private int evetyLoadCount = 20; //每页加载数量
    /**
     * Only onLoadMore sets it, and refresh never checks it. Any finished load, a refresh included,
     * clears it through onLoadFinish.
     */
    private boolean isLoading = false; // 数据正在加载
    private TextView errorTextView;
    /**
     * This is null after the no-argument constructor. In that case getFragmentTitle gives the
     * consumption title, and the no-data message uses the consumption text.
     */
    private TransactionType transactionType;

    public TransactionListFragment() {
    }

    public TransactionListFragment(TransactionType transactionType, String userId) {
        this.transactionType = transactionType;
        this.userId = userId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time, so a re-created view reuses the same tree.
        if (mViewGroup == null) {
            mViewGroup = (ViewGroup) inflater.inflate(ResourceUtil.getLayoutResource(getActivity(), "le_transaction_history_list_layout"), container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initList() {
        errorTextView = (TextView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "le_transaction_error_txt"));
        // Because mListView stays set, the list is set up only once. Later calls only look up the
        // error text again.
        if (mListView == null) {
            mListView = (LeListView) mViewGroup.findViewById(ResourceUtil.getIdResource(getActivity(), "transaction_list"));
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            mListView.setAutoLoadEnable(true);
            mListView.setLeListViewListener(new LeListView.LeListViewListener() {
                @Override
                public void onRefresh() {
                    // A refresh is not gated by isLoading, so it can start while a load-more is
                    // still waiting for its answer.
                    loadData(false);
                }

                @Override
                public void onLoadMore() {
                    if (!isLoading) {
                        isLoading = true;
                        loadData(true);
                    }
                }
            });
            mListView.autoRefresh();
            mListView.setRefreshTimeNow();
        }
    }

    private void loadData(final boolean isLoadMore) {
        // A refresh always asks for page 1. For a load-more, a currentPage of 2 gives a request
        // for page 3.
        int page = 1;
        if (isLoadMore) {
            page = mListView.currentPage + 1;
        }
        IRequest<LeTransactionModel> request = RequestMaker.getInstance().getTransactionRecord(transactionType, userId, page, evetyLoadCount);
        request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<LeTransactionModel>() {

            @Override
            public void onNetworkCompleteSuccess(IRequest<LeTransactionModel> result, String resultString) {
                LeTransactionModel transactionPayModel = result.getResponseObject().getEntity();
                ArrayList<LeTransactionModel.LeTransactionInfo> list = transactionPayModel.getDataList();
                // The result can arrive after the fragment has lost its activity or before the
                // views exist, or as a load-more that a refresh answered first has ended. In that
                // case it is dropped.
                if (errorTextView == null || mListView == null || getActivity() == null || (isLoadMore && !isLoading)) {
                    return;
                }
                // totalPage is overwritten by every successful response.
                mListView.totalPage = transactionPayModel.totalPage;
                if (!isLoadMore) {
                    // A refresh loaded page 1, so the counter is reset to match.
                    mListView.currentPage = 1;
                }
                // Load-more stays enabled only when hasNext is exactly 1; any other value turns it
                // off.
                mListView.setPullLoadEnable(transactionPayModel.hasNext == 1);
                // Only an empty first page shows the no-data text. An empty load-more falls to the
                // else branch and appends nothing. INVISIBLE hides the list but keeps its space in
                // the layout.
                if (list.size() == 0 && !isLoadMore) {
                    mListView.setVisibility(View.INVISIBLE);
                    errorTextView.setVisibility(View.VISIBLE);
                    String error = getString(ResourceUtil.getStringResource(getActivity(), (transactionType == TransactionType.payRecord) ? "le_sdk_no_load_tranaction_pay_data" : "le_sdk_no_load_tranaction_consumption_data"));
                    errorTextView.setText(error);
                    onLoadFinish();
                } else {
                    // The counter moves only on a load-more and only while it is below totalPage.
                    // For example, currentPage 2 with totalPage 3 becomes 3, and at 3 it stays 3.
                    if (mListView.currentPage < mListView.totalPage && isLoadMore) {
                        mListView.currentPage += 1;
                    }
                    mListView.setVisibility(View.VISIBLE);
                    errorTextView.setVisibility(View.GONE);
                    // On the first success that reaches this branch, the adapter takes the
                    // response list itself.
                    if (mAdapter == null) {
                        mAdapter = new TransactionAdapter(getActivity(), list);
                        mListView.setAdapter(mAdapter);
                    } else {
                        if (isLoadMore) {
                            mAdapter.addDataList(list);
                        } else {
                            // setDataList empties the old list object before dropping it, so
                            // anything still holding that object sees it emptied.
                            mAdapter.setDataList(list);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    onLoadFinish();
                }
            }

            @Override
            public void onNetworkCompleteFailed(IRequest<LeTransactionModel> result, String resultString) {
                if (errorTextView == null || mListView == null || getActivity() == null) {
                    return;
                }
                // Rows already shown stay, and the list stays for a pull to retry; the error text
                // shows only while nothing is listed.
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    errorTextView.setVisibility(View.VISIBLE);
                }
                mListView.setVisibility(View.VISIBLE);
                // The network message is set only when resultString is empty. Otherwise the error
                // text keeps whatever it showed before.
                if (TextUtils.isEmpty(resultString)) {
                    String error = getString(ResourceUtil.getStringResource(getActivity(), "network_not_good_text"));
                    errorTextView.setText(error);
                }
                onLoadFinish();
            }
        }).start();
    }

    private void onLoadFinish() {
        // onLoadFinish runs on every path that gets past the guards, so isLoading cannot stay set
        // after a result that is handled.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTimeNow();
        isLoading = false;
    }

    @Override
    public String getFragmentTitle() {
        return transactionType == TransactionType.payRecord ? "充值记录" : "消费记录";
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    class TransactionAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<LeTransactionModel.LeTransactionInfo> list = null;

        public TransactionAdapter(Context context, ArrayList<LeTransactionModel.LeTransactionInfo> list) {
            mContext = context;
            this.list = list;
        }

        public void setDataList(ArrayList<LeTransactionModel.LeTransactionInfo> list) {
            if (this.list != null) {
                this.list.clear();
                this.list = null;
            }

            this.list = list;
        }

        public void addDataList(ArrayList<LeTransactionModel.LeTransactionInfo> list) {
            // contains compares entries with equals and scans the whole list, so appending n rows
            // to m rows takes about n times m comparisons.
            int count = list.size();
            for (int i = 0; i < count; i++) {
                LeTransactionModel.LeTransactionInfo transactionPayInfo = list.get(i);
                if (!this.list.contains(transactionPayInfo)) {
                    this.list.add(transactionPayInfo);
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever a refresh reorders or replaces
            // the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is. This is safe because init rewrites all three
            // fields.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutResource(mContext, "le_transaction_item_view_layout"), null);
            }
            // Only a row whose root view is a TransactionItemView gets filled. Any other root is
            // returned as it was inflated.
            if (convertView instanceof TransactionItemView) {
                ((TransactionItemView) convertView).init(list.get(position), transactionType);
            }
            return convertView;
        }
    }
}
