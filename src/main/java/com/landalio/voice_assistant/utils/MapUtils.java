/*
 * Looks up the address of a position through the map SDK and keeps the last successful answer in
 * static fields shared by all callers, so setMyLocationInfo can copy it into MyApp later. Each
 * getAddress call builds a new MKSearch bound to MyApp.mBMapMan, so that manager must already
 * exist. The answer arrives later through the listener, which ignores every other kind of search
 * result.
 */
package com.landalio.voice_assistant.utils;

import android.content.Context;
import android.os.Handler;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 位置的地址: getAddress looks up the province, city and district of a position through the map
 * search and keeps the answer; setMyLocationInfo hands the last answer to MyApp.
 */
public class MapUtils {
	/**
	 * Stays false until one lookup succeeds, so setMyLocationInfo does nothing before then instead
	 * of writing nulls.
	 */
	private static boolean bHasAddress = false;
	private static double mLatitude;
	private static double mLongitude;
	private static String mProvince;
	private static String mCity;
	private static String mDistrict;

	/**
	 * Reverse geocodes (latitude, longitude) in degrees. When the address is known it is kept and
	 * what is sent to handler with the MKAddrInfo as obj.
	 */
	public static void getAddress(final double latitude, final double longitude, Context context,
			final Handler handler, final int what) {
		MyApp app = (MyApp) context.getApplicationContext();
		MKSearch search = new MKSearch();
		search.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error or a null result leaves the stored address as it was and sends
				// nothing, so on failure the caller gets no message at all.
				if (error == 0 && res != null) {
					// The requested coordinates are stored with the address, so MyApp gets the
					// position that this address belongs to.
					mLatitude = latitude;
					mLongitude = longitude;
					mProvince = res.addressComponents.province;
					mCity = res.addressComponents.city;
					mDistrict = res.addressComponents.district;
					bHasAddress = true;
					handler.sendMessage(handler.obtainMessage(what, res));
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult res, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}
		});
		// GeoPoint takes millionths of a degree: 39.915 becomes 39915000, and the cast truncates
		// toward zero.
		search.reverseGeocode(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
	}

	/** Writes the last address found by getAddress (if any) into MyApp. */
	public static void setMyLocationInfo(Context context) {
		if (bHasAddress) {
			MyApp app = (MyApp) context.getApplicationContext();
			app.setmLatitude(String.valueOf(mLatitude));
			app.setmLongitude(String.valueOf(mLongitude));
			app.setProvinceStr(mProvince);
			app.setCityStr(mCity);
			app.setDistrictStr(mDistrict);
		}
	}
}
