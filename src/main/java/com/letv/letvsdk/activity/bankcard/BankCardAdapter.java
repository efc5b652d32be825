/*
 * Feeds the bound bank cards to the list view, one BankCardItemView row per card. Each row's
 * unbind click passes that card's number to the BankCardAdapterListener, which BankCardActivity
 * sets. getCount reads the list directly, so setDataList must be called before the adapter is
 * attached.
 */
package com.letv.letvsdk.activity.bankcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.LeBankCardInfo;

import java.util.ArrayList;

public class BankCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LeBankCardInfo> bankCardInfos;
    private BankCardAdapterListener listener;

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    public void setBankCardAdapterListener(BankCardAdapterListener listener) {
        this.listener = listener;
    }

    public void setDataList(ArrayList<LeBankCardInfo> bankCardInfos) {
        this.bankCardInfos = bankCardInfos;
    }

    @Override
    public int getCount() {
        // The count comes straight from the list passed to setDataList, so rows follow that list's
        // size.
        return bankCardInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The layout's root must be a BankCardItemView for this cast. A new row is inflated on
        // every call, and convertView is not reused.
        BankCardItemView itemView = (BankCardItemView) LayoutInflater.from(context)
                .inflate(ResourceUtil.getLayoutResource(context, "le_sdk_bank_card_item_view_layout"), null);
        itemView.init(bankCardInfos.get(position), new BankCardItemView.BankCardItemListener() {
            @Override
            public void onClickItem(String bankCardNumber) {
                // A click is dropped when no listener is set.
                if (listener != null) {
                    listener.onUnBindBankCard(bankCardNumber);
                }
            }
        });

        return itemView;
    }

    public interface BankCardAdapterListener {
        void onUnBindBankCard(String bankCardNumber);
    }
}
