// Plain stand-in for the Umeng sign-in/share SDK's platform names (not the real SDK).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, SINA
}
