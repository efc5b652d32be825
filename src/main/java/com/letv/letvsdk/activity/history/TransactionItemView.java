/*
 * Shows one transaction as a list row. init finds the row's name, price and time TextViews by
 * resource name and fills them from a LeTransactionInfo. The type decides which name is shown.
 */
package com.letv.letvsdk.activity.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LeTransactionModel;

public class TransactionItemView extends RelativeLayout {

    public TransactionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views must already exist. An empty name, an empty time, or a price of -1 or lower
     * shows as blank, so a recycled row keeps nothing of the item it showed before.
     */
    public void init(LeTransactionModel.LeTransactionInfo transactionInfo, TransactionListFragment.TransactionType type) {
        TextView appName = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_appName"));
        TextView price = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_price"));
        TextView createTime = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_transaction_item_create_time"));
        // Consumption rows show the product title. Pay rows, and any other type including null,
        // show the app name.
        String name = transactionInfo.getAppName();
        if (type == TransactionListFragment.TransactionType.consumptionRecord) {
            name = transactionInfo.getProductTitle();
        }

        if (!TextUtils.isEmpty(name)) {
            appName.setText(name);
        } else {
            appName.setText("");
        }

        // For example, a price of 0 shows "0", while a price of -1 shows blank.
        if (transactionInfo.getPrice() > -1) {
            price.setText(String.valueOf(transactionInfo.getPrice()));
        } else {
            price.setText("");
        }

        if (!TextUtils.isEmpty(transactionInfo.getCreateTime())) {
            createTime.setText(transactionInfo.getCreateTime());
        } else {
            createTime.setText("");
        }
    }
}
