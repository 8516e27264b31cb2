package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stand-in for the Baidu map SDK's MKSearch: place search (near a point, in a rectangle, in a
 * city), reverse geocoding and walking / driving / bus routes, all worked out on the small place
 * table in MKPlaces. A call that can be issued returns 0 (-1 when its arguments are missing) and
 * its answer reaches the listener later, posted on the main thread.
 *
 * Route ends given by name are looked up among the places (in their city first, then anywhere).
 * When a name stands for several places or for none, the answer carries an MKRouteAddrResult with
 * the places to choose from for both ends (none found: the places of that city), and its plan
 * runs between the first choices. Distances are straight-line metres between the two points.
 */
public class MKSearch {
	/** Error code of an answer that found nothing. */
	private static final int ERROR_NOT_FOUND = 100;
	private static final int WALK = 0;
	private static final int DRIVE = 1;
	private static final int TRANSIT = 2;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int drivingPolicy;
	private int transitPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * The policy is kept but no search reads it, while in the SDK it decides which driving plan is
	 * preferred, e.g. fastest or shortest.
	 */
	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	/**
	 * Likewise kept but never read, while the SDK ranks bus plans by it.
	 */
	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	/** Places matching key within radius metres of pt, nearest first. */
	public int poiSearchNearBy(String key, GeoPoint pt, int radius) {
		if (isEmpty(key) || pt == null) {
			return -1;
		}
		ArrayList<MKPlaces> found = new ArrayList<MKPlaces>();
		for (MKPlaces place : MKPlaces.ALL) {
			if (place.matchesKeyword(key.trim()) && distance(pt, place.pt) <= radius) {
				found.add(place);
			}
		}
		postPoiResult(found, pt, new ArrayList<MKCityListInfo>());
		return 0;
	}

	/** Places matching key inside the rectangle from ptLB (bottom left) to ptRT (top right). */
	public int poiSearchInbounds(String key, GeoPoint ptLB, GeoPoint ptRT) {
		if (isEmpty(key) || ptLB == null || ptRT == null) {
			return -1;
		}
		ArrayList<MKPlaces> found = new ArrayList<MKPlaces>();
		for (MKPlaces place : MKPlaces.ALL) {
			int lat = place.pt.getLatitudeE6();
			int lon = place.pt.getLongitudeE6();
			if (place.matchesKeyword(key.trim()) && lat >= ptLB.getLatitudeE6() && lat <= ptRT.getLatitudeE6()
					&& lon >= ptLB.getLongitudeE6() && lon <= ptRT.getLongitudeE6()) {
				found.add(place);
			}
		}
		GeoPoint middle = new GeoPoint((ptLB.getLatitudeE6() + ptRT.getLatitudeE6()) / 2,
				(ptLB.getLongitudeE6() + ptRT.getLongitudeE6()) / 2);
		postPoiResult(found, middle, new ArrayList<MKCityListInfo>());
		return 0;
	}

	/** Places matching key in the city; none there gives the other cities that hold matches. */
	public int poiSearchInCity(String city, String key) {
		if (isEmpty(city) || isEmpty(key)) {
			return -1;
		}
		ArrayList<MKPlaces> found = new ArrayList<MKPlaces>();
		ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();
		for (MKPlaces place : MKPlaces.ALL) {
			if (place.matchesKeyword(key.trim())) {
				if (place.inCity(city)) {
					found.add(place);
				} else {
					MKCityListInfo info = null;
					for (MKCityListInfo c : cities) {
						if (c.city.equals(place.city)) {
							info = c;
						}
					}
					if (info == null) {
						info = new MKCityListInfo();
						info.city = place.city;
						cities.add(info);
					}
					info.num++;
				}
			}
		}
		if (!found.isEmpty()) {
			cities.clear();
		}
		postPoiResult(found, null, cities);
		return 0;
	}

	/** The address of the place nearest to pt. */
	public int reverseGeocode(GeoPoint pt) {
		if (pt == null) {
			return -1;
		}
		// The nearest of the fifteen table places is taken however far away pt is, so a point
		// outside the three cities still gets one of their addresses, whereas the SDK geocodes the
		// point itself.
		MKPlaces nearest = nearest(pt);
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = nearest.province;
		info.addressComponents.city = nearest.city;
		info.addressComponents.district = nearest.district;
		info.addressComponents.street = nearest.street;
		info.addressComponents.streetNumber = nearest.number;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return routeSearch(WALK, startCity, start, endCity, end);
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return routeSearch(DRIVE, startCity, start, endCity, end);
	}

