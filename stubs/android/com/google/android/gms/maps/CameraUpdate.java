// Stand-in for the Google Maps Android API v2 CameraUpdate: a camera move made by
// CameraUpdateFactory, worked out against the map's current camera when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int width;
	private final int height;
	private final int padding;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = null;
		this.width = 0;
		this.height = 0;
		this.padding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
		this.target = bounds.getCenter();
		this.zoom = 0;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	/**
	 * The camera after this update. For bounds the target is the bounds' centre and the zoom is
	 * the largest that fits the span in the box less padding (one 256 px tile for the world at
	 * zoom 0, Mercator latitudes), clamped to 2..21; a box with no room keeps the current zoom.
	 */
	CameraPosition apply(CameraPosition current) {
		if (bounds == null)
			return new CameraPosition(target, clamp(zoom));

		int w = width - 2 * padding;
		int h = height - 2 * padding;
		if (w <= 0 || h <= 0)
			return new CameraPosition(target, current.zoom);

		double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
		double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
		double zoomX = lngFraction > 0 ? log2(w / (256.0 * lngFraction)) : MAX_ZOOM;
		double zoomY = latFraction > 0 ? log2(h / (256.0 * latFraction)) : MAX_ZOOM;
		return new CameraPosition(target, clamp((float) Math.min(zoomX, zoomY)));
	}

	private static double mercatorY(double latitude) {
		double lat = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
