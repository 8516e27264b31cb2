package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKPlanNode: one end of a route search, given by a place name
 * or by a map point.
 */
public class MKPlanNode {
	public String name;
	public GeoPoint pt;
}
