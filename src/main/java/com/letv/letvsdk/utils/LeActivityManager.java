package com.letv.letvsdk.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Static registry of activities that launched another activity through this class, so
 * closeAllActivity can finish them together. The list lives as long as the process and holds the
 * activities until onDestory clears it.
 */
public class LeActivityManager {

	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	private static LeActivityManager activityManager = new LeActivityManager();
	
	private LeActivityManager(){
	}
	
	public static LeActivityManager getInstance(){
		return activityManager;
	}
	
	/**
	 * 启动一个 Activity 并添加到 管理容器中。
	 * @param currActivity  当前Activity
	 * @param intent        启动新activity的Intent
	 */
	public static void startActivity(Activity currActivity,Intent intent){
		
		if( null != currActivity ){
			currActivity.startActivity(intent);
			
			if(null != activities ){
				// The caller is recorded, not the activity being started. Starting twice from the
				// same activity adds it twice.
				activities.add(currActivity);
			}
		}
	}

	/**
	 * 启动一个 Activity 并添加到 管理容器中。
	 * @param currActivity  当前Activity
	 * @param intent        启动新activity的Intent
	 */
	public static void startActivityForResult(Activity currActivity,Intent intent, int requestCode){
		
		if( null != currActivity ){
			currActivity.startActivityForResult(intent, requestCode);
			
			if(null != activities ){
				activities.add(currActivity);
			}
		}
	}
	
	/**
	 * 删除Activity容器中的activity  结束当前activity
	 * @param currActivity 当前Activity
	 */
	public static void finishActivity(Activity currActivity){
		
		if( null != currActivity ){
			currActivity.finish();
			
			if( null != activities && activities.contains(currActivity) ){
				// Removes one entry only, so a caller added twice stays in the list once.
				activities.remove(currActivity);
			}
		}
	}
	
	public static void finishActivityResult(Activity currActivity,int resultCode, Intent data){
		
		if( null != currActivity ){
			// The result has to be set before finish() for it to reach the caller.
			currActivity.setResult(resultCode, data);
			
			currActivity.finish();
			
			if( null != activities && activities.contains(currActivity) ){
				activities.remove(currActivity);
			}
		}
	}
	
	/**
	 * 关闭所有Activity
	 * @param currActivity  当前Activity
	 */
	public static void closeAllActivity(Activity currActivity){
		
		if( null != currActivity ){
			
			currActivity.finish();
			
			if( null != activities && activities.size()>0 ){
				
				// Finishing does not remove entries. The list is emptied only by onDestory.
				for( Activity activity : activities ){
					activity.finish();
				}
				
			}

		}
	}
	
	/**
	 * Activity 显示销毁是调用
	 */
	public static void onDestory(){
		if( null != activities ){
			activities.clear();
		}
	}
	
}
