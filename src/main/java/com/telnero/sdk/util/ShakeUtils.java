/*
 * Detects shakes from the accelerometer and calls one listener. A single shared instance keeps the
 * sensor manager of the first context it was given. Callers set a listener, call registerListener
 * to start receiving events and unregisterListener to stop.
 */
package com.telnero.sdk.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过阈值时回调 onShake
 */
public class ShakeUtils implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /** Acceleration (m/s², gravity included) on any axis that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 19f;

    private static ShakeUtils instance;

    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;

    private ShakeUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore
     * theirs.
     */
    public static ShakeUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeUtils(context);
        }
        return instance;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    public void registerListener() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing registers, and no shake is ever reported.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregisterListener() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Checks x, y and z in turn, and the first axis past the threshold fires once and ends the
        // event. For example, values {2, 20.5, 9.8} report one shake, while a device at rest,
        // about 9.8 on one axis, reports none.
        for (int i = 0; i < 3; i++) {
            if (Math.abs(event.values[i]) > SHAKE_THRESHOLD) {
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }
                return;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
