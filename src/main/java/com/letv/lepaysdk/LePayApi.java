/*
 * Fetches a trade token on an AsyncTask background thread. A failure or error goes straight to the
 * callback on the UI thread. On success it resets the trade cache, stores the trade, registers the
 * callback and opens the cashier. Any exception thrown by the request is turned into an arg1 -1
 * message, so onPostExecute has a single branching point.
 */
package com.letv.lepaysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.letv.lepaysdk.activity.CashierAcitivity;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.utils.ThreadUtil;

/**
 * 支付入口：向支付网关取交易，保存交易与回调，打开收银台
 */
public class LePayApi {

	public static void doPay(final Activity activity, final String tradeInfo, final LePay.ILePayCallback callback) {
		ThreadUtil.execUi(new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... voids) {
				try {
					// A LePaySDKException becomes a message with arg1 -1 and a data-fault text, so
					// it is reported as NONETWORK.
					return new NetworkManager(activity).requestTradeToken(tradeInfo);
				} catch (LePaySDKException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, Constants.NetWork_DATAFault);
					return msg;
				}
			}

			@Override
			protected void onPostExecute(Message msg) {
				String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
				// arg1 -1 means a network fault and any other non-zero value means failure; only 0
				// carries a TradeInfo in msg.obj.
				if (msg.arg1 == -1) {
					callback.payResult(ELePayState.NONETWORK, errormsg);
				} else if (msg.arg1 != 0) {
					callback.payResult(ELePayState.FAILT, errormsg);
				} else {
					TradeInfo trade = (TradeInfo) msg.obj;
					// Clearing first drops the previous trade and its coupon orders. The same
					// trade is then stored as both the current trade and the first order.
					TradeManager.getInstance().clear();
					TradeManager.getInstance().addTradeInfo(android.os.Process.myPid() + "_lepay", trade);
					TradeManager.getInstance().addTradeInfo(Constants.LETV_FIRST_ORDER, trade);
					// Keyed by the trade's own key; the cashier later finds the callback through
					// the first-order entry, which holds this same trade.
					LePay.getInstance(activity).getmCallbackMap().put(trade.getKey(), callback);
					activity.startActivity(new Intent(activity, CashierAcitivity.class));
				}
			}
		}, new Void[] {});
	}
}
