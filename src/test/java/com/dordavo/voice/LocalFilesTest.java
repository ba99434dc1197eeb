/*
 * Drives the local recordings screen, the player and the picture crop flow through Robolectric.
 * add writes a tiny WAV file under the record directory and registers its LocalFileModel with the
 * application, and the screens are then started over that data. The helpers read the ListView both
 * through its adapter and through its laid-out rows. Dialogs are reached as the latest one shown,
 * and every wait runs the main looper so that posted work and background requests complete.
 */
package com.dordavo.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvirel.croplib.CropActivity;
import com.dordavo.voice.activity.LoginNewActivity;
import com.dordavo.voice.activity.MyOrderActivity;
import com.dordavo.voice.activity.PlayerActivity;
import com.dordavo.voice.model.LocalFileModel;
import com.dordavo.voice.model.LocationBean;
import com.dordavo.voice.record.AudioPlayer;
import com.dordavo.voice.util.TakePhotoUtil;
import com.dordavo.voice.view.AdditionalTypeView;
import com.dordavo.voice.view.DialogAdditionalInfo;
import com.dordavo.voice.view.DialogChooseImg;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A 1000dp-tall screen keeps every row of these short lists laid out, so row can use the child
 * index as the list position.
 */
@Config(qualifiers = "h1000dp")
public class LocalFilesTest extends AppTest {
	private ListView list;

