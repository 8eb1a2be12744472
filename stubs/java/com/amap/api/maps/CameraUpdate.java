package com.amap.api.maps;

// Stand-in for the AMap SDK's camera move: where to centre and at which zoom.

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
