/*
 * Passes centre, zoom and click changes to its MapView; zoomToSpan does nothing while the view has
 * zero width or height.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController: moves and zooms the MapView it belongs to.
 */
public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mapView.setZoomLevel(zoomLevel);
		return mapView.getZoomLevel();
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** The stand-in has no moving picture, so the map is simply re-centred. */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** Picks the closest zoom level whose visible area holds both spans (in microdegrees). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
			return;
		}
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM
				&& (latSpanE6 > mapView.getHeight() * MapView.unitsPerPixel(zoom) || lonSpanE6 > mapView.getWidth()
						* MapView.unitsPerPixel(zoom))) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}
}
