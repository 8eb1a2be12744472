package com.amap.api.maps.model;

// Stand-in for the AMap SDK's marker description: where the marker goes and its icon's hue.

public class MarkerOptions {
	public LatLng position;
	public float hue;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		hue = icon.hue;
		return this;
	}
}
