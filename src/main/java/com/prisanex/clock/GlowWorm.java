package com.prisanex.clock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;

import java.util.Random;

@SuppressLint("UseSparseArrays")
public class GlowWorm {

	protected Bitmap mBitmap; // the animation sequence
	protected int mX; // the X coordinate
	protected int mY; // the Y coordinate
	private int mMoveType = 1;
	private int mAlpha; // the Alpha value ( 50 - 255 )
	private Matrix mMatrix = new Matrix();

	protected int mRotateX;
	protected int mRotateY;
	protected int mTumbleSpdX;
	protected int mTumbleSpdY;
	protected float mFloatSpeedY;
	protected float mFloatSpeedX;
	protected boolean mAlive; // false once it has left the screen
	protected Random mRandom = new Random();
	protected float mScale = 1;
	private float touchX,touchY;
	protected int mScreenHeight, mScreenWidth;
	private float scaleFactor;
	private int mSpeedAlpha;

	public GlowWorm(Bitmap animationImage, int screenWidth, int screenHeight,int x, int y,int speedAlpha, int densityDpi, int density) {
		/* Initializing variables */
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mX = x;
		mY = y;
		mMoveType = 0;
		if (isTablet(Renderer.mContext))
			scaleFactor = 0.8f;
		else
			scaleFactor = 0.3f;
		
		mSpeedAlpha = speedAlpha;
		alphaRising = false;
		mScale = getRadomLittleScale();		
		// At 750 dpi or more, both the speed factor and the bounce push are doubled.
		if (densityDpi >= 750) {
			speedFactor = 6;
			bounceOffset = 16;
		} else {
			speedFactor = 3;
			bounceOffset = 8;
		}
		if (mMoveType == 0) {
			mRotateX = mRandom.nextInt(180);
			mRotateY = mRandom.nextInt(180);
			mTumbleSpdX = mRandom.nextInt(3) + 1;
			mTumbleSpdY = mRandom.nextInt(3) + 1;
			// With speedFactor 3 this gives -3..8 px per frame, and with 6 it gives -3..20.
			// Negative values drift upward.
			mFloatSpeedY = (mRandom.nextInt((int) (4 * speedFactor)) - 3);

		}
		if (mMoveType == 1) {
			mRotateX = 0;
			mRotateY = 0;
			mTumbleSpdX = 0;
			mTumbleSpdY = 0;
			mFloatSpeedX = 0;
		}
		// This is always at least 2, so every worm drifts right.
		mFloatSpeedX = (mRandom.nextInt((int) (2 * speedFactor)) + 2);

		mAlive = true;
		if (animationImage != null)
			mBitmap = animationImage;
		mAlpha = 255;
	}

	/**
	 * Gets a random scale slightly above the base scale factor.
	 * 
	 * @return Float.
	 */
	private float getRadomLittleScale() {
		// This adds 0.001 to 0.401, so a phone scale lies between 0.301 and 0.701.
		return scaleFactor + (0.01f + mRandom.nextInt(5)) / 10;
	}

	/**
	 * Check is phone is tablet or not
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("InlinedApi")
	public boolean isTablet(Context context) {
		boolean xlarge = false;
		boolean large = false;
		// Below API 9, only the large size counts as a tablet.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
			return (xlarge || large);
		} else {
			return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		}
	}

	/** Clean up references to other objects */
	public void cleanUp() {
		// doDraw then returns early, but newPoint and touch handling must not run afterwards.
		mBitmap = null;
		mRandom = null;
		mMatrix = null;
	}

	/**
	 * Restarts the glow worm at a new point.
	 * 
	 * @param x
	 *            The x pos.
	 * @param y
	 *            The y pos.
	 */
	public void newPoint(int x, int y) {
		/* Initializing variables */
		mX = x;
		mY = y;
		mRotateX = mRandom.nextInt(180);
		mRotateY = mRandom.nextInt(180);
		mTumbleSpdX = mRandom.nextInt(3) + 1;
		mTumbleSpdY = mRandom.nextInt(3) + 1;
		mFloatSpeedY = mRandom.nextInt(6) - 3;
		// This gives 0..254, so a restarted worm can start below the 50 floor that move keeps.
		mAlpha = mRandom.nextInt(255);
		mAlive = true;
	}

	/**
	 * Draw the glow worm.
	 * 
	 * @param canvas
	 *            The canvas.
	 */

