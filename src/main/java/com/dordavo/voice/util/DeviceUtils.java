package com.dordavo.voice.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceUtils {
	/**
	 * Sent as the ClientType header and as LoginWay / RegisterWay; the same value as OrderWay.
	 */
	public static String getClientType() {
		return "android";
	}

	/**
	 * The app's versionName, "" when it cannot be read.
	 */
	public static String getVersion(Context context) {
		try {
			// Flags 0 request only basic package info. A missing package or a null versionName
			// gives "".
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * {width, height} of the screen in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Follows the current orientation, so the two values swap on rotation.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
