/*
 * A RelativeLayout that tracks the animation last started on it. For an InOutAnimation it becomes
 * visible when the animation starts, and when it ends becomes GONE if the direction was OUT,
 * otherwise VISIBLE.
 */
package com.landalio.voice_assistant.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class InOutRelativeLayout extends RelativeLayout {
	private Animation animation;

	public InOutRelativeLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public InOutRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();

		// Only InOutAnimation instances change visibility here.
		if (animation instanceof InOutAnimation) {
			InOutAnimation inOutAnimation = (InOutAnimation) animation;
			if (inOutAnimation.direction == InOutAnimation.Direction.OUT) {
				// GONE also removes the layout from its parent's layout pass.
				setVisibility(GONE);
			} else {
				setVisibility(VISIBLE);
			}
		}
	}

	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();

		if (animation instanceof InOutAnimation) {
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);

		// Kept so the end callback can read the direction.
		this.animation = animation;

		getRootView().postInvalidate();
	}
}
