package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout holding a left menu (the behind
 * view), an optional right (secondary) menu and the content above them. The content slides right
 * to uncover the left menu or left to uncover the right one, by call or by a horizontal drag.
 * Only the members the app calls are here.
 */
public class SlidingMenu extends FrameLayout {

	/** Both menus are used: the left one and the secondary one on the right. */
	public static final int LEFT_RIGHT = 2;
	/** The content can be dragged from anywhere on it. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** The content cannot be dragged; the menus open only by call. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int MODE_LEFT = 0;
	private static final int TOUCHMODE_MARGIN = 0;
	private static final float MENU_WIDTH_RATIO = 0.8f;
	private static final int ANIMATION_MS = 250;

	private static final int STATE_CONTENT = 0;
	private static final int STATE_MENU = 1;
	private static final int STATE_SECONDARY = 2;

	private FrameLayout mMenuFrame;
	private FrameLayout mSecondaryFrame;
	private FrameLayout mContentFrame;
	private Drawable mSecondaryShadow;

	private int mMode = MODE_LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mState = STATE_CONTENT;

	private int mTouchSlop;
	private float mDownX, mDownY, mDownOffset;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mMenuFrame = new FrameLayout(context);
		mSecondaryFrame = new FrameLayout(context);
		mContentFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		mSecondaryFrame.setVisibility(View.INVISIBLE);
		addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** Puts the view above the menus (the activity's content). */
	public void setContent(View view) {
		// The library's setContent also calls showContent(); this one leaves the state alone, so
		// an open menu stays open after the content changes.
		mContentFrame.removeAllViews();
		mContentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view behind the content on the left (the behind view). */
	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the layout as the right-hand menu. */
	public void setSecondaryMenu(int layoutResId) {
		mSecondaryFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryFrame, true);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * The library throws IllegalStateException for a mode other than LEFT, RIGHT or LEFT_RIGHT.
	 * This stub stores any value, and every mode but LEFT_RIGHT, RIGHT included, acts as a left
	 * menu only.
	 */
	public void setMode(int mode) {
		mMode = mode;
		if (mMode != LEFT_RIGHT && mState == STATE_SECONDARY) {
			showContent(false);
		}
	}

	/**
	 * The library throws IllegalStateException for a value that is not one of its three touch
	 * modes. Here any value is stored, and one that is neither NONE nor FULLSCREEN acts as the
	 * margin mode.
	 */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		moveTo(STATE_MENU, animate);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		if (mMode == LEFT_RIGHT) {
			moveTo(STATE_SECONDARY, animate);
		}
	}

	public void showContent() {
		showContent(true);
	}

	private void showContent(boolean animate) {
		moveTo(STATE_CONTENT, animate);
	}

	/**
	 * The library's isMenuShowing is also true while the secondary menu is open; here it is true
	 * only for the left menu.
	 */
	public boolean isMenuShowing() {
		return mState == STATE_MENU;
	}

	public boolean isSecondaryMenuShowing() {
		return mState == STATE_SECONDARY;
	}

	/**
	 * Fixed at 80% of the view's width here; the library sizes the menus through setBehindOffset
	 * or setBehindWidth instead.
	 */
	private int menuWidth() {
		return (int) (getWidth() * MENU_WIDTH_RATIO);
	}

	private float offsetFor(int state) {
		if (state == STATE_MENU) {
			return menuWidth();
		} else if (state == STATE_SECONDARY) {
			return -menuWidth();
		}
		return 0;
	}

	private void moveTo(int state, boolean animate) {
		mState = state;
		mContentFrame.animate().cancel();
		if (getWidth() == 0) {
			// Not laid out yet: onLayout places the content for the state.
			requestLayout();
			return;
		}
		float target = offsetFor(state);
		if (animate) {
			mContentFrame.animate().translationX(target).setDuration(ANIMATION_MS)
					.setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(android.animation.ValueAnimator animation) {
							updateMenus();
						}
					});
		} else {
			setOffset(target);
		}
	}

	private void setOffset(float offset) {
		mContentFrame.setTranslationX(offset);
		updateMenus();
	}

	/** Shows only the menu the content has moved away from. */
	private void updateMenus() {
		float offset = mContentFrame.getTranslationX();
		mMenuFrame.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		mSecondaryFrame.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int menuWidth = (int) (width * MENU_WIDTH_RATIO);
		measureFrame(mMenuFrame, menuWidth, height);
		measureFrame(mSecondaryFrame, menuWidth, height);
		mMenuFrame.layout(0, 0, menuWidth, height);
		mSecondaryFrame.layout(width - menuWidth, 0, width, height);
		mContentFrame.layout(0, 0, width, height);
		if (changed) {
			mContentFrame.animate().cancel();
			setOffset(offsetFor(mState));
		}
	}

	private void measureFrame(View child, int width, int height) {
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float offset = mContentFrame.getTranslationX();
		if (mSecondaryShadow != null && offset < 0) {
			int shadowWidth = mSecondaryShadow.getIntrinsicWidth() > 0 ? mSecondaryShadow.getIntrinsicWidth()
					: (int) (10 * getResources().getDisplayMetrics().density);
			int contentRight = getWidth() + (int) offset;
			mSecondaryShadow.setBounds(contentRight, 0, contentRight + shadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}

	private boolean canDragFrom(float x) {
		if (mState != STATE_CONTENT) {
			// An open menu is closed by a tap or a drag on the content.
			float offset = mContentFrame.getTranslationX();
			return offset > 0 ? x >= offset : x <= getWidth() + offset;
		}
		if (mTouchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		int margin = (int) (48 * getResources().getDisplayMetrics().density);
		return x <= margin || (mMode == LEFT_RIGHT && x >= getWidth() - margin);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mContentFrame.getTranslationX();
			mDragging = false;
			// A touch on the visible strip of the content while a menu is open closes it.
			return mState != STATE_CONTENT && canDragFrom(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && canDragFrom(mDownX)) {
				mDragging = true;
				mContentFrame.animate().cancel();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return canDragFrom(ev.getX());
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float min = mMode == LEFT_RIGHT ? -menuWidth() : 0;
				setOffset(Math.max(min, Math.min(menuWidth(), mDownOffset + dx)));
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			float offset = mContentFrame.getTranslationX();
			if (!mDragging) {
				showContent(true);
			} else if (offset > menuWidth() / 2) {
				showMenu(true);
			} else if (offset < -menuWidth() / 2) {
				showSecondaryMenu(true);
			} else {
				showContent(true);
			}
			mDragging = false;
			return true;
		}
		}
		return true;
	}
}
