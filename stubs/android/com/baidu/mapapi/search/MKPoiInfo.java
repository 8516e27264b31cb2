package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKPoiInfo: one place of a search result (ePoiType 0 is an
 * ordinary place).
 */
public class MKPoiInfo {
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public int ePoiType;
	public GeoPoint pt;
}
