/*
 * Handles its whole touch stream itself and always consumes it. A single finger moves the view by
 * the change in raw screen coordinates. A second finger starts a pinch that resizes the view about
 * the centre it had when the pinch began. Both call layout() directly, so a later layout pass from
 * the parent can put the view back; bZoom decides which of the two each move performs.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Photo view that one finger drags and two fingers zoom, by moving and resizing the view itself.
 */
public class TouchView extends ImageView {

	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 3.0f;
	private int currentWidth;
	private int currentHeight;
	private float lastX;
	private float lastY;
	private float startDistance;
	private int startLeft, startTop, startRight, startBottom;
	/** set by a pinch and kept until the next first finger, so the view does not jump */
	private boolean bZoom;

	public TouchView(Context context, int screenWidth, int screenHeight) {
		super(context);
		// Zero padding makes the image fill the bounds that layout() sets.
		setPadding(0, 0, 0, 0);
	}

	/** The size the view was first given; zooming stays within half and three times it. */
	public void setCurrentWithAndHeight(int width, int height) {
		currentWidth = width;
		currentHeight = height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			bZoom = false;
			// Raw screen coordinates are used because the view moves under the finger, which would
			// shift view-relative coordinates on every step.
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				startDistance = spacing(event);
				// Fingers closer than 10 px do not start a pinch, which keeps startDistance well
				// above zero for the ratio in zoom.
				if (startDistance > 10f) {
					bZoom = true;
					// The bounds at pinch start are the base for every zoom step, so each scale is
					// relative to that frame and steps do not compound.
					startLeft = getLeft();
					startTop = getTop();
					startRight = getRight();
					startBottom = getBottom();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (bZoom && event.getPointerCount() >= 2) {
				zoom(spacing(event) / startDistance);
			} else if (!bZoom) {
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				layout(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
				lastX = event.getRawX();
				lastY = event.getRawY();
			}
			break;
		default:
			break;
		}
		// Returning true even for ignored actions keeps the rest of the gesture coming to this
		// view.
		return true;
	}

	private void zoom(float scale) {
		int oldWidth = startRight - startLeft;
		int oldHeight = startBottom - startTop;
		int width = (int) (oldWidth * scale);
		int height = (int) (oldHeight * scale);
		// With currentWidth 400 the width stays within 200..1200 and the height follows its ratio:
		// 400 x 300 pinched to width 1500 becomes 1200 x 900. Without a current size, both sides
		// scale freely.
		if (currentWidth > 0 && currentHeight > 0) {
			width = Math.max((int) (currentWidth * MIN_ZOOM),
					Math.min((int) (currentWidth * MAX_ZOOM), width));
			height = width * currentHeight / currentWidth;
		}
		int centerX = (startLeft + startRight) / 2;
		int centerY = (startTop + startBottom) / 2;
		layout(centerX - width / 2, centerY - height / 2, centerX + width / 2,
				centerY + height / 2);
	}

	private float spacing(MotionEvent event) {
		// Only pointers 0 and 1 are measured; callers check that at least two are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
