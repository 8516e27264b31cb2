package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKRoute: one walking or driving route, from its start point to
 * its end point.
 */
public class MKRoute {
	private GeoPoint start;
	private GeoPoint end;

	/**
	 * Holds only the two ends, without the steps an SDK route lists.
	 */
	MKRoute(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}
}
