package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKTransitRoutePlan: a bus plan with its length in metres and
 * the number of lines it takes.
 */
public class MKTransitRoutePlan {
	private GeoPoint start;
	private GeoPoint end;
	private int distance;
	private int numLines;

	MKTransitRoutePlan(GeoPoint start, GeoPoint end, int distance, int numLines) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.numLines = numLines;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getDistance() {
		return distance;
	}

	public int getNumLines() {
		return numLines;
	}
}
