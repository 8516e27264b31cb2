/*
 * A RelativeLayout subclass with no behaviour of its own; its two constructors let it be inflated
 * from XML or created in code.
 */
package com.landalio.voice_assistant.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of the route screen's composer fan (the show/hide button and the wrapper of
 * InOutImageButtons) as declared in XML; the screen shows and hides it as a whole.
 */
public class ComposerLayout extends RelativeLayout {

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComposerLayout(Context context) {
		super(context);
	}
}
