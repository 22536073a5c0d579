/*
 * Listens to the accelerometer from construction until onDestroy and calls the listener when the
 * total acceleration passes the shake threshold. Shakes closer together than the interval are
 * dropped. If the device has no accelerometer, nothing is registered and the listener is never
 * called.
 */
package com.ixtalor.core.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Tells of a shake of the device: an acceleration well past gravity, at most once a second.
 */
public class SensorHelper implements SensorEventListener {
    /**
     * About 24.5 m/s²; a device lying still reads about 9.8, from gravity alone, so it never
     * triggers.
     */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    private static final long SHAKE_INTERVAL = 1000L;

    private final SensorManager sensorManager;
    private OnSensorEventListener listener;
    /**
     * Starts one interval in the past so the first shake counts even if the elapsed-realtime clock
     * is still under a second.
     */
    private long lastShake = -SHAKE_INTERVAL;

    public interface OnSensorEventListener {
        void onSensorEvent();
    }

    /**
     * Registers at once, so the owner must call onDestroy to stop the updates.
     */
    public SensorHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public SensorHelper setOnSensorEventListener(OnSensorEventListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Vector length of the three axes; for example (15, 15, 10) gives about 23.5, which stays
        // under the threshold.
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so changing the wall clock cannot block or repeat a shake.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShake >= SHAKE_INTERVAL) {
            lastShake = now;
            if (listener != null) listener.onSensorEvent();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Unregisters this listener from every sensor it was registered on.
     */
    public void onDestroy() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }
}
