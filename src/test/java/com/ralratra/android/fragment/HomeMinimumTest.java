package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment;
import com.ralratra.android.model.ExerciseModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.service.AttendanceRequestService;
import com.ralratra.android.service.HomeWorkoutAccelerometerService;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.ralratra.android.view.WorkoutTimerWidget;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Scanner;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(AppTestRunner.class)
public class HomeMinimumTest {

    /** Each test is a new process: the exercise screen's list, kept once per process, starts empty. */
    private static void shake(SensorManager sensors, float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, 0f, 9.8f}).build());
    }

    /** Runs the app's next command to the workout's service. */
    private static Intent run() throws Exception {
        Intent command = GymWorkoutTest.service(HomeWorkoutAttendanceService.class);
        Robolectric.buildService(HomeWorkoutAttendanceService.class, command).create().get().onHandleIntent(command);
        TestApp.idle();
        return command;
    }

    /** Sends the app's next checkout to the server and waits for the answer. */
    private static void checkOut() throws Exception {
        Intent checkout = GymWorkoutTest.service(AttendanceRequestService.class);
        AttendanceRequestService s = Robolectric.buildService(AttendanceRequestService.class, checkout).create().startCommand(0, 1).get();
        TestApp.idleUntil(() -> shadowOf(s).isStoppedBySelf());
    }

    /** What the server answers the user (a new session) for the given path; the current week by default. */
    private static String server(String email, String path) throws Exception {
        String api = System.getProperty("pact.api.url");
        HttpURLConnection login = (HttpURLConnection) new URL(api + "api/users/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("email=" + email + "&password=secret1").getBytes(StandardCharsets.UTF_8));
        }
        HttpURLConnection week = (HttpURLConnection) new URL(api + (path != null ? path : "api/pacts?include_activity=true&date=" + LocalDate.now())).openConnection();
        week.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
        try (Scanner in = new Scanner(week.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void reachTheMinimumAtHomeFinishAddAnExerciseAndShare() throws Exception {
        TestServer.SERVER.addExercise("Kettlebell swing", 0, 1);
        WorkoutTypeActivity_ w = Workouts.open("homemin1@example.com");
        ((ViewPager) w.findViewById(R.id.pager)).setCurrentItem(1);
        TestApp.idle();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        HomeWorkoutFragment home = null;
        for (Object f : w.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeWorkoutFragment) {
                home = (HomeWorkoutFragment) f;
            }
        }
        home.mTimer.performClick();
        Intent tutorial = shadowOf(w).getNextStartedActivity();
        if (tutorial != null) {
            shadowOf(w).receiveResult(tutorial, Activity.RESULT_OK, new Intent());
        }
        run();
        GymWorkoutTest.service(HomeWorkoutAccelerometerService.class);

        // The app's clock is the wall clock: the workout's first 29 minutes 50 s of windows are
        // recorded as the accelerometer service records them, 6 active windows a minute.
        HomeWorkoutAttendanceModel attendance = Pact.dataManager.getHomeWorkoutAttendance(false);
        Calendar started = attendance.getAttendance().getStartDate();
        started.add(Calendar.SECOND, -(29 * 60 + 50));
        attendance.getAttendance().setStartDate(started);
        long start = started.getTimeInMillis();
        for (int window = 0; window < 29 * 6 + 5; window++) {
            assertFalse(attendance.recordValue(1f / 6, start + window * 10000L));
        }
        attendance.save();
        assertTrue(server("homemin1@example.com", null).contains("\"days_attended\":0"));

        // The last active window of the 30th minute reaches the minimum: the workout counts on the server.
        Robolectric.buildService(HomeWorkoutAccelerometerService.class).create();
        for (int i = 0; i < 3; i++) {
            shake(sensors, 6f);
        }
        Thread.sleep(5100);
        shake(sensors, 0f);
        TestApp.idle();
        assertEquals(HomeWorkoutAttendanceService.ACTION_RESET_INACTIVITY_TIMEOUT, run().getAction());
        assertEquals(HomeWorkoutAttendanceService.ACTION_MIN_TIME_REACHED, run().getAction());
        checkOut();
        assertEquals(WorkoutTimerWidget.TimerState.FINISHED, home.mTimer.getState());
        assertTrue(server("homemin1@example.com", null).contains("\"days_attended\":1"));

        // Finishing checks the counted workout out and shows its details screen.
        home.mTimer.performClick();
        run();
        checkOut();
        TestApp.idle();
        WorkoutCompleteDetailsFragment details = null;
        for (Object f : w.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkoutCompleteDetailsFragment) {
                details = (WorkoutCompleteDetailsFragment) f;
            }
        }
        TestApp.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // One exercise added from the footer row, then saved: the share screen follows.
        ListView list = (ListView) details.getView().findViewById(R.id.exercise_list);
        list.performItemClick(null, list.getCount() - 1, 0);
        Intent request = shadowOf(w).peekNextStartedActivity();
        Activity screen = TestApp.startNext(w);
        ListView exercises = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < exercises.getCount(); i++) {
            if (((ExerciseModel) exercises.getItemAtPosition(i)).getName().equals("Kettlebell swing")) {
                exercises.performItemClick(null, i, 0);
            }
        }
        ((NumberPicker) screen.findViewById(R.id.firstPicker)).setValue(3);
        ((NumberPicker) screen.findViewById(R.id.secondPicker)).setValue(15);
        screen.findViewById(R.id.selectExerciseButton).performClick();
        shadowOf(w).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle();
        details.getView().findViewById(R.id.save_button).performClick();
        TestApp.idleUntil(() -> w.getSupportFragmentManager().findFragmentByTag("com.ralratra.android.activity.ShareActivity") != null);
        String detail = server("homemin1@example.com", null).replaceAll("(?s)^.*?\"workout_detail_id\":(\\d+).*$", "$1");
        assertTrue(server("homemin1@example.com", "api/workout_details/" + detail).matches("(?s).*\"sets\":3,\"reps\":15,.*Kettlebell swing.*"));
    }
}
