/*
 * Base for animation sets that bring views in or send them out: subclasses add the child
 * animations for the views, and one duration is set on the whole set.
 */
package com.landalio.voice_assistant.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {
	public final int direction;
	
	public static final class Direction {
		public static final int IN = 0x00;
		public static final int OUT = 0x01;
	}
	
	public InOutAnimation(int direction, long duration, View[] views) {
		// Passing true makes the child animations share this set's interpolator.
		super(true);
		
		this.direction = direction;
		
		// A direction that is neither IN nor OUT adds no children.
		if (this.direction == Direction.IN) {
			addInAnimation(views);
		} else if (this.direction == Direction.OUT) {
			addOutAnimation(views);
		}
		
		setDuration(duration);
	}
	
	protected abstract void addInAnimation(View[] views);
	protected abstract void addOutAnimation(View[] views);
}
