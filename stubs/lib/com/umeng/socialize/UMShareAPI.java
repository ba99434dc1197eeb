// Plain stand-in for the Umeng sign-in/share service (not the real SDK). No QQ or WeChat app
// signs in here: getPlatformInfo calls onStart and then onError. The rest of such a login runs
// when a profile is handed to the listener's onComplete (as the real service would).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void setShareConfig(UMShareConfig config) {
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		// 2: the action of getting the user's profile.
		listener.onError(platform, 2, new IllegalStateException("没有可用的" + platform + "客户端"));
	}

	/**
	 * Ignored here; Umeng's hands the result to the sign-in listener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
