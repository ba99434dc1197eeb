package com.dordavo.voice.global;

public class ConstGlobal {
	/**
	 * The shortest recording the service takes, in seconds and as shown in the "too short" tips.
	 */
	public static final int UPLOAD_TIME_LIMIT = 10;
	/**
	 * Built from the number, so the tip always matches the limit, e.g. "10秒".
	 */
	public static final String UPLOAD_TIME_LIMIT_STR = UPLOAD_TIME_LIMIT + "秒";
}
