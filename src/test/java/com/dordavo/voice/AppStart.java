package com.dordavo.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start in its host (README): the service stand-in, then Robolectric creates BaseApplication from the
 * manifest and starts the activity the launcher intent names; the main looper runs on through the splash's
 * countdown, and each screen shown is written as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// 60 s delays, longer than the whole run, so nothing submitted finishes while it runs.
		StubServer server = StubServer.start(new File("stubs/server/data.properties"), 60000, 60000);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Follows each activity the previous one started, at most five screens, until none is
			// started.
			for (int screen = 1; intent != null && screen <= 5; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// Up to 40 steps of 100 ms looper time (4 s) while the activity stays open; the
				// screen is saved after about 1 s.
				for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
					if (i == 10) {
						save(activity, screen);
					}
					Thread.sleep(50);
					shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				}
				intent = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	private static void save(Activity activity, int screen) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}
}
