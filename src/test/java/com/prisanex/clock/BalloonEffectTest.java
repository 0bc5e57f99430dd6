/*
 * Runs BalloonEffect alone under Robolectric, with a 720x1280 screen and a 40x40 bitmap. It checks
 * where each direction ends, that newPoint revives the leaf, that taps bounce it only when
 * leavesOnOff is true, that tilt is applied, and that camera turns happen only with rotation on.
 * Positions are read straight from mX and mY after move calls.
 */
package com.prisanex.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The falling leaf's rules on a 720x1280 screen, with a 40x40 leaf. */
@RunWith(RobolectricTestRunner.class)
public class BalloonEffectTest {
	private final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);

	@Before
	public void context() {
		// Renderer.mContext is set before each test, so every leaf built here sees the application
		// context.
		Renderer.mContext = RuntimeEnvironment.getApplication();
	}

	private BalloonEffect leaf(int x, int y, int direction, boolean leavesOnOff) {
		return new BalloonEffect(bitmap, 720, 1280, x, y, -7, 720, 2000, direction, leavesOnOff);
	}

	/** Moves the leaf until it ends, 1000 frames at most. */
	private static void moveUntilEnd(BalloonEffect leaf) {
		// The 1000-frame cap ends the loop even if a leaf never leaves the screen.
		for (int i = 0; i < 1000 && leaf.isActive(); i++)
			leaf.move(0, 0);
	}

	@Test
	public void eachDirectionEndsPastTheFarEdgeAndNewPointBringsItBack() {
		// It starts one width (40) left of the screen, so it enters while moving right.
		BalloonEffect right = leaf(-40, 600, 0, true);
		moveUntilEnd(right);
		assertTrue(!right.isActive() && right.mX >= 720);

		BalloonEffect down = leaf(300, -40, 1, true);
		for (int pass = 0; pass < 2; pass++) {
			moveUntilEnd(down);
			assertTrue(!down.isActive() && down.mY >= 1280);
			down.newPoint(300, -40);
			assertTrue(down.isActive());
		}

		// It starts right of the screen. The first move must bring it left while it stays alive,
		// since direction 2 only checks that the right edge is above 0.
		BalloonEffect left = leaf(760, 600, 2, true);
		left.move(0, 0);
		assertTrue(left.isActive() && left.mX < 760);
		moveUntilEnd(left);
		// 40 * mScale is the scaled width, the same edge that move checks.
		assertTrue(!left.isActive() && left.mX + 40 * left.mScale <= 0);
	}

	@Test
	public void tapNearTheLeafBouncesItAwayUnlessLeavesIgnoreTouch() {
		BalloonEffect near = leaf(100, 600, 0, true), far = leaf(100, 600, 0, true), ignoring = leaf(100, 600, 0, false);
		// The near tap is 30 px from the leaf's point and the far one is 300 px away.
		near.onDown(130, 630);
		far.onDown(400, 630);
		ignoring.onDown(130, 630);
		for (BalloonEffect leaf : new BalloonEffect[] { near, far, ignoring })
			leaf.move(0, 0);
		// Direction 0 moves right, so only a bounce can leave x below 100.
		assertTrue(near.mX < 100);
		assertTrue(far.mX > 100);
		assertTrue(ignoring.mX > 100);
	}

	@Test
	public void tiltMovesTheLeafAgainstXAndWithY() {
		BalloonEffect leaf = leaf(300, 300, 1, true);
		leaf.move(20, 30);
		// mX -= 20 and a drift of at most 1 gives x ≤ 300 - 20 + 1 = 281. mY gains 30 plus a speed
		// of at least 2, so y ≥ 332.
		assertTrue(leaf.mX <= 281);
		assertTrue(leaf.mY >= 332);
	}

	@Test
	public void rotationTurnsTheCameraByTheTumblingAnglesElseTheLeafIsDrawnFlat() {
		BalloonEffect leaf = leaf(300, 300, 1, true);
		List<Float> turns = new ArrayList<>();
		// The overrides record the angles and skip super, so the camera itself is never turned.
		Camera camera = new Camera() {
			@Override
			public void rotateX(float deg) {
				turns.add(deg);
			}

			@Override
			public void rotateY(float deg) {
				turns.add(deg);
			}
		};
		Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		leaf.doDraw(camera, new Matrix(), canvas, new Paint(), 0);
		assertTrue(turns.isEmpty());
		// These are the angles before the move. One move adds each tumble speed once.
		int x = leaf.mRotateX, y = leaf.mRotateY;
		leaf.move(0, 0);
		leaf.doDraw(camera, new Matrix(), canvas, new Paint(), 1);
		assertEquals(List.of((float) (x + leaf.mTumbleSpdX), (float) (y + leaf.mTumbleSpdY)), turns);
	}
}
