/*
 * Shows or removes one ongoing notification under a fixed id. InitData must run before
 * Notification, or the title and text are null. On Android O and later a low-importance channel is
 * created first, because builders there need a channel id.
 */
package com.dordavo.voice.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dordavo.voice.R;

/**
 * The ongoing "recording" notification.
 */
public class FNotificationUtil {
	/**
	 * One fixed id, so a repeated Notification call replaces the shown one and CancelNotification
	 * removes it.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "recording";

	private Context mContext;
	private NotificationManager mNotificationManager;
	private String title;
	private String text;

	public FNotificationUtil(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Only stores the texts; nothing appears until Notification is called.
	 */
	public void InitData(String title, String text) {
		this.title = title;
		this.text = text;
	}

	/**
	 * Shows the notification (ongoing: the user cannot swipe it away).
	 */
	@SuppressWarnings("deprecation")
	public void Notification() {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel with an id that already exists does not add a second one, so
			// calling this each time is harmless. Low importance shows the notification without
			// sound.
			mNotificationManager.createNotificationChannel(new NotificationChannel(
					CHANNEL_ID, "录音", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, CHANNEL_ID);
		} else {
			// Before O there are no channels, so the deprecated channel-less constructor is used,
			// hence the suppressed warning.
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(text)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Removes the notification; nothing happens when none shows.
	 */
	public void CancelNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
