// Stand-in for the Google Maps Android API v2 Marker: keeps its position and title and takes
// itself off its map's marker list on remove(); it draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> owner;
	private LatLng position;
	private final String title;

	/**
	 * Made by GoogleMap.addMarker; owner is the map's list of markers.
	 */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.getPosition();
		this.title = options.getTitle();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		owner.remove(this);
	}
}