	/**
	 * The file is 364 zero bytes, the size of a 44-byte header plus 320 bytes of data; the length
	 * in seconds that the screens show comes from the model, not from the file.
	 */
	private File add(String title, String time, int seconds, LocationBean location) throws Exception {
		File dir = new File(app.getExternalFilesDir(null), "record");
		dir.mkdirs();
		File file = new File(dir, title + ".wav");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[44 + 320]);
		out.close();
		LocalFileModel model = new LocalFileModel();
		model.setTitle(title);
		model.setTime(time);
		model.setLength(seconds);
		model.setPath(dir.getPath());
		model.setFileName(title + ".wav");
		model.setmLocationBean(location);
		app.addLocalAudio(model);
		return file;
	}

	private View row(int position) {
		// Lets the list lay out after a data change before a child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position);
	}

	private String titles() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Titles in adapter order joined by ';', so order and filtering are checked with one
			// string compare.
			s.append(((LocalFileModel) list.getItemAtPosition(i)).getTitle()).append(';');
		}
		return s.toString();
	}

	private void open(int position, int action) {
		View toggle = row(position).findViewById(R.id.item_open_function);
		// Clicking an already selected toggle would close the panel, so it is clicked only when
		// the panel is closed.
		if (!toggle.isSelected()) {
			toggle.performClick();
		}
		// The row is fetched again after the click, because the list may have rebuilt its
		// children.
		View function = row(position).findViewById(R.id.item_function);
		assertEquals(View.VISIBLE, function.getVisibility());
		function.findViewById(action).performClick();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void sleep(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Waits by running the looper rather than blocking it, so ticks and callbacks posted
		// meanwhile still run; like waitFor, it gives up after about 10 s.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	// Newest first with day headers, search, and a row's submit, rename, share, play and delete.
	@Test
	public void listsNewestFirstSearchesAndActsOnRows() throws Exception {
		add("周一例会", "2024-03-04 09:00", 65, new LocationBean("北京市", "海淀区", "海淀区中关村大街1号", 39.98, 116.31));
		File interview = add("采访", "2024-03-05 10:00", 3, null);
		add("讲座", "2024-03-05 11:30", 3700, null);
		MyOrderActivity activity = start(MyOrderActivity.class);
		list = (ListView) activity.findViewById(R.id.second_list);
		// Newest first by the stored time, the reverse of the order in which the recordings were
		// added.
		assertEquals("讲座;采访;周一例会;", titles());
		// A date header shows only where the day changes: the top two rows share a day and show
		// none, and the third is the first of the earlier day.
		assertEquals(View.GONE, row(0).findViewById(R.id.item_time_date).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.item_time_date).getVisibility());
		assertEquals(View.VISIBLE, row(2).findViewById(R.id.item_time_date).getVisibility());
		assertEquals("2024-03-04", text(row(2), R.id.item_time_date));
		// 3700 s is 1 h 1 min 40 s, so it takes the hour form; 65 s stays as minutes and seconds.
		assertEquals("01:01:40", text(row(0), R.id.item_length));
		assertEquals("01:05", text(row(2), R.id.item_length));
		assertEquals("海淀区中关村大街1号", text(row(2), R.id.item_adress));
		// A row without a location shows a dashed placeholder in place of an address.
		assertEquals("- - - - - -", text(row(1), R.id.item_adress));

		EditText search = (EditText) activity.findViewById(R.id.input_search);
		search.setText("例会");
		// Search runs both from the keyboard's search action and from the button; empty text
		// brings every row back.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("周一例会;", titles());
		search.setText("");
		activity.findViewById(R.id.button_search).performClick();
		assertEquals("讲座;采访;周一例会;", titles());

		open(1, R.id.item_submit);
		// Without a token, submitting opens the login screen instead of the dialog.
		assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		open(0, R.id.item_submit);
		assertTrue(dialog() instanceof DialogAdditionalInfo && dialog().isShowing());
		AdditionalTypeView types = dialog().findViewById(R.id.item_types);
		// The types arrive from the service after the dialog opens, so the test waits for them
		// before clicking.
		waitFor(() -> types.getChildCount() > 0);
		types.findViewById(R.id.item1).performClick();
		dialog().dismiss();
		open(0, R.id.item_submit);
		// After the dialog is reopened and the types load again, the earlier pick is no longer
		// selected.
		waitFor(() -> !types.findViewById(R.id.item1).isSelected());
		assertEquals(1, types.getSelectedValue());
		dialog().dismiss();

		open(1, R.id.item_changename);
		((EditText) dialog().findViewById(R.id.input_name)).setText("专访");
		dialog().findViewById(R.id.button_submit).performClick();
		// Renaming keeps the row in its place, because the order is by time, and it renames the
		// file on disk as well.
		assertEquals("讲座;专访;周一例会;", titles());
		File renamed = new File(interview.getParent(), "专访.wav");
		assertTrue(renamed.isFile() && !interview.exists());

		open(1, R.id.item_send);
		// The app starts a chooser; the share intent itself rides in the chooser's EXTRA_INTENT
		// and carries the renamed file's URI.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(renamed), share.getParcelableExtra(Intent.EXTRA_STREAM));

		row(1).findViewById(R.id.item_root).performClick();
		Intent play = nextStarted();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the row's model as a Serializable extra, already with the new title.
		assertEquals("专访", ((LocalFileModel) play.getSerializableExtra("LocalFileModel")).getTitle());

		open(1, R.id.item_delete);
		// left_button confirms the delete, which removes the row, the file and the entry kept by
		// the application.
		dialog().findViewById(R.id.left_button).performClick();
		assertEquals("讲座;周一例会;", titles());
		assertFalse(renamed.exists());
		assertEquals(2, app.getLocalAudio().size());
	}

	// Search matches part of a title (quotes too) or nothing; a row whose file is gone says so instead of playing.
	@Test
	public void searchMatchesPartOfTitlesAndMissingFileIsReported() throws Exception {
		add("老王's 访谈", "2024-03-05 10:00", 3, null);
		File gone = add("访谈提纲", "2024-03-05 11:00", 3, null);
		add("讲座", "2024-03-05 12:00", 3, null);
		gone.delete();
		MyOrderActivity activity = start(MyOrderActivity.class);
		list = (ListView) activity.findViewById(R.id.second_list);
		EditText search = (EditText) activity.findViewById(R.id.input_search);
		search.setText("访谈");
		activity.findViewById(R.id.button_search).performClick();
		// Both titles contain the term and are listed newest first; the one whose file was deleted
		// is still listed.
		assertEquals("访谈提纲;老王's 访谈;", titles());
		search.setText("'s");
		activity.findViewById(R.id.button_search).performClick();
		// The apostrophe is matched as a plain character.
		assertEquals("老王's 访谈;", titles());
		search.setText("无此录音");
		activity.findViewById(R.id.button_search).performClick();
		assertEquals(0, list.getCount());
		search.setText("提纲");
		activity.findViewById(R.id.button_search).performClick();
		row(0).findViewById(R.id.item_root).performClick();
		assertEquals("文件不存在，请尝试重新录制", lastToast());
		// No player is started for a row whose file is missing.
		assertNull(nextStarted());
	}

	// Play, pause, resume, seek by dragging, play to the end; upload asks login, then under 10 s shows the too-short tip; no file disables.
	@Test
	public void playerPlaysPausesSeeksAndSubmits() throws Exception {
		// Every prepared file reports 5000 ms of audio and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		File file = add("采访", "2024-03-05 10:00", 5, null);
		MyOrderActivity host = start(MyOrderActivity.class);
		list = (ListView) host.findViewById(R.id.second_list);
		row(0).findViewById(R.id.item_root).performClick();
		PlayerActivity player = start(PlayerActivity.class, nextStarted());
		assertEquals("采访", text(player, R.id.include_head_title));
		assertEquals("00:05", text(player, R.id.total_time));
		View button = player.findViewById(R.id.player_button);
		SeekBar bar = (SeekBar) player.findViewById(R.id.player_progress);
		button.performClick();
		assertTrue(button.isSelected());
		waitFor(() -> text(player, R.id.current_time).equals("00:01"));
		button.performClick();
		assertFalse(button.isSelected());
		// The first sleep lets any tick already posted land, and the progress must then hold still
		// while paused.
		sleep(200);
		int progress = bar.getProgress();
		sleep(500);
		assertEquals(progress, bar.getProgress());
		button.performClick();
		// Resuming continues from the paused position rather than from zero.
		assertEquals("00:01", text(player, R.id.current_time));
		long now = SystemClock.uptimeMillis();
		// The touch x sits 60% along the track between the paddings, giving progress 60 and 0.6 ×
		// 5 s = 3 s, shown as 00:03.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.6f;
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals(60, bar.getProgress());
		assertEquals("00:03", text(player, R.id.current_time));
		waitFor(() -> text(player, R.id.current_time).equals("00:04"));
		// At 4 s of 5, the bar is at 80 or more.
		assertTrue(bar.getProgress() >= 80);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two more seconds pass the 5 s end, so playback completes and the button is no longer
		// selected.
		assertFalse(button.isSelected());

		player.findViewById(R.id.head_right).performClick();
		assertEquals(LoginNewActivity.class.getName(), nextStarted().getComponent().getClassName());
		logIn();
		player.findViewById(R.id.head_right).performClick();
		// Once logged in, the 5 s recording gets the tip dialog instead of an upload.
		assertEquals("录音时长过短", text(dialog().getWindow().getDecorView(), R.id.tip_title));
		file.delete();
		// A fresh player built from the same extras, now without the file, disables both play and
		// upload.
		PlayerActivity missing = start(PlayerActivity.class, new Intent(app, PlayerActivity.class).putExtras(player.getIntent()));
		assertFalse(missing.findViewById(R.id.player_button).isEnabled());
		assertFalse(missing.findViewById(R.id.head_right).isEnabled());
	}

	// The player's progress ticks stop with playback: after a second start and a stop, and at destroy.
	@Test
	public void playerProgressStopsWithPlayback() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		File file = add("采访", "2024-03-05 10:00", 5, null);
		AtomicInteger ticks = new AtomicInteger();
		AudioPlayer player = new AudioPlayer();
		player.setOnAudioPlayerListener(new AudioPlayer.onAudioPlayerListener() {
			public void onCompletion() {
			}

			public void onPlaying(int count) {
				ticks.incrementAndGet();
			}
		});
		player.PlayAudio(file);
		// Two starts in a row must not leave ticks from the first start running after the stop.
		player.PlayAudio(file);
		player.StopSpeaking();
		assertNoMoreTicks(ticks);
		player.PlayAudio(file);
		// onDestory is called during playback and must stop the ticks just as StopSpeaking does.
		player.onDestory();
		assertNoMoreTicks(ticks);
	}

	private static void assertNoMoreTicks(AtomicInteger ticks) {
		// The first sleep lets ticks already posted arrive; after that, the count must stay put
		// for 300 ms.
		sleep(100);
		int stopped = ticks.get();
		sleep(300);
		assertEquals(stopped, ticks.get());
	}

	// Gallery and camera intents, then the crop screen rotates, crops to 2:1 within 800 px and writes the picture back.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void choosesAndCropsPicture() throws Exception {
		// A bare Activity hosts the dialog, so the intents it starts can be read from its shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DialogChooseImg choose = new DialogChooseImg(host, 0);
		choose.show();
		choose.findViewById(R.id.takephoto_type2).performClick();
		// Choosing a source dismisses the dialog, so it is shown again before the camera is
		// chosen.
		assertFalse(choose.isShowing());
		ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(1013, gallery.requestCode);
		choose.show();
		choose.findViewById(R.id.takephoto_type1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1011, camera.requestCode);
		File photo = new File(TakePhotoUtil.photoPath);
		// The camera is told to write to the same fixed path that the crop step later reads and
		// overwrites.
		assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Native graphics mode lets these pixels be drawn, encoded and read back for real.
		Bitmap picture = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.BLUE);
		// The left half is red and the right half blue: clipping to the left 1000×1000 square
		// limits the second fill to that square.
		canvas.clipRect(0, 0, 1000, 1000);
		canvas.drawColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Asks for a 2:1 crop of that picture, started for request 1015.
		TakePhotoUtil.startCropImage(host, 2, 1);
		ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(1015, crop.requestCode);
		CropActivity activity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
		// Gives the crop screen time to load and show the image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(com.alvirel.croplib.R.id.ucrop).getVisibility());
		activity.findViewById(com.alvirel.croplib.R.id.rotateRight).performClick();
		activity.findViewById(com.alvirel.croplib.R.id.save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(photo).toString(), shadowOf(activity).getResultIntent().getStringExtra(CropActivity.IMAGE_PATH));
		// The result reports the quarter turn from rotateRight as 90 degrees.
		assertEquals(90f, shadowOf(activity).getResultIntent().getFloatExtra(CropActivity.ORIENTATION_IN_DEGREES, 0), 0);
		assertTrue(activity.isFinishing());
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// The 2:1 crop is written back over the photo at 800×400.
		assertEquals(800, saved.getWidth());
		assertEquals(400, saved.getHeight());
		// The clockwise quarter turn puts the red left half on top, so the top of the crop is red
		// and the bottom blue.
		assertEquals(Color.RED, saved.getPixel(400, 10));
		assertEquals(Color.BLUE, saved.getPixel(400, 390));
	}
}
