/*
 * On create, gives every payment screen the current trade and pay info, looked up by keys built
 * from the process id, plus a NetworkManager bound to the screen.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.letv.lepaysdk.TradeManager;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.NetworkManager;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.smart.LePayManager;

/**
 * 支付页面的基类：取出本进程的订单与当前交易
 */
public class BaseActivity extends Activity {

	protected LePayInfo mLepayinfo;
	protected TradeInfo mTradeInfo;
	protected TradeManager mTradeManager;
	protected NetworkManager mNetworkManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTradeManager = TradeManager.getInstance();
		// Matches the "<pid>_lepay" key that LePayApi writes, and is null if this screen starts
		// without a trade stored.
		mTradeInfo = mTradeManager.getTradeInfo(android.os.Process.myPid() + "_lepay");
		// Uses a different suffix ("_lepaykey") and a different store, LePayManager, from the
		// trade lookup above.
		mLepayinfo = LePayManager.getInstance().getLePayInfo(android.os.Process.myPid() + "_lepaykey");
		mNetworkManager = new NetworkManager(this);
	}
}
