/*
 * Implements pull-to-refresh as a small state machine over state. The header is inserted as child
 * 0 with height 0, and interception takes the gesture only when sv is at its top and the finger
 * has moved down past the touch slop. While pulling, the header height is half the finger's
 * travel, and state switches between STATE_PULL and STATE_RELEASE at refreshHeight. Lifting in
 * STATE_RELEASE enters STATE_REFRESHING, holds the header open and calls onRefresh. Further pulls
 * are not intercepted until finishRefresh.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landalio.voice_assistant.R;

/**
 * 下拉刷新容器：sv 滚动到顶部时继续下拉，顶部露出提示头；
 * 下拉超过头部高度后松开即进入刷新状态并回调 RefreshListener.onRefresh()，
 * 数据返回后调用 finishRefresh() 收起提示头。
 */
public class TryRefreshableView extends LinearLayout {

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** 触发刷新的下拉高度(dp) **/
	private static final int REFRESH_HEIGHT_DP = 60;

	/** 下拉时要监听的ScrollView，只有它在顶部时才可下拉 **/
	public ScrollView sv;

	private RefreshListener refreshListener;
	private LinearLayout headerView;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int refreshHeight;
	private int touchSlop;
	private float downY;
	private int state = STATE_NORMAL;

	public TryRefreshableView(Context context) {
		super(context);
		init(context);
	}

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		// Converts the dp threshold to pixels: at density 2.0 it is 120 px.
		refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		// The platform's minimum distance for a move to count as a drag, so small jitters still
		// reach sv as taps.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new LinearLayout(context);
		headerView.setOrientation(HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(GONE);
		headerView.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setText(R.string.pictures_pull_to_refresh);
		headerText.setPadding(10, 0, 0, 0);
		headerView.addView(headerText);
		// Height 0 hides the header while keeping it in place, so pulling only has to change its
		// height.
		addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束，收起提示头 **/
	public void finishRefresh() {
		state = STATE_NORMAL;
		headerProgress.setVisibility(GONE);
		headerText.setText(R.string.pictures_pull_to_refresh);
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downY is recorded here because, once the move is intercepted, this view's
			// onTouchEvent never receives the original ACTION_DOWN.
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A null sv never intercepts, so sv must be set before pulling can work.
			if (state != STATE_REFRESHING && sv != null && sv.getScrollY() == 0
					&& ev.getY() - downY > touchSlop) {
				state = STATE_PULL;
				// Returning true takes the rest of the gesture away from sv and its children,
				// which receive a cancel.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) {
			// While refreshing, touches get LinearLayout's default handling and the header stays
			// as it is.
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half of the finger's travel, so the header grows more slowly than the finger: a 300
			// px pull gives 150 px, past a 120 px threshold, and shows the release prompt.
			int height = Math.max(0, (int) ((ev.getY() - downY) / 2));
			setHeaderHeight(height);
			if (height >= refreshHeight) {
				state = STATE_RELEASE;
				headerText.setText(R.string.pictures_release_to_refresh);
			} else {
				state = STATE_PULL;
				headerText.setText(R.string.pictures_pull_to_refresh);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				// Held at exactly refreshHeight while refreshing, however far the header was
				// pulled.
				setHeaderHeight(refreshHeight);
				headerProgress.setVisibility(VISIBLE);
				headerText.setText(R.string.pictures_refreshing);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else {
				// Lifting below the threshold collapses the header without a refresh.
				finishRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Skipping an unchanged height avoids a layout request on every move event.
		if (lp.height != height) {
			lp.height = height;
			headerView.setLayoutParams(lp);
		}
	}

	public interface RefreshListener {
		void onRefresh();
	}
}
