/*
 * Builds two equal-width vertical columns and appends each new adapter view to the column whose
 * running height is smallest. The running height adds the layout height of each item's news_pic
 * view. For every item, three parallel lists guarded by itemViews' lock keep the view, its column
 * and its estimated top, and initScreenView reads them to group views into screens one scroll-view
 * height tall. The scroll listener reports when the top of the viewport enters another screen, and
 * setAdapter reports the current screen after adding views.
 */
package com.landalio.voice_assistant.waterfall_flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.landalio.voice_assistant.R;
import com.landalio.voice_assistant.views.LazyScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列瀑布流布局：适配器的每一项放进当前最短的一列。
 * 内容按滚动视图的高度分成若干屏，滚动到另一屏时通知 InfosListLayoutInterface，
 * 由其加载当前屏附近的图片并释放其它屏的图片。
 */
public class InfosListLayout extends LinearLayout {

	private static final int COLUMN_COUNT = 2;

	private LinearLayout[] columns = new LinearLayout[COLUMN_COUNT];
	/**
	 * Running height of each column, summed from news_pic layout heights only; it decides where
	 * the next item goes.
	 */
	private int[] columnHeights = new int[COLUMN_COUNT];
	/** 已放入的单元视图，按加入顺序 **/
	private final List<View> itemViews = new ArrayList<View>();
	/** 单元视图在本布局中的估计顶部位置（未完成布局时使用） **/
	private final List<Integer> itemTops = new ArrayList<Integer>();
	/** 单元视图所在的列 **/
	private final List<LinearLayout> itemColumns = new ArrayList<LinearLayout>();

	private LazyScrollView scrollView;
	private InfosListLayoutInterface event;
	private int curScreen = 0;

	public InfosListLayout(Context context) {
		super(context);
		init(context);
	}

	public InfosListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(VERTICAL);
			// Width 0 with weight 1 splits the width evenly between the columns.
			addView(columns[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	public void setScrollView(LazyScrollView scrollView) {
		this.scrollView = scrollView;
		scrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				// Example: with a scroll view 800 px high, t = 1500 is screen 1 and t = 1700 is
				// screen 2, so scrolling from one to the other reports screen 2 with direction 1,
				// or -1 when t decreases.
				int screen = t / getScreenHeight();
				if (screen != curScreen) {
					curScreen = screen;
					if (event != null) {
						event.onCurChileCtrlScreen(screen, t > oldt ? 1 : -1, false);
					}
				}
			}

			@Override
			public void onTop() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
			}
		});
	}

	public void setEvent(InfosListLayoutInterface event) {
		this.event = event;
	}

	/**
	 * 放入适配器中的单元视图
	 * @param isNew
	 * 		true：重新放入全部数据；false：只放入新增的数据
	 */
	public void setAdapter(InfosListAdapter adapter, boolean isNew) {
		if (isNew) {
			clearData();
		}
		// Starts after the views already placed, so with isNew false only the adapter's new items
		// are added; with isNew true, clearData has reset that count to 0.
		for (int i = itemViews.size(); i < adapter.getCount(); i++) {
			int column = 0;
			// Ties go to the lower index, so the first item lands in column 0.
			for (int j = 1; j < COLUMN_COUNT; j++) {
				if (columnHeights[j] < columnHeights[column]) {
					column = j;
				}
			}
			View view = adapter.getView(i, null, columns[column]);
			columns[column].addView(view, new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			synchronized (itemViews) {
				itemViews.add(view);
				// The column height before this item, used as its top until the view has been laid
				// out.
				itemTops.add(columnHeights[column]);
				itemColumns.add(columns[column]);
			}
			View pic = view.findViewById(R.id.news_pic);
			if (pic != null && pic.getLayoutParams() != null) {
				// Only news_pic's layout height is added, so an item's height is estimated from
				// its picture alone and the rest of the item is not counted.
				columnHeights[column] += pic.getLayoutParams().height;
			}
		}
		if (event != null) {
			// Direction 0 and the flag true set this data-change report apart from scroll reports,
			// which pass 1 or -1 and false.
			event.onCurChileCtrlScreen(curScreen, 0, true);
		}
	}

	/** 清除全部单元视图 **/
	public void clearData() {
		synchronized (itemViews) {
			itemViews.clear();
			itemTops.clear();
			itemColumns.clear();
		}
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns[i].removeAllViews();
			columnHeights[i] = 0;
		}
	}

	/**
	 * 按屏分组的单元视图，第i个列表为第i屏（滚动视图高度为一屏）中的视图。可在非UI线程调用。
	 */
	public List<List<View>> initScreenView() {
		List<List<View>> screens = new ArrayList<List<View>>();
		int screenHeight = getScreenHeight();
		synchronized (itemViews) {
			for (int i = 0; i < itemViews.size(); i++) {
				View view = itemViews.get(i);
				// Laid-out views use their real top, the column's top plus the view's top inside
				// it; before layout the stored estimate stands in.
				int top = view.getHeight() > 0 ? itemColumns.get(i).getTop() + view.getTop()
						: itemTops.get(i);
				// Example: with screens 800 high, a top of 1750 falls in screen 2, and screens 0
				// and 1 are created, possibly empty, so list index always equals screen number.
				int screen = top / screenHeight;
				while (screens.size() <= screen) {
					screens.add(new ArrayList<View>());
				}
				screens.get(screen).add(view);
			}
		}
		return screens;
	}

	private int getScreenHeight() {
		// Before the scroll view has been measured, the display height serves as the screen
		// height.
		if (scrollView != null && scrollView.getHeight() > 0) {
			return scrollView.getHeight();
		}
		return getResources().getDisplayMetrics().heightPixels;
	}
}
