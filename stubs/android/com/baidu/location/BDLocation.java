/*
 * Plain holder for one location's latitude, longitude, radius and derect, with getters and
 * setters.
 */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one position fix in degrees, with its
 * accuracy radius in metres and its direction in degrees. The project's LocationUtils fills it
 * from an Android location fix.
 */
public class BDLocation {
	private double latitude;
	private double longitude;
	private float radius;
	private float derect;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public float getDerect() {
		return derect;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}
}
