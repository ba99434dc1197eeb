// Plain stand-in for the Umeng sign-in/share SDK's Config (not the real SDK).
package com.umeng.socialize;

public class Config {

	public static boolean DEBUG = false;
}
