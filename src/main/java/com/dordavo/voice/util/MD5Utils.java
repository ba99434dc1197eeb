package com.dordavo.voice.util;

import java.security.MessageDigest;

public class MD5Utils {
	/**
	 * MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public static String string2MD5(String inStr) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(inStr.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// & 0xff stops negative bytes printing as "ffffff..". %02x pads, so 0x0a gives
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present in Java, so this is reached mainly for a null
			// input.
			throw new RuntimeException(e);
		}
	}
}
