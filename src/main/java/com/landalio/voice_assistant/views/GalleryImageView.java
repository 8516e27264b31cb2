/*
 * Keeps all placement of the image in one Matrix, mMatrix; every zoom and pan edits it and then
 * hands it to the view with setImageMatrix. Zooms are computed relative to the current x scale
 * read back from the matrix. After each zoom the image is re-centred on any axis where it is
 * smaller than the view. The animated variants step about every 16 ms on a Handler bound to the
 * constructing thread's looper, driven by elapsed uptime.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Gallery page whose image is placed by a matrix, so IGallery can zoom and pan it.
 */
public class GalleryImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	/**
	 * Scratch array reused by getScale and center to read the nine matrix entries without
	 * allocating.
	 */
	private final float[] mValues = new float[9];
	private final Handler mHandler = new Handler();
	private int imageWidth;
	private int imageHeight;
	/**
	 * The screen size stands in for the view size in center() before the view has been laid out,
	 * and sets the fit scale in getScaleRate.
	 */
	private int screenWidth;
	private int screenHeight;

	public GalleryImageView(Context context, int imageWidth, int imageHeight,
			int screenWidth, int screenHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * bReset puts the image back at scale 1 in the top left corner before it is shown.
	 */
	public void setImageBitmap(Bitmap bitmap, boolean bReset) {
		if (bReset) {
			// Resetting gives scale 1 and zero translation, so zoom and pan from a previous image
			// are not applied to the new one.
			mMatrix.reset();
			setImageMatrix(mMatrix);
		}
		super.setImageBitmap(bitmap);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		// Only the x scale is read; zoomTo always scales both axes by the same factor, so it
		// serves for both.
		return mValues[Matrix.MSCALE_X];
	}

	/** The scale at which the whole image fits the screen. */
	public float getScaleRate() {
		// Zero or negative image sizes return 1 rather than dividing by zero.
		if (imageWidth <= 0 || imageHeight <= 0) {
			return 1.0f;
		}
		// The smaller ratio wins so both sides fit: screen 720 x 1280 and image 1440 x 1280 give
		// min(0.5, 1.0) = 0.5.
		return Math.min((float) screenWidth / imageWidth, (float) screenHeight
				/ imageHeight);
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		// delta turns the absolute target scale into a factor on the current matrix: current 2.0
		// and target 3.0 give postScale(1.5, 1.5) about (centerX, centerY).
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		center();
		setImageMatrix(mMatrix);
	}

	public void zoomTo(final float scale, final float centerX,
			final float centerY, final float durationMs) {
		// startScale is captured once, and each step computes its target from elapsed time and
		// applies it through the absolute zoomTo, so late frames do not add up error. Example: 1.0
		// to 2.0 over 200 ms targets 1.25 at 50 ms.
		final float startScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			public void run() {
				// t is capped at durationMs, so the last step lands exactly on scale and stops
				// rescheduling.
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				// A zero or negative duration jumps straight to scale in a single step.
				float target = durationMs <= 0 ? scale : startScale
						+ (scale - startScale) * t / durationMs;
				zoomTo(target, centerX, centerY);
				if (t < durationMs) {
					mHandler.postDelayed(this, 16);
				}
			}
		});
	}

	public void postTranslate(float dx, float dy) {
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	/** Moves the image dy pixels down (up when negative) over durationMs. */
	public void postTranslateDur(final float dy, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			// done holds how far the image has already moved, so each step translates only the
			// difference. Example: dy = 100 over 200 ms gives a target of 25 at 50 ms, so that
			// step moves 25 - done.
			float done = 0;

			public void run() {
				float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				float target = durationMs <= 0 ? dy : dy * t / durationMs;
				postTranslate(0, target - done);
				done = target;
				if (t < durationMs) {
					mHandler.postDelayed(this, 16);
				}
			}
		});
	}

	/** Centres the image on each axis on which it is smaller than the view. */
	private void center() {
		// Before layout getWidth and getHeight are 0, so the screen size is used instead.
		float viewWidth = getWidth() > 0 ? getWidth() : screenWidth;
		float viewHeight = getHeight() > 0 ? getHeight() : screenHeight;
		mMatrix.getValues(mValues);
		float width = imageWidth * mValues[Matrix.MSCALE_X];
		float height = imageHeight * mValues[Matrix.MSCALE_Y];
		float dx = 0;
		float dy = 0;
		if (width < viewWidth) {
			// Moves the left edge to the centred position: view 720 wide, image 360 wide and
			// translation 0 give dx = 180. An axis where the image is at least as large as the
			// view keeps its translation.
			dx = (viewWidth - width) / 2 - mValues[Matrix.MTRANS_X];
		}
		if (height < viewHeight) {
			dy = (viewHeight - height) / 2 - mValues[Matrix.MTRANS_Y];
		}
		mMatrix.postTranslate(dx, dy);
	}
}
