package com.ralratra.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.ralratra.android.Pact;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to the accelerometer while a home workout is in progress. Readings are grouped in
 * windows of WINDOW_MILLIS; a window with at least MIN_ACTIVE_SAMPLES readings whose acceleration
 * differs from gravity by more than MOTION_THRESHOLD counts as active. Each active window adds
 * LEVEL_PER_WINDOW to the minute it falls in, so a minute becomes valid (level 1.0) after
 * ACTIVE_WINDOWS_PER_MINUTE active windows. Active windows reset the inactivity timeout of
 * HomeWorkoutAttendanceService, and the window completing the minimum workout time reports it.
 */
public class HomeWorkoutAccelerometerService extends Service implements SensorEventListener {

    private static final long WINDOW_MILLIS = 5000L;
    private static final float MOTION_THRESHOLD = 1.5f; // m/s^2 away from gravity
    private static final int MIN_ACTIVE_SAMPLES = 3;
    private static final int ACTIVE_WINDOWS_PER_MINUTE = 6;
    private static final float LEVEL_PER_WINDOW = 1.0f / ACTIVE_WINDOWS_PER_MINUTE;

    private SensorManager sensorManager;
    private long windowStart;
    private int activeSamples;

    public static Intent obtainStartIntent(Context context) {
        return new Intent(context, HomeWorkoutAccelerometerService.class);
    }

    /**
     * The detection parameters, sent with the checkout of a home workout.
     */
    public static JSONObject getAccelerometerParams() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("windowMillis", WINDOW_MILLIS);
        params.put("motionThreshold", MOTION_THRESHOLD);
        params.put("minActiveSamples", MIN_ACTIVE_SAMPLES);
        params.put("levelPerWindow", LEVEL_PER_WINDOW);
        return params;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            stopSelf();
            return;
        }
        windowStart = System.currentTimeMillis();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (Math.abs(magnitude - SensorManager.GRAVITY_EARTH) > MOTION_THRESHOLD) {
            activeSamples++;
        }

        long now = System.currentTimeMillis();
        if (now - windowStart >= WINDOW_MILLIS) {
            if (activeSamples >= MIN_ACTIVE_SAMPLES) {
                reportActiveWindow(windowStart);
            }
            windowStart = now;
            activeSamples = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void reportActiveWindow(long timestamp) {
        HomeWorkoutAttendanceModel attendance = Pact.dataManager.getHomeWorkoutAttendance(false);
        if (attendance == null || !attendance.isInProgressLocal() || attendance.getAttendance() == null) {
            return;
        }

        boolean minTimeReached = attendance.recordValue(LEVEL_PER_WINDOW, timestamp);
        attendance.save();
        sendBroadcast(new Intent("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE"));

        HomeWorkoutAttendanceService.Transmitter transmitter = new HomeWorkoutAttendanceService.Transmitter(this);
        transmitter.resetInactivityTimeout();
        if (minTimeReached) {
            transmitter.minTimeReached();
        }
    }
}
