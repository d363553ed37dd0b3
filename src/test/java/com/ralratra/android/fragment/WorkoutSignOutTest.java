/*
 * Checks how signing out interacts with workout attendance. A sign-out requested during a running
 * home workout keeps the auth token until that workout's checkout has been processed, and then
 * clears the token and the cached user. A checkout handed on for sign-out still completes the
 * sign-out when its attendance model is blank. The framework does not run the services here: each
 * test builds them by hand from the intents the app queued, then drains pending work.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.service.AttendanceRequestService;
import com.ralratra.android.service.InProgressAttendanceService;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class WorkoutSignOutTest {

    /**
     * Runs the service of the given class with the intent that GymWorkoutTest.service returns for
     * it, then drains pending work. AttendanceRequestService goes through the normal create and
     * startCommand path. The home workout service is created and its onHandleIntent is called
     * directly on the test thread, so its work is done before TestApp.idle runs.
     */
    private static void handle(Class<?> cls) throws Exception {
        Intent command = GymWorkoutTest.service(cls);
        if (cls == AttendanceRequestService.class) {
            Robolectric.buildService(AttendanceRequestService.class, command).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(HomeWorkoutAttendanceService.class, command).create().get().onHandleIntent(command);
        }
        TestApp.idle();
    }

    @Test
    public void signingOutDuringAHomeWorkoutEndsItThenSignsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Workouts.accelerometer();
        WorkoutTypeActivity_ w = Workouts.open("outhome@example.com");
        Workouts.startTimer(w, Workouts.homePage(w));
        // Processes the start that the timer tap queued; the assertion below expects the
        // attendance to be in progress locally afterward.
        handle(HomeWorkoutAttendanceService.class);
        assertTrue(Pact.dataManager.getHomeWorkoutAttendance(false).isInProgressLocal());

        shadowOf(w).clickMenuItem(R.id.menu_logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(w.getString(R.string.sign_out_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Signed in until the workout's checkout is answered, then signed out.
        assertTrue(PreferencesModel.getInstance(app).getAuthToken() != null);
        // The home service runs again and then the attendance request runs. Because the sign-out
        // finishes on later messages, the check below polls until the token is gone instead of
        // asserting at once.
        handle(HomeWorkoutAttendanceService.class);
        handle(AttendanceRequestService.class);
        TestApp.idleUntil(() -> PreferencesModel.getInstance(app).getAuthToken() == null);
        // Either the attendance record is gone or it is no longer in progress locally; both count
        // as ended.
        assertTrue(Pact.dataManager.getHomeWorkoutAttendance(false) == null
                || !Pact.dataManager.getHomeWorkoutAttendance(false).isInProgressLocal());
        assertNull(Pact.dataManager.getUserModelFromDatabase());
    }

    @Test
    public void aSignOutWaitingOnTheCheckoutOfAWorkoutWithNoServerAttendanceFinishes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only signs in and reaches the workout screen; no workout is started, so the checkout
        // built below is the only attendance in play.
        Workouts.open("outgym@example.com");
        // the end of a workout that the server never checked in, handed on for the sign-out
        Intent checkout = new Intent(app, AttendanceRequestService.class)
                .putExtra(InProgressAttendanceService.EXTRA_ATTENDANCE, new GymAttendanceModel())
                .putExtra(InProgressAttendanceService.EXTRA_CANCEL_REASON, InProgressAttendanceService.EXTRA_REASON_LOGOUT);
        // Starts the service directly with the hand-off intent. The service must stop itself and
        // still clear the token, even though the attendance model is blank.
        AttendanceRequestService service = Robolectric.buildService(AttendanceRequestService.class, checkout).create().startCommand(0, 1).get();
        TestApp.idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(PreferencesModel.getInstance(app).getAuthToken());
    }
}
