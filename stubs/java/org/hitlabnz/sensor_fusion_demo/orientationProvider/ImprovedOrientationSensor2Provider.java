package org.hitlabnz.sensor_fusion_demo.orientationProvider;

// Stand-in for the "Sensor fusion demo" provider that fuses the gyroscope with the rotation-vector
// sensor: this one takes the orientation from the rotation-vector sensor alone (a device without
// one keeps the identity orientation).

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class ImprovedOrientationSensor2Provider extends OrientationProvider {

	public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
		super(sensorManager);
		Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (rotationVector != null) {
			sensorList.add(rotationVector);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
			return;
		}
		synchronized (syncToken) {
			SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix, event.values);
		}
	}
}
