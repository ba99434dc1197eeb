package com.dordavo.voice.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.voice.R;
import com.dordavo.voice.activity.WebViewtActivity;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public final class Utility {

	private Utility() {
	}

	/**
	 * Shows msg as a toast; a null or empty msg shows nothing.
	 */
	public static void toastGolbalMsg(Context context, String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The content of the progress dialogs: a spinner and the message.
	 */
	public static View getView(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView message = (TextView) view.findViewById(R.id.loading_message);
		message.setText(msg);
		return view;
	}

	/**
	 * Dismisses the dialog when there is one and it shows.
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// its window is already gone
			}
		}
	}

	/**
	 * The view with the given id under convertView, cached in a SparseArray kept as convertView's
	 * tag (made and set when the tag is empty).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T getHolderView(View convertView, int id) {
		// A tag set elsewhere to anything but a SparseArray makes this cast throw
		// ClassCastException.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		// A missing id caches null, so later calls look it up again.
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}

	/**
	 * Seconds as "mm:ss", from an hour on as "HH:mm:ss".
	 */
	public static String FormatTimeLength(int seconds) {
		// Example: 3700 gives 1 hour, 1 minute and 40 seconds, "01:01:40"; 65 gives "01:05".
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm" time; text that does not parse gives the date 0 (never null).
	 */
	public static Date getStringToDate(String time) {
		// A null time also lands in the catch and gives the date 0.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	/**
	 * The device's IPv4 address, "" when it has none.
	 */
	public static String getIPAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in interface order; IPv6
					// addresses are passed over.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isHasNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the QQ app is installed.
	 */
	public static boolean isQQClientAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sets text and colours the characters [start, end).
	 */
	public static void setTextColor(TextView textView, String text, int start, int end, int color) {
		// start and end must lie within text, with start not after end, or setSpan throws.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/**
	 * Opens the web page in WebViewtActivity.
	 */
	public static void openWebActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewtActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Opens a campaign or share page in WebViewtActivity. From an Activity it is started for
	 * request 1, on whose result SplashActivity ends itself.
	 */
	public static void MatchActivity(String url, Context context, String title,
			String planID, String orderNumber) {
		Intent intent = new Intent(context, WebViewtActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("PlanID", planID);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 1);
		} else {
			// Outside an Activity there is no result to return, so it is a plain start in a new
			// task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
