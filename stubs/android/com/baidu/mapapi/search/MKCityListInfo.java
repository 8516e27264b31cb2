package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKCityListInfo: a city where an in-city place search that
 * found nothing in its own city did find places, and how many.
 */
public class MKCityListInfo {
	public String city;
	public int num;
}
