/*
 * Shows a paged list of inbox messages fetched over the network, and opens a detail screen when a
 * row is tapped. onCreate reads the user and device extras from the intent, then initView wires
 * the action bar and the pull-to-refresh list, whose refresh and load-more callbacks both call
 * loadData. loadData asks for page 1 on refresh or the next page on load-more, and its success
 * callback either replaces or appends to the shared listdata that the adapter reads. Both network
 * callbacks end in onLoadFinish, which stops the list's spinners and clears isLoading. The adapter
 * formats each row's time with getDate and passes the same extras, plus the message id, to
 * MessageDetailActivity.
 */
package com.letv.letvsdk.activity.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.letvsdk.datamodel.MessageListModel;
import com.letv.letvsdk.datamodel.MessageListModel.MessageData;
import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;
import com.letv.letvsdk.utils.DeviceUtil;
import com.letv.letvsdk.utils.LeActivityManager;
import com.letv.letvsdk.utils.ToastUtil;
import com.letv.letvsdk.widget.LeListView;
import com.letv.letvsdk.widget.LeListView.LeListViewListener;
import com.letv.letvsdk.widget.LeMainViewActionBar;
import com.letv.letvsdk.widget.LeMainViewActionBar.LeMainViewActionBarListener;
import com.letv.letvsdk.widget.LeMainViewParent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageActivity extends Activity{


	private LeListView mListView;
	private String account = "";
	private String appid = "";
	/**
	 * Page size sent with every request, so each page holds up to 20 rows.
	 */
	private int everyLoadCount = 20;
	/**
	 * Set only in onLoadMore and cleared only in onLoadFinish, so one load-more runs at a time; a
	 * refresh neither checks nor sets it.
	 */
	private boolean isLoading;
	private String sdkvn = "";
	private String channelid = "";
	private String mac ="";
	private String imei= "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutResource(this, "sdk_message_layout"));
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
	 * The one list the adapter holds by reference: loadData clears and appends to it, and the
	 * adapter sees the change after notifyDataSetChanged.
	 */
	private ArrayList<MessageData> listdata = new ArrayList<MessageData>();
	private MessageAdapter mAdapter;
	private TextView mErrorText;
	private Context context;
	private MessageListModel listmodel;
	
	private void initView(){
		LeMainViewParent leMainViewParent = (LeMainViewParent)findViewById(ResourceUtil
				.getIdResource(this, "le_main_parent"));
		leMainViewParent.refreshView();
		LeMainViewActionBar actionBar = (LeMainViewActionBar)findViewById(ResourceUtil.getIdResource(this, "le_main_view_action_bar"));
		actionBar.init(true,new LeMainViewActionBarListener() {
			
			@Override
			public void onClose() {
				LeActivityManager.closeAllActivity(MessageActivity.this);
			}
			
			@Override
			public void onBack() {
				finish();
			}
		});
		
		mListView=(LeListView) findViewById(ResourceUtil.getIdResource(this, "coupon_list"));
		mAdapter =new MessageAdapter(this,listdata);
		mListView.setAdapter(mAdapter);
		mErrorText = (TextView)findViewById(ResourceUtil.getIdResource(this, "error_txt"));
		mListView.setLeListViewListener(new LeListViewListener(){
			@Override
			public void onRefresh() {				
				loadData(false);
			}
			@Override
			public void onLoadMore() {		
				if(!isLoading){
					isLoading = true;
					loadData(true);
				}
			}    	
        });	
		mListView.autoRefresh();
		mListView.setRefreshTimeNow();	
	}
	
	private void loadData(boolean isLoadMore){
		// A refresh always asks for page 1, and a load-more asks for the page after currentPage,
		// e.g. currentPage 2 requests page 3; currentPage moves only after a non-empty page
		// arrives.
		IRequest<MessageListModel> request = RequestMaker.getInstance().getMessageListRequest(account,appid,isLoadMore?(mListView.currentPage+1):1,everyLoadCount,sdkvn,channelid,mac,imei);
		request.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageListModel>() {
			
			@Override
			public void onNetworkCompleteSuccess(
					IRequest<MessageListModel> result, String resultString) {
				listmodel = result.getResponseObject().getEntity();
				// A refresh that answered first has ended this load-more: its page is dropped.
				if (mErrorText == null || mListView == null||context == null || (isLoadMore && !isLoading))
					return;
				// Load-more stays enabled only when the server reports hasNext as 1; a null model
				// turns it off.
				mListView.setPullLoadEnable(listmodel != null && listmodel.getHasNext()==1);
				if(listmodel != null)
					mListView.totalPage=listmodel.getTotalPage();
				// A refresh resets the page counter and drops the earlier rows before adding the
				// new page, so refreshing never duplicates rows.
				if(!isLoadMore){
					mListView.currentPage=1;
					if(listdata!=null)
						listdata.clear();
				}         


				if(listmodel !=null && listmodel.getDataList() !=null && listmodel.getDataList().size()>0){
					listdata.addAll(listmodel.getDataList());
					mAdapter.setDataSource(listdata);
					mAdapter.notifyDataSetChanged();
					mErrorText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
					// The counter moves only on a load-more and only while below totalPage, e.g.
					// currentPage 2 with totalPage 3 becomes 3, and a later page leaves it at 3.
					if(mListView.currentPage<mListView.totalPage&&isLoadMore)
					{                                                                        
						mListView.currentPage++;
					}


				}else{
					// For an empty page, the "no messages" text replaces the list only when a
					// refresh leaves nothing listed; an empty load-more keeps the current rows on
					// screen.
					if(listdata.size() == 0&& !isLoadMore){
						mListView.setVisibility(View.INVISIBLE);
						mErrorText.setVisibility(View.VISIBLE);
						mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_message_none_error"));
					}else{
						mErrorText.setVisibility(View.INVISIBLE);
						mListView.setVisibility(View.VISIBLE);
					}
				}
				// The early return above skips this, but that case only arises after a refresh has
				// already run onLoadFinish, because isLoading is false then.
				onLoadFinish();
			}
			
			@Override
			public void onNetworkCompleteFailed(IRequest<MessageListModel> result,
					String resultString) {
				if (mErrorText == null || mListView == null||context == null)
					return;
				// Clearing isLoading here as well lets a new load-more start after an error.
				onLoadFinish();
				// Rows already shown stay, and the list stays for a pull to retry; the error text
				// shows only while nothing is listed.
				mListView.setVisibility(View.VISIBLE);
				mErrorText.setVisibility(listdata.size() == 0 ? View.VISIBLE : View.INVISIBLE);
				mErrorText.setText(ResourceUtil.getStringResource(context, "sdk_coupon_net_error"));;
			}
		}).start();
	}
	
	/**
	 * Shared end of every load, successful or failed: it stops both list spinners, stamps the
	 * refresh time and frees the load-more guard.
	 */
	private void onLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTimeNow();	
		isLoading =false;
	}
	
    class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<MessageData> mlist = null;
        
        public MessageAdapter(Context context,ArrayList<MessageData> list) {
        	mContext = context;
        	if(mContext != null){	
        		mInflater = LayoutInflater.from(mContext);
          }
         mlist = list;
        }
        
        public void setDataSource(ArrayList<MessageData> list) {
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
            // Rows are recycled: a new row is inflated and its views are kept in a ViewHolder tag,
            // and a reused row gets its holder back from that tag.
            if (convertView == null&&mInflater!=null) {
                convertView = mInflater.inflate(ResourceUtil.getLayoutResource(mContext, "sdk_message_item"), null);
                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(ResourceUtil
                        .getIdResource(mContext, "message_title"));
                holder.time = (TextView) convertView.findViewById(ResourceUtil
                        .getIdResource(mContext, "messagetime_tv"));
                holder.redSpots_img = (ImageView) convertView.findViewById(ResourceUtil
                        .getIdResource(mContext, "messageItem_red_spots"));
                
                convertView.setTag(holder);
            } else {
                holder =(ViewHolder) convertView.getTag();
            }
            final MessageData itemdata=mlist.get(position);
            holder.title.setText(itemdata.getTitle());	
            holder.time.setText(getDate(itemdata.getOrderTime()));
            // The listener is set again on each bind, so a recycled row opens the message it shows
            // now, not the one it first showed.
            convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The detail screen opens only while a network is connected; otherwise a top
					// toast shows the sdk_net_error text.
					if(DeviceUtil.isNetworkConnected(MessageActivity.this)){
						Intent intent  = new Intent();
						intent.putExtra("messageId", itemdata.getId());
						intent.putExtra("USER_ID", account);
						intent.putExtra("sdk_appid", appid);
						intent.putExtra("sdk_versionname", sdkvn);
						intent.putExtra("sdk_channelid", channelid);
						intent.putExtra("sdk_mac", mac);
						intent.putExtra("sdk_imei", imei);
						
						intent.setClass(getApplicationContext(), MessageDetailActivity.class);
						// SINGLE_TOP reuses a detail screen already on top instead of stacking
						// another, and EXCLUDE_FROM_RECENTS keeps it out of the recent-tasks list.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						LeActivityManager.startActivity(MessageActivity.this, intent);
					}else{
						ToastUtil.showTopToast(MessageActivity.this, getResources().getString(ResourceUtil.getStringResource(MessageActivity.this, "sdk_net_error")));
					}
				}
			});
            return convertView;
        }
        class ViewHolder {
            TextView title;// 标题
            TextView time;
            ImageView redSpots_img;
        }
      
       

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebinds the views after a configuration change; this also builds a new adapter over the
		// same listdata and starts another auto-refresh.
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Returns the time for a timestamp of today, otherwise the date
	private String getDate(String timeStamp){
        // A timestamp from the current day returns only its HH:mm part, and any other day returns
        // its yy/MM/dd part; a null or non-numeric timestamp throws inside the try and gives the
        // empty string.
        SimpleDateFormat sdf= new SimpleDateFormat("yy/MM/dd-HH:mm");
        String [] date=new String[2];
        try{
            date = sdf.format(new Date(Long.valueOf(timeStamp))).split("-");
            String c_day = sdf.format(new Date(System.currentTimeMillis())).split("-")[0];
            if (date[0].equals(c_day)) {
                return date[1];
            }
            return date[0];
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
