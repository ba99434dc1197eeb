package com.dordavo.voice.util;

public class FormatUtile {
	/**
	 * A mainland mobile number: 11 digits, starting with 1 and then 3 to 9.
	 */
	public static boolean checkMobile(String mobile) {
		// matches must cover the whole string, so spaces, dashes or a country prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * The password holds both letters and digits.
	 */
	public static boolean checkPsw2(String psw) {
		// Only ASCII letters count. There is no length rule, and other characters are allowed.
		return psw != null && psw.matches(".*[a-zA-Z].*") && psw.matches(".*\\d.*");
	}

	/**
	 * The file name without its extension, shown as the recording's title.
	 */
	public static String formatFileTitle(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		// A name starting with its only dot, like ".amr", is returned whole. "a.b.mp3" gives
		// "a.b".
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}
}
