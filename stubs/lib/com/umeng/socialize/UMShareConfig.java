// Plain stand-in for the Umeng sign-in/share SDK's UMShareConfig (not the real SDK).
package com.umeng.socialize;

public class UMShareConfig {

	public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
		return this;
	}
}
