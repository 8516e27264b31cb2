package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: a layer kept in MapView.getOverlays(). The stand-in
 * draws no layers; MapView hands taps to them from the top one down.
 */
public abstract class Overlay {

	/** A tap at view pixel (x, y); true when this layer took it. */
	boolean onTap(float x, float y, MapView mapView) {
		return false;
	}
}
