/*
 * Each instance is bound to one ImageView and may run execute() more than once. Every call starts
 * its own thread, so overlapping calls finish in whatever order their downloads end, and the last
 * to finish wins.
 */
package com.letv.letvsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载图片，下载成功后在主线程设置到 ImageView 上；失败时 ImageView 不变
 */
public class LoadImageUtil {

	private ImageView imageView;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LoadImageUtil(ImageView imageView) {
		this.imageView = imageView;
	}

	public void execute(final String url) {
		// A blank or whitespace-only URL, or a null view, stops here before any thread starts.
		if (StringUtil.isEmptyString(url) || imageView == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, where Android does not allow network access.
				final Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				// Views may only be changed on the main thread, so the bitmap is posted there.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any code other than 200 counts as failure and returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which also leaves the view
				// unchanged.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any exception, including a malformed URL, is logged and yields null.
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