	public void doDraw(Camera camera, Matrix matrix, Canvas canvas, Paint mPaint) {
		if (!mAlive || mBitmap == null)
			return;
		mMatrix.set(matrix);

		canvas.save();
		canvas.translate(mX, mY);
		canvas.scale(mScale, mScale);
		camera.save();
		camera.getMatrix(mMatrix);
		canvas.concat(mMatrix);
		camera.restore();
		// The Paint belongs to the caller, and its alpha is put back after drawing so other draws
		// keep it.
		int s = mPaint.getAlpha();
		if (mAlpha != s) {
			mPaint.setAlpha(mAlpha);
		}
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		canvas.restore();
		if (mAlpha != s) {
			mPaint.setAlpha(s);
		}
		mMatrix.reset();
	}

	/**
	 * Checks if is alive.
	 * 
	 * @return True if it is else False.
	 */
	public boolean isActive() {
		return mAlive;
	}

	public boolean isTaped(float fX, float fY) {
		return false;
		
	}

	private boolean IsTouch = false;
	private float bounceOffset;
	protected float speedFactor;

	/**
	 * Move to the next position.
	 */
	public void move() {
		if (mAlive) {
			if (IsTouch) {
				handleTouched(touchX, touchY);
			} else {
				mX += mFloatSpeedX;
				mY += mFloatSpeedY;
				if (alphaRising == false)
					mAlpha += mSpeedAlpha;
				else
					mAlpha -= mSpeedAlpha;

				// Alpha bounces between 50 and 255. Renderer passes a negative mSpeedAlpha (-7 to
				// -10), so alphaRising false means fading; at -7 a fade from 255 to 50 takes 30
				// frames.
				if (mAlpha <= 50) {
					alphaRising = true;
					mAlpha = 50;
				} else if (mAlpha >= 255) {
					alphaRising = false;
					mAlpha = 255;
				}

			}
			// Only the right and bottom edges end the worm.
			if ((mX >= mScreenWidth || mY >= mScreenHeight)) {
				mAlive = false;
			}
		}
	}

	private boolean alphaRising = false;

	public void onDown(int x, int y) {
		touchX = x;
		touchY = y;

		float centerX = mX + mBitmap.getWidth() / 2.0f;
		float centerY = mY + mBitmap.getHeight() / 2.0f;
		if (!IsTouch) {
			// A bounce starts only when the tap is within mScreenWidth / 12 of the centre on both
			// axes, e.g. 90 px at width 1080.
			if ((Math.abs(centerX - touchX) > mScreenWidth / 12))
				return;

			if ((Math.abs(centerY - touchY) > mScreenWidth / 12)) {
				return;
			}
			if (centerX == touchX)
				return;

			IsTouch = true;

		}
	}

	/**
	 * Handle the bounce method
	 * 
	 * @param x
	 * @param y
	 */
	public void handleTouched(float x, float y) {

		// These branches are not exclusive, so one call can apply several offsets to the position.
		float centerX = mX + mBitmap.getWidth() / 2.0f;
		float centerY = mY + mBitmap.getHeight() / 2.0f;

		if (centerX <= x) {
			mX -= bounceOffset;

			if (centerY <= y)
				mY -= bounceOffset;
			if (centerY > y)
				mY += bounceOffset;

		}
		// The push shrinks by 10% per call: from 8 it drops below 1 after 20 calls, from 16 after
		// 27, and the bounce ends.
		bounceOffset = (float) (0.9 * bounceOffset);
		if (bounceOffset < 1) {
			if (speedFactor == 6) { // the constructor's dpi >= 750 rule
				bounceOffset = 16;
			} else {
				bounceOffset = 8;
			}
			IsTouch = false;
			return;
		}
		if (centerY > y) {
			mY += bounceOffset;
			if (centerX > x)
				mX += bounceOffset;

			if (centerX <= x)
				mX -= bounceOffset;

		}
		if (centerX > x) {
			mX += bounceOffset;
			if (centerY <= y)
				mY -= bounceOffset;
			if (centerY > y)
				mY += bounceOffset;
		}
		if (centerY <= y) {
			mY -= bounceOffset;
			if (centerX > x)
				mX += bounceOffset;
			if (centerX <= x)
				mX -= bounceOffset;
		}
	}

}
