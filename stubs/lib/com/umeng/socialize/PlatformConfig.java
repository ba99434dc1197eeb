// Plain stand-in for the Umeng sign-in/share SDK's PlatformConfig (not the real SDK): the app
// keys are accepted and unused, since no QQ or WeChat sign-in runs here.
package com.umeng.socialize;

public class PlatformConfig {

	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
