// Replacement of xUtils 2's BitmapUtils (not the library itself): display loads an image from a
// file path or an http(s) URL on a worker thread and sets it on the ImageView on the main looper;
// cancel drops the loads still pending.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtils {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Raised by cancel; a load started under an older value is not shown. */
	private volatile int mGeneration;

	public BitmapUtils(Context context) {
	}

	/**
	 * Every call loads the image again, unlike xUtils, which keeps memory and disk caches.
	 */
	public void display(final ImageView view, final String uri) {
		final int generation = mGeneration;
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						InputStream in = new URL(uri).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						bitmap = BitmapFactory.decodeFile(uri);
					}
				} catch (Exception e) {
					// Left unloaded, as when the image cannot be decoded.
				}
				final Bitmap loaded = bitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && generation == mGeneration) {
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		}.start();
	}

	public void cancel() {
		mGeneration++;
	}
}
