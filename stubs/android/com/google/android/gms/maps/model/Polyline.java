// Stand-in for the Google Maps Android API v2 Polyline: keeps a copy of its points, colour and
// width and takes itself off its map's polyline list on remove(); it draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> owner;
	private final List<LatLng> points;
	private final int color;
	private final float width;

	/**
	 * Made by GoogleMap.addPolyline; owner is the map's list of polylines.
	 */
	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
		this.width = options.getWidth();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public void remove() {
		owner.remove(this);
	}
}
