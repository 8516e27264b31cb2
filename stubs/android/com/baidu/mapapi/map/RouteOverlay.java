package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/**
 * Stand-in for the Baidu map SDK's RouteOverlay: the layer of one walking or driving route; it
 * answers the span the route covers so the map can zoom to it.
 */
public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		// The span comes from the two end points only, not from the whole route line the SDK
		// measures.
		return route == null ? 0 : Math.abs(route.getStart().getLatitudeE6() - route.getEnd().getLatitudeE6());
	}

	public int getLonSpanE6() {
		return route == null ? 0 : Math.abs(route.getStart().getLongitudeE6() - route.getEnd().getLongitudeE6());
	}
}
