/*
 * Builds rows directly as children of a vertical LinearLayout instead of recycling them, so every
 * adapter item always has a view and the layout measures to its full height inside a ScrollView.
 * setAdapter binds once; later data changes appear only after bindLinearLayout is called again.
 */
package com.landalio.voice_assistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout filled from an adapter, for lists inside a ScrollView.
 */
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;

	public LinearLayoutForListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

	/**
	 * Builds a row for each adapter item, handing row i's current view back as convertView.
	 */
	public void bindLinearLayout() {
		if (adapter == null) {
			// A null adapter leaves the layout empty.
			removeAllViews();
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = i < getChildCount() ? getChildAt(i) : null;
			View view = adapter.getView(i, child, this);
			// An adapter that returns the convertView it was given leaves that row in place; any
			// other view replaces the row at index i, or is appended when there was none.
			if (view != child) {
				if (child != null) {
					removeViewAt(i);
				}
				addView(view, i);
			}
		}
		// Removes rows left over after the adapter shrank: 5 rows and a count of 3 remove the last
		// two.
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
	}
}
