/*
 * Android gets one ClockEngine per wallpaper instance. The engine keeps the holder and the
 * visibility it is given. It builds the Renderer on the first surface change and re-inits it on
 * later ones, and it forwards touches to it. drawFrame posts itself again every 40 ms. Every path
 * that stops drawing removes the pending callback, so at most one frame waits at a time.
 */
package com.prisanex.clock;

import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper that Android binds: its engine creates the Renderer and draws a frame about
 * every 40 ms while visible.
 */
public class LiveWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new ClockEngine();
	}

	class ClockEngine extends Engine {
		/**
		 * A no-argument Handler uses the looper of the thread that builds the engine, so frames
		 * run on that thread.
		 */
		private final Handler mHandler = new Handler();
		private final Runnable mDrawFrame = new Runnable() {
			@Override
			public void run() {
				drawFrame();
			}
		};
		private Renderer mRenderer;
		private SurfaceHolder mHolder;
		private boolean mVisible;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mHolder = holder;
			// Only the first surface size reaches the Renderer constructor. Later changes call
			// init and pass no size.
			if (mRenderer == null)
				mRenderer = new Renderer(LiveWallpaperService.this, width, height, false);
			else
				mRenderer.init();
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible && mRenderer != null) {
				Renderer.onVisible();
				drawFrame();
			} else {
				// A hidden engine, or one shown before any surface change, stops the loop here.
				mHandler.removeCallbacks(mDrawFrame);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (mRenderer != null)
				mRenderer.onTouch(event);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mHolder = null;
			mHandler.removeCallbacks(mDrawFrame);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawFrame);
			if (mRenderer != null)
				mRenderer.Destroy();
		}

		/** Draws one frame while visible and posts the next. */
		private void drawFrame() {
			// Removing first means a direct call from a callback does not leave a second frame
			// chain queued.
			mHandler.removeCallbacks(mDrawFrame);
			// It returns without reposting, so drawing resumes only when onVisibilityChanged or
			// onSurfaceChanged calls again.
			if (!mVisible || mHolder == null)
				return;
			Canvas canvas = null;
			try {
				// lockCanvas may return null. The finally block posts only a locked canvas, even
				// if onDraw throws.
				canvas = mHolder.lockCanvas();
				if (canvas != null)
					mRenderer.onDraw(canvas);
			} finally {
				if (canvas != null)
					mHolder.unlockCanvasAndPost(canvas);
			}
			// 40 ms gives about 25 frames per second.
			mHandler.postDelayed(mDrawFrame, 40);
		}
	}
}
