/*
 * Draws a live-wallpaper frame: a background bitmap that can pan sideways, two sets of moving
 * sprites, a dust overlay the user wipes away by touch, and a clock panel with time and date.
 * Every preference change re-reads all settings and sets image_load and scaling. The next onDraw
 * then decodes bitmaps and rebuilds the sprite lists, then rescales, and only then draws. onTouch
 * feeds a GestureDetector, whose scroll moves TranslatePixel, and builds the Path that erases the
 * overlay. Most state is static, so all Renderer instances share it. BALLOON__MUTEX guards both
 * sprite lists.
 */
package com.prisanex.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Renderer implements OnSharedPreferenceChangeListener,SensorEventListener {

	/**
	 * options decodes as RGB_565 and is also sampled down by 2 on phones; options2 is always
	 * sampled down by 2; option holds whichever one the constructor picks.
	 */
	private static BitmapFactory.Options options, option, options2;

	public static final String SHARED_PREFS_NAME = "wallpaperpreference";
	/**
	 * Obtained only in onDraw when the accelerometer preference is on, so it can still be null
	 * when Destroy runs.
	 */
	private static SensorManager sensorManager;
	/**
	 * Latest accelerometer x and y readings in m/s², written by onSensorChanged and passed to each
	 * balloon's move.
	 */
	private static double ax = 0, ay = 0;
	/**
	 * Static, so the most recently constructed renderer's context is the one every instance and
	 * onVisible use.
	 */
	public static Context mContext = null;

	private static SharedPreferences mPrefs = null;
	/**
	 * Indexes parsed from string preferences: mBackground picks one of ten drawables (0..9), mDust
	 * one of three (0..2), mBalloon one of two sprite sets (0..1), and mBalloonDirection picks the
	 * respawn edge (0, 1, anything else).
	 */
	private static int mBackground = 0, mDust = 0, mBalloon = 0,	mBalloonRotation = 0, mBalloonDirection = 0,	mGlowWorm = 0;
	
	private static boolean mBalloonOnOff = false, mGlowWormOnOff = false, ScrollOnOff = false, DustOnOffPref = false;
	
	private static final byte[] FALLING_LEAF__MUTEX = new byte[0];
	/**
	 * Current background; it stays null until onDraw first decodes it, and onTouch ignores input
	 * while it is null.
	 */
	private static Bitmap back = null;

	private static Camera camera = new Camera();
	/**
	 * Shared paint handed to every sprite's doDraw and used for the overlay fade; it is reset
	 * before the overlay is drawn.
	 */
	private static Paint effectPaint = new Paint();

	private static Matrix matrix = new Matrix();
	private static Random mRandom = new Random();
	/**
	 * Static copies of the screen size so that the static onVisible can scale the overlay without
	 * an instance.
	 */
	public static int W, H;
	private static boolean ClockOnOffPref, AccelerometerOnOff, 	LeavesOnOffPref;
	/**
	 * Pending-work flags: set together by the constructor, init and every preference change, and
	 * each cleared by onDraw once its phase has run.
	 */
	private static boolean	scaling, image_load;
	/**
	 * Horizontal pan of the background in pixels, kept between screenW - back.getWidth() and 0 by
	 * onScroll.
	 */
	private static float TranslatePixel = 0;
	/**
	 * Touch position shifted into background coordinates by subtracting the current pan.
	 */
	private static int L_x,   	L_y;
	/**
	 * Raw screen coordinates of the last touch, used for sprite onDown and the erase path.
	 */
	private static int tx, ty;
	/**
	 * Instance copy of the surface size that every layout calculation in onDraw and getTime reads.
	 */
	int screenW, screenH;
	/****************************************************
	 * 
	 * Balloon_Effect
	 * 
	 ***************************************************/
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Bitmap> _bitmapCache = new HashMap<Integer, Bitmap>();
	/**
	 * Glow-worm sprite bitmaps under keys 0..4, filled by glow_worm_images_load and emptied by
	 * recycleBitmaps.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, Bitmap> _bitmapCache_glow_worm = new HashMap<Integer, Bitmap>();
	/**
	 * Dust layer drawn over the scene; it must be mutable and carry alpha so that overlayCanvas
	 * can punch transparent holes in it.
	 */
	public static Bitmap overlay_rainy = null;
	/**
	 * Draws into overlay_rainy; it has to be rebuilt whenever overlay_rainy is replaced, or
	 * strokes would land in a bitmap that is no longer shown.
	 */
	static Canvas overlayCanvas;
	/**
	 * Fade state for the dust layer: onVisible sets main_top_alpha and zeroes the count, and each
	 * frame raises the count by 2 up to 255.
	 */
	static boolean main_top_alpha = false;
	private static int main_top_alphaCount = 0;
	/**
	 * Erase brush, fully reconfigured every frame before the path is stroked.
	 */
	static Paint pTouch;
	/**
	 * Current finger stroke in screen coordinates: moveTo on down, lineTo on move, reset on up.
	 */
	private static Path path = new Path();

	
	
	/**
	 * Active balloon sprites; cleared and respawned on each reload, and redrawn every frame.
	 */
	private static List<BalloonEffect> balloon_fall = new ArrayList<BalloonEffect>();
	/**
	 * Guards both sprite lists while they are added to, cleared and iterated during drawing.
	 */
	private static final byte[] BALLOON__MUTEX = new byte[0];
	/**
	 * Count of balloons spawned on reload; the preference default is 12.
	 */
	private static int no_of_balloons = 4;
	private static List<GlowWorm> glowWorm_fall = new ArrayList<GlowWorm>();
	private static int no_of_glowWorm =4;
	/**
	 * Spawn point of the most recent sprite; (-5, -5) until the first spawn.
	 */
	private static float[] mLastMovePointBalloon;

	/**
	 * A blur radius of 15 softens the edge of the erase stroke.
	 */
	BlurMaskFilter blurMaskFilter = new BlurMaskFilter(15,BlurMaskFilter.Blur.NORMAL);
	 
	/**
	 * SRC mode replaces the destination pixel, alpha included, so a brush with alpha 0 clears the
	 * overlay instead of blending over it.
	 */
	PorterDuffXfermode porterDuff = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	/****************************************
	 * 
	 * TIME
	 * 
	 ****************************************/

	private static Bitmap crystal = null;
	/**
	 * Top-left corner of the clock panel, set in the scaling phase; every clock text position in
	 * getTime is derived from it.
	 */
	private static float crystalX = 0,    	crystalY = 0;

	/**
	 * Fill paint for the digits and date text; colour, alpha and size are set again before each
	 * string is drawn.
	 */
	private static final Paint paintTime = new Paint();
	/**
	 * Alpha of the AM/PM glyph, toggled between 0 and timetextopacity by the blink counter in
	 * getTime.
	 */
	private static int timealpha = 0;
	/**
	 * Scratch rectangle reused for every text measurement; each draw measures its own string just
	 * before using the result.
	 */
	private static Rect bounds = new Rect();
	/**
	 * Alpha for digits and date; the constructor overwrites this initial 90 from the preference,
	 * whose default is 255.
	 */
	static  int timetextopacity = 90;

	
	public static int TimeText_COLOR = Color.WHITE, TimeStroke_COLOR = Color.BLACK;
	boolean isTransRot = true;
	boolean isFlag = true;
	/**
	 * timestrokeWidth comes from the preference; iconstrokewidth follows the blink, switching
	 * between 0 and timestrokeWidth.
	 */
	float timestrokeWidth = 1f, iconstrokewidth = 1f;
	int iconBlinkFrame = 0;
	protected Date lastRedraw = null;
	/**
	 * hour, minute and day hold two-digit strings rebuilt on every getTime call.
	 */
	String minute = null;
	String hour = null;
	String day = null;
	/**
	 * Clock typeface index 0..5 chosen by fontFile_load; any other value leaves ttf null.
	 */
	static int mFont = 0;

	Typeface ttf = null;
	Typeface ttfIcon = null;
	Typeface ttfMed = null;
	private Paint mTextPaintOutline = null;
	private Paint paintIcon = null;
	/* *******************TIME******************* */

	private GestureDetector mGestureDetector;

	/**
	 * The constructor records the size both in the instance fields and in the static W and H. It
	 * then prepares the decode options, registers for preference changes and reads every
	 * preference once, so the first onDraw has settings to load from.
	 */
	@SuppressLint("NewApi")
	public Renderer(Context context, int width, int height, boolean flag) {

		mContext = context;
		screenW = width;
		screenH = height;
		W = width;
		H = height;

		// RGB_565 has no alpha and needs half the memory of ARGB_8888, which is enough for opaque
		// backgrounds and sprites.
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.inPurgeable = true;
		options2 = new BitmapFactory.Options();
		options2.inPreferredConfig = Bitmap.Config.RGB_565;
		options2.inDither = true;
		options2.inPurgeable = true;
		options2.inSampleSize = 2;
		

		option = new BitmapFactory.Options();

		image_load = true;
		scaling = true;
		pTouch = new Paint();
		mLastMovePointBalloon = new float[] { -5, -5 };
		// Tablets use options2 (halved) in landscape and unsampled options in portrait. Phones get
		// options with inSampleSize 2, so every later decode through options is halved there; a
		// 2048-pixel-wide drawable decodes 1024 wide.
		if (isTablet(mContext)) {

			if (screenW > screenH) {
				option = options2;
			} else {
				option = options;
			}

		} else {
			options.inSampleSize = 2;
			option = options;
		}

		mPrefs = mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		mPrefs.registerOnSharedPreferenceChangeListener(this);
		// A null key is harmless because the handler ignores the key and re-reads everything; the
		// call also sets image_load and scaling.
		onSharedPreferenceChanged(mPrefs, null);
		// Every event passes through this detector; only its onScroll callback changes state.
		mGestureDetector = new GestureDetector(gestureListener);

	}
	/**
	 * Replaces the constructor's size with the display metrics and updates the static W and H that
	 * onVisible scales to.
	 */
	void getScreenWidthHeight() {
         
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.
				getSystemService(Context.WINDOW_SERVICE);
		
		windowManager.getDefaultDisplay().getMetrics(dm); 
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		W = screenW;
		H = screenH;
	}
	
	/**
	 * Re-reads the display size and forces both a reload and a rescale on the next onDraw, without
	 * touching preferences.
	 */
	public void init(){
		getScreenWidthHeight();
		image_load = true;
		scaling = true;
		pTouch = new Paint();
		mLastMovePointBalloon = new float[] { -5, -5 };
	}
	/**
	 * From API level 9 on, a large or xlarge screen layout counts as a tablet; before that, only
	 * large is checked.
	 */
	@SuppressLint("InlinedApi")
	public boolean isTablet(Context context) {
		boolean xlarge = false, large = false, tablet_size = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			tablet_size = (xlarge || large);

		} else {
			tablet_size = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			
		}
		return tablet_size;
	}
	public void onTouch(MotionEvent event) {
		// onScroll reads back.getWidth(), so events are dropped until a background exists.
		if (back != null) {
			mGestureDetector.onTouchEvent(event);

			L_x = (int) event.getX();

			L_y = (int) event.getY();
			tx = L_x;
			ty = L_y;
			// Example: with TranslatePixel at -200, a touch at x 100 gives L_x 300 in background
			// pixels.
			L_x = (int) (L_x - TranslatePixel);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Sprites receive raw screen coordinates because they are drawn after the canvas
				// translation has been restored.
				if (mBalloonOnOff) {
					BalloonEffect balloon;
					for (Iterator<?> iterator = balloon_fall.iterator(); iterator
							.hasNext();) {
						balloon = (BalloonEffect) iterator.next();
						balloon.onDown(tx, ty);
					}
				}
				if (mGlowWormOnOff) {
					GlowWorm glowWorm;
					for (Iterator<?> iterator = glowWorm_fall.iterator(); iterator
							.hasNext();) {
						glowWorm = (GlowWorm) iterator.next();
						glowWorm.onDown(tx, ty);
					}
				}
				// The finger path is drawn each frame onto the overlay with a transparent SRC
				// brush, which erases the dust along it.
				if (DustOnOffPref)
					path.moveTo(tx, ty);

				break;
			case MotionEvent.ACTION_MOVE:

				if (DustOnOffPref)
					path.lineTo(event.getX(), event.getY());

				break;
			case MotionEvent.ACTION_UP:

				// Resetting on up means only the current stroke is re-stroked; pixels it already
				// cleared stay clear in overlay_rainy.
				if (DustOnOffPref)
					path.reset();

				break;
			}
		}

	}
	/**
	 * onTouch discards the detector's return value, so the booleans returned here have no effect;
	 * only onScroll changes state.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {



		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {


		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		// distanceX is the previous x minus the current x, so dragging right is negative and
		// raises TranslatePixel. The move is quartered and truncated to an int. Example: a 40 px
		// drag left lowers it by 10. It is then clamped to screenW - back width up to 0; with a
		// 1600 px background and a 720 px screen that is -880..0. If the background is narrower
		// than the screen, the second clamp is applied last and wins.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if(ScrollOnOff){
				TranslatePixel = (int) (TranslatePixel + -distanceX/4);
				if(TranslatePixel >= 0){
					TranslatePixel = 0;
				}
				if(TranslatePixel <= -back.getWidth()+screenW){
					TranslatePixel = -back.getWidth()+screenW;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {


		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			return true;
		}
	};
	/**
	 * Records the spawn point, builds one balloon and appends it under the mutex. The direction
	 * and the leaves preference are passed in, so they are fixed per sprite until the next respawn
	 * cycle.
	 */
	private void balloon_fall(Bitmap bitmap, float x, float y, String color) {

		mLastMovePointBalloon[0] = x;
		mLastMovePointBalloon[1] = y;
		// This yields 2..5, giving a speed argument of -7..-10.
		int alphaStep = mRandom.nextInt(4) + 2;
		

		BalloonEffect balloon = new BalloonEffect(bitmap, screenW, screenH, (int) x, (int) y, -alphaStep-5, screenW, 2000, mBalloonDirection, LeavesOnOffPref);
		synchronized (BALLOON__MUTEX) {
		balloon_fall.add(balloon);
		}
	}
	
	/**
	 * Same as balloon_fall without direction or leaves flag; it shares mLastMovePointBalloon and
	 * the same mutex.
	 */
	private void glowworm_fall(Bitmap bitmap, float x, float y, String color) {

		mLastMovePointBalloon[0] = x;
		mLastMovePointBalloon[1] = y;
		int alphaStep = mRandom.nextInt(4) + 2;
		

		GlowWorm glowWorm = new GlowWorm(bitmap, screenW, screenH, (int) x, (int) y, -alphaStep-5, screenW, 2000);
		synchronized (BALLOON__MUTEX) {
			glowWorm_fall.add(glowWorm);
		}
	}

	/**
	 * Three phases run in order. A reload phase runs when image_load is set, a rescale phase when
	 * scaling is set, then the per-frame draw. Rescaling must follow loading, because loadBack and
	 * loadBackground scale the freshly decoded back and crystal bitmaps.
	 */
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas){
		
		// The save lets canvas.restore undo the pan, so sprites, the overlay and the clock are
		// drawn in screen coordinates.
		canvas.save();

		if (image_load) {
			try {	
				background_load();
				
				balloon_images_load();
				glow_worm_images_load();
								// Each reload registers the listener while the preference is on;
								// turning it off unregisters only if a manager was obtained on an
								// earlier reload.
								if (AccelerometerOnOff) { 
					sensorManager = (SensorManager) mContext
							.getSystemService(Context.SENSOR_SERVICE);
					sensorManager
							.registerListener(this, sensorManager
									.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
									SensorManager.SENSOR_DELAY_NORMAL);
				} else if (sensorManager != null) {
					sensorManager.unregisterListener(this);
				}

				if (mBalloonOnOff) {
				
					// Old sprites are cleaned up and the list emptied first, so a preference
					// change replaces the sprites instead of adding to them.
					synchronized(BALLOON__MUTEX){
					for (Iterator<?> iterator = balloon_fall.iterator(); iterator.hasNext();) {
						BalloonEffect balloon = (BalloonEffect) iterator.next();
						balloon.cleanUp();
					}
					balloon_fall.clear();
					}

					// Spawns the configured count, each at a random screen point, using the cache
					// just filled by balloon_images_load.
					for (int i = 0; i < no_of_balloons; i++) {
					
						// Keys 0..4 match the five bitmaps that balloon_images_load puts in
						// _bitmapCache. The colour string is passed along with the bitmap.
						int ran = mRandom.nextInt(5);
						if (ran == 0)
							balloon_fall(_bitmapCache.get(0),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "blue");
						if (ran == 1)
							balloon_fall(_bitmapCache.get(1),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "orange");
						if (ran == 2)
							balloon_fall(_bitmapCache.get(2),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "yellow");
						if (ran == 3)
							balloon_fall(_bitmapCache.get(3),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "orange");
						if (ran == 4)
							balloon_fall(_bitmapCache.get(4),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "yellow");

					}

				
				}
				if (mGlowWormOnOff) {
					
					synchronized(BALLOON__MUTEX){
					for (Iterator<?> iterator = glowWorm_fall.iterator(); iterator.hasNext();) {
						GlowWorm glowWorm = (GlowWorm) iterator.next();
						glowWorm.cleanUp();
					}
					glowWorm_fall.clear();
					}

					// Same respawn for glow worms from their own cache, with the count from
					// GlowWormQuantityPreference (default 12).
					for (int i = 0; i < no_of_glowWorm; i++) {
					
						int ran = mRandom.nextInt(5);
						if (ran == 0)
							glowworm_fall(_bitmapCache_glow_worm.get(0),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "blue");
						if (ran == 1)
							glowworm_fall(_bitmapCache_glow_worm.get(1),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "orange");
						if (ran == 2)
							glowworm_fall(_bitmapCache_glow_worm.get(2),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "yellow");
						if (ran == 3)
							glowworm_fall(_bitmapCache_glow_worm.get(3),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "orange");
						if (ran == 4)
							glowworm_fall(_bitmapCache_glow_worm.get(4),
									mRandom.nextInt(screenW),
									mRandom.nextInt(screenH), "yellow");

					}

				
				}

				
				

				/********************* TIME ***************************/

				if (crystal != null) {
					// The old panel is freed on every reload and decoded again only when the clock
					// is on, so crystal is null while the clock is off.
					crystal.recycle();
					crystal = null;
				}

				if (ClockOnOffPref) {
					// fontFile_load must run before ttf is handed to the paints below.
					fontFile_load();
					crystal = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.gl_panel_frame);
					paintTime.setStyle(Paint.Style.FILL_AND_STROKE);
					paintTime.setAntiAlias(true);
					paintTime.setTypeface(ttf);

					ttfIcon = Typeface.createFromAsset(mContext.getAssets(),
							"fonts/icons.ttf");

					ttfMed = Typeface.createFromAsset(mContext.getAssets(),
							"fonts/med.ttf");

					paintIcon = new Paint();
					paintIcon.setTypeface(ttfIcon);
					// Stroke-style paint drawn under each filled string to outline it; getTime
					// sets its colour, size and width before every use.
					mTextPaintOutline = new Paint();
					mTextPaintOutline.setAntiAlias(true);
					mTextPaintOutline.setTypeface(ttf);

					mTextPaintOutline.setColor(Color.BLACK);
					mTextPaintOutline.setStyle(Paint.Style.STROKE);
				}

			} catch (Exception e) {
				// An exception here skips the rest of the reload steps; image_load is still
				// cleared below, so loading isn't retried until the flag is set again.
				android.util.Log.e("Error", "Exception loading drawable");
			} catch (OutOfMemoryError e) {
				onSharedPreferenceChanged(mPrefs, null);
				e.printStackTrace();
			}

			// Clearing the flag limits decoding to once per preference change or init call.
			image_load = false;
		}

		if (scaling) {
			try {
				// In landscape the background is stretched to the screen and the pan is reset. In
				// portrait it keeps its width for panning, and the pan survives only when
				// scrolling is enabled.
				if (screenW > screenH) {

					TranslatePixel = 0;
					loadBack();
				} else {
					if (!ScrollOnOff) {
						TranslatePixel = 0;
					}
					
					loadBackground();
				}
				if (ClockOnOffPref) {
					
					// Centres the panel horizontally with its bottom on the screen's middle.
					// Example: on a 720×1280 portrait screen the panel scales to 720×312, giving
					// crystalX 0 and crystalY 640 - 312 = 328.
					crystalX = screenW / 2 - crystal.getWidth() / 2;
					crystalY = screenH / 2 - crystal.getHeight();
				}
				// createScaledBitmap may return a new bitmap, so the canvas is rebuilt around the
				// current overlay_rainy.
				if (overlayCanvas != null)
					overlayCanvas = null;
				if (DustOnOffPref)
					overlayCanvas = new Canvas(overlay_rainy);
			} catch (Exception e) {
				e.printStackTrace();
			}

			scaling = false;
		}	
