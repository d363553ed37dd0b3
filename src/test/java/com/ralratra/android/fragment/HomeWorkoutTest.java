/*
 * Starts a home workout, counts one active accelerometer window and ends the workout early. Each
 * stage is checked on screen, in the local attendance model and in the commands queued for the
 * services. Every command is taken with GymWorkoutTest.service and run directly, through
 * onHandleIntent or, for the checkout, startCommand. This makes each step finish before the next
 * assertion.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.SensorManager;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutAlertActivity_;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.service.AttendanceRequestService;
import com.ralratra.android.service.HomeWorkoutAccelerometerService;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class HomeWorkoutTest {

    @Test
    public void startAHomeWorkoutCountAnActiveIntervalAndEndIt() throws Exception {
        WorkoutTypeActivity_ w = Workouts.open("home1@example.com");
        HomeWorkoutFragment home = Workouts.homePage(w);
        // Without an accelerometer the app says so and starts nothing.
        home.mTimer.performClick();
        assertEquals(w.getString(R.string.motion_tracker_no_accelerometer_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The accelerometer is installed only after the no-sensor check, so the same page can test
        // both cases in order.
        SensorManager sensors = Workouts.accelerometer();
        Workouts.startTimer(w, home);
        // The start command runs synchronously, after which the local attendance must be in
        // progress.
        Intent start = GymWorkoutTest.service(HomeWorkoutAttendanceService.class);
        Robolectric.buildService(HomeWorkoutAttendanceService.class, start).create().get().onHandleIntent(start);
        TestApp.idle();
        assertTrue(Pact.dataManager.getHomeWorkoutAttendance(false).isInProgressLocal());

        // The accelerometer service counts a window with enough motion as activity in the first minute.
        GymWorkoutTest.service(HomeWorkoutAccelerometerService.class);
        // The accelerometer service is created before the window is fed, so it is running when the
        // sensor events arrive.
        Robolectric.buildService(HomeWorkoutAccelerometerService.class).create();
        Workouts.activeWindow(sensors);
        HomeWorkoutAttendanceModel attendance = Pact.dataManager.getHomeWorkoutAttendance(false);
        // The single active window yields one interval in the model and one bar on the page.
        assertEquals(1, attendance.getIntervals().size());
        assertEquals(1, home.mBarsContainer.getChildCount());
        // The window also queues an inactivity-timeout reset, which is run here so it does not
        // stay in the queue.
        Intent reset = GymWorkoutTest.service(HomeWorkoutAttendanceService.class);
        assertEquals(HomeWorkoutAttendanceService.ACTION_RESET_INACTIVITY_TIMEOUT, reset.getAction());
        Robolectric.buildService(HomeWorkoutAttendanceService.class, reset).create().get().onHandleIntent(reset);

        // Ending before the minimum time asks first, then checks the workout out on the server.
        home.mTimer.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(w.getString(R.string.motion_tracker_continue_workout_dialog_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Confirming queues an end command and then a checkout; once the local attendance is no
        // longer in progress, the workout alert screen must be the next activity started.
        Intent end = GymWorkoutTest.service(HomeWorkoutAttendanceService.class);
        Robolectric.buildService(HomeWorkoutAttendanceService.class, end).create().get().onHandleIntent(end);
        TestApp.idle();
        Intent checkout = GymWorkoutTest.service(AttendanceRequestService.class);
        Robolectric.buildService(AttendanceRequestService.class, checkout).create().startCommand(0, 1);
        TestApp.idleUntil(() -> !Pact.dataManager.getHomeWorkoutAttendance(false).isInProgressLocal());
        assertEquals(WorkoutAlertActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
