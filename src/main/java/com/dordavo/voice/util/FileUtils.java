package com.dordavo.voice.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
	/**
	 * The app's cache directory (splash images, the downloaded apk); made when missing.
	 */
	public static String getCacheFile(Context context) {
		// This directory is app-private, and the system may clear it when space runs low.
		File dir = context.getCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
