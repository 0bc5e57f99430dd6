/*
 * Drives LiveWallpaperService's engine on a BitmapSurface while the main looper's clock is
 * advanced, so the engine's 40 ms frames run. Each test writes preferences, sends touches or
 * sensor events, and then checks pixels of the shared bitmap or the translates of the last frame.
 * Every test must call start, because end destroys the engine.
 */
package com.prisanex.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;

/** The wallpaper as Android drives it: LiveWallpaperService's engine on a 720x1280 surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveWallpaperServiceTest {
	/**
	 * BACK2 is the colour expected with no BackgroundPref set, and BACK6 the colour for
	 * BackgroundPref "5". Pixels match them within 12 per channel.
	 */
	private static final int BACK2 = Color.rgb(160, 90, 40), BACK6 = Color.rgb(120, 60, 130);
	private final BitmapSurface surface = new BitmapSurface();
	/**
	 * These are the preferences the wallpaper reads. The tests show a commit here takes effect on
	 * the next frame.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(WallpaperPreference.SHARED_PREFS_NAME, 0);
	private WallpaperService.Engine engine;
	private long downTime;

	private void start() {
		engine = surface.startEngine();
		run(100);
	}

	private void run(long millis) {
		// idleFor moves the clock and runs what falls due, so 100 ms runs two or three 40 ms
		// frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Drags from x1 to x2 along y, 100 px a move and a frame after each, then lifts the finger. */
	private void drag(int x1, int x2, int y) {
		touch(MotionEvent.ACTION_DOWN, x1, y);
		// x2 - x1 must be a multiple of 100 or x skips past x2 and the loop never ends. For
		// example, 600 to 100 moves through 500, 400, 300, 200 and 100.
		for (int x = x1; x != x2;) {
			x += Integer.signum(x2 - x1) * 100;
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, x2, y);
	}

	private void touch(int action, int x, int y) {
		// MOVE and UP reuse the gesture's DOWN time, as MotionEvent expects.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		run(40);
	}

	/** The share of pixels in rows top..bottom within 12 of the colour in each channel. */
	private float share(int colour, int top, int bottom) {
		// Rows run from top inclusive to bottom exclusive. For example, 0..320 gives 720 * 320 =
		// 230400 pixels.
		int[] pixels = new int[720 * (bottom - top)];
		surface.bitmap.getPixels(pixels, 0, 720, 0, top, 720, bottom - top);
		int near = 0;
		for (int p : pixels)
			if (near(p, colour))
				near++;
		return near / (float) pixels.length;
	}

	private static boolean near(int p, int colour) {
		return Math.abs(Color.red(p) - Color.red(colour)) <= 12 && Math.abs(Color.green(p) - Color.green(colour)) <= 12
				&& Math.abs(Color.blue(p) - Color.blue(colour)) <= 12;
	}

	/** The x of each leaf in the last frame: its translates after the scroll's. */
	private List<Float> leaves() {
		// Index 0 is the scroll. If a frame made no translates, subList(1, 0) would throw.
		return List.copyOf(surface.translations.subList(1, surface.translations.size()));
	}

	private ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	@After
	public void end() {
		// A test that never calls start leaves engine null here, and this throws.
		engine.onDestroy();
	}

	@Test
	public void frameShowsBackgroundSpritesAndClockPanel() {
		prefs.edit().putBoolean("GlowWormOnOffPref", true).commit();
		start();
		// The top 320 rows are mostly background.
		assertTrue(share(BACK2, 0, 320) > 0.5f);
		assertTrue(share(Color.rgb(50, 43, 48), 340, 630) > 0.4f);
		assertTrue(share(Color.WHITE, 340, 630) > 0.02f); // the time and date
		// the scroll, 12 leaves and 12 glow worms
		assertEquals(25, surface.translations.size());
	}

	@Test
	public void changedBackgroundShowsOnNextFrame() {
		start();
		// The engine is already running, so the new background must appear without a restart.
		prefs.edit().putString("BackgroundPref", "5").commit();
		run(40);
		assertTrue(share(BACK6, 0, 320) > 0.5f);
	}

	@Test
	public void dustFadesInAndDragWipesItUnderTheFinger() {
		prefs.edit().putBoolean("DustOnOffPref", true).putString("DustPref", "0").putBoolean("BalloonOnOffPref", false)
				.commit();
		start();
		// Two seconds let the dust cover the point that is checked first.
		run(2000);
		assertFalse(near(surface.bitmap.getPixel(360, 900), BACK2));
		drag(600, 100, 900); // also scrolls the background
		drag(400, 200, 1100); // starts under the finger, not where the scroll moved the background
		run(200);
		assertTrue(near(surface.bitmap.getPixel(360, 900), BACK2));
		assertTrue(near(surface.bitmap.getPixel(300, 1100), BACK2));
		// The second drag ran from 400 to 200, so dust at x 500 stays.
		assertFalse(near(surface.bitmap.getPixel(500, 1100), BACK2));
		assertFalse(near(surface.bitmap.getPixel(360, 200), BACK2));
	}

	@Test
	public void horizontalDragScrollsBackgroundWhileScrollIsOn() {
		start();
		float before = surface.translations.get(0);
		drag(600, 200, 700);
		run(40);
		// A 400 px drag moved the scroll by 100 px, a quarter of the finger's travel.
		assertEquals(before - 100, surface.translations.get(0), 0);

		prefs.edit().putBoolean("ScrollOnOffPref", false).commit();
		run(40);
		drag(600, 200, 700);
		run(40);
		// With scroll off, the offset is 0 again, not the earlier value.
		assertEquals(0, surface.translations.get(0), 0);
	}

	@Test
	public void tiltMovesLeavesWhileAccelerometerIsOn() {
		// The sensor is added before start, so the engine finds it when the Renderer registers.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(accelerometer);
		prefs.edit().putString("DirectionPref", "0").commit(); // a leaf that ends re-enters at the left
		start();
		sensors().sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { -20, 0, 0 }).build());
		assertTrue(countMovedRight() > 6);

		prefs.edit().putBoolean("AccelerometerOnOffPref", false).commit();
		run(40);
		assertEquals(0, countMovedRight());
	}

	/** Counts the leaves that the next frame draws 19 px or more to the right. */
	private int countMovedRight() {
		run(40);
		// Index i is compared between two frames, which assumes leaves draw in the same order. A
		// leaf that wraps to the left shows a negative change and is not counted.
		List<Float> before = leaves();
		run(40);
		List<Float> after = leaves();
		int moved = 0;
		for (int i = 0; i < after.size(); i++)
			if (after.get(i) - before.get(i) >= 19)
				moved++;
		return moved;
	}

	@Test
	public void hiddenDrawsNothingAndDestroyUnregistersSensor() {
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		start();
		engine.onVisibilityChanged(false);
		// The frame count is taken after hiding, so one second later it must not have grown.
		int frames = surface.frames;
		run(1000);
		assertEquals(frames, surface.frames);
		// Hiding leaves the listener registered. Only onDestroy removes it.
		assertFalse(sensors().getListeners().isEmpty());
		engine.onDestroy();
		assertTrue(sensors().getListeners().isEmpty());
	}
}
