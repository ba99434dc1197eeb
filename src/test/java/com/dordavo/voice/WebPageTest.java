/*
 * Robolectric tests drive WebViewtActivity's FWebView by calling its bridge methods directly, and
 * read each reply to the page as the last "javascript:" URL the shadowed web view loaded. Each
 * test must call open before touching web, since open builds the activity from the intent
 * Utility.MatchActivity fires. The @Before setup paces the microphone and gives every played
 * medium a 500 ms duration with no preparation delay, which the playback wait relies on.
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordavo.voice.activity.WebViewtActivity;
import com.dordavo.voice.util.Utility;
import com.dordavo.voice.view.FWebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class WebPageTest extends AppTest {
	/**
	 * Both open and the URL-override checks compare against this exact address.
	 */
	static final String PAGE = "https://api.service-host.example/AndroidApp/Activity?code=ACT2024";
	WebViewtActivity activity;
	FWebView web;

	@Before
	public void microphoneAndPlayer() {
		pacedMicrophone(1);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test // The campaign page loads with its title, links to other sites open outside it; the bridge renames, records, plays, submits and shares, calling the page back
	public void pageLoadsAndBridgeRecordsPlaysSubmitsAndShares() throws Exception {
		logIn();
		open("ACT2024");
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertEquals("活动", title());
		assertSame(web, shadowOf(web).getJavascriptInterface("appControl"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link to another host is handed to an outside activity, so the web view's last load
		// stays PAGE.
		client.shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
		assertEquals(Uri.parse("https://elsewhere.example/page"), nextStarted().getData());
		assertEquals(PAGE, lastUrl());
		// A link on the page's own host stays inside and becomes the last load.
		client.shouldOverrideUrlLoading(web, PAGE + "&p=2");
		assertEquals(PAGE + "&p=2", lastUrl());
		web.SetWebViewName("录音有礼");
		idle();
		assertEquals("录音有礼", title());

		web.startRecord();
		// Real time must pass so the recording has a length, which the callback's second number
		// must show as positive, for example endRecordCallback(1,1500).
		Thread.sleep(1500);
		web.endRecord();
		idle();
		assertTrue(lastUrl().matches("javascript:jsClient\\.endRecordCallback\\(1,[1-9]\\d*\\);"));
		web.playRecord();
		// One second of main-looper time passes the 500 ms duration the media provider gives, so
		// the player completes and the page gets playEndCallback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("javascript:jsClient.playEndCallback();", lastUrl());

		web.submitRecord("1");
		// The submit reply is awaited with waitFor until its callback URL is the last load, rather
		// than checked right after an idle.
		waitFor(() -> "javascript:jsClient.submitRecordCallback(1);".equals(lastUrl()));
		assertEquals("提交成功", lastToast());

		web.shareLink(1, "https://api.service-host.example/files/share.png", "活动", PAGE);
		idle();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("活动\n" + PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("javascript:jsClient.shareLinkCallback(1)", lastUrl());
	}

	@Test // bridge error paths: play before recording, submit logged out or without a recording, image share (shareWay 1)
	public void bridgeTellsThePageOfFailures() throws Exception {
		open("ACT2024");
		web.playRecord();
		assertEquals("录音不存在", lastToast());
		web.startRecord();
		Thread.sleep(300);
		web.endRecord();
		// Still logged out, the submit is refused with callback 0 even though a recording exists.
		web.submitRecord("1");
		waitFor(() -> "javascript:jsClient.submitRecordCallback(0);".equals(lastUrl()));
		assertEquals("请先登录", lastToast());

		logIn();
		// Reopening after login gives a new activity that has not recorded, so this submit fails
		// for the missing recording.
		open("ACT2024");
		web.submitRecord("1");
		waitFor(() -> "javascript:jsClient.submitRecordCallback(0);".equals(lastUrl()));
		assertEquals("请先录音", lastToast());

		// The fifth argument 1 takes the image share path; the text still joins title and URL with
		// a newline.
		web.shareLink(1, "https://api.service-host.example/files/share.png", "活动", "https://api.service-host.example/files/share.png", 1);
		idle();
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("活动\nhttps://api.service-host.example/files/share.png", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("javascript:jsClient.shareLinkCallback(1)", lastUrl());
	}

	/** Opens the campaign page as the app does, through Utility.MatchActivity. */
	private void open(String planID) {
		Utility.MatchActivity(PAGE, app, "活动", planID, "");
		// nextStarted returns the intent MatchActivity started, so the activity gets the same
		// extras the app would pass.
		activity = start(WebViewtActivity.class, nextStarted());
		web = (FWebView) activity.findViewById(R.id.f_web_view);
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.include_head_title)).getText().toString();
	}

	private String lastUrl() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
