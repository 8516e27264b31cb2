package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocode.
 */
public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
