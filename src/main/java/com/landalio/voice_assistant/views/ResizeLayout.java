/*
 * Forwards every onSizeChanged, including the first layout from 0 x 0, to one optional listener
 * after RelativeLayout has handled it.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes (the soft keyboard showing or hiding).
 */
public class ResizeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The listener runs on the UI thread during layout; with none set, the size change is
		// handled only by RelativeLayout.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
