/*
 * A translate animation that moves a view straight up or down by a given offset and keeps the
 * signed offset in yOffset.
 */
package com.landalio.voice_assistant.animation;

import android.view.animation.TranslateAnimation;

public class ComposerSlideAnimation extends TranslateAnimation {
	public final int yOffset;
	
	public final class Direction {
		public static final int DOWN = 0x02;
		public static final int UP = 0x03;
	}
	
	public ComposerSlideAnimation(int offset, int direction) {
		// Only UP negates the offset, so any other direction value slides down; for example,
		// offset 40 with UP moves the view from y 0 to y -40.
		super(0, 0, 0, direction == Direction.UP ? -offset : offset);
		
		yOffset = direction == Direction.UP ? -offset : offset;
	}
}
