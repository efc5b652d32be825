package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's SMS inbox (content://sms, columns _id, address, body, date, read),
 * which VerifyCodeReceiver queries. It holds the texts that SdkBackend "sent", each unread and dated
 * when it arrived, and tells the observers of content://sms/ when one arrives. A test registers it
 * for the authority "sms", e.g. Robolectric.setupContentProvider(SmsInboxProvider.class, "sms").
 */
public class SmsInboxProvider extends ContentProvider {

	private static final Uri SMS_URI = Uri.parse("content://sms/");

	/** Rows of _id, address, body, date, read. */
	private static final List<Object[]> TEXTS = new ArrayList<Object[]>();
	private static long nextId = 1;
	private static volatile Context registered;

	static synchronized void clear() {
		TEXTS.clear();
		nextId = 1;
	}

	/** A text arrives in the inbox, unread. */
	public static void deliver(String address, String body) {
		synchronized (SmsInboxProvider.class) {
			TEXTS.add(new Object[] { nextId++, address, body, System.currentTimeMillis(), 0 });
		}
		final Context context = registered;
		if (context != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.getContentResolver().notifyChange(SMS_URI, null);
				}
			});
		}
	}

	@Override
	public boolean onCreate() {
		registered = getContext();
		return true;
	}

	/** Runs the caller's selection and sort on the inbox, as the device's provider does. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try {
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER)");
			synchronized (SmsInboxProvider.class) {
				for (Object[] text : TEXTS) {
					ContentValues values = new ContentValues();
					values.put("_id", (Long) text[0]);
					values.put("address", (String) text[1]);
					values.put("body", (String) text[2]);
					values.put("date", (Long) text[3]);
					values.put("read", (Integer) text[4]);
					db.insert("sms", null, values);
				}
			}
			Cursor found = db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
			MatrixCursor result = new MatrixCursor(found.getColumnNames());
			while (found.moveToNext()) {
				Object[] row = new Object[found.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					// Every value comes back as a string, so Cursor.getType reports strings where
					// the device inbox gives integers for _id, date and read, though getLong and
					// getInt still parse them.
					row[i] = found.getString(i);
				}
				result.addRow(row);
			}
			found.close();
			return result;
		} finally {
			db.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/sms";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the inbox stand-in only receives texts from SdkBackend");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the inbox stand-in only receives texts from SdkBackend");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the inbox stand-in only receives texts from SdkBackend");
	}
}
