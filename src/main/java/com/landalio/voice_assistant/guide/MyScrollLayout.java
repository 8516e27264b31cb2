/*
 * Each child is measured with the parent's own specs and laid out one after another along x, so
 * paging is just scrolling this group by whole widths. onInterceptTouchEvent takes a gesture from
 * the children once it moves sideways past the touch slop. onTouchEvent then drags the content
 * and, on release, picks a page from the fling speed or the position. snapToScreen starts a
 * Scroller whose steps computeScroll applies frame by frame, and the listener hears only about
 * changes to mCurScreen.
 */
package com.landalio.voice_assistant.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen each, and pages between them by swiping.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * In pixels per second, because the velocity below is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mDownX;
	private boolean bDragging;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context) {
		this(context, null);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child gets the parent's specs, so each is as wide as the group. A page's width
			// then equals getWidth, which snapping relies on.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		if (changed) {
			// After a size change, jump straight to the current page at the new width. Page 2 at
			// width 720 gives scrollX 1440.
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	private void snapToScreen(int whichScreen) {
		// The page is clamped to 0..childCount-1. The Scroller runs twice the distance in ms, so a
		// 720 px move takes 1440 ms.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The listener is told only when the page number changes, not on every snap.
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Rounds to the nearest page. At width 720, scrollX 400 gives (400+360)/720 = 1, and
			// scrollX 300 gives 660/720 = 0. With width 0 nothing happens, which avoids dividing
			// by zero.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public void computeScroll() {
		// Returns false once the scroll is finished, so the redraw loop stops by itself.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = mDownX;
			// A touch that lands while a snap is still running is taken at once, so the finger can
			// catch the moving page.
			bDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the down point and not the last point, so a slow sideways drift still
			// adds up past the slop.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				bDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			bDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent and cancels it for the
		// child.
		return bDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is created on the first event of a gesture and recycled when the gesture
		// ends.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the finger takes over from wherever the page is.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta and scrolls toward later pages. With 3
			// children at width 720, maxX is 1440 and scrolling stays within 0..1440.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, so the previous page is shown. A
			// fling moves one page at most.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			// Recycled and nulled so the next gesture starts with a fresh tracker.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			bDragging = false;
			break;
		}
		// Always consumes the event, so this view keeps receiving the moves and the release of the
		// gesture.
		return true;
	}
}
