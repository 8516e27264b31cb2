/*
 * Sets up the buttons of a shared top bar that each calling Activity's layout is expected to
 * contain, found by fixed view ids. Every method finds its view, makes it visible, applies a
 * background, icon or text only when that resource id is above zero, attaches the listener and
 * returns the view for further changes. Two of the methods work on the same right-hand text
 * button, and showing the right image button hides that text button.
 */
package com.landalio.voice_assistant.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.landalio.voice_assistant.R;

/**
 * 顶部栏
 * 
 */
public class TopContentUtils {

	/**
	 * 左上角图标的点击事件
	 */
	public static ImageButton setTopLeftImageButtonOnClickListener(
			Activity aContext, View.OnClickListener onClickListener) {

		ImageButton topLeftImageButton = (ImageButton) aContext
				.findViewById(R.id.topBackImageButton);
		topLeftImageButton.setVisibility(View.VISIBLE);
		topLeftImageButton.setOnClickListener(onClickListener);
		return topLeftImageButton;
	}

	/**
	 * 左上角图标的点击事件\设置图标资源
	 */
	public static ImageButton setTopLeftImageButtonOnClickListener(
			Activity aContext, View.OnClickListener onClickListener,
			int resId) {

		ImageButton topLeftImageButton = (ImageButton) aContext
				.findViewById(R.id.topBackImageButton);
		// A zero or negative id keeps the icon already set in the layout.
		if (resId > 0) {
			topLeftImageButton.setImageResource(resId);
		}
		topLeftImageButton.setVisibility(View.VISIBLE);
		topLeftImageButton.setOnClickListener(onClickListener);
		return topLeftImageButton;
	}

	/**
	 * 定义左上角图标的点击事件
	 */
	public static ImageButton setTopLeftImageButtonOnClickListener(
			Activity aContext, View.OnClickListener onClickListener,
			int resBgId, int resId) {

		ImageButton topLeftImageButton = (ImageButton) aContext
				.findViewById(R.id.topBackImageButton);
		// Background and icon are checked separately, so either can be changed alone by passing 0
		// for the other.
		if (resBgId > 0) {
			topLeftImageButton.setBackgroundResource(resBgId);
		}
		if (resId > 0) {
			topLeftImageButton.setImageResource(resId);
		}

		topLeftImageButton.setVisibility(View.VISIBLE);
		topLeftImageButton.setOnClickListener(onClickListener);
		return topLeftImageButton;
	}

	/**
	 * 右上角图标的点击事件(设置需图片资源)
	 */
	public static ImageButton setTopRightImageButtonOnClickListener(
			Activity aContext, View.OnClickListener onClickListener, int resId) {

		ImageButton topRightImageButton = (ImageButton) aContext
				.findViewById(R.id.topRightImageButton);
		// 顶部右上角文字
		Button topRightButton = (Button) aContext
				.findViewById(R.id.topRightButton);
		// The right text button and image button share the right slot, so the text one is hidden
		// before the image one is shown.
		topRightButton.setVisibility(View.GONE);
		topRightImageButton.setVisibility(View.VISIBLE);

		if (resId > 0) {
			topRightImageButton.setImageResource(resId);
		}
		topRightImageButton.setOnClickListener(onClickListener);
		return topRightImageButton;
	}

	/**
	 * 顶部左上角文字
	 */
	public static Button setTopLeftButtonOnClickListener(Activity aContext,
			View.OnClickListener onClickListener, int resId, int strId) {
		Button topLeftButton = (Button) aContext
				.findViewById(R.id.topBackButton);
		topLeftButton.setVisibility(View.VISIBLE);
		if (resId > 0) {
			topLeftButton.setBackgroundResource(resId);
		}
		if (strId > 0) {
			topLeftButton.setText(strId);
		}
		topLeftButton.setOnClickListener(onClickListener);
		return topLeftButton;

	}

	/**
	 * 顶部右上角文字
	 */
	public static Button setTopRightButtonOnClickListener(Activity aContext,
			View.OnClickListener onClickListener, int resId, int strId) {
		// Uses the same view as setTopRightTopButtonOnClickListener, so a later call to either one
		// changes settings left by the other.
		Button topRightButton = (Button) aContext
				.findViewById(R.id.topRightButton);
		topRightButton.setVisibility(View.VISIBLE);
		if (resId > 0) {
			topRightButton.setBackgroundResource(resId);
		}
		if (strId > 0) {
			topRightButton.setText(strId);
		}
		topRightButton.setOnClickListener(onClickListener);
		return topRightButton;

	}

	/**
	 * 顶部右上角文字给按钮上放图标
	 */
	public static Button setTopRightTopButtonOnClickListener(Activity aContext,
			View.OnClickListener onClickListener, int resImageId, int strId,
			float size, int color) {
		Button topRightTopButton = (Button) aContext
				.findViewById(R.id.topRightButton);
		topRightTopButton.setVisibility(View.VISIBLE);
		// The drawable goes on top of the text, not behind it as the background is in
		// setTopRightButtonOnClickListener.
		if (strId > 0) {
			topRightTopButton.setText(strId);
		}
		if (resImageId > 0) {
			Drawable drawable = aContext.getResources().getDrawable(resImageId);
			topRightTopButton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		}
		// Size and colour are always applied, with no zero check, so callers must pass real
		// values.
		topRightTopButton.setTextSize(size);
		topRightTopButton.setTextColor(color);
		topRightTopButton.setOnClickListener(onClickListener);
		return topRightTopButton;

	}
}
