/*
 * A falling-leaf sprite built on GlowWorm. The constructor and newPoint choose a speed along the
 * set direction and a small drift across it. move adds the tilt and the tumble angles, lets
 * GlowWorm take its own step, and then decides whether the leaf is still on screen. doDraw wraps
 * GlowWorm's drawing in a saved camera that is turned by those angles. A leaf that has ended
 * returns only through newPoint, which reapplies the direction speeds after GlowWorm's newPoint
 * runs.
 */
package com.prisanex.clock;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A falling leaf. It scales, fades and bounces on a tap as a GlowWorm does, but travels in the
 * direction of DirectionPref, tumbles when rotation is on and follows the tilt.
 */
public class BalloonEffect extends GlowWorm {

	private int mDirection; // 0 from the left, 1 from above, any other value from the right
	private boolean mLeavesOnOff; // true while taps push the leaf away

	public BalloonEffect(Bitmap animationImage, int screenWidth, int screenHeight, int x, int y, int speedAlpha,
			int densityDpi, int density, int direction, boolean leavesOnOff) {
		super(animationImage, screenWidth, screenHeight, x, y, speedAlpha, densityDpi, density);
		mDirection = direction;
		mLeavesOnOff = leavesOnOff;
		// This runs after super(), so the mRandom and speedFactor it reads come from an already
		// built GlowWorm.
		setDirectionSpeed();
	}

	/**
	 * Sets the speed along the direction, 2 to 2 * speedFactor + 1 px per frame, and a drift of
	 * -1..1 px across it.
	 */
	private void setDirectionSpeed() {
		// speedFactor must be at least 0.5, since nextInt throws on a bound of 0 or less. For
		// example, speedFactor 2.5 gives bound 5, so the speed is 0..4 + 2 = 2..6.
		float speed = mRandom.nextInt((int) (2 * speedFactor)) + 2;
		float drift = mRandom.nextInt(3) - 1;
		if (mDirection == 1) {
			mFloatSpeedX = drift;
			mFloatSpeedY = speed;
		} else {
			// Direction 0 moves right (positive x). Every value except 0 and 1 moves left.
			mFloatSpeedX = (mDirection == 0) ? speed : -speed;
			mFloatSpeedY = drift;
		}
	}

	/**
	 * Restarts the leaf at a new point, travelling in its direction.
	 */
	@Override
	public void newPoint(int x, int y) {
		super.newPoint(x, y);
		// It runs after super.newPoint, so these speeds replace any that it sets.
		setDirectionSpeed();
	}

	/**
	 * Draws the leaf, flat when rotation is 0, else turned by its rotate angles.
	 */
	public void doDraw(Camera camera, Matrix matrix, Canvas canvas, Paint mPaint, int rotation) {
		// The save and restore pair keeps these turns from building up on a camera shared by every
		// leaf drawn.
		camera.save();
		if (rotation != 0) {
			camera.rotateX(mRotateX);
			camera.rotateY(mRotateY);
		}
		super.doDraw(camera, matrix, canvas, mPaint);
		camera.restore();
	}

	/**
	 * Moves to the next position, with the tilt added: x against ax, y with ay.
	 */
	public void move(double ax, double ay) {
		// An ended leaf takes neither the tilt nor the tumble.
		if (!mAlive)
			return;
		mX -= ax;
		mY += ay;
		// The angles grow every frame even while doDraw is told rotation 0, so switching rotation
		// on shows leaves already turned.
		mRotateX += mTumbleSpdX;
		mRotateY += mTumbleSpdY;
		// The end test below uses the position after this step. For direction 2 the scaled right
		// edge must stay above 0: with width 40 and scale 1, mX = -39 lives and mX = -40 ends.
		super.move();
		// The leaf ends past the edge opposite its entry, or below the bottom.
		if (mDirection == 0)
			mAlive = mX < mScreenWidth && mY < mScreenHeight;
		else if (mDirection == 1)
			mAlive = mY < mScreenHeight;
		else
			mAlive = mX + mBitmap.getWidth() * mScale > 0 && mY < mScreenHeight;
	}

	/** A tap near the leaf pushes it away while leaves react to touch. */
	@Override
	public void onDown(int x, int y) {
		// When leaves ignore touch, the tap never reaches GlowWorm, so the leaf keeps its course.
		if (mLeavesOnOff)
			super.onDown(x, y);
	}
}
