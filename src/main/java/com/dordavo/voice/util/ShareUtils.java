package com.dordavo.voice.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dordavo.voice.activity.WebViewtActivity;

import java.io.File;

/**
 * Shares through Android's share intent (ACTION_SEND in a chooser), where the user picks the
 * app. A WebViewtActivity is told whether the chooser opened (ShareResult).
 */
public class ShareUtils {
	private Activity mActivity;

	public ShareUtils(Activity activity) {
		this.mActivity = activity;
	}

	public void shareUrl(String title, String text, String url) {
		shareText(title, text, url);
	}

	/**
	 * shareType and icon come from the page; the chooser offers every app instead.
	 */
	public void shareUrl(int shareType, String icon, String title, String text, String url) {
		shareText(title, text, url);
	}

	/**
	 * Shares the link of the image.
	 */
	public void shareImg(String imgUrl) {
		shareText(null, null, imgUrl);
	}

	public void shareImg(int shareType, String icon, String title, String url) {
		shareText(title, null, url);
	}

	public void shareFile(File file) {
		shareFile(file, null);
	}

	/**
	 * Shares the file itself; displayName, when given, is its title for the receiving app.
	 */
	public void shareFile(File file, String displayName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(file.getName().toLowerCase().endsWith(".txt") ? "text/plain" : "audio/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		if (!TextUtils.isEmpty(displayName)) {
			intent.putExtra(Intent.EXTRA_TITLE, displayName);
			intent.putExtra(Intent.EXTRA_SUBJECT, displayName);
		}
		start(intent);
	}

	/**
	 * text/plain of the non-empty title, text and link, one a line.
	 */
	private void shareText(String title, String text, String url) {
		// Empty parts are skipped without leaving blank lines: title "A", no text and link "u"
		// give "A\nu".
		StringBuilder content = new StringBuilder();
		for (String part : new String[] { title, text, url }) {
			if (!TextUtils.isEmpty(part)) {
				if (content.length() > 0) {
					content.append('\n');
				}
				content.append(part);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		start(intent);
	}

	private void start(Intent intent) {
		// isSuccess only tells that the chooser was started, not that the user picked an app or
		// sent anything.
		boolean isSuccess;
		try {
			mActivity.startActivity(Intent.createChooser(intent, "分享到"));
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		// Other activities get no result; a failure is only printed.
		if (mActivity instanceof WebViewtActivity) {
			((WebViewtActivity) mActivity).ShareResult(isSuccess);
		}
	}
}
