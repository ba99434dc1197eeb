// Plain stand-in for the Umeng analytics service (not the real SDK): the app's calls run and
// nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static void setScenarioType(Context context, EScenarioType type) {
	}

	public static void openActivityDurationTrack(boolean open) {
	}

	public static void enableEncrypt(boolean enable) {
	}

	public static void onKillProcess(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String userId) {
	}
}
