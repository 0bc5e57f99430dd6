/*
 * Gives the wallpaper engine a SurfaceHolder backed by one shared bitmap, and starts the engine
 * through the calls Android makes. After that, tests read the bitmap, the frame count and the last
 * frame's translate list.
 */
package com.prisanex.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * A 720x1280 surface for the wallpaper engine, which it starts as Android does: lockCanvas draws
 * into a bitmap, counts the frames and keeps the x of each canvas translate of the last frame (the
 * scroll first, then each sprite).
 */
final class BitmapSurface {
	final Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
	final List<Float> translations = new ArrayList<>();
	int frames;
	/**
	 * The proxy returns null for every method except lockCanvas, so unlockCanvasAndPost does
	 * nothing. A call to a method that returns a primitive would throw NullPointerException.
	 */
	final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
			new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
				if (!method.getName().equals("lockCanvas"))
					return null;
				frames++;
				// The list is cleared at each lock, so it holds only the latest frame's
				// translates.
				translations.clear();
				// Every frame draws onto the same bitmap, so pixels that a frame does not paint
				// keep earlier frames' colours.
				return new Canvas(bitmap) {
					@Override
					public void translate(float dx, float dy) {
						translations.add(dx);
						super.translate(dx, dy);
					}
				};
			});

	/** Does Android's part: binds the wallpaper service and shows its engine on this surface. */
	WallpaperService.Engine startEngine() {
		WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
		// Visibility comes last, so drawFrame already has a holder and a Renderer when the loop
		// starts.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, 720, 1280);
		engine.onVisibilityChanged(true);
		return engine;
	}
}
