package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

/**
 * Stand-in for the Baidu map SDK's TransitOverlay: the layer of one bus plan; it answers the span
 * the plan covers so the map can zoom to it.
 */
public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	public int getLatSpanE6() {
		// The span comes from the plan's two end points only, not from the whole drawn plan the
		// SDK measures.
		return plan == null ? 0 : Math.abs(plan.getStart().getLatitudeE6() - plan.getEnd().getLatitudeE6());
	}

	public int getLonSpanE6() {
		return plan == null ? 0 : Math.abs(plan.getStart().getLongitudeE6() - plan.getEnd().getLongitudeE6());
	}
}
