/*
 * An image button that remembers the last animation started on it. When that animation is an
 * InOutAnimation, the button makes itself visible as it starts, and at the end sets GONE for OUT
 * or VISIBLE for IN.
 */
package com.landalio.voice_assistant.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageButton;

public class InOutImageButton extends ImageButton {
	private Animation animation;

	public InOutImageButton(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public InOutImageButton(Context context) {
		super(context);
	}

	@Override
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		
		// Animations of any other type leave visibility untouched.
		if (animation instanceof InOutAnimation) {
			InOutAnimation inOutAnimation = (InOutAnimation) animation;
			if (inOutAnimation.direction == InOutAnimation.Direction.OUT) {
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
			// Shown at the start so that an IN animation on a hidden button is actually drawn.
			setVisibility(VISIBLE);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		
		// Stored after super.startAnimation; the start and end callbacks read it later.
		this.animation = animation;
		
		// postInvalidate can be called off the UI thread and redraws the whole tree.
		getRootView().postInvalidate();
	}
}
