/*
 * Gets one device position for each getMyLocation call and reports it to the caller's Handler. A
 * last-known fix is preferred because it costs no waiting; a live single update is requested only
 * when no enabled provider has one. After posting the fix, sendLocation starts an address lookup
 * whose reply only reaches MyApp, not the caller.
 */
package com.landalio.voice_assistant.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;

/**
 * 定位: each getMyLocation() gives one fix from Android's LocationManager (the newest last known
 * one, otherwise a single update), sent to handler as what with a BDLocation as obj on the main
 * thread. The fix's latitude and longitude go into MyApp at once; its province, city and district
 * follow when MapUtils has looked them up.
 */
public class LocationUtils {
	private Context mContext;
	private Handler mHandler;
	private int mWhat;
	/**
	 * Built on the main looper, so MapUtils' reply is handled on the UI thread. It ignores the
	 * message's contents and only copies the stored address into MyApp.
	 */
	private Handler addressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			MapUtils.setMyLocationInfo(mContext);
		}
	};
	private LocationListener singleListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			sendLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationUtils(Context context, Handler handler, int what) {
		this.mContext = context;
		this.mHandler = handler;
		this.mWhat = what;
	}

	public void getMyLocation() {
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = null;
			// getProviders(true) lists only enabled providers; the loop keeps the fix with the
			// latest getTime, whichever provider gave it.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			if (last != null) {
				sendLocation(last);
				return;
			}
			// An empty Criteria accepts any enabled provider; when none is enabled no request is
			// made and the handler never gets a message.
			String provider = locationManager.getBestProvider(new Criteria(), true);
			if (provider != null) {
				locationManager.requestSingleUpdate(provider, singleListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// 没有定位权限时得不到位置
			e.printStackTrace();
		}
	}

	private void sendLocation(Location location) {
		BDLocation bdLocation = new BDLocation();
		bdLocation.setLatitude(location.getLatitude());
		bdLocation.setLongitude(location.getLongitude());
		// Accuracy in metres becomes the radius and bearing becomes the direction; altitude and
		// speed are not carried over.
		bdLocation.setRadius(location.getAccuracy());
		bdLocation.setDerect(location.getBearing());
		MyApp app = (MyApp) mContext.getApplicationContext();
		app.setmLatitude(String.valueOf(location.getLatitude()));
		app.setmLongitude(String.valueOf(location.getLongitude()));
		// Sent before the address lookup starts, so receivers get the position before the province
		// and city are known.
		mHandler.sendMessage(mHandler.obtainMessage(mWhat, bdLocation));
		MapUtils.getAddress(location.getLatitude(), location.getLongitude(), mContext, addressHandler, 0);
	}
}
