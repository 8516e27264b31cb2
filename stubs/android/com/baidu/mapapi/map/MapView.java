package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's MapView: a plain View (a flat background, no map tiles) that
 * keeps a centre, a zoom level and a list of overlays, answers the visible span and a pixel
 * projection from its size, and hands taps to its overlays.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 12;
	boolean clickEnabled;
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	/** Microdegrees covered by one pixel at a zoom level (the whole world is 256 * 2^zoom pixels wide). */
	static double unitsPerPixel(int zoom) {
		return 360e6 / (256.0 * (1 << zoom));
	}

	void setZoomLevel(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	int getZoomLevel() {
		return zoomLevel;
	}

	void setMapCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			invalidate();
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * The flag is ignored here, while the SDK view shows its own zoom buttons when asked.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() * unitsPerPixel(zoomLevel));
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() * unitsPerPixel(zoomLevel));
	}

	public Projection getProjection() {
		return new Projection() {

			@Override
			public Point toPixels(GeoPoint point, Point out) {
				if (out == null) {
					out = new Point();
				}
				double upp = unitsPerPixel(zoomLevel);
				out.x = (int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / upp);
				// Latitude scales linearly at the same rate as longitude (about 343 microdegrees
				// per pixel at zoom 12), unlike the SDK's Mercator map, which stretches
				// north-south distances away from the equator.
				out.y = (int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / upp);
				return out;
			}
		};
	}

	/** A press and release without moving away is a tap: the overlays are asked from the top one down. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Drags neither pan nor zoom the map here, unlike the SDK view; only a tap is acted on.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float slop = 10 * getResources().getDisplayMetrics().density;
			if (clickEnabled && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(event.getX(), event.getY(), this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}
}
