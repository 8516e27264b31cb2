package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MyLocationOverlay: the layer holding "my position" and
 * whether the compass is on.
 */
public class MyLocationOverlay extends Overlay {
	private MapView mapView;
	private LocationData data;
	/**
	 * Only stored: no marker or compass is drawn, where the SDK overlay shows both.
	 */
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
		mapView.refresh();
	}

	public boolean enableCompass() {
		compass = true;
		return true;
	}

	public void disableCompass() {
		compass = false;
	}
}
