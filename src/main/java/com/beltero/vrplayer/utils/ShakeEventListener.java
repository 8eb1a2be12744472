package com.beltero.vrplayer.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: MIN_MOVES readings above MIN_FORCE (gravity taken
 * off) within SHAKE_TIME ms.
 */
public class ShakeEventListener implements SensorEventListener {
	private static final float MIN_FORCE = 6f;
	private static final int MIN_MOVES = 3;
	private static final long SHAKE_TIME = 600;

	private OnShakeListener mShakeListener;
	private long mFirstMoveTime;
	private int mMoves;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if (force < MIN_FORCE) {
			return;
		}
		long now = System.currentTimeMillis();
		if (mMoves == 0 || now - mFirstMoveTime > SHAKE_TIME) {
			mFirstMoveTime = now;
			mMoves = 0;
		}
		if (++mMoves >= MIN_MOVES) {
			mMoves = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
