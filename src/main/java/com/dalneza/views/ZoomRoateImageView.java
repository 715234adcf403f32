/*
 * Touches build one Matrix, which is set as the image matrix after each move. A one-finger drag
 * adds each step's offset to it, while a two-finger gesture snapshots it when the second finger
 * lands and rebuilds it from that snapshot on every move. Lifting a finger ends both until the
 * next first touch.
 */
package com.dalneza.views;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo fitted under the overlay: one finger moves it, two fingers zoom and rotate it about
 * their midpoint. While disabled it ignores touch.
 */
public class ZoomRoateImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	/**
	 * Rebuilding from this copy keeps scale and angle relative to the gesture's start instead of
	 * compounding each move's change.
	 */
	private final Matrix savedMatrix = new Matrix();
	private float lastX, lastY, startDistance, startAngle, midX, midY;
	private boolean dragging;

	public ZoomRoateImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves a disabled view's touches unconsumed.
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				savedMatrix.set(matrix);
				startDistance = distance(event);
				startAngle = angle(event);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A zero start distance marks that no pinch is running, and it also stops a division
			// by zero when both fingers land on one spot. Fingers that go from 100 to 200 px apart
			// give a scale of 2.
			if (event.getPointerCount() >= 2 && startDistance > 0) {
				float scale = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, midX, midY);
				matrix.postRotate(angle(event) - startAngle, midX, midY);
			} else if (dragging) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left behind would jump the photo, so dragging waits for a new touch.
			dragging = false;
			startDistance = 0;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
