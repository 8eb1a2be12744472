package com.amap.api.maps;

// Stand-in for the AMap (高德地图) SDK's map view: there are no map tiles or map service here, so it draws a plain
// grid with the map's markers placed around the camera's centre at the camera's zoom.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends View {
	private final AMap mMap = new AMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return mMap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEFEBE3);
		mPaint.setColor(Color.WHITE);
		for (int x = 0; x < getWidth(); x += 40) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (int y = 0; y < getHeight(); y += 40) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		if (mMap.camera == null) {
			return;
		}
		// Web Mercator scale, ignoring latitude: 256 px for the world at zoom 0
		double perDegree = 256 * Math.pow(2, mMap.zoom) / 360;
		for (MarkerOptions m : mMap.markers) {
			LatLng p = m.position;
			mPaint.setColor(Color.HSVToColor(new float[] { m.hue, 1, 1 }));
			float x = (float) (getWidth() / 2 + (p.longitude - mMap.camera.longitude) * perDegree);
			float y = (float) (getHeight() / 2 - (p.latitude - mMap.camera.latitude) * perDegree);
			canvas.drawCircle(x, y, 12, mPaint);
		}
	}
}
