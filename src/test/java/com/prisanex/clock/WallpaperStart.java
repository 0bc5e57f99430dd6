/*
 * Runs the wallpaper engine and the settings activity under Robolectric, and saves each screen as
 * a PNG under target. The wallpaper runs for two seconds, then gets a tap and a leftward drag, and
 * its bitmap is saved after 200 ms more. The settings decor view and its rate dialog are drawn
 * onto one bitmap, because the dialog lives in its own window.
 */
package com.prisanex.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does Android's part for the wallpaper and its settings screen on a 720x1280 portrait
 * screen, and saves what they show to target/wallpaper.png and target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperStart {

	@Test
	public void start() throws Exception {
		BitmapSurface surface = new BitmapSurface();
		WallpaperService.Engine engine = surface.startEngine();
		// Two seconds of frames let the animated parts build up before the touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		long time = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 360, 1000, 0));
		engine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 360, 1000, 0));
		// The drag runs from 600 to 100 at y 1100 in 50 px steps, with event times 50 ms apart: x
		// 550 at time + 50 through x 100 at time + 500. The looper does not run between events, so
		// no frame is drawn mid-drag.
		engine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 600, 1100, 0));
		for (int x = 550; x >= 100; x -= 50)
			engine.onTouchEvent(MotionEvent.obtain(time, time + 600 - x, MotionEvent.ACTION_MOVE, x, 1100, 0));
		engine.onTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, 100, 1100, 0));
		// 200 ms lets about five frames draw the result of the touches.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		save(surface.bitmap, "target/wallpaper.png");
		System.out.println("wallpaper: " + surface.frames + " frames, last saved to target/wallpaper.png");

		Activity settings = Robolectric.setupActivity(WallpaperPreference.class);
		View window = settings.getWindow().getDecorView();
		// After setupActivity the decor view is laid out, so its width and height are the
		// screen's.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		window.draw(canvas);
		View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog is drawn centred on the screen bitmap, not at its own window's position.
		canvas.translate((window.getWidth() - prompt.getWidth()) / 2f, (window.getHeight() - prompt.getHeight()) / 2f);
		prompt.draw(canvas);
		save(screen, "target/settings.png");
		System.out.println("settings screen with its rate prompt saved to target/settings.png");
		// Destroying the engine stops its frame loop on the shared main looper.
		engine.onDestroy();
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		// The path is relative to the working directory. If target does not exist,
		// FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream(name)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
