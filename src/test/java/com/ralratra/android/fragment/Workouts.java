package com.ralratra.android.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.model.pact.PactType;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Opens the workout screens from the app's start for a user with a gym pact. */
final class Workouts {

    private Workouts() {
    }

    /** Signs up a user with a gym pact on the server, signs in through the app and opens the workout screen. */
    static WorkoutTypeActivity_ open(String email) throws Exception {
        new ServerUser("Wes", email, "secret1").send("POST", "api/pacts", "days_committed=3&stakes=5&pact_type=1");
        Activity main = ServerUser.signInThroughApp(email, "secret1");
        TestApp.idleUntil(() -> Pact.dataManager.getUserModel() != null
                && Pact.dataManager.getUserModel().getCurrentPact(PactType.all().get(0)) != null);
        main.findViewById(R.id.start_activity).performClick();
        TestApp.idle();
        ((LinearLayout) main.findViewById(R.id.start_activity_type_chooser)).getChildAt(0).performClick();
        TestApp.idle();
        // The pact type's tutorial comes first unless seen (the preferences object outlives a test).
        Intent next = shadowOf(main).peekNextStartedActivity();
        if (!next.getComponent().getClassName().equals(WorkoutTypeActivity_.class.getName())) {
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
            TestApp.idle();
        }
        return (WorkoutTypeActivity_) TestApp.startNext(main);
    }

    /** Shows the workout screen's home page and returns its fragment. */
    static HomeWorkoutFragment homePage(WorkoutTypeActivity_ w) {
        ((ViewPager) w.findViewById(R.id.pager)).setCurrentItem(1);
        TestApp.idle();
        HomeWorkoutFragment home = null;
        for (Object f : w.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeWorkoutFragment) {
                home = (HomeWorkoutFragment) f;
            }
        }
        return home;
    }

    /** Gives the device an accelerometer; returns the sensor manager that the app listens to. */
    static SensorManager accelerometer() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    /** Taps the home workout's timer, past the tutorial when it shows. */
    static void startTimer(WorkoutTypeActivity_ w, HomeWorkoutFragment home) {
        home.mTimer.performClick();
        Intent tutorial = shadowOf(w).getNextStartedActivity();
        if (tutorial != null) {
            shadowOf(w).receiveResult(tutorial, Activity.RESULT_OK, new Intent());
        }
    }

    /** Shakes the device, then rests, so the accelerometer service's window counts as active. */
    static void activeWindow(SensorManager sensors) throws Exception {
        for (int i = 0; i < 3; i++) {
            shake(sensors, 6f);
        }
        Thread.sleep(5100);
        shake(sensors, 0f);
        TestApp.idle();
    }

    private static void shake(SensorManager sensors, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0f, 9.8f}).build());
    }
}
