package com.dordavo.voice;

import android.content.Context;
import android.util.Log;

import com.dordavo.voice.util.OutLog;

/**
 * Logs an uncaught exception and hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void init(Context context) {
		// The previous handler is kept so the platform's crash handling still runs. Call init
		// once: a second call would store this handler as the previous one.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		OutLog.e("----程序崩溃---- " + thread.getName() + "\n" + Log.getStackTraceString(ex));
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
