/*
 * Tracks every constructed instance in a static list of weak references, so cleanAllImage can
 * reach all live views without keeping collected ones alive. cleanAllImage detaches each view's
 * drawable before recycling its bitmap. It then empties the list, so views created afterwards form
 * a new set.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流中的单元图。每个实例都被记录下来，页面销毁时 cleanAllImage() 一次释放所有单元图的图片。
 */
public class FlowView extends ImageView {

	/**
	 * Weak references let unused views be garbage collected; cleared references are skipped, and
	 * every access holds the list's own lock because construction and cleanup may happen on
	 * different threads.
	 */
	private static final List<WeakReference<FlowView>> allViews = new ArrayList<WeakReference<FlowView>>();

	public FlowView(Context context) {
		super(context);
		register();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		register();
	}

	private void register() {
		synchronized (allViews) {
			allViews.add(new WeakReference<FlowView>(this));
		}
	}

	/** 释放所有单元图的图片 **/
	public static void cleanAllImage() {
		synchronized (allViews) {
			for (WeakReference<FlowView> ref : allViews) {
				FlowView view = ref.get();
				if (view == null) {
					continue;
				}
				Drawable drawable = view.getDrawable();
				// The drawable is detached before its bitmap is recycled, so the view never draws
				// a recycled bitmap.
				view.setImageDrawable(null);
				if (drawable instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
			// Live views are dropped too, so a later cleanAllImage does not touch them again.
			allViews.clear();
		}
	}
}
