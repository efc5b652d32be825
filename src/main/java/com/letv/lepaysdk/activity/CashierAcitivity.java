/*
 * Shows the current trade and lets the player swap it for a coupon-priced order from
 * GameCouponActivity. On pay it runs the payment and then polls its state on a background thread.
 * Every outcome goes through payResult, which closes the screen and reports to the callback
 * registered for the first order, so a coupon swap never changes who hears the result. A back
 * press reports a user cancel, and a poll that ends after the screen has closed reports nothing
 * more.
 */
package com.letv.lepaysdk.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

/**
 * 收银台：显示交易，可选游戏券（GameCouponActivity 返回 202 改价订单 / 404 第一次订单），
 * 支付后查询支付状态，把结果交给第一次订单的回调；离开收银台算用户取消。
 */
public class CashierAcitivity extends BaseActivity {

	/**
	 * Only passed to startActivityForResult; onActivityResult branches on the result code, not on
	 * this request code.
	 */
	private static final int REQUEST_COUPON = 1;

	private TextView mProductText, mPriceText, mConsumeText, mCouponText;
	private Button mPayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "lepay_cashier_acitivity"));
		// 新的收银台从第一次订单开始，没有使用中的游戏券
		getSharedPreferences("lepay_coupon", MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", false).commit();

		LePayActionBar actionBar = (LePayActionBar) findViewById(ResourceUtil.getIdResource(this, "lepay_actionbar"));
		actionBar.setTitle(getString(ResourceUtil.getStringResource(this, "lepay_cashier_title")));
		actionBar.setLeftButtonVisable(View.VISIBLE);
		actionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mProductText = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_product_name"));
		mPriceText = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_price"));
		mConsumeText = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_consume_msg"));
		mCouponText = (TextView) findViewById(ResourceUtil.getIdResource(this, "lepay_coupon_text"));
		findViewById(ResourceUtil.getIdResource(this, "lepay_coupon_layout")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CashierAcitivity.this, GameCouponActivity.class), REQUEST_COUPON);
			}
		});
		mPayButton = (Button) findViewById(ResourceUtil.getIdResource(this, "lepay_pay_btn"));
		mPayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		showTrade();
	}

	private void showTrade() {
		mProductText.setText(mTradeInfo.getProduct_name());
		mPriceText.setText(getString(ResourceUtil.getStringResource(this, "lepay_price_text"), mTradeInfo.getPrice()));
		String vcMsg = mLepayinfo.getUseCoupon_consumeStr();
		// The coupon's consume text wins whenever it is non-empty; otherwise the plain consume
		// text is shown.
		mConsumeText.setText(TextUtils.isEmpty(vcMsg) ? mLepayinfo.getConsumeStr() : vcMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled coupon screen, returns early and leaves the
		// trade as it was.
		if (resultCode == Constants.USE_COUPON) {
			// 使用游戏券的改价订单
			mTradeInfo = (TradeInfo) data.getSerializableExtra("current_tradeinfo");
			CouponInfo coupon = (CouponInfo) data.getSerializableExtra("current_coupon");
			mCouponText.setText(coupon.getCoupon_name());
		} else if (resultCode == Constants.NO_COUPON) {
			// 回到第一次订单
			mTradeInfo = (TradeInfo) data.getSerializableExtra("current_tradeinfo");
			// Only this branch resets the pay info's order number, price and coupon text to the
			// first order; the coupon branch changes just the trade.
			mLepayinfo.setOut_trade_no(mTradeInfo.getOut_trade_no());
			mLepayinfo.setPrice(mTradeInfo.getPrice());
			mLepayinfo.setUseCoupon_consumeStr(null);
			mCouponText.setText(ResourceUtil.getStringResource(this, "lepay_coupon_choose"));
		} else {
			return;
		}
		// Writing the chosen trade back under the current key lets any BaseActivity created later
		// see the swapped order.
		mTradeManager.addTradeInfo(android.os.Process.myPid() + "_lepay", mTradeInfo);
		showTrade();
	}

	@Override
	public void onBackPressed() {
		payResult(ELePayState.FAILT, Constants.USER_CANCEl);
	}

	/** 回调第一次订单登记的支付回调，然后关闭收银台 */
	private void payResult(ELePayState state, String message) {
		// Looked up through the first order rather than the current trade, because the callback
		// was registered under the first order's key.
		TradeInfo first = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
		LePay.ILePayCallback callback = LePay.getInstance(this).getmCallbackMap().get(first.getKey());
		// The screen is finished before the callback runs, so isFinishing() is already true while
		// the game handles the result.
		finish();
		callback.payResult(state, message);
	}

	/**
	 * 支付当前交易，再查询支付状态 PAY_STATE_NUM 次，每次间隔 PAY_STATE_TIME
	 */
	private void pay() {
		// Captured before the task starts, so a coupon swap during the payment cannot change which
		// trade is paid and polled.
		final TradeInfo trade = mTradeInfo;
		ThreadUtil.execUi(new AsyncTask<Void, Void, Message>() {

			@Override
			protected void onPreExecute() {
				mPayButton.setEnabled(false);
				MProgressDialog.showProgressDialog(CashierAcitivity.this);
			}

			@Override
			protected Message doInBackground(Void... voids) {
				Message msg = new Message();
				try {
					msg = mNetworkManager.pay(trade);
					if (msg.arg1 != 0) {
						return msg;
					}
					// Example with PAY_STATE_NUM 3: query, sleep, query, sleep, query, which is at
					// most three queries and two sleeps. Success returns the message from pay with
					// arg1 0, and a failed state stops the loop early.
					for (int i = 0; i < Constants.NetworkConstants.PAY_STATE_NUM; i++) {
						if (i > 0) {
							Thread.sleep(Constants.NetworkConstants.PAY_STATE_TIME);
						}
						String state = mNetworkManager.queryPayState(trade);
						if (Constants.NetworkConstants.STATE_SUCCESS.equals(state)) {
							return msg;
						}
						if (Constants.NetworkConstants.STATE_FAIL.equals(state)) {
							break;
						}
					}
					// Reached when the state was failed or when every poll came back without
					// success; both are reported as a failure.
					msg.arg1 = Constants.STATUS_FAIL;
					msg.getData().putString(Result.ResultConstant.errormsg,
							getString(ResourceUtil.getStringResource(CashierAcitivity.this, "lepay_pay_fail")));
				} catch (LePaySDKException | InterruptedException e) {
					e.printStackTrace();
					msg.arg1 = -1;
					msg.getData().putString(Result.ResultConstant.errormsg, Constants.NetWork_DATAFault);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message msg) {
				MProgressDialog.dismissProgressDialog();
				// 查询期间已离开收银台（已回调用户取消）
				if (isFinishing()) {
					return;
				}
				String errormsg = msg.getData().getString(Result.ResultConstant.errormsg);
				if (msg.arg1 == 0) {
					payResult(ELePayState.OK, null);
				} else if (msg.arg1 == -1) {
					payResult(ELePayState.NONETWORK, errormsg);
				} else {
					payResult(ELePayState.FAILT, errormsg);
				}
			}
		}, new Void[] {});
	}
}
