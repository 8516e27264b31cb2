package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKRoutePlan: a walking or driving plan of one route, with its
 * length in metres.
 */
public class MKRoutePlan {
	private MKRoute route;
	private int distance;

	MKRoutePlan(MKRoute route, int distance) {
		this.route = route;
		this.distance = distance;
	}

	public MKRoute getRoute(int index) {
		return index == 0 ? route : null;
	}

	public int getDistance() {
		return distance;
	}
}
