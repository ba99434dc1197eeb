/*
 * Covers the app's start and settings paths: the splash with its cached campaign image and timer,
 * the one-time guide, the start-up update check and advertisement, the side menu, the settings
 * switches and pages, logout, and back-to-exit. restartServer varies the server's answers by
 * rewriting its data file at given keys. exits catches System.exit by swapping in a
 * SecurityManager that throws ExitCalled, so a test can assert that an action would end the app
 * while the JVM keeps running.
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordavo.slingmenu.lib.SlidingMenu;
import com.dordavo.voice.activity.AboutusActivity;
import com.dordavo.voice.activity.GuideActivity;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.SettingActivity;
import com.dordavo.voice.activity.SplashActivity;
import com.dordavo.voice.activity.WebViewtActivity;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.util.FileUtils;
import com.dordavo.voice.util.MD5Utils;
import com.dordavo.voice.util.SPFUtile;
import com.dordavo.voice.view.DialogAdvertisement;
import com.dordavo.voice.view.DialogCommenTip;
import com.dordavo.voice.view.DialogUpdateApk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class StartAndSettingsTest extends AppTest {
	/**
	 * Host of the URLs the server hands out; a cached image is named by the MD5 of its URL under
	 * this host.
	 */
	static final String HOST = "https://api.service-host.example";

	@Test // Launcher splash caches the campaign image, after 3 s the guide (two taps save isFirst), then cached image and skip
	public void startShowsGuideOnceThenMainWithCachedCampaign() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = start(SplashActivity.class, launch);
		// Starting the launcher activity installs the app's CrashHandler as the default
		// uncaught-exception handler.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// Campaign images are cached under the MD5 of their URL plus ".png". The wait ends when
		// that file exists and a 90-pixel-wide bitmap is shown.
		File cached = new File(FileUtils.getCacheFile(app), MD5Utils.string2MD5(HOST + "/files/campaign.png") + ".png");
		waitFor(() -> cached.isFile() && shownWidth(splash, R.id.f_splash_bg) == 90);
		assertEquals(HOST + "/AndroidApp/Activity?code=ACT2024", app.getBaseConfig().getSplashActivityUrl());
		assertEquals("录音有礼", app.getBaseConfig().getSplashActivityTitle());
		// 2900 ms of looper time leaves the splash open and 100 ms more closes it, so its timer is
		// 3000 ms.
		idleFor(2900);
		assertFalse(splash.isFinishing());
		idleFor(100);
		assertTrue(splash.isFinishing());
		GuideActivity guide = start(GuideActivity.class, next(GuideActivity.class));
		View page = guide.findViewById(R.id.f_view);
		// The first tap does not yet save isFirst. The second saves it as true and closes the
		// guide, after which the splash goes straight to the main screen.
		page.performClick();
		assertFalse(SPFUtile.getIsFirst("isFirst", app));
		page.performClick();
		assertTrue(SPFUtile.getIsFirst("isFirst", app));
		assertTrue(guide.isFinishing());
		next(MainVoicesActivity.class);
		// This time the image comes from the cache, and skip ends the splash early.
		SplashActivity again = start(SplashActivity.class, launch);
		waitFor(() -> shownWidth(again, R.id.f_splash_bg) == 90);
		again.findViewById(R.id.skip).performClick();
		assertTrue(again.isFinishing());
		next(MainVoicesActivity.class);
	}

	@Test // splash campaign tap: login first (timer stopped, finish gated), then the page for request 1 whose return ends the splash; cancelled login ends it
	public void splashCampaignTapGatesFinishUntilLoginAndPageReturn() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		waitFor(() -> !app.getBaseConfig().getSplashActivityUrl().isEmpty());
		// Tapping the campaign image without a login opens the login screen first.
		splash.findViewById(R.id.f_splash_bg).performClick();
		Intent login = next(LoginNewActivity.class);
		// 5 s pass without the splash closing, and even finish() leaves it unfinished, so the
		// timer is stopped and finishing waits for the campaign flow to return.
		idleFor(5000);
		splash.finish();
		assertFalse(splash.isFinishing());
		logIn();
		shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
		Intent page = next(WebViewtActivity.class);
		// The campaign page is started for request code 1 with the campaign's url, title and
		// PlanID.
		assertEquals(1, shadowOf(splash).getNextStartedActivityForResult().requestCode);
		assertEquals(HOST + "/AndroidApp/Activity?code=ACT2024", page.getStringExtra("url"));
		assertEquals("录音有礼", page.getStringExtra("title"));
		assertEquals("ACT2024", page.getStringExtra("PlanID"));
		assertFalse(splash.isFinishing());
		// Any return from that page ends the splash, even RESULT_CANCELED. The guide follows
		// because isFirst was never saved.
		shadowOf(splash).receiveResult(page, Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
		next(GuideActivity.class);

		// Clearing the token makes the second splash need a login again, and cancelling that login
		// also ends the splash.
		app.setUserToken("");
		SplashActivity other = start(SplashActivity.class);
		other.findViewById(R.id.f_splash_bg).performClick();
		shadowOf(other).receiveResult(next(LoginNewActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(other.isFinishing());
		next(GuideActivity.class);
	}

	@Test // isFirst stays false until saved and survives logout's cleanUserInfo; location and notification default to on
	public void firstRunFlagSurvivesLogoutAndSwitchesDefaultOn() throws Exception {
		start(SplashActivity.class).findViewById(R.id.skip).performClick();
		next(GuideActivity.class);
		// isFirst is saved directly, and logout must leave it in place, so the next splash skips
		// to the main screen.
		SPFUtile.saveIsFirst("isFirst", true, app);
		logIn();
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.button_out_login).performClick();
		assertEquals("", app.getUserToken());
		start(SplashActivity.class).findViewById(R.id.skip).performClick();
		next(MainVoicesActivity.class);
		// Both switches default to 1, and the main screen's location icon starts selected.
		assertEquals(1, app.getBaseConfig().getIsSaveLocationInfo());
		assertEquals(1, app.getBaseConfig().getIsShowNitification());
		assertTrue(start(MainVoicesActivity.class).findViewById(R.id.recorder_password_icon).isSelected());
	}

	@Test // After the start-up check finds no update the ad shows and opens its page; menu "活动" opens the campaign or says there is none
	public void adAfterNoUpdateAndCampaignFromMenu() throws Exception {
		logIn();
		// The main screen checks for an update at start; with none, the advertisement dialog
		// appears, and the wait holds until its 160-pixel image shows.
		MainVoicesActivity main = start(MainVoicesActivity.class);
		waitFor(() -> shown(DialogAdvertisement.class) != null
				&& shownWidth(shown(DialogAdvertisement.class), R.id.f_function_view) == 160);
		Dialog ad = shown(DialogAdvertisement.class);
		ad.findViewById(R.id.f_function_view).performClick();
		assertFalse(ad.isShowing());
		Intent page = next(WebViewtActivity.class);
		assertEquals(HOST + "/AndroidApp/Activity?code=AD2024", page.getStringExtra("url"));
		assertEquals("AD2024", page.getStringExtra("PlanID"));

		// user_info opens the side menu, whose views are found through the decor view, and
		// slid_activity asks the server for the current campaign.
		main.findViewById(R.id.user_info).performClick();
		View campaign = main.getWindow().getDecorView().findViewById(R.id.slid_activity);
		campaign.performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		page = next(WebViewtActivity.class);
		assertEquals(HOST + "/AndroidApp/Activity?code=ACT2024", page.getStringExtra("url"));
		assertEquals("活动", page.getStringExtra("title"));
		assertEquals("ACT2024", page.getStringExtra("PlanID"));

		// With an empty activity.url the same menu item shows the no-campaign toast instead of a
		// page.
		restartServer("activity.url", "");
		campaign.performClick();
		waitFor(() -> "暂无活动可以参加，敬请期待".equals(lastToast()));
	}

	@Test // The start-up check finds an update; "更新" downloads with progress, then asks to install and exits
	public void updateDownloadsWithProgressThenInstalls() throws Exception {
		// The server now offers 2.0.0, newer than the V 1.0.0 the about screen shows for the app.
		restartServer("update.version", "2.0.0");
		start(MainVoicesActivity.class);
		waitFor(() -> shown(DialogUpdateApk.class) != null);
		View update = shown(DialogUpdateApk.class).getWindow().getDecorView();
		assertEquals("发现新版本 V2.0.0", text(update, R.id.update_title1));
		assertEquals("修复已知问题，提升转写速度", text(update, R.id.update_info));
		update.findViewById(R.id.button_sure).performClick();
		assertEquals(View.VISIBLE, update.findViewById(R.id.updating_ll).getVisibility());
		assertEquals("更新新版本 V2.0.0", text(update, R.id.update_title2));
		// The download ends with an install prompt and an exit, so waitFor runs inside exits and
		// the exit is caught there instead of ending the test run.
		assertTrue(exits(() -> waitFor(() -> shadowOf(app).peekNextStartedActivity() != null)));
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.f_progress)).getProgress());
		assertEquals("下载完成，请点击安装更新！", lastToast());
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is saved as Voice.apk in the cache folder, and its content must match the file
		// the server serves.
		File apk = new File(install.getData().getPath());
		assertEquals(new File(FileUtils.getCacheFile(app), "Voice.apk"), apk);
		assertEquals(new String(Files.readAllBytes(new File("stubs/files/Voice.apk").toPath())),
				new String(Files.readAllBytes(apk.toPath())));
	}

	@Test // update answers: settings with no update says so, a declined update goes on to the ad, a declined forced update exits
	public void updateAnswersNoUpdateDeclinedAndForced() throws Exception {
		// Checked from settings with no update, the dialog shows only its no-update part, and
		// close dismisses it.
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.check_new).performClick();
		waitFor(() -> shown(DialogUpdateApk.class) != null);
		Dialog none = shown(DialogUpdateApk.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_need_update).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.need_update).getVisibility());
		none.findViewById(R.id.close).performClick();
		assertFalse(none.isShowing());

		restartServer("update.version", "2.0.0");
		logIn();
		// ShadowDialog.reset drops dialogs from earlier screens, so shown finds only this screen's
		// dialogs.
		ShadowDialog.reset();
		start(MainVoicesActivity.class);
		waitFor(() -> shown(DialogUpdateApk.class) != null);
		// Cancelling an optional update does not exit, and the start-up sequence goes on to the
		// advertisement.
		assertFalse(exits(() -> shown(DialogUpdateApk.class).findViewById(R.id.button_cancel).performClick()));
		waitFor(() -> shown(DialogAdvertisement.class) != null);

		// With update.forced set to true, cancelling the update exits the app.
		restartServer("update.version", "2.0.0", "update.forced", "true");
		ShadowDialog.reset();
		start(MainVoicesActivity.class);
		waitFor(() -> shown(DialogUpdateApk.class) != null);
		assertTrue(exits(() -> shown(DialogUpdateApk.class).findViewById(R.id.button_cancel).performClick()));
	}

	@Test // Switches saved, help page, about with version and this year, logout clears the user
	public void settingsSavesSwitchesOpensHelpAndAboutAndLogsOut() throws Exception {
		logIn();
		SettingActivity settings = start(SettingActivity.class);
		View logout = settings.findViewById(R.id.button_out_login);
		assertEquals(View.VISIBLE, logout.getVisibility());
		// Each switch tap saves 0 at once. A new settings screen reads the saved values, so its
		// location tap turns that switch back to 1.
		settings.findViewById(R.id.switch_location).performClick();
		settings.findViewById(R.id.switch_notification).performClick();
		assertEquals(0, app.getBaseConfig().getIsSaveLocationInfo());
		assertEquals(0, app.getBaseConfig().getIsShowNitification());
		start(SettingActivity.class).findViewById(R.id.switch_location).performClick();
		assertEquals(1, app.getBaseConfig().getIsSaveLocationInfo());

		settings.findViewById(R.id.user_help).performClick();
		Intent help = next(WebViewtActivity.class);
		assertEquals("http://services.voiceapp.example/androidapp/help", help.getStringExtra("url"));
		assertEquals("使用帮助", help.getStringExtra("title"));
		settings.findViewById(R.id.about_us).performClick();
		AboutusActivity about = start(AboutusActivity.class, next(AboutusActivity.class));
		assertEquals("关于我们", text(about, R.id.include_head_title));
		assertEquals("V 1.0.0", text(about, R.id.version));
		assertEquals("Copyright © 2015-" + Calendar.getInstance().get(Calendar.YEAR) + " 版权所有", text(about, R.id.copy_right));

		// Logout clears the token and closes settings.
		logout.performClick();
		assertEquals("", app.getUserToken());
		assertTrue(settings.isFinishing());
	}

	@Test // Back closes the open menu, then "再按一次退出程序" and a second back exits
	public void backClosesMenuThenTwoBacksExit() {
		MainVoicesActivity main = start(MainVoicesActivity.class);
		// The SlidingMenu wraps the layout as the first child of the content view.
		SlidingMenu menu = (SlidingMenu) ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		main.findViewById(R.id.user_info).performClick();
		assertTrue(menu.isMenuShowing());
		main.onBackPressed();
		assertFalse(menu.isMenuShowing());
		// Back with the menu open only closes the menu: no toast is shown and the app does not
		// exit.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(exits(main::onBackPressed));
		assertEquals("再按一次退出程序", lastToast());
		assertTrue(exits(main::onBackPressed));
	}

	@Test // the exit window closes after 2 s; back while recording asks, and "退出并保存" saves the recording and exits
	public void exitWindowLapsesAndRecordingIsSavedOnExit() throws Exception {
		MainVoicesActivity main = start(MainVoicesActivity.class);
		assertFalse(exits(main::onBackPressed));
		// A real 2.2 s sleep outlasts the 2 s exit window, so the next back only warns again
		// instead of exiting.
		Thread.sleep(2200);
		assertFalse(exits(main::onBackPressed));

		pacedMicrophone(1);
		MainVoicesActivity recording = start(MainVoicesActivity.class);
		recording.findViewById(R.id.recorder_button_02).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		// After 1.3 s at least one second is recorded, so the saved file holds data.
		Thread.sleep(1300);
		assertFalse(exits(recording::onBackPressed));
		Dialog ask = shown(DialogCommenTip.class);
		View askView = ask.getWindow().getDecorView();
		assertEquals("正在录音，确定退出应用?", text(askView, R.id.tip_title));
		assertEquals("退出并保存", text(askView, R.id.left_button));
		assertTrue(exits(() -> ask.findViewById(R.id.left_button).performClick()));
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(1, app.getLocalAudio().size());
		LocalFileModel saved = app.getLocalAudio().get(0);
		assertTrue(saved.getLength() >= 1);
		// The saved size is at least the 44-byte header plus 32000 bytes per recorded second, for
		// example 32044 bytes for 1 s.
		assertTrue(new File(saved.getPath(), saved.getFileName()).length() >= 44 + 32000 * saved.getLength());
	}

	/** The next started activity, which must be of the given class. */
	private Intent next(Class<? extends Activity> expected) {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Advances the main looper's clock and runs whatever falls due, without waiting in real time,
	 * so the splash timers can be stepped exactly.
	 */
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The showing dialog of this class, or null. */
	private static Dialog shown(Class<? extends Dialog> type) {
		// Goes through every dialog ever shown and skips those no longer showing, so a dismissed
		// dialog is not returned.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (type.isInstance(dialog) && dialog.isShowing())
				return dialog;
		return null;
	}

	/** Width of the bitmap an ImageView shows, 0 when it shows none. */
	private static int shownWidth(Object holder, int id) {
		// holder must be an Activity or a Dialog; anything else fails the cast.
		ImageView view = (ImageView) (holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id));
		Drawable drawable = view.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	/** Restarts the stand-in with its shipped data changed at the given keys. */
	private void restartServer(String... keyValues) throws Exception {
		// The data file is read and written as UTF-8, so its Chinese values come through
		// unchanged.
		Properties data = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile()), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		// keyValues is read in pairs, key then value, so an odd count throws
		// ArrayIndexOutOfBoundsException. For example, ("update.version", "2.0.0",
		// "update.forced", "true") sets two keys.
		for (int i = 0; i < keyValues.length; i += 2)
			data.setProperty(keyValues[i], keyValues[i + 1]);
		File file = File.createTempFile("data", ".properties");
		file.deleteOnExit();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			data.store(out, null);
		}
		server.stop();
		// The new server uses 300 ms for both of its delays.
		server = StubServer.start(file, 300, 300);
	}

	/** Stands for System.exit: an Error, so that no catch of the app's stops it, as none stops a real exit. */
	static class ExitCalled extends Error {
	}

	/** Whether the action ends in System.exit (stopped here). */
	@SuppressWarnings("removal")
	private static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		// checkPermission is left empty, so the swapped-in manager allows everything else,
		// including restoring the previous manager in finally; only checkExit throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			action.run();
			// Reached only when the action finished without calling System.exit.
			return false;
		} catch (RuntimeException | Error e) {
			// ExitCalled may arrive wrapped in another exception, so the whole cause chain is
			// searched; any other failure is rethrown unchanged.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof ExitCalled)
					return true;
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
	}
}