	/** Bus plans stay inside one city: ends found in two cities give no plan. */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return routeSearch(TRANSIT, city, start, city, end);
	}

	private int routeSearch(final int kind, String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (!isUsable(start) || !isUsable(end)) {
			return -1;
		}
		ArrayList<MKPoiInfo> starts = new ArrayList<MKPoiInfo>();
		boolean startClear = resolve(startCity, start, starts);
		ArrayList<MKPoiInfo> ends = new ArrayList<MKPoiInfo>();
		boolean endClear = resolve(endCity, end, ends);
		MKRouteAddrResult addr = null;
		if (!startClear || !endClear) {
			addr = new MKRouteAddrResult();
			addr.mStartPoiList = starts;
			addr.mEndPoiList = ends;
		}
		MKPoiInfo from = starts.get(0);
		MKPoiInfo to = ends.get(0);
		final MKPlanNode startNode = new MKPlanNode();
		startNode.name = from.name;
		startNode.pt = from.pt;
		int metres = (int) Math.round(distance(from.pt, to.pt));
		final int error = kind == TRANSIT && !MKPlaces.cityKey(from.city).equals(MKPlaces.cityKey(to.city)) ? ERROR_NOT_FOUND
				: 0;
		final MKRouteAddrResult addrResult = addr;
		final MKRoutePlan plan = new MKRoutePlan(new MKRoute(from.pt, to.pt), metres);
		// One bus line per started 8 km, at most three.
		final MKTransitRoutePlan transitPlan = new MKTransitRoutePlan(from.pt, to.pt, metres, Math.min(3,
				1 + metres / 8000));
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (kind == WALK) {
					listener.onGetWalkingRouteResult(error == 0 ? new MKWalkingRouteResult(startNode, plan, addrResult)
							: null, error);
				} else if (kind == DRIVE) {
					listener.onGetDrivingRouteResult(error == 0 ? new MKDrivingRouteResult(startNode, plan, addrResult)
							: null, error);
				} else {
					listener.onGetTransitRouteResult(error == 0 ? new MKTransitRouteResult(startNode, transitPlan,
							addrResult) : null, error);
				}
			}
		});
		return 0;
	}

	/**
	 * Fills out with the places a route end stands for and tells whether it is clear (one place).
	 * A point is clear by itself; it is named after the nearest place.
	 */
	private boolean resolve(String city, MKPlanNode node, ArrayList<MKPoiInfo> out) {
		if (node.pt != null) {
			MKPoiInfo info = nearest(node.pt).toPoiInfo();
			info.pt = node.pt;
			out.add(info);
			return true;
		}
		String text = node.name.trim();
		for (MKPlaces place : MKPlaces.ALL) {
			if (place.name.equals(text)) {
				out.add(place.toPoiInfo());
				return true;
			}
		}
		for (MKPlaces place : MKPlaces.ALL) {
			if (place.inCity(city) && place.matchesName(text)) {
				out.add(place.toPoiInfo());
			}
		}
		if (out.isEmpty()) {
			for (MKPlaces place : MKPlaces.ALL) {
				if (place.matchesName(text)) {
					out.add(place.toPoiInfo());
				}
			}
		}
		if (out.size() == 1) {
			return true;
		}
		if (out.isEmpty()) {
			for (MKPlaces place : MKPlaces.ALL) {
				if (place.inCity(city)) {
					out.add(place.toPoiInfo());
				}
			}
			if (out.isEmpty()) {
				for (MKPlaces place : MKPlaces.ALL) {
					out.add(place.toPoiInfo());
				}
			}
		}
		return false;
	}

	private void postPoiResult(ArrayList<MKPlaces> found, final GeoPoint from, ArrayList<MKCityListInfo> cities) {
		if (from != null) {
			Collections.sort(found, new Comparator<MKPlaces>() {

				@Override
				public int compare(MKPlaces a, MKPlaces b) {
					return Double.compare(distance(from, a.pt), distance(from, b.pt));
				}
			});
		}
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (MKPlaces place : found) {
			pois.add(place.toPoiInfo());
		}
		final int error = pois.isEmpty() && cities.isEmpty() ? ERROR_NOT_FOUND : 0;
		final MKPoiResult result = error == 0 ? new MKPoiResult(pois, cities) : null;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					// The type argument is always 0, even when the result is a city list, whereas
					// the SDK's type tells a place list from a city list.
					listener.onGetPoiResult(result, 0, error);
				}
			}
		});
	}

	private static MKPlaces nearest(GeoPoint pt) {
		MKPlaces best = null;
		for (MKPlaces place : MKPlaces.ALL) {
			if (best == null || distance(pt, place.pt) < distance(pt, best.pt)) {
				best = place;
			}
		}
		return best;
	}

	private static boolean isUsable(MKPlanNode node) {
		return node != null && (node.pt != null || !isEmpty(node.name));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Great-circle distance in metres. */
	static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(b.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2)
				* Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
