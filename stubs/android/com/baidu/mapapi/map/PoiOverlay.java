package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Point;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's PoiOverlay: the layer of a place search's results. A tap
 * within reach of a place's map position calls onTap with that place's index (the nearest one
 * when several are in reach).
 */
public class PoiOverlay extends Overlay {
	private MapView mapView;
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(ArrayList<MKPoiInfo> poiInfos) {
		pois = poiInfos != null ? poiInfos : new ArrayList<MKPoiInfo>();
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	boolean onTap(float x, float y, MapView view) {
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		int found = -1;
		double best = 0;
		Point p = new Point();
		for (int i = 0; i < pois.size(); i++) {
			view.getProjection().toPixels(pois.get(i).pt, p);
			double d = Math.hypot(p.x - x, p.y - y);
			if (d <= reach && (found < 0 || d < best)) {
				found = i;
				best = d;
			}
		}
		return found >= 0 && onTap(found);
	}
}
