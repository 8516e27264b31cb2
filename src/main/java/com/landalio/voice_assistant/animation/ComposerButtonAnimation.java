/*
 * Builds, for one button, a slide-and-fade between its resting place and a corner worked out from
 * its own margins. startAnimations is the entry point and gives each InOutImageButton child its
 * own instance. The constructor passes the superclass a one-view array, and addInAnimation or
 * addOutAnimation fills the set for that view. Opening uses an overshooting curve and closing an
 * anticipating one, so the fan bounces out and winds up before it folds away.
 */
package com.landalio.voice_assistant.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Opens (IN) or closes (OUT) the composer fan. Each button moves between its place and the fan's
 * corner, which lies leftMargin to its left and bottomMargin below it, fading as it goes.
 * InOutImageButton shows the button when an IN starts and hides it when an OUT ends.
 */
public class ComposerButtonAnimation extends InOutAnimation {
	/**
	 * startAnimations uses this length for every button, so the whole fan moves in step.
	 */
	public static final int DURATION = 400;

	public ComposerButtonAnimation(int direction, long duration, View view) {
		super(direction, duration, new View[] { view });
	}

	/**
	 * Starts the animation on every InOutImageButton child of viewgroup: inOut 0
	 * (InOutAnimation.Direction.IN) opens the fan, 1 (OUT) closes it.
	 */
	public static void startAnimations(ViewGroup viewgroup, int inOut) {
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View child = viewgroup.getChildAt(i);
			if (child instanceof InOutImageButton) {
				// Each child gets its own instance because the corner offset depends on that
				// child's margins.
				child.startAnimation(new ComposerButtonAnimation(inOut, DURATION, child));
			}
		}
	}

	@Override
	protected void addInAnimation(View[] views) {
		for (View view : views) {
			int[] offset = cornerOffset(view);
			// TranslateAnimation takes (fromX, toX, fromY, toY), so the button starts at the
			// corner and ends in place. For leftMargin 120 and bottomMargin 80 it starts 120 px to
			// the left and 80 px below, then slides to 0,0.
			addAnimation(new TranslateAnimation(offset[0], 0, offset[1], 0));
			addAnimation(new AlphaAnimation(0f, 1f));
		}
		// With a tension of 2 the button runs past its place and then settles back.
		setInterpolator(new OvershootInterpolator(2f));
	}

	@Override
	protected void addOutAnimation(View[] views) {
		for (View view : views) {
			int[] offset = cornerOffset(view);
			addAnimation(new TranslateAnimation(0, offset[0], 0, offset[1]));
			addAnimation(new AlphaAnimation(1f, 0f));
		}
		// The button pulls back briefly before it heads for the corner.
		setInterpolator(new AnticipateInterpolator(2f));
	}

	/**
	 * Returns {x, y}: a negative x is to the left and a positive y is downward. A view whose
	 * layout params carry no margins gets {0, 0}, so it only fades.
	 */
	private static int[] cornerOffset(View view) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			return new int[] { -mlp.leftMargin, mlp.bottomMargin };
		}
		return new int[] { 0, 0 };
	}
}
