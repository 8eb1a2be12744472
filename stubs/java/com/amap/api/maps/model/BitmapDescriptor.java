package com.amap.api.maps.model;

// Stand-in for the AMap SDK's marker icon: the default marker in the given hue.

public class BitmapDescriptor {
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
