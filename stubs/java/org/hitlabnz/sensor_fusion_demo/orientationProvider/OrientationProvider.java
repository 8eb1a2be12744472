package org.hitlabnz.sensor_fusion_demo.orientationProvider;

// Stand-in for the orientation provider base of the "Sensor fusion demo" app (HIT Lab NZ): listens to
// its sensors while started and keeps the device orientation they give as a rotation matrix
// (identity until the first reading), given out as Euler angles.

import java.util.ArrayList;
import java.util.List;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

public abstract class OrientationProvider implements SensorEventListener {

	protected final Object syncToken = new Object();
	protected final List<Sensor> sensorList = new ArrayList<Sensor>();
	/** 4x4, as SensorManager.getRotationMatrixFromVector gives it. */
	protected final float[] currentOrientationRotationMatrix = new float[16];
	protected SensorManager sensorManager;

	public OrientationProvider(SensorManager sensorManager) {
		this.sensorManager = sensorManager;
		Matrix.setIdentityM(currentOrientationRotationMatrix, 0);
	}

	public void start() {
		for (Sensor sensor : sensorList) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		for (Sensor sensor : sensorList) {
			sensorManager.unregisterListener(this, sensor);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Puts azimuth, pitch and roll (radians, as SensorManager.getOrientation gives them) into angles. */
	public void getEulerAngles(float[] angles) {
		synchronized (syncToken) {
			SensorManager.getOrientation(currentOrientationRotationMatrix, angles);
		}
	}
}
