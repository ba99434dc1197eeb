package com.dordavo.voice.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The user preferences store: one SharedPreferences file "user" of string values.
 */
public class SPFUtile {
	private static final String NAME = "user";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * All entries go into one editor and one commit, so they land together; commit writes
	 * synchronously before it returns.
	 */
	public static void saveSharePreferensUser(Map<String, String> map, Context context) {
		SharedPreferences.Editor editor = get(context).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * The stored string, null when never saved.
	 */
	public static String getSharePreferensUser(String key, Context context) {
		return get(context).getString(key, null);
	}

	/**
	 * false until saveIsFirst stored true.
	 */
	public static boolean getIsFirst(String key, Context context) {
		// The flag is kept as the string "true" or "false"; parseBoolean reads any other stored
		// text as false.
		return Boolean.parseBoolean(get(context).getString(key, "false"));
	}

	public static void saveIsFirst(String key, boolean value, Context context) {
		get(context).edit().putString(key, String.valueOf(value)).commit();
	}
}
