package com.letv.letvsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.letv.accountoauth.utils.LeSettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收
 */
public class VerifyCodeReceiver {
	
	private Context context;
	
	public VerifyCodeReceiver(Context context) {
		super();
		// Keeping the application context means the registered observer never holds an Activity.
		this.context = context.getApplicationContext();
	}

	private static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final String VERIFY_CODE_SMS_ID = "VERIFY_CODE_SMS_ID";
	
	private SmsObserver smsObserver;
	
	/**
	 * Runs on the handler passed in, whenever anything under the SMS URI changes.
	 */
	private class SmsObserver extends ContentObserver {

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// The id of the last message already reported, or -1 when none. It is persisted, so a
			// message is reported only once, even across restarts.
			long lastSMSId = LeSettingManager.get(context).getLong(VERIFY_CODE_SMS_ID, -1);
			Cursor cursor = null;
			try {
				ContentResolver cr = context.getContentResolver();
				final String[] projection = new String[] { "_id", "date", "body" };
				// Matches only unread messages from the last 60000 ms whose body contains the
				// marker text and whose id is above the last reported one.
				final String selection = " read = 0 AND date > ? AND body LIKE ? AND _id > ?";
				final String[] selectionArgs = new String[] { String.valueOf(System.currentTimeMillis() - 60 * 1000), "%示例平台%", String.valueOf(lastSMSId) };
				// Newest first, and the loop stops at the first body that holds a code.
				final String sortOrder = "_id desc";
				cursor = cr.query(SMS_URI, projection, selection, selectionArgs, sortOrder);
				if (cursor != null) {					
					while (cursor.moveToNext()) {
						long date = System.currentTimeMillis();
						try {
							date = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						String body = cursor.getString(cursor.getColumnIndex("body"));
						// Takes the first run of 4 to 6 digits. For "code 12345678" this yields
						// "123456".
						Pattern pattern = Pattern.compile("(\\d{4,6})");
						Matcher matcher = pattern.matcher(body);
						String verifyCode;
						if (matcher.find()) {
							verifyCode = matcher.group(1);
							for (VerifyCodeReceiverListener listener : listeners) {
								listener.onGetVerifyCode(verifyCode);
							}
							lastSMSId = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
							// The id is saved only after the listeners have been called, and
							// commit() writes it synchronously.
							LeSettingManager.edit(context).putLong(VERIFY_CODE_SMS_ID, lastSMSId).commit();
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any failure, such as a refused query, is only printed and no code is reported.
				e.printStackTrace();
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private List<VerifyCodeReceiverListener> listeners = new ArrayList<VerifyCodeReceiverListener>();

	/**
	 * 添加验证码获取监听
	 * 
	 * @param listener
	 */
	public void addListener(VerifyCodeReceiverListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * 移除验证码获取监听
	 * 
	 * @param listener
	 */
	public void removeListener(VerifyCodeReceiverListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 验证码获取监听
	 */
	public interface VerifyCodeReceiverListener {
		/**
		 * 当获取到验证码时
		 * 
		 * @param verifyCode
		 */
		public void onGetVerifyCode(String verifyCode);
	}

	/**
	 * 开始获取
	 */
	public synchronized void start() {
		// Stopping first means repeated calls never leave two observers registered.
		stop();
		// The Handler binds to the calling thread's Looper, so start() must run on a thread that
		// has one. onChange runs on that thread.
		smsObserver = new SmsObserver(new Handler());
		if (context != null) {
			context.getContentResolver().registerContentObserver(SMS_URI, true, smsObserver);
		}
	}

	/**
	 * 结束获取
	 */
	public synchronized void stop() {
		if (context != null && smsObserver != null) {
			context.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

}
