package com.amap.api.maps;

// Stand-in for the AMap SDK's map controller: keeps the camera and the markers its MapView draws.

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	private final MapView mView;
	LatLng camera;
	float zoom;
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	AMap(MapView view) {
		mView = view;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.target;
		zoom = update.zoom;
		mView.invalidate();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
		mView.invalidate();
	}
}
