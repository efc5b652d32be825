/*
 * Lists the user's unused game coupons in a pull-to-refresh list, fetching 20 at a time through
 * RequestMaker.getCouponQueryRequest with parameters taken from the launching Intent. A pull-down
 * refresh reloads page 1 and clears the list, while load-more asks for currentPage + 1 and
 * appends. The isLoading flag ties the two together: only load-more sets it and onLoadFinish
 * clears it, so a load-more reply that arrives after a refresh has finished is dropped. listdata
 * is shared by reference with CouponAdapter, which draws each coupon's name, amount and end date.
 */
package com.letv.letvsdk.activity.coupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.CouponDataModel;
import com.letv.letvsdk.datamodel.CouponDataModel.CouponData;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.widget.LeListView;
import com.letv.letvsdk.widget.LeListView.LeListViewListener;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewActionBar.LeMainViewActionBarListener;
import com.letv.letvsdk.widget.LeMainViewParent;

import java.util.ArrayList;

/**
 * 游戏券：分页列出用户的游戏券
 */
public class CouponActivity extends Activity{

	// 只查未使用的券
	private static final String COUPON_STATUS_UNUSED = "0";

	/**
	 * Also holds the paging state in currentPage and totalPage, which loadData reads and writes.
	 */
	private LeListView mListView;
	/**
	 * Replaced in onCreate by Intent extras; getStringExtra returns null for a missing extra.
	 */
	private String account = "";
	private String appid = "";
	/**
	 * Page size sent with every request.
	 */
	private int everyLoadCount = 20;
	/**
	 * True only while a load-more is in flight; refresh never sets it.
	 */
	private boolean isLoading;
	private String sdkvn = "";
	private String channelid = "";
	private String mac ="";
	private String imei= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_coupon_layout"));
		// Set before initView because the network callbacks check context for null.
		context = this;
		Intent intent = getIntent();
		account = intent.getStringExtra("USER_ID");
		appid = intent.getStringExtra("sdk_appid");
		sdkvn = intent.getStringExtra("sdk_versionname");
		channelid = intent.getStringExtra("sdk_channelid");
		mac = intent.getStringExtra("sdk_mac");
		imei = intent.getStringExtra("sdk_imei");
		initView();
	}

	/**
	 * The adapter keeps this same list, so changes made here appear after notifyDataSetChanged.
	 */
	private ArrayList<CouponData> listdata = new ArrayList<CouponData>();
	private CouponAdapter mAdapter;
	private TextView mErrorText;
	private Context context;
	/**
	 * Holds the last page received; every success callback writes it, including replies the guard
	 * below drops.
	 */
	private CouponDataModel listmodel;

	private void initView(){
		LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil
				.getIdResource(this, "le_main_parent"));
		leMainViewParent.refreshView();
		LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true,new LeMainViewActionBarListener() {

			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(CouponActivity.this);
			}

			@Override
			public void onBack() {
				finish();
			}
		});

		mListView=(LeListView) findViewById(ResourceUtil.getIdResource(this, "coupon_list"));
		mAdapter =new CouponAdapter(this,listdata);
		mListView.setAdapter(mAdapter);
		mErrorText = (TextView)findViewById(ResourceUtil.getIdResource(this, "error_txt"));
		mListView.setLeListViewListener(new LeListViewListener(){
			@Override
			public void onRefresh() {
				loadData(false);
			}
			@Override
			public void onLoadMore() {
				// Ignores load-more while one is already running, so the same page is not
				// requested twice.
				if(!isLoading){
					isLoading = true;
					loadData(true);
				}
			}
		});
		mListView.autoRefresh();
		mListView.setRefreshTimeNow();
	}

	private void loadData(final boolean isLoadMore){
		// 刷新取第1页，加载更多取 currentPage 的下一页
		IRequest<CouponDataModel> request = RequestMaker.getInstance().getCouponQueryRequest(account,appid,COUPON_STATUS_UNUSED,everyLoadCount,isLoadMore?(mListView.currentPage+1):1,sdkvn,channelid,mac,imei);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<CouponDataModel>() {

			@Override
			public void onNetworkCompleteSuccess(
					IRequest<CouponDataModel> result, String resultString) {
				// Read before the guard, so even a dropped reply replaces listmodel.
				listmodel = result.getResponseObject().getEntity();
				// 先回来的刷新已结束了这次加载更多，它的一页不要
				if (mErrorText == null || mListView == null||context == null || (isLoadMore && !isLoading))
					return;
				// Load-more stays enabled only while the server reports hasNext 1; a null page
				// turns it off.
				mListView.setPullLoadEnable(listmodel != null && listmodel.getHasNext()==1);
				if(listmodel != null)
					mListView.totalPage=listmodel.getTotalPage();
				// A refresh resets paging and clears the old rows before the new page is added, so
				// pages from two refreshes never mix.
				if(!isLoadMore){
					mListView.currentPage=1;
					listdata.clear();
				}

				if(listmodel !=null && listmodel.getDataList() !=null && listmodel.getDataList().size()>0){
					listdata.addAll(listmodel.getDataList());
					mAdapter.notifyDataSetChanged();
					// Only a load-more moves currentPage forward, and never past totalPage. With
					// currentPage 1 and totalPage 3, page 2 arrives and currentPage becomes 2.
					if(mListView.currentPage<mListView.totalPage&&isLoadMore)
					{
						mListView.currentPage++;
					}
					mErrorText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}else{
					// 第一页就没有券时显示提示，加载更多为空时保留已有的券
					if(listdata.size() == 0&& !isLoadMore){
						mListView.setVisibility(View.INVISIBLE);
						mErrorText.setVisibility(View.VISIBLE);
						mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_coupon_none_error"));
					}else{
						mErrorText.setVisibility(View.INVISIBLE);
						mListView.setVisibility(View.VISIBLE);
					}
				}
				// Clears isLoading and stops both list indicators, whatever the page held.
				onLoadFinish();
			}

			@Override
			public void onNetworkCompleteFailed(IRequest<CouponDataModel> result,
					String resultString) {
				if (mErrorText == null || mListView == null||context == null)
					return;
				// Also clears isLoading, so a failed load-more can be tried again.
				onLoadFinish();
				// 已列出的券留着，列表也留着可再下拉；没有券时才显示提示
				mListView.setVisibility(View.VISIBLE);
				mErrorText.setVisibility(listdata.size() == 0 ? View.VISIBLE : View.INVISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_coupon_net_error"));
			}
		}).start();
	}

	/**
	 * Stops both the refresh and the load-more indicator because either request may have started
	 * one, and records the time shown in the header.
	 */
	private void onLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();
		isLoading =false;
	}

	/**
	 * Reads mlist directly, so getCount follows listdata as it changes.
	 */
	class CouponAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<CouponData> mlist = null;

		public CouponAdapter(Context context,ArrayList<CouponData> list) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given; the ViewHolder in the tag saves
			// the three lookups when a row is reused.
			if (convertView == null) {
				// A null parent means the row's layout params from XML are not applied at inflate
				// time.
				convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_coupon_item"), null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "coupon_name"));
				holder.amount = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "coupon_amount"));
				holder.endTime = (TextView) convertView.findViewById(ResourceUtil
						.getIdResource(mContext, "coupon_endtime"));
				convertView.setTag(holder);
			} else {
				holder =(ViewHolder) convertView.getTag();
			}
			CouponData itemdata=mlist.get(position);
			holder.name.setText(itemdata.getName());
			// sdk_coupon_amount is a format string, and the float amount fills its placeholder.
			holder.amount.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_amount"), itemdata.getAmount()));
			holder.endTime.setText(mContext.getResources().getString(ResourceUtil.getStringResource(mContext, "sdk_coupon_end_time"), itemdata.getEndTime()));
			return convertView;
		}

		class ViewHolder {
			TextView name;// 券名
			TextView amount;// 面额
			TextView endTime;// 到期日
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the views on a configuration change: a new adapter is set over the same
		// listdata, and autoRefresh runs again.
		initView();
	}
}
