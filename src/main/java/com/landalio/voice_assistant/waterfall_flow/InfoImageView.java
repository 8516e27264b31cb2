/*
 * Keeps the latest bitmap in a volatile field and shows it through one reusable runnable, so
 * several posts from a worker thread all display the bitmap set last when they run. A bitmap
 * recycled before the runnable runs is shown as empty, and onDraw skips a recycled bitmap that is
 * still attached.
 */
package com.landalio.voice_assistant.waterfall_flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 瀑布流单元图。setMyImageBitmap 可在任何线程调用（图片管理线程会直接调用它），
 * 图片在UI线程上显示；getBmp 返回最近设置的图片，供调用者释放。
 */
public class InfoImageView extends ImageView {

	/**
	 * One handler on the main looper, shared by all instances, carries worker-thread updates to
	 * the UI thread.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper());

	private volatile Bitmap bmp;

	private final Runnable showBmp = new Runnable() {
		@Override
		public void run() {
			// Read once into a local, so the check and the display use the same bitmap even if
			// another thread sets a new one in between.
			Bitmap b = bmp;
			if (b != null && !b.isRecycled()) {
				setImageBitmap(b);
			} else {
				setImageDrawable(null);
			}
		}
	};

	public InfoImageView(Context context) {
		super(context);
	}

	public InfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMyImageBitmap(Bitmap bmp) {
		this.bmp = bmp;
		// On the main thread the bitmap is applied at once, so the caller sees it in place when
		// the call returns.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showBmp.run();
		} else {
			uiHandler.post(showBmp);
		}
	}

	public Bitmap getBmp() {
		return bmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 图片可能已被其它线程回收，回收后的图片不再绘制
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().isRecycled()) {
			return;
		}
		super.onDraw(canvas);
	}
}
