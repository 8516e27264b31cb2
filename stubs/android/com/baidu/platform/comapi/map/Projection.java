package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's Projection: turns a map point into a pixel position on the
 * MapView that handed it out.
 */
public interface Projection {
	/** Fills out (or a new Point when out is null) with the view pixel of point and returns it. */
	Point toPixels(GeoPoint point, Point out);
}
