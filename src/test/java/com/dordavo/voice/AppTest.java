package com.dordavo.voice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dordavo.voice.util.MD5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh service stand-in (its shipped data, short review and transcription delays)
 * for each test, and the host's main looper run until what a test waits for has happened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "abc123";
	protected StubServer server;
	protected BaseApplication app;

	@Before
	public void startServer() throws Exception {
		// 300 ms review and transcription delays, so tests wait only briefly for results.
		server = StubServer.start(dataFile(), 300, 300);
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The data the stand-in starts with; a test class may give its own. */
	protected File dataFile() throws Exception {
		return new File("stubs/server/data.properties");
	}

	/** Runs the main looper, letting background requests finish, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// 500 steps of 20 ms make the 10 s; the idle after the loop runs what the background
		// posted during the last sleep.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** The token the service gives for a password login ("" when it refuses). */
	protected static String tokenOf(String phone, String password) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://api.service-host.example/api/User/LoginWithPassword").openConnection();
		connection.setDoOutput(true);
		// The password goes in its MD5 form; getString throws when the reply has no ExtAttr1.
		connection.getOutputStream().write(("PhoneNo=" + phone + "&Password=" + MD5Utils.string2MD5(password))
				.getBytes(StandardCharsets.UTF_8));
		String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new JSONObject(body).getString("ExtAttr1");
	}

	/** Logs the demo account in at the service and stores its token, as a login screen does. */
	protected void logIn() throws Exception {
		app.setUserToken(tokenOf(PHONE, PASSWORD));
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views are
		// laid out.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> activityClass) {
		return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
	}

	/** The next activity the app asked to start, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A microphone that gives its samples speed times as fast as a real one: 16-bit samples at 16 kHz. */
	protected static void pacedMicrophone(int speed) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// 32 bytes per millisecond is 16 kHz of 2-byte samples: a 3200-byte read
					// sleeps 100 ms at speed 1 and 10 ms at speed 10.
					Thread.sleep(size / 32 / speed);
				} catch (InterruptedException e) {
					return 0;
				}
				Arrays.fill(data, offset, offset + size, (byte) 7);
				return size;
			}
		});
	}

	/** A WAV recording of the given length, at 100 Hz 8-bit mono so that long ones stay small. */
	protected static byte[] wav(int seconds) throws IOException {
		// One unsigned 8-bit byte per sample at 100 Hz: 3 seconds are 300 bytes plus the WAV
		// header.
		byte[] samples = new byte[seconds * 100];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(100, 8, 1, false, false),
				samples.length), AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