// Shifts the background by the pan, which is 0 or negative.
canvas.translate(TranslatePixel, 0);
		// With scrolling on, only TranslatePixel moves the image.
		if (ScrollOnOff) {
			canvas.drawBitmap(back, 0, 0, null);
		} else {

			if (screenW < screenH) {

				// Without scrolling in portrait, a fixed shift of 0.2734 of the background width
				// is applied; a 1600 px background is drawn at x -437.44.
				canvas.drawBitmap(back, 0 - back.getWidth() * 0.2734f, 0, null);

			} else {

				canvas.drawBitmap(back, 0, 0, null);

			}
		}

				canvas.restore();

				// Each balloon is drawn, then advanced by the latest tilt or by zero. An inactive
				// balloon is respawned just past an edge chosen by mBalloonDirection: 0 the left,
				// 1 the top at a random x, anything else the right. The side respawns use a y in
				// the middle half; for a 1280 px screen that is 320 + nextInt(640), so 320..959.
				// Bitmap 0's size sets the offset for every balloon.
				if (mBalloonOnOff) {
					synchronized (BALLOON__MUTEX) {
						BalloonEffect balloon;
						for (Iterator<?> iterator = balloon_fall.iterator(); iterator.hasNext();) {
							balloon = (BalloonEffect) iterator.next();
							balloon.doDraw(camera, matrix, canvas,effectPaint, mBalloonRotation);
							if (AccelerometerOnOff)
								balloon.move(ax, ay);
							else
								balloon.move(0.0, 0.0);

							if (!balloon.isActive()) {
								if (mBalloonDirection == 0) {
									balloon.newPoint(0 - _bitmapCache.get(0).getWidth(), screenH / 4 + mRandom.nextInt(screenH / 2));
								} else if (mBalloonDirection == 1) {
									balloon.newPoint(mRandom.nextInt(screenW), 0 - _bitmapCache.get(0).getHeight());
								} else {
									balloon.newPoint(screenW + _bitmapCache.get(0).getWidth(), screenH / 4 + mRandom.nextInt(screenH / 2));
								}
							}
						}
					}
				}
				
				// Glow worms move without tilt input and always respawn just left of the screen in
				// the middle half of its height.
				if (mGlowWormOnOff) {
					synchronized (BALLOON__MUTEX) {
						GlowWorm glowWorm;
						for (Iterator<?> iterator = glowWorm_fall.iterator(); iterator.hasNext();) {
							glowWorm = (GlowWorm) iterator.next();
							glowWorm.doDraw(camera, matrix, canvas,effectPaint);
							
								glowWorm.move();

							if (!glowWorm.isActive()) {
								
									glowWorm.newPoint(0 - _bitmapCache_glow_worm.get(0).getWidth(), screenH / 4 + mRandom.nextInt(screenH / 2));
								
							}
						}
				      }
				}
				
				// The overlay is drawn only after onVisible has run with dust on, because only
				// onVisible sets main_top_alpha.
				if (DustOnOffPref){

					effectPaint.reset();
					
					if(main_top_alpha){
						
				    // Alpha rises by 2 per frame and is capped at 255, so a fade from 0 takes 128
				    // frames (2 × 128 = 256, clamped).
				    main_top_alphaCount+=2;
				    if(main_top_alphaCount >= 255){
				    	main_top_alphaCount = 255;
				    }
				    effectPaint.setAlpha(main_top_alphaCount);
				    System.out.println("DUST:::::::::::::::::::::::::::::::::::::"+overlay_rainy);
				    // The overlay is drawn before this frame's erase stroke, so wiping shows up on
				    // the following frame.
				    canvas.drawBitmap(overlay_rainy, 0, 0, effectPaint);
			        overlayCanvas.save();
			        pTouch.reset();
		        	pTouch.setAntiAlias(true);
		        	// The brush width is 10% of the shorter screen side; 720×1280 gives 72 px.
		        	if(screenW < screenH){
		       		 pTouch.setStrokeWidth(screenW*0.1f);
		       		}else{
		       		 pTouch.setStrokeWidth(screenH*0.1f);	
		       		}
		       		 pTouch.setXfermode(porterDuff);
			       	 pTouch.setAlpha(0);
			       	 pTouch.setStyle(Paint.Style.STROKE);
			         pTouch.setStrokeJoin(Paint.Join.ROUND);
			         // The blur softens the stroke edge, so the erased band fades into the dust
			         // instead of ending sharply.
			         pTouch.setMaskFilter(blurMaskFilter);
			         overlayCanvas.drawPath(path, pTouch);
			         overlayCanvas.restore();
					}
				}
			
		// Drawn last so the clock sits above the background, sprites and dust.
		if (ClockOnOffPref){
			

			canvas.drawBitmap(crystal, crystalX, crystalY, null);
			
			getTime(canvas);
		}
		

	}

	/**
	 * Runs only while glow worms are on; it empties the cache and decodes five drawables into keys
	 * 0..4 with the shared options.
	 */
	private void glow_worm_images_load() {
		 
		if (mGlowWormOnOff) {
			
			try{
				if (_bitmapCache_glow_worm != null) {
					_bitmapCache_glow_worm.clear();
				}
				_bitmapCache_glow_worm.put(0, BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.glowworms_1,options));
				_bitmapCache_glow_worm.put(1, BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.glowworms_2, options));
				_bitmapCache_glow_worm.put(2, BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.glowworms_4, options));
				_bitmapCache_glow_worm.put(3, BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.glowworms_5, options));
				_bitmapCache_glow_worm.put(4, BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.glowworms_6, options));
				}catch (Exception e) {
					android.util.Log.e("Error", "Exception loading drawable");
				}
			
			
		}
		
	}

	/**
	 * Draws the clock text on the panel for the current moment. Each string is drawn twice: first
	 * an outline with mTextPaintOutline when the stroke width is positive, then the fill with
	 * paintTime or paintIcon. Hour and day are centred at the panel's quarter width, and minute,
	 * month and year at screenW / 2 plus a quarter of the panel width. The AM/PM glyph and the
	 * weekday are centred on the screen.
	 */
	@SuppressLint("DefaultLocale")
	private void getTime(Canvas canvas) {
		Calendar c = Calendar.getInstance();

		// The 24-hour value gets a leading zero below 10: 7 becomes "07", while 13 stays "13".
		if (c.get(Calendar.HOUR_OF_DAY) == 0 || c.get(Calendar.HOUR_OF_DAY) == 1
				|| c.get(Calendar.HOUR_OF_DAY) == 2
				|| c.get(Calendar.HOUR_OF_DAY) == 3
				|| c.get(Calendar.HOUR_OF_DAY) == 4
				|| c.get(Calendar.HOUR_OF_DAY) == 5
				|| c.get(Calendar.HOUR_OF_DAY) == 6
				|| c.get(Calendar.HOUR_OF_DAY) == 7
				|| c.get(Calendar.HOUR_OF_DAY) == 8
				|| c.get(Calendar.HOUR_OF_DAY) == 9) {

			hour = "0" + c.get(Calendar.HOUR_OF_DAY);
		} else {
			hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		}

		// Minutes are padded the same way: 5 becomes "05".
		if (c.get(Calendar.MINUTE) == 0 || c.get(Calendar.MINUTE) == 1
				|| c.get(Calendar.MINUTE) == 2 || c.get(Calendar.MINUTE) == 3
				|| c.get(Calendar.MINUTE) == 4 || c.get(Calendar.MINUTE) == 5
				|| c.get(Calendar.MINUTE) == 6 || c.get(Calendar.MINUTE) == 7
				|| c.get(Calendar.MINUTE) == 8 || c.get(Calendar.MINUTE) == 9) {

			minute = "0" + c.get(Calendar.MINUTE);
		} else {
			minute = String.valueOf(c.get(Calendar.MINUTE));
		}
		String second = String.valueOf(c.get(Calendar.SECOND));

		// Days 1..9 are padded: 3 becomes "03".
		if (c.get(Calendar.DATE) == 1 || c.get(Calendar.DATE) == 2
				|| c.get(Calendar.DATE) == 3 || c.get(Calendar.DATE) == 4
				|| c.get(Calendar.DATE) == 5 || c.get(Calendar.DATE) == 6
				|| c.get(Calendar.DATE) == 7 || c.get(Calendar.DATE) == 8
				|| c.get(Calendar.DATE) == 9) {

			day = "0" + c.get(Calendar.DATE);
		} else {
			day = String.valueOf(c.get(Calendar.DATE));
		}

		String year = String.valueOf(c.get(Calendar.YEAR));
		
		// The month abbreviation uses the default locale and is then upper-cased, so in English
		// "Mar" becomes "MAR".
		SimpleDateFormat month_date = new SimpleDateFormat("MMM");
		String month_name = month_date.format(c.getTime()).toUpperCase();

		// The weekday is always in English because Locale.US is fixed, for example "Monday".
		SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.US);
		String weekDay = dayFormat.format(c.getTime());

		// the AM/PM icon blinks: hidden at frame 0, shown from frame 40
		if (iconBlinkFrame == 0) {

			timealpha = 0;
			iconstrokewidth = 0;
		} else if (iconBlinkFrame == 40) {

			timealpha = timetextopacity;
			iconstrokewidth = timestrokeWidth;
		}

		// iconBlinkFrame runs 0..50, a 51-call cycle. The icon is hidden for frames 0..39 and shown
		// for frames 40..50.
		if (iconBlinkFrame++ >= 50) {
			iconBlinkFrame = 0;
		}

		/***************** TIME *****************************/

		paintTime.setColor(TimeText_COLOR);
		// Integer division sets the size; a 1280 px tall screen gives 128 px text.
		paintTime.setAlpha(timetextopacity);
		paintTime.setTextSize(screenH / 10);
		
		// Measured with the fill paint and reused for the outline, so both layers share one
		// centre. Example: panel x 0, width 720 and text width 140 give x = 180 - 70 = 110, and
		// the baseline is 328 + 0.39 × 312 ≈ 449.7.
		paintTime.getTextBounds(hour, 0, hour.length(), bounds);

		mTextPaintOutline.setStrokeWidth(timestrokeWidth);
		
		// A stroke width of 0 or less skips the outline and leaves only the fill.
		if (timestrokeWidth > 0) {
			mTextPaintOutline.setColor(TimeStroke_COLOR);
			mTextPaintOutline.setTextSize(screenH / 10);
			canvas.drawText(hour,
					crystalX + crystal.getWidth() / 4 - bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.39f, mTextPaintOutline);

		}

		canvas.drawText(hour, crystalX + crystal.getWidth() / 4
				- bounds.width() / 2, crystalY + crystal.getHeight() * 0.39f,
				paintTime);

		/************ TIME_OF_DAY********************************/
		if (c.get(Calendar.AM_PM) == Calendar.PM) {

			// PM draws glyph "4" from the icon font and any other time draws "5". Its alpha comes
			// from the blink state, so it flashes while the digits keep timetextopacity.
			paintIcon.setColor(TimeText_COLOR);
			paintIcon.setAlpha(timealpha);
			paintIcon.setTextSize(screenH / 10);
			paintIcon.getTextBounds("4", 0, "4".length(), bounds);

			// The outline paint switches to the icon typeface for the glyph and is set back to ttf
			// after this branch.
			mTextPaintOutline.setTypeface(ttfIcon);
			
			// The outline also needs the blink stroke, so it disappears together with the glyph.
			if (timestrokeWidth > 0 && iconstrokewidth > 0) {
				mTextPaintOutline.setColor(TimeStroke_COLOR);

				mTextPaintOutline.setStrokeWidth(iconstrokewidth);
				mTextPaintOutline.setTextSize(screenH / 10);
				canvas.drawText("4", (screenW * 0.5f) - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.39f,
						mTextPaintOutline);
			}

			canvas.drawText("4", screenW * 0.5f - bounds.width() / 2, crystalY
					+ crystal.getHeight() * 0.39f, paintIcon);
		} else {

			paintIcon.setColor(TimeText_COLOR);
			paintIcon.setAlpha(timealpha);
			paintIcon.setTextSize(screenH / 10);
			paintIcon.getTextBounds("5", 0, "5".length(), bounds);

			mTextPaintOutline.setTypeface(ttfIcon);

		
			if (timestrokeWidth > 0 && iconstrokewidth > 0) {
				mTextPaintOutline.setColor(TimeStroke_COLOR);
				
				mTextPaintOutline.setStrokeWidth(iconstrokewidth);
				mTextPaintOutline.setTextSize(screenH / 10);
				canvas.drawText("5", (screenW * 0.5f) - bounds.width() / 2,
						crystalY + crystal.getHeight() * 0.39f,
						mTextPaintOutline);
			}

			canvas.drawText("5", screenW * 0.5f - bounds.width() / 2, crystalY
					+ crystal.getHeight() * 0.39f, paintIcon);

		}

		/************ TIME_END********************************/
		mTextPaintOutline.setTypeface(ttf);
		// The colour still holds TimeText_COLOR from the hour; only alpha and size are applied
		// again.
		paintTime.setAlpha(timetextopacity);
		paintTime.setTextSize(screenH / 10);
		paintTime.getTextBounds(minute, 0, minute.length(), bounds);

		// The icon branch may have changed the stroke width, so it is set back before the minute
		// outline.
		mTextPaintOutline.setStrokeWidth(timestrokeWidth);
		
		if (timestrokeWidth > 0) {
			mTextPaintOutline.setColor(TimeStroke_COLOR);

			mTextPaintOutline.setTextSize(screenH / 10);
			canvas.drawText(
					minute,
					screenW / 2 + crystal.getWidth() / 4 - bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.39f, mTextPaintOutline);
		}

		canvas.drawText(minute, screenW / 2 + crystal.getWidth() / 4
				- bounds.width() / 2, crystalY + crystal.getHeight() * 0.39f,
				paintTime);

		paintTime.setColor(TimeText_COLOR);
		paintTime.setAlpha(timetextopacity);
		// The day uses smaller text, 1280 / 18 = 71 px, on a baseline 0.65 of the way down the
		// panel.
		paintTime.setTextSize(screenH / 18);
		paintTime.getTextBounds(day, 0, day.length(), bounds);

		mTextPaintOutline.setStrokeWidth(timestrokeWidth);
	
		if (timestrokeWidth > 0) {
			mTextPaintOutline.setColor(TimeStroke_COLOR);

			mTextPaintOutline.setTextSize(screenH / 18);
			canvas.drawText(day, crystalX + crystal.getWidth() / 4
					- bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.65f, mTextPaintOutline);
		}

		canvas.drawText(day, crystalX + crystal.getWidth() / 4
				- bounds.width() / 2, crystalY + crystal.getHeight() * 0.65f,
				paintTime);

		// ......... Month.........
		paintTime.setTextSize(screenH / 25);
		// Month and year share a size (1280 / 25 = 51 px). The month baseline is raised by its own
		// height above the 0.66 line, so it sits above the year at 0.68 in the same column.
		paintTime.getTextBounds(month_name, 0, month_name.length(), bounds);

		if (timestrokeWidth > 0) {
			mTextPaintOutline.setColor(TimeStroke_COLOR);
			

			mTextPaintOutline.setTextSize(screenH / 25);
			canvas.drawText(month_name, screenW / 2 + crystal.getWidth() / 4
					- bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.66f - bounds.height(),
					mTextPaintOutline);
		}

		canvas.drawText(month_name, screenW / 2 + crystal.getWidth() / 4
				- bounds.width() / 2,
				crystalY + crystal.getHeight() * 0.66f - bounds.height(),
				paintTime);

		// ........Year.......
		paintTime.setTextSize(screenH / 25);
		paintTime.getTextBounds(year, 0, year.length(), bounds);

		if (timestrokeWidth > 0) {
			mTextPaintOutline.setColor(TimeStroke_COLOR);
			

			mTextPaintOutline.setTextSize(screenH / 25);
			canvas.drawText(year, screenW / 2 + crystal.getWidth() / 4
					- bounds.width() / 2,
					crystalY + crystal.getHeight() * 0.68f, mTextPaintOutline);
		}
		canvas.drawText(year, screenW / 2 + crystal.getWidth() / 4
				- bounds.width() / 2, crystalY + crystal.getHeight() * 0.68f,
				paintTime);

		/* **************DAY AND DATE END********************* */

		effectPaint.reset();

		// ............Week Day.................

		paintTime.setColor(TimeText_COLOR);
		// The weekday is 1280 / 20 = 64 px on a baseline three quarters of its height above the
		// screen middle, just above the panel's bottom edge.
		paintTime.setAlpha(timetextopacity);
		paintTime.setTextSize(screenH / 20);
		paintTime.getTextBounds(weekDay, 0, weekDay.length(), bounds);

		mTextPaintOutline.setStrokeWidth(timestrokeWidth);
		if (timestrokeWidth > 0) {

			mTextPaintOutline.setColor(TimeStroke_COLOR);
			mTextPaintOutline.setTextSize(screenH / 20);
			canvas.drawText(weekDay, screenW * 0.5f - bounds.width() / 2,
					screenH * 0.5f - bounds.height() * 3 / 4, mTextPaintOutline);

		}

		canvas.drawText(weekDay, screenW * 0.5f - bounds.width() / 2, screenH
				* 0.5f - bounds.height() * 3 / 4, paintTime);
	}

	/**
	 * Sets ttf from mFont, values 0..5 each naming one asset font; any other index, or a failed
	 * load, leaves ttf null, and the paints then fall back to the default typeface.
	 */
	private void fontFile_load() {
		if (ttf != null) {
			ttf = null;
		}

		switch (mFont) {
		case 0:
			try {
				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/bold.ttf");
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}

			break;
		case 1:
			try {
				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/med.ttf");

			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}

			break;
		case 2:
			try {

				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/light.ttf");
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}

			break;
		case 3:
			try {
				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/digital.ttf");

			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}

			break;
		case 4:
			try {

				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/erbos.ttf");
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}

			break;
		case 5:
			try {

				ttf = Typeface.createFromAsset(mContext.getAssets(),
						"fonts/Christmas.ttf");
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}

			break;
		}
	}

	/**
	 * mBalloon 0 or 1 picks one of two five-bitmap sets for keys 0..4; any other value leaves the
	 * cache as it was.
	 */
	private void balloon_images_load() {

		if (mBalloonOnOff) {
			switch (mBalloon) {
			case 0:
				try {
					if (_bitmapCache != null) {
						_bitmapCache.clear();
					}

					_bitmapCache.put(0, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.aleaf_1, options));
					_bitmapCache.put(1, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.aleaf_2, options));
					_bitmapCache.put(2, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.aleaf_3, options));
					_bitmapCache.put(3, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.aleaf_4, options));
					_bitmapCache.put(4, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.aleaf_5, options));
				} catch (Exception e) {
					android.util.Log.e("Error", "Exception loading drawable");
				}
				break;

			case 1:
				try {
					if (_bitmapCache != null) {
						_bitmapCache.clear();
					}

					_bitmapCache.put(0, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.bleaf_1, options));
					_bitmapCache.put(1, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.bleaf_2, options));
					_bitmapCache.put(2, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.bleaf_3, options));
					_bitmapCache.put(3, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.bleaf_4, options));
					_bitmapCache.put(4, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.bleaf_5, options));
				} catch (Exception e) {
					android.util.Log.e("Error", "Exception loading drawable");
				}
				break;

			}
		}
	}

	/**
	 * Portrait scaling keeps the background's decoded width so it can pan, and stretches its
	 * height to the screen. The panel becomes screen-wide and 0.243902 of the screen height (312
	 * px on 1280), and the dust layer fills the screen; filtering is off.
	 */
	private void loadBackground() {
		try {

			back = Bitmap.createScaledBitmap(back, back.getWidth(), screenH, false);
			if (ClockOnOffPref)
				crystal = Bitmap.createScaledBitmap(crystal, screenW,
						(int) (screenH * 0.243902f), false);
			if (DustOnOffPref)
				overlay_rainy = Bitmap.createScaledBitmap(overlay_rainy, screenW, screenH,
						false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Landscape scaling stretches the background to exactly the screen, ignoring aspect ratio; the
	 * panel keeps its decoded size here.
	 */
	private void loadBack() {
		try {


			back = Bitmap.createScaledBitmap(back, screenW, screenH, false);
			if (DustOnOffPref)
				overlay_rainy = Bitmap.createScaledBitmap(overlay_rainy, screenW, screenH,
						false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void background_load() {

		// Freeing the previous background first keeps only one decoded copy in memory.
		if (back != null) {
			back.recycle();
			back = null;
		}
 
		// Ten choices map to ten drawables; any other index leaves back null. The preference
		// default is "1".
		switch (mBackground) {

		case 0:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back1, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 1:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back2, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 2:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back3, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 3:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back13, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 4:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back12, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 5:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back6, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 6:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back7, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 7:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back8, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 8:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back16, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 9:
			try {
				back = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.back17, options);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		}

	}

	/**
	 * Reloads the dust layer when dust is on and restarts its fade from transparent. The fresh
	 * path and paint discard any stroke in progress. Wiped areas are restored because the bitmap
	 * is decoded again.
	 */
	public static void onVisible(){
		if (DustOnOffPref) {
			dust_top_load();
			// Scaled to the static W and H because this method has no instance size to read.
			overlay_rainy = Bitmap.createScaledBitmap(overlay_rainy, W, H,
					false);
			if (overlayCanvas != null)
				overlayCanvas = null;
			overlayCanvas = new Canvas(overlay_rainy);
			main_top_alphaCount = 0;
			main_top_alpha = true;
			path = null;
			path = new Path();
			pTouch.reset();
			pTouch = null;
			pTouch = new Paint();
		}
	}
	/**
	 * Frees the previous overlay, then decodes one of three drawables by mDust and copies it to
	 * mutable ARGB_8888. A Canvas needs a mutable bitmap, and the erase needs an alpha channel.
	 */
	private static void dust_top_load() {
		if (overlay_rainy != null) {
			overlay_rainy.recycle();
			overlay_rainy = null;
		}

		switch (mDust) {
		case 0:
			try {
				overlay_rainy = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.fog2).copy(
						Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;
		case 1:
			try {
				overlay_rainy = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.rainy_effect).copy(
						Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;

		case 2:
			try {
				overlay_rainy = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.fog1).copy(
						Bitmap.Config.ARGB_8888, true);
			} catch (Exception e) {
				android.util.Log.e("Error", "Exception loading drawable");
			}
			break;
		}
	}

	/**
	 * Releases the background, the panel, the cached sprite bitmaps, the accelerometer listener
	 * and the preference listener. pTouch is set to null here.
	 */
	public void Destroy() {
		try {

			if (back != null) {
				back.recycle();
				back = null;
			}

			if (pTouch != null) {
				pTouch.reset();
				pTouch = null;
			}

			if (crystal != null) {
				crystal.recycle();
				crystal = null;
			}

			// Only a manager obtained in onDraw has a registration to remove.
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
			// Stops preference callbacks, so later setting changes no longer raise the reload
			// flags.
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);

			recycleBitmaps();

			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Recycled bitmaps can't be drawn, so both caches are emptied after recycling; they are
	 * refilled only by the load methods during a reload.
	 */
	public void recycleBitmaps() {
		Iterator<Map.Entry<Integer, Bitmap>> itr = _bitmapCache.entrySet()
				.iterator();
		while (itr.hasNext()) {
			Map.Entry<Integer, Bitmap> e = itr.next();
			e.getValue().recycle();
		}
		_bitmapCache.clear();
		
		Iterator<Map.Entry<Integer, Bitmap>> itr1 = _bitmapCache_glow_worm.entrySet()
				.iterator();
		while (itr1.hasNext()) {
			Map.Entry<Integer, Bitmap> e = itr1.next();
			e.getValue().recycle();
		}
		_bitmapCache_glow_worm.clear();
	}
	/**
	 * The key is ignored: any change re-reads every preference and sets both flags, so the next
	 * onDraw rebuilds assets from the complete new settings. List preferences are stored as
	 * strings and parsed with Integer.parseInt, which throws NumberFormatException on a
	 * non-numeric value.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		image_load = true;
		scaling = true;
		background(prefs, "BackgroundPref", "1");
		ScrollOnOffPref(prefs.getBoolean("ScrollOnOffPref", true));
		balloon(prefs, "BalloonPref", "0");
		balloon_on_off(prefs.getBoolean("BalloonOnOffPref", true));
		// Without a stored value 12 balloons are spawned; glow worms also default to 12.
		no_of_balloons(prefs.getInt("BalloonQuantityPreference", 12));
		direction(prefs, "DirectionPref", "1");
		rotation(prefs, "RotationPref", "1");

		// Only the flag and index are read here; the overlay bitmap itself is loaded only by
		// onVisible, and onDraw merely rescales and draws it.
		changeDustOnOffPref(prefs.getBoolean("DustOnOffPref", false));
		dust(prefs, "DustPref", "1");
		clock_hide_show(prefs.getBoolean("ClockOnOffPref", true));
		leaves_on_screen(prefs.getBoolean("leavesOnOffPref", true));
		accelerometer_on_off(prefs.getBoolean("AccelerometerOnOffPref", true));
		font(prefs, "FontPref", "0");
		borderTimestroke(prefs.getInt("TimeStrokePref", 1));
		// The default 255 is fully opaque; the value becomes paint alpha for digits and date.
		borderTimetextopacity(prefs.getInt("TimeTextOpacityPref", 255));
		// The current colours serve as defaults, so a missing key keeps the earlier value, which
		// starts as white text and a black stroke.
		changeTimeTextColorPref(prefs.getInt("tmColorPref", TimeText_COLOR));
		changeTimeStrokeColorPref(prefs.getInt("tmStrokeColorPref",
				TimeStroke_COLOR));
		
	
		glow_worm_on_off(prefs.getBoolean("GlowWormOnOffPref", false));
		no_of_glowworm(prefs.getInt("GlowWormQuantityPreference", 12));
		
	}

	private void no_of_glowworm(int quantity) {
		
		no_of_glowWorm = quantity;
		
	}

	private void glow_worm_on_off(boolean glowWormOnOffPref) {
		
		mGlowWormOnOff = glowWormOnOffPref;
		
	}

	private void changeTimeStrokeColorPref(int tmStrokeColorPref) {
		TimeStroke_COLOR = tmStrokeColorPref;

	}

	private void changeTimeTextColorPref(int tmColorPref) {
		TimeText_COLOR = tmColorPref;

	}

	private void borderTimetextopacity(int TimeTextOpacityPref) {
		timetextopacity = TimeTextOpacityPref;
	}

	private void borderTimestroke(int TimeStrokePref) {
		timestrokeWidth = TimeStrokePref;
	}

	private void font(SharedPreferences prefs, String key, String defaultValue) {
		// The default "0" selects fonts/bold.ttf in fontFile_load.
		mFont = Integer.parseInt(prefs.getString(key, defaultValue));
	}

	private void leaves_on_screen(boolean leavesOnOffPref) {
		LeavesOnOffPref = leavesOnOffPref;

	}

	private void clock_hide_show(boolean clockOnOffPref) {
		ClockOnOffPref = clockOnOffPref;
	}

	private void ScrollOnOffPref(boolean scrollOnOffPref) {
		ScrollOnOff = scrollOnOffPref;

	}

	private void accelerometer_on_off(boolean accelerometerOnOffPref) {
		AccelerometerOnOff = accelerometerOnOffPref;
	}

	private void dust(SharedPreferences prefs, String key, String defaultValue) {

		mDust = Integer.parseInt(prefs.getString(key, defaultValue));
	}

	private void changeDustOnOffPref(boolean dustOnOffPref) {
		DustOnOffPref = dustOnOffPref;
	}

	private void rotation(SharedPreferences prefs, String key, String defaultValue) {
		mBalloonRotation = Integer.parseInt(prefs.getString(key, defaultValue));
	}

	private void direction(SharedPreferences prefs, String key, String defaultValue) {
		mBalloonDirection = Integer.parseInt(prefs.getString(key, defaultValue));
	}

	private void balloon(SharedPreferences prefs, String key, String defaultValue) {
		mBalloon = Integer.parseInt(prefs.getString(key, defaultValue));
	}

	private void no_of_balloons(int balloonQuantityPreference) {
		no_of_balloons = balloonQuantityPreference;

	}

	private void balloon_on_off(boolean balloonOnOffPref) {
		mBalloonOnOff = balloonOnOffPref;
	}

	private void background(SharedPreferences prefs, String key, String defaultValue) {
		mBackground = Integer.parseInt(prefs.getString(key, defaultValue));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// DATA_X and DATA_Y are indexes 0 and 1 of the values array. The latest tilt is kept for
		// the balloons' move(ax, ay) while the accelerometer preference is on.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			ax = event.values[SensorManager.DATA_X];
			ay = event.values[SensorManager.DATA_Y];
		}
	}

	/**
	 * Accuracy changes are ignored; only the readings matter.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
}
