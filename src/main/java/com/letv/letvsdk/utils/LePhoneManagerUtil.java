package com.letv.letvsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.letv.letvsdk.network.IRequest;
import com.letv.letvsdk.network.OnNetworkCompleteListener;
import com.letv.letvsdk.network.RequestMaker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the phone binding and pay password requests. All of them report through the one listener
 * set with setLePhoneManagerListener.
 */
public class LePhoneManagerUtil {

	private Context context;
	
	public interface LePhoneManagerListener{
		
		void onSuccess(String result);
		
		void onError(String error);
	}
	
	private LePhoneManagerListener listener;
	public void setLePhoneManagerListener(LePhoneManagerListener listener){
		this.listener = listener;
	}
	
	public LePhoneManagerUtil(Context context){
		this.context = context;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(networkCompleteListener != null){
			networkCompleteListener = null;
		}
	}
	
	/**
	 * Every request from this instance shares this callback, so results of overlapping calls
	 * cannot be told apart.
	 */
	OnNetworkCompleteListener<String> networkCompleteListener = new OnNetworkCompleteListener<String>(){

		@Override
		public void onNetworkCompleteSuccess(IRequest<String> result,
				String resultString) {
			// With no listener set, the result is dropped.
			if(listener != null){
				listener.onSuccess(resultString);
			}
			
		}

		@Override
		public void onNetworkCompleteFailed(IRequest<String> result,String resultString) {
				
			String msgString = null ;
			
			// The error text depends on the response. A JSON body gives its "msg" field, or an
			// empty string when that field is absent. A body that is not JSON gives "data parse
			// error". An empty body is treated as a network problem.
			if(!TextUtils.isEmpty(resultString)){
				try {
					JSONObject jsonObject = new JSONObject(resultString);
					if(jsonObject != null){
						msgString =  jsonObject.optString("msg");
					}
				} catch (JSONException e) {
					msgString = "data parse error";
				}
			}else {
				// Without a context, onError receives null.
				if(context != null){
					// The string resource is looked up by name at run time.
					msgString = LePhoneManagerUtil.this.context.getResources().getString(ResourceUtil.getStringResource( LePhoneManagerUtil.this.context, "network_not_good_text"));
				}
			}
			
			if(listener != null){
				listener.onError(msgString);
			}
		}
	};
	
	/**
	 * 绑定或验证手机号
	 * @param phone
	 * @param authcode
	 * @param userid
	 */
	public void bindingPhone(String phone,String authcode,String userid){
		IRequest<String> verifyIRequest = RequestMaker.getInstance().bindingPhone(userid, phone, authcode);
		verifyIRequest.setOnNetworkCompleteListener(networkCompleteListener).start();
	}
	
	/**
	 * 设置乐支付密码
	 * @param phone
	 * @param paycode
	 * @param userid
	 */
	public void setLePayPassword(String phone,String paycode,String userid){
		IRequest<String> verifyIRequest = RequestMaker.getInstance().setLePayPassword(userid, phone, paycode);
		verifyIRequest.setOnNetworkCompleteListener(networkCompleteListener).start();
	}
	
	/**
	 * 验证原乐支付密码
	 * @param phone
	 * @param oldpaycode
	 * @param userid
	 */
	public void checkLePayPassword(String phone,String oldpaycode,String userid){
		IRequest<String> verifyIRequest = RequestMaker.getInstance().checkPayPassword(userid, phone, oldpaycode);
		verifyIRequest.setOnNetworkCompleteListener(networkCompleteListener).start();
	}
	
}
