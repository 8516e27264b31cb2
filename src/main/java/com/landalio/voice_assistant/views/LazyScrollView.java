/*
 * Detects when a fling ends by polling. When the finger lifts, the scroll position is recorded and
 * a message rechecks it every CHECK_DELAY ms until two readings match. lastScrollY holds the
 * previous reading and goes back to -1 once scrolling stops. onScrollChanged passes every position
 * change to the listener, while the polling decides whether onBottom, onTop or onScroll is
 * reported at rest.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView：滚动中每次位置变化回调onAutoScroll，
 * 手指抬起且滚动停止后回调onTop（到顶）、onBottom（到底）或onScroll（中间）。
 */
public class LazyScrollView extends ScrollView {

	/**
	 * The only message the handler acts on; removeMessages uses it to cancel a pending check.
	 */
	private static final int MSG_CHECK_STOP = 1;
	/** 检查滚动是否停止的间隔 **/
	private static final int CHECK_DELAY = 100;

	private View view;
	private OnScrollListener onScrollListener;
	private int lastScrollY = -1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_CHECK_STOP) {
				return;
			}
			int scrollY = getScrollY();
			// Example: readings of 300 and then 420 restart the wait; a second 420 means the
			// scroll has settled.
			if (scrollY != lastScrollY) {
				// 仍在滚动，稍后再查
				lastScrollY = scrollY;
				sendEmptyMessageDelayed(MSG_CHECK_STOP, CHECK_DELAY);
				return;
			}
			lastScrollY = -1;
			if (onScrollListener == null) {
				return;
			}
			// Bottom is tested first, so content no taller than the view reports onBottom even at
			// scrollY 0. Example: content 2000 high, view 800 and scrollY 1200 give 2000 <= 2000,
			// which is the bottom.
			if (getView() != null && getView().getMeasuredHeight() <= scrollY + getHeight()) {
				onScrollListener.onBottom();
			} else if (scrollY == 0) {
				onScrollListener.onTop();
			} else {
				onScrollListener.onScroll();
			}
		}
	};

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	/** 内容视图（ScrollView唯一的子视图） **/
	public View getView() {
		// The first child found is cached; while there is no child it stays null and is looked up
		// again on the next call.
		if (view == null) {
			view = getChildAt(0);
		}
		return view;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Removing a pending check first keeps a single polling chain alive when the finger
			// lifts again before the last chain ended.
			handler.removeMessages(MSG_CHECK_STOP);
			lastScrollY = getScrollY();
			handler.sendEmptyMessageDelayed(MSG_CHECK_STOP, CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Called for every position change, including scrolls made by code rather than by touch.
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
