/*
 * Lets the user pick a game coupon for a pending payment and returns the order to CashierAcitivity
 * with the result code USE_COUPON or NO_COUPON. On create it asks the server for the user's
 * coupons and fills the list through MyAdapter. Confirm either reuses a coupon order cached in
 * mTradeManager under the coupon id, or calls confirmCoupon with operate 1 and then rePay to fetch
 * a new trade token. Cancel either returns the first order directly or, if the
 * "lepay_choose_coupon" preference flag says a coupon order is active, calls confirmCoupon with
 * operate 2 to drop it. The isConnect flag and the inherited mLepayinfo and mTradeInfo are shared
 * by these steps.
 */
package com.letv.lepaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.lepaysdk.Constants;
import com.letv.lepaysdk.ELePayState;
import com.letv.lepaysdk.LePay;
import com.letv.lepaysdk.model.CouponInfo;
import com.letv.lepaysdk.model.CouponResult;
import com.letv.lepaysdk.model.Result;
import com.letv.lepaysdk.model.TradeInfo;
import com.letv.lepaysdk.network.LePaySDKException;
import com.letv.lepaysdk.utils.HandleUtils;
import com.letv.lepaysdk.utils.MetaDataUtil;
import com.letv.lepaysdk.utils.NetworkUtils;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.ThreadUtil;
import com.letv.lepaysdk.utils.ToastUtils;
import com.letv.lepaysdk.view.LePayActionBar;
import com.letv.lepaysdk.view.MProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameCouponActivity extends BaseActivity {

	private LePayActionBar mActionBar;
	/**
	 * Both buttons and the list are looked up in initView, so registerListener must run after it.
	 */
	private Button btn_cancle, btn_confirm;
	private ListView listview;
	private MyAdapter adapter;
	/**
	 * Set only by a list item click; stays null until the user taps a coupon, and confirm then
	 * shows a prompt instead of calling the server.
	 */
	private CouponInfo current_couponInfo = null;
	/**
	 * Filled from the coupon confirmation result in rePay and copied into mLepayinfo and the
	 * cached TradeInfo.
	 */
	private String new_outTradeNo;
	private String lastPrice;
	private String lastVcMsg;
	/**
	 * Keeps the list width from the first layout pass only, so later layout passes don't overwrite
	 * it.
	 */
	private boolean hasMeasure = false;
	/**
	 * Read by MyAdapter.getView to size each item's left column; it stays 0 until a layout pass
	 * has measured the list.
	 */
	private int listview_width;//列表宽度
	/**
	 * Set true while a confirmCoupon request is running so repeated taps are ignored; each
	 * finishing branch resets it.
	 */
	private boolean isConnect;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hands the message to HandleUtils and always dismisses the progress dialog
			// afterwards.
			HandleUtils.processHandle(GameCouponActivity.this, msg);
			MProgressDialog.dismissProgressDialog();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(
				GameCouponActivity.this, "lepay_coupon_acitivity"));
		// Views must exist before listeners are attached and before the coupon query result
		// reaches the list.
		initView();
		registerListener();
		getAllCoupon();
		isConnect = false;
	}

	private void initView() {
		mActionBar = (LePayActionBar) findViewById(ResourceUtil
				.getIdResource(GameCouponActivity.this, "lepay_actionbar1"));
		mActionBar.setLeftButtonVisable(View.VISIBLE);
		mActionBar.setTitle(getResources().getString(
				ResourceUtil.getStringResource(GameCouponActivity.this,
						"lepay_gamecoupon")));
		mActionBar.setLeftButtonClickable(true);

		btn_cancle = (Button) findViewById(ResourceUtil.getIdResource(
				GameCouponActivity.this, "lepay_cancle_btn"));
		btn_confirm = (Button) findViewById(ResourceUtil.getIdResource(
				GameCouponActivity.this, "lepay_confirm_btn"));
		btn_confirm.setClickable(true);
		btn_cancle.setClickable(true);
		listview = (ListView) findViewById(ResourceUtil.getIdResource(
				GameCouponActivity.this, "lepay_coupon_listview"));
		getWidth();

	}

	private void getWidth() {
       ViewTreeObserver vto =  listview.getViewTreeObserver(); 
       // The global layout listener fires on every layout pass, so hasMeasure limits it to
       // recording the first measured width.
       vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
           @Override  
           public void onGlobalLayout() {  
          	 if(!hasMeasure){
          		listview_width  = listview.getWidth();
          		hasMeasure = true;
          	 }
           }
       }); 
	}

	private void registerListener() {

		mActionBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is true once a coupon-priced order has been applied, which means the
				// server must be told to undo it (operate 2) before going back.
				boolean isChooseCoupon = getSharedPreferences("lepay_coupon",MODE_PRIVATE).getBoolean("lepay_choose_coupon", false);				
				if(isChooseCoupon){
					confirmCoupon(GameCouponActivity.this,2);
				}else{
					// Without an applied coupon, the original order stored under LETV_FIRST_ORDER
					// goes back unchanged.
					TradeInfo first_tradeinfo = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
					Intent mIntent = new Intent(GameCouponActivity.this,
							CashierAcitivity.class);
					mIntent.putExtra("current_tradeinfo", first_tradeinfo);
					// NO_COUPON returns the original first order to the cashier, and USE_COUPON in
					// returnCashierActivity returns a coupon-priced order.
					setResult(Constants.NO_COUPON, mIntent);
					finish();
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// setSelected redraws the list so the check mark moves to the tapped row.
				adapter.setSelected(position);
				current_couponInfo = (CouponInfo) adapter.getItem(position);
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (current_couponInfo != null) {
					//判断是否存在保存的订单信息
					TradeInfo tradeinfo = mTradeManager.getTradeInfo(String.valueOf(current_couponInfo.getCoupon_Id()));
					if(tradeinfo == null){
						confirmCoupon(GameCouponActivity.this,
								1);	
					}else{
						// Marks a coupon order as active so a later cancel knows to call
						// confirmCoupon with operate 2.
						getSharedPreferences("lepay_coupon",MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", true).commit();
						mTradeInfo = tradeinfo;
						// The cached order's last order number, price and coupon message replace
						// the pay info's values before returning.
						mLepayinfo.setOut_trade_no(mTradeInfo.getLast_order_no());
						mLepayinfo.setPrice(mTradeInfo.getPrice());
						mLepayinfo.setUseCoupon_consumeStr(mTradeInfo.getUsecoupon_vcMsg());
						
						returnCashierActivity();
					}
					
				} else {
					ToastUtils.makeText(
							GameCouponActivity.this,
							getResources().getString(
									ResourceUtil.getStringResource(
											GameCouponActivity.this,
											"lepay_title_choose_coupon")));
				}

			}
		});

	}

	private void returnCashierActivity() {
		Intent mIntent = new Intent(GameCouponActivity.this,
				CashierAcitivity.class);
		// Both the chosen coupon and the coupon-priced trade info travel back in the result
		// intent.
		mIntent.putExtra("current_coupon", current_couponInfo);
		mIntent.putExtra("current_tradeinfo", mTradeInfo);
		setResult(Constants.USE_COUPON, mIntent);
		finish();
	}

	public void rePay(final String info,final LePay.ILePayCallback callback, final Context mContext,final CouponResult couponresult) {
		// Fetches a trade token for the coupon-priced order in the background and, on success,
		// caches and returns it.
		ThreadUtil.execUi(new AsyncTask<Void, Void, Message>() {
			@Override
			protected void onPreExecute() {
				// The dialog is shown or dismissed only while the context is an Activity that is
				// not finishing.
				if (mContext instanceof Activity) {
					Activity activity = (Activity) mContext;
					if (!activity.isFinishing()) {
						MProgressDialog.showProgressDialog(mContext);
					}
				}
			}

			@Override
			protected void onPostExecute(Message msg) {
				if (mContext instanceof Activity) {
					Activity activity = (Activity) mContext;
					if (!activity.isFinishing()) {
						MProgressDialog.dismissProgressDialog();
					}
				}
				// Cleared here because confirmCoupon leaves isConnect set on its success path and
				// hands control to this task.
				isConnect = false;
				// A null message ends the flow silently, with no callback and no navigation.
				if (msg == null) {
					return;
				}
				// arg1 of -1 is the value doInBackground sets when the request throws, reported to
				// the caller as NONETWORK.
				if (msg.arg1 == -1) {
					callback.payResult(ELePayState.NONETWORK,
							msg.getData().getString(
									Result.ResultConstant.errormsg));
					return;
				}
				if (msg.arg1 == 0) {
					TradeInfo result = (TradeInfo) msg.obj;
					if (result == null) {
						ToastUtils.makeText(mContext, "传入参数错误");
						return;
					}
					// The coupon result, not the token response, supplies the final price, order
					// number and coupon message; example: a lastprice of "8.00" becomes both
					// mLepayinfo's price and the cached order's last price.
					lastPrice = couponresult.getLastprice();
					new_outTradeNo = couponresult.getOutTradeNo();
					lastVcMsg = couponresult.getVcMsg();
					mLepayinfo.setPrice(lastPrice);
					mLepayinfo.setOut_trade_no(new_outTradeNo);
					mLepayinfo.setUseCoupon_consumeStr(lastVcMsg);
					mContext.getSharedPreferences("lepay_coupon", MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", true).commit();
					result.setLast_order_no(new_outTradeNo);
					result.setLast_price(lastPrice);
					result.setUsecoupon_vcMsg(lastVcMsg);
					result.setCouponId(current_couponInfo.getCoupon_Id());
					mTradeInfo = result;
					// Caching under the coupon id lets a later confirm with the same coupon reuse
					// this order directly.
					mTradeManager.addTradeInfo(String.valueOf(current_couponInfo.getCoupon_Id()), mTradeInfo);
					
					returnCashierActivity();
					
				} else {
					// Any arg1 other than -1 or 0 is reported through the callback as FAILT with
					// the server's error text.
					callback.payResult(ELePayState.FAILT,
							msg.getData().getString(
									Result.ResultConstant.errormsg));
				}
			}

			@Override
			protected Message doInBackground(Void... params) {
				Message message = new Message();
				try {
					// On success the network manager supplies the message; only when it throws is
					// the local Message filled in with arg1 -1 and an error text.
					message = mNetworkManager.requestTradeToken(info);
				} catch (LePaySDKException e) {
					message.getData().putString(
							Result.ResultConstant.errormsg, "网络数据异常");
					message.arg1 = -1;
					e.printStackTrace();
				}
				return message;
			}

		}, new Void[] {});
	}

	/**
	 * operate 1 applies the selected coupon and operate 2 cancels the one already applied; the
	 * server call runs in the background.
	 */
	private void confirmCoupon(final Context mContext,final int operate) {
		// A second tap while a request is pending is dropped here.
		if(isConnect){
			return ;
		}
		isConnect = true;
		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {

			@Override
			protected void onPreExecute() {
				if (!GameCouponActivity.this.isFinishing()) {
					MProgressDialog.showProgressDialog(GameCouponActivity.this);
				}
			}

			@Override
			protected void onPostExecute(CouponResult couponresult) {

				if (!GameCouponActivity.this.isFinishing()) {
					MProgressDialog.dismissProgressDialog();
				}

				if (couponresult != null) {
					String errorMessage = couponresult.getErrorMessage();
					//使用游戏券
					if(operate == 1){
						// Error code "0" means the coupon was accepted; its error-message field is
						// then passed to rePay as the token request info.
						if (couponresult.getErrorCode().equals("0")) {
							//获取第一次订单信息
							TradeInfo first_tradeinfo = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
							// The payment callback is looked up by the key of the first order, so
							// results of the re-pay reach the same listener.
							LePay.ILePayCallback callback = LePay.getInstance(mContext).getmCallbackMap().get(first_tradeinfo.getKey());
							rePay(errorMessage, callback, mContext, couponresult);
							
						} else {
							// Code "400" gets a fixed expired-coupon message; any other non-zero
							// code gets the generic wrong-coupon string resource.
							if(couponresult.getErrorCode().equals("400")){
								ToastUtils.makeText(mContext, "该游戏券已失效");
								isConnect =  false;
							}else{
								ToastUtils.makeText(mContext, getResources().getString(
										ResourceUtil.getStringResource(GameCouponActivity.this,
												"lepay_coupon_Id_wrong")));
								isConnect = false;
							}
							
						}
					}
					else{
						//不使用游戏券
						//1.移除已选择游戏券的订单
						mTradeManager.removeTradeInfo(String.valueOf(mTradeInfo.getCouponId()));						
						getSharedPreferences("lepay_coupon", MODE_PRIVATE).edit().putBoolean("lepay_choose_coupon", false).commit();
						//2.界面返回收银台界面
						TradeInfo first_tradeinfo = mTradeManager.getTradeInfo(Constants.LETV_FIRST_ORDER);
						Intent mIntent = new Intent(GameCouponActivity.this,
								CashierAcitivity.class);
						mIntent.putExtra("current_tradeinfo", first_tradeinfo);
						setResult(Constants.NO_COUPON, mIntent);
						finish();
						isConnect = false;
					}
				} else {
					ToastUtils.makeText(GameCouponActivity.this, "网络异常");
					isConnect = false;
				}

			}

			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					String coupon_KeyId = null;
					// With no coupon selected, as on the cancel path, the key id is sent as null.
					if(current_couponInfo!=null){
						coupon_KeyId = String.valueOf(current_couponInfo
							.getCoupon_KeyId());
					}
					String out_trade_info = mLepayinfo.getOut_trade_no();
					
					// The local IP address and the formatted timestamp from getTimestamp are sent
					// along with the confirmation request.
					String ip = NetworkUtils.getLocalIpAddress(GameCouponActivity.this);
					
					return mNetworkManager.confirmCoupon(mLepayinfo,
							MetaDataUtil.getLePayMetaData("lepay_appkey", mContext),
							coupon_KeyId, out_trade_info, operate,
							ip, getTimestamp());
				} catch (LePaySDKException e) {
					e.printStackTrace();
					// A failed request returns null, which onPostExecute turns into a network
					// error toast and an isConnect reset.
					return null;
				}
			}

		}, new Void[] {});
	}

	/**
	 * 获取当前时间
	 */
	private String getTimestamp() {
		// Formats the current time as year-month-day hour:minute:second with a 24-hour clock in
		// the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		return df.format(new Date());
	}

	/**
	 * 查询全部游戏券
	 */
	private void getAllCoupon() {
		ThreadUtil.execUi(new AsyncTask<Void, Void, CouponResult>() {

			@Override
			protected void onPreExecute() {
				if (!GameCouponActivity.this.isFinishing()) {
					MProgressDialog.showProgressDialog(GameCouponActivity.this);
				}
			}

			@Override
			protected void onPostExecute(CouponResult result) {

				if (!GameCouponActivity.this.isFinishing()) {
					MProgressDialog.dismissProgressDialog();
				}

				if (result != null) {
					// The adapter is built only when the result description equals this literal;
					// otherwise the list stays empty and adapter stays null.
					if ("成功".equals(result.getResult_desc())) {
						adapter = new MyAdapter(GameCouponActivity.this,
								result.getCouponList());
						listview.setAdapter(adapter);
					}
				} else {
					ToastUtils.makeText(GameCouponActivity.this, "网络异常");
				}

			}

			@Override
			protected CouponResult doInBackground(Void... params) {
				try {
					String appid = MetaDataUtil.getLePayMetaData("lepay_appid", GameCouponActivity.this);
					// Queries coupons for the configured app id, the paying user and the current
					// out trade number; the fixed numeric arguments are passed as they stand.
					return mNetworkManager.queryCoupon(appid,
							mLepayinfo.getLetv_user_id(),
							mLepayinfo.getOut_trade_no(), 1, 1, 1, 100);
				} catch (LePaySDKException e) {
					e.printStackTrace();
					return null;
				}
			}

		}, new Void[] {});
	}

	/**
	 * Shows each coupon as a row and marks one chosen row with a check image.
	 */
	class MyAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<CouponInfo> list = null;
		/**
		 * -1 means no row is chosen, so no check image is shown until setSelected is called.
		 */
		private int selected = -1;

		public MyAdapter(Context context, ArrayList<CouponInfo> list) {
			mContext = context;
			this.list = list;
			mInflater = LayoutInflater.from(mContext);
		}

		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since CouponInfo items are read by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and then recycled through the ViewHolder in the tag, so every
			// field below must be set on each call.
			if (convertView == null) {
				
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(GameCouponActivity.this, "lepay_coupon_item"), null);
				// Adds 15 pixels of bottom padding to separate rows.
				convertView.setPadding(0, 0, 0, 15);
				holder = new ViewHolder();

				holder.price = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "lepay_coupon_price"));
				
				holder.yuan = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "yuan"));
				
				holder.zhe = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "zhe"));
				
				holder.contidions = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_conditions"));
				
				holder.name = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "lepay_coupon_name"));
				
				holder.scope = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "lepay_coupon_scope"));
				
				holder.endtime = (TextView) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_endtime"));
				
				holder.coupon_bg = (RelativeLayout) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"coupon_bg"));
				
				holder.left_layout = (RelativeLayout) convertView
						.findViewById(ResourceUtil.getIdResource(mContext,
								"lepay_coupon_item_left"));
				
				holder.choose_img = (ImageView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "choose"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//设置布局
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.left_layout.getLayoutParams();
				// The left column takes 238/1038 of the list width; example: a width of 1080 gives
				// 1080*238/1038 = 247 pixels after integer division.
				params.width = listview_width*238/1038;
				holder.left_layout.setLayoutParams(params);
			
			
			CouponInfo info = list.get(position);

			// Fixed-price coupons show the amount with the yuan label; otherwise the discount rate
			// times ten shows with the zhe label, e.g. a rate of 0.5 displays "5.0".
			if (info.getCoupon_type() == Constants.COUPON_PRICE) { 
				holder.price.setText(info.getCoupon_Price()+"");
				holder.yuan.setVisibility(View.VISIBLE);
				holder.zhe.setVisibility(View.GONE);
			} else {
				holder.price.setText((info.getCoupon_discountRate()*10.0) + "");
				holder.yuan.setVisibility(View.GONE);
				holder.zhe.setVisibility(View.VISIBLE);
			}
			if (info.getCoupon_conditions() > 0) {
				holder.contidions.setText(((mContext).getResources()
						.getString(
								ResourceUtil.getStringResource(mContext,
										"lepay_coupon_conditions"),
								String.valueOf(info.getCoupon_conditions()))));
			} else {
				// Cleared explicitly because a recycled row may still hold the previous coupon's
				// condition text.
				holder.contidions.setText("");
			}
			holder.name.setText(info.getCoupon_name());
			
			// Adapt type 0 shows the all-apps scope string; any other value fills the scope string
			// with the coupon's app name list.
			if (info.getCoupon_adaptType() == 0) {
				holder.scope.setText(((mContext).getResources().getString(
						ResourceUtil.getStringResource(mContext,
								"lepay_scope_all"))));
			} else {
				holder.scope.setText((mContext).getResources()
						.getString(
								ResourceUtil.getStringResource(mContext,
										"lepay_scope"),
								info.getCoupon_appNamelist()));
			}
			
			holder.endtime.setText((mContext).getResources()
					.getString(
							ResourceUtil.getStringResource(mContext,
									"lepay_end_time"),info.getCoupon_endTime()));			
			
			// 加载处理已选中项
			if (position == selected) {
				// Both branches set visibility so a recycled row never keeps a stale check mark.
				holder.choose_img.setVisibility(View.VISIBLE);
			} else {
				holder.choose_img.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips repeated findViewById lookups.
		 */
		private class ViewHolder {

			TextView price;
			
			TextView yuan;
			
			TextView zhe;

			TextView contidions;

			TextView name;

			TextView scope;
			
			TextView endtime;
			
			RelativeLayout coupon_bg;
			
			RelativeLayout left_layout;
			
			ImageView choose_img;

		}

	}

}
