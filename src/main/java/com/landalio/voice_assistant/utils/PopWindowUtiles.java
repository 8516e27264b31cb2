/*
 * Keeps at most one loading indicator and one choice popup open at a time, each held in a static
 * field. Only main-thread code touches those fields, because every public call posts its work to
 * mainHandler. startPro closes any earlier indicator before showing a new one. stopPro posts a
 * delayed dismissal that closes whichever indicator is current when it runs. showWindow likewise
 * closes the previous choice popup, builds one text row per item, and reports the chosen row to
 * the caller's handler as a Message.
 */
package com.landalio.voice_assistant.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 弹出窗口: the loading indicator shown over a screen, and the small choice popup of the map.
 * Callers may be on worker threads, so every window change is posted to the main thread.
 */
public class PopWindowUtiles {

	/**
	 * Bound to the main looper, so runnables posted from any thread run on the UI thread; this
	 * keeps the two static windows from being touched from several threads at once.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static PopupWindow proPopupWindow;
	private static PopupWindow listPopupWindow;

	/**
	 * Shows the loading indicator centred over the view anchorId of the activity.
	 */
	public static void startPro(final Activity activity, final int anchorId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Dismissing first means a second startPro replaces the indicator instead of
				// opening another window and losing the reference to the first.
				dismissPro();
				// The check comes after the dismissal, so an activity that is finishing still has
				// its old indicator removed.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				View anchor = activity.findViewById(anchorId);
				// Falls back to the decor view when anchorId is not in the current layout, so the
				// indicator is still centred on the window.
				if (anchor == null) {
					anchor = activity.getWindow().getDecorView();
				}
				ProgressBar progressBar = new ProgressBar(activity);
				PopupWindow popupWindow = new PopupWindow(progressBar,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				try {
					popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
					// Stored only after showAtLocation returns, so dismissPro never holds a window
					// that failed to show.
					proPopupWindow = popupWindow;
				} catch (Exception e) {
					// the window is not attached yet or already gone
				}
			}
		});
	}

	/**
	 * Hides the loading indicator after delay milliseconds.
	 */
	public static void stopPro(long delay) {
		// The delay counts from this call; a delay of 0 still waits for the next pass of the main
		// loop.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissPro();
			}
		}, delay);
	}

	/**
	 * Called only from runnables posted to mainHandler, so it always runs on the main thread.
	 */
	private static void dismissPro() {
		if (proPopupWindow != null) {
			try {
				proPopupWindow.dismiss();
			} catch (Exception e) {
			}
			// Cleared even if dismiss threw, so a broken window is not retried on every later
			// call.
			proPopupWindow = null;
		}
	}

	/**
	 * Shows items in a w x h popup above the point (x, y) of parent. Choosing item i sends what
	 * to handler with arg1 = i and obj = obj.
	 */
	public static void showWindow(final Activity activity, final View parent,
			final String[] items, final int x, final int y, final int w,
			final int h, final Handler handler, final int what, final Object obj) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listPopupWindow != null) {
					listPopupWindow.dismiss();
					listPopupWindow = null;
				}
				LinearLayout layout = new LinearLayout(activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundColor(Color.WHITE);
				// The last argument makes the popup focusable; with the background drawable and
				// outside-touchable set below, a tap outside it closes it.
				final PopupWindow popupWindow = new PopupWindow(layout, w, h, true);
				for (int i = 0; i < items.length; i++) {
					TextView itemView = new TextView(activity);
					itemView.setText(items[i]);
					itemView.setTextColor(Color.BLACK);
					itemView.setPadding(10, 10, 10, 10);
					final int index = i;
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();
							// Cleared here so the next showWindow does not dismiss a popup that is
							// already gone.
							listPopupWindow = null;
							// Example: items {"A", "B"} and a tap on B send a Message with what,
							// arg1 = 1, arg2 = 0 and obj to handler.
							Message msg = handler.obtainMessage(what, index, 0, obj);
							handler.sendMessage(msg);
						}
					});
					layout.addView(itemView, new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				popupWindow.setOutsideTouchable(true);
				int[] location = new int[2];
				// location receives parent's top-left corner in window coordinates, so x and y are
				// taken relative to parent.
				parent.getLocationInWindow(location);
				try {
					// The popup's top-left goes x - w/2 right and y - h down from parent, making
					// (x, y) its bottom centre. Example: parent at (0, 100), x = 200, y = 300, w =
					// 160, h = 80 gives (120, 320).
					popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
							location[0] + x - w / 2, location[1] + y - h);
					listPopupWindow = popupWindow;
				} catch (Exception e) {
				}
			}
		});
	}
}
