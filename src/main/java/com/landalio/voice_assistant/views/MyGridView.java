package com.landalio.voice_assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class MyGridView extends GridView implements AbsListView.OnScrollListener {
	private boolean haveScrollbar = true;

	private int firstItemIndex, endItemIndex;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	/** 重写该方法，达到使GridView适应ScrollView的效果 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// AT_MOST with a very large size lets every row be measured, so the grid can sit fully
			// expanded inside a ScrollView. The shift keeps the size clear of the mode bits.
			int expandSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private GridScrollListener scrollListener;

	public void setGridScrollListener(GridScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface GridScrollListener {
		/**
		 * 
		 * @param firstItemIndex
		 *            当前屏幕可见范围内第一个单位的位置
		 * @param endItemIndex
		 *            当前屏幕可见范围内最后一个单位的位置
		 * 
		 */
		public void scrollStateChanged(int firstItemIndex, int endItemIndex);
	}

	private boolean isBusy = false;

	public boolean isBusy() {
		return isBusy;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// The listener is told only when scrolling stops. The end index is reported one lower than
		// stored.
		case SCROLL_STATE_IDLE:
			isBusy = false;
			if (scrollListener != null)
				scrollListener.scrollStateChanged(firstItemIndex,
						endItemIndex - 1);
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			isBusy = true;
			break;
		case SCROLL_STATE_FLING:
			isBusy = true;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		// This is one past the last visible item, clamped to totalItemCount - 1. For example,
		// first 4, visible 6 and total 20 store 4 and 10, which are reported as 4 and 9. An empty
		// grid stores -1.
		endItemIndex = (firstVisibleItem + visibleItemCount);
		if (endItemIndex >= totalItemCount)
			endItemIndex = totalItemCount - 1;
	}

}
