/*
 * Drives recording on the main screen: the start/stop and pause buttons, the timer, the
 * notification and the located address. It then checks the saved row and WAV file, and the panel
 * shown after stopping, which renames, shares, plays, transcribes and deletes the recording. A
 * paced microphone, set before each test, feeds audio so the timer advances. startWithLocation
 * supplies a GPS fix and a geocoder answer, and closedWavData reads a saved file's header to prove
 * it was closed with its full length.
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.MainVoicesActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.location.MyLocationClient;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.view.DialogAdditionalInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

public class RecordingTest extends AppTest {
	/**
	 * The street part of the geocoded address, which the screen and the saved row are expected to
	 * show.
	 */
	private static final String ADDRESS = "海淀区中关村大街1号";
	private MainVoicesActivity main;

	@Before
	public void microphone() {
		pacedMicrophone(1);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The permission, the enabled GPS provider and the last known fix are set before the activity
	 * starts, so it can use them at once. The geocoder answer is set afterwards because the
	 * geocoder belongs to the activity's mLocationClient, which is reached by reflection.
	 */
	private void startWithLocation() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		main = start(MainVoicesActivity.class);
		Field field = MainVoicesActivity.class.getDeclaredField("mLocationClient");
		field.setAccessible(true);
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		a.setSubLocality("海淀区");
		// The address line carries the country and city before ADDRESS, and the tests expect only
		// ADDRESS on screen.
		a.setAddressLine(0, "中国北京市" + ADDRESS);
		shadowOf(((MyLocationClient) field.get(main)).getmLocationClient().getGeocoder()).setFromLocation(List.of(a));
	}

	/**
	 * Records until the timer reaches the given text, then returns the saved row. "mm:ss" is
	 * fixed-width with leading zeros, so comparing the strings orders the times, for example
	 * "00:10" >= "00:09".
	 */
	private LocalFileModel record(String time) {
		main = start(MainVoicesActivity.class);
		click(R.id.recorder_button_02);
		waitFor(() -> text(R.id.recorder_time).compareTo(time) >= 0);
		click(R.id.recorder_button_02);
		return app.getLocalAudio().get(0);
	}

	/** The data length in the recording's WAV header, checked to cover the whole file after the header. */
	private static long closedWavData(LocalFileModel row) throws Exception {
		RandomAccessFile wav = new RandomAccessFile(new File(row.getPath(), row.getFileName()), "r");
		// The data size is the int at byte 40 of the 44-byte header, stored little-endian, while
		// readInt reads big-endian; hence reverseBytes.
		wav.seek(40);
		long data = Integer.reverseBytes(wav.readInt());
		// For example, 2 s at 32000 bytes a second leaves 64000 data bytes after the 44-byte
		// header.
		assertEquals(wav.length() - 44, data);
		wav.close();
		return data;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Types the name into the latest dialog's input and presses its submit button.
	 */
	private static void rename(String title) {
		((EditText) dialog().findViewById(R.id.input_name)).setText(title);
		dialog().findViewById(R.id.button_submit).performClick();
	}

	// Start/stop records a WAV with the timer, the notification and the fix's address, saves the row, shows the panel.
	@Test
	public void recordsWithTimerNotificationAndAddress() throws Exception {
		startWithLocation();
		click(R.id.recorder_button_02);
		waitFor(() -> text(R.id.recorder_time).equals("00:02"));
		assertEquals(ADDRESS, text(R.id.recorder_address));
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("速录宝正在录音", shown.extras.getString(Notification.EXTRA_TEXT));
		// Stopping resets the timer, removes the notification and saves the row.
		click(R.id.recorder_button_02);
		assertEquals("00:00", text(R.id.recorder_time));
		assertEquals(0, shadowOf(notifications()).size());
		LocalFileModel row = app.getLocalAudio().get(0);
		assertTrue(new File(row.getPath(), row.getTitle() + ".wav").isFile());
		assertEquals(2, row.getLength());
		assertEquals(ADDRESS, row.getmLocationBean().getAddress());
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_recording).getVisibility());
		assertEquals(row.getTitle(), text(R.id.recording_title));
		assertEquals("时长 : 00:02", text(R.id.recording_length));
		assertEquals(ADDRESS, text(R.id.recording_address));
	}

	// Pause/resume continue one file whose length is the timer's (pause not counted); no notification when off; location toggle.
	@Test
	public void pauseAndResumeContinueOneFileAndLocationToggles() throws Exception {
		// Both switches are off before the screen starts, so the address shows dashes until the
		// location icon turns it on.
		app.getBaseConfig().setIsShowNitification(0);
		app.getBaseConfig().setIsSaveLocationInfo(0);
		startWithLocation();
		click(R.id.recorder_button_02);
		waitFor(() -> text(R.id.recorder_time).equals("00:01"));
		assertEquals("- - - - - -", text(R.id.recorder_address));
		click(R.id.recorder_password_icon);
		assertEquals(ADDRESS, text(R.id.recorder_address));
		click(R.id.recorder_password_icon);
		assertEquals("- - - - - -", text(R.id.recorder_address));
		click(R.id.recorder_button_01);
		assertTrue(main.findViewById(R.id.recorder_button_01).isSelected());
		// 1.5 s of real time while paused must not move the timer off 00:01.
		long paused = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - paused > 1500);
		assertEquals("00:01", text(R.id.recorder_time));
		click(R.id.recorder_button_01);
		waitFor(() -> text(R.id.recorder_time).equals("00:02"));
		click(R.id.recorder_button_02);
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		LocalFileModel row = app.getLocalAudio().get(0);
		File dir = new File(row.getPath());
		// Resuming appends to the same file, so the folder holds one file. Its 64000 data bytes /
		// 32000 = 2 s, which matches the timer with the pause left out.
		assertEquals(1, dir.list().length);
		assertEquals(2, closedWavData(row) / 32000);
		assertEquals(2, row.getLength());
		// Location was toggled off again before stopping, so no location is saved.
		assertNull(row.getmLocationBean());
		assertEquals("- - - - - -", text(R.id.recording_address));
	}

	// The finish panel renames (file, DB, title), shares, plays, asks login then opens the order dialog, deletes.
	@Test
	public void finishPanelRenamesSharesPlaysTranscribesAndDeletes() throws Exception {
		pacedMicrophone(10);
		LocalFileModel row = record("00:10");
		click(R.id.recording_write);
		// Renaming moves the file and updates the stored file name, the stored title and the
		// panel's title.
		rename("会议记录");
		assertFalse(dialog().isShowing());
		assertEquals("会议记录", text(R.id.recording_title));
		File renamed = new File(row.getPath(), "会议记录.wav");
		assertTrue(renamed.isFile());
		assertFalse(new File(row.getPath(), row.getFileName()).exists());
		assertEquals("会议记录.wav", app.getLocalAudio().get(0).getFileName());
		assertEquals("会议记录", app.getLocalAudio().get(0).getTitle());

		click(R.id.recording_send);
		// Share wraps the file URI in a chooser, and the inner intent's stream must be the renamed
		// file.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(renamed), share.getParcelableExtra(Intent.EXTRA_STREAM));

		click(R.id.recording_root);
		Intent play = nextStarted();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("会议记录.wav", ((LocalFileModel) play.getSerializableExtra("LocalFileModel")).getFileName());

		// Without a login, transcribe opens the login screen first. After logIn it opens the
		// additional-info dialog, which fills its type list from the server.
		click(R.id.recording_translate);
		assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		click(R.id.recording_translate);
		assertTrue(dialog() instanceof DialogAdditionalInfo && dialog().isShowing());
		waitFor(() -> ((ViewGroup) dialog().findViewById(R.id.item_types)).getChildCount() > 0);
		dialog().dismiss();

		click(R.id.recording_delete);
		// The delete confirmation's left button removes the file and the row and hides the panel.
		dialog().findViewById(R.id.left_button).performClick();
		assertFalse(renamed.exists());
		assertTrue(app.getLocalAudio().isEmpty());
		assertEquals(View.GONE, main.findViewById(R.id.view_recording).getVisibility());
	}

	// Rename to a taken file name fails with its toast and changes nothing; a blank name just closes; under 10 s
	// transcribe shows the too-short tip; close hides the panel.
	@Test
	public void panelKeepsAllWhenNameTakenOrBlankAndRefusesShortRecording() throws Exception {
		LocalFileModel row = record("00:01");
		// A file that already has the target name makes the rename fail, so the dialog stays open
		// and nothing changes.
		new File(row.getPath(), "旧录音.wav").createNewFile();
		click(R.id.recording_write);
		rename("旧录音");
		assertEquals("重命名失败，请稍后再次重试", lastToast());
		assertTrue(dialog().isShowing());
		assertEquals(row.getTitle(), text(R.id.recording_title));
		assertEquals(row.getFileName(), app.getLocalAudio().get(0).getFileName());
		assertTrue(new File(row.getPath(), row.getFileName()).isFile());
		// A blank name closes the dialog without renaming, and reopening it shows the current
		// title.
		rename("  ");
		assertFalse(dialog().isShowing());
		assertEquals(row.getTitle(), app.getLocalAudio().get(0).getTitle());
		click(R.id.recording_write);
		assertEquals(row.getTitle(), text(dialog().getWindow().getDecorView(), R.id.input_name));
		logIn();
		// A 1-second recording is under the 10-second minimum for transcription.
		click(R.id.recording_translate);
		assertEquals("录音时长过短", text(dialog().getWindow().getDecorView(), R.id.tip_title));
		click(R.id.recording_close);
		assertEquals(View.GONE, main.findViewById(R.id.view_recording).getVisibility());
	}

	// A recording still running when the screen is destroyed is stopped and saved, its WAV closed.
	@Test
	public void recordingRunningAtDestroyIsSaved() throws Exception {
		// Built through a controller so the test can drive pause, stop and destroy itself.
		// closedWavData then checks the header was written for all the data.
		ActivityController<MainVoicesActivity> controller = Robolectric.buildActivity(MainVoicesActivity.class).setup();
		main = controller.get();
		click(R.id.recorder_button_02);
		waitFor(() -> text(R.id.recorder_time).equals("00:01"));
		controller.pause().stop().destroy();
		closedWavData(app.getLocalAudio().get(0));
	}
}
