package com.prisanex.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A 720x1280 surface for the wallpaper engine: lockCanvas draws into a bitmap, counts the frames
 * and keeps the x of each canvas translate of the last frame (the scroll first, then each sprite).
 */
final class BitmapSurface {
	final Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
	final List<Float> translations = new ArrayList<>();
	int frames;
	final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
			new Class<?>[] { SurfaceHolder.class }, (proxy, method, args) -> {
				if (!method.getName().equals("lockCanvas"))
					return null;
				frames++;
				translations.clear();
				return new Canvas(bitmap) {
					@Override
					public void translate(float dx, float dy) {
						translations.add(dx);
						super.translate(dx, dy);
					}
				};
			});
}
