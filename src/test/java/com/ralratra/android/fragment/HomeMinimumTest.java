/*
 * Runs a home workout until it reaches its minimum length and checks that it counts on the server.
 * It then finishes the workout, adds one exercise to the details screen and saves it. For most of
 * the 30 minutes, the readings are written straight into the attendance model with the start moved
 * back. Only the last window goes through the simulated sensor, so the test never waits in real
 * time. Service commands are taken with GymWorkoutTest.service and run synchronously by run and
 * checkOut.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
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

import java.time.LocalDate;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class HomeMinimumTest {

    /** Runs the app's next command to the workout's service. */
    private static Intent run() throws Exception {
        // Runs the attendance service's next command synchronously and returns it, so callers can
        // check its action.
        Intent command = GymWorkoutTest.service(HomeWorkoutAttendanceService.class);
        Robolectric.buildService(HomeWorkoutAttendanceService.class, command).create().get().onHandleIntent(command);
        TestApp.idle();
        return command;
    }

    /** Sends the app's next checkout to the server and waits for the answer. */
    private static void checkOut() throws Exception {
        Intent checkout = GymWorkoutTest.service(AttendanceRequestService.class);
        // The checkout is delivered as start id 1, and the wait ends only once the service has
        // stopped itself.
        AttendanceRequestService s = Robolectric.buildService(AttendanceRequestService.class, checkout).create().startCommand(0, 1).get();
        TestApp.idleUntil(() -> shadowOf(s).isStoppedBySelf());
    }

    /** What the server answers the user (a new session) for the given path; the current week by default. */
    private static String server(String email, String path) throws Exception {
        // Each call signs in a new ServerUser; with a null path it fetches the pacts with activity
        // for today's date.
        return new ServerUser(email, "secret1").send("GET", path != null ? path : "api/pacts?include_activity=true&date=" + LocalDate.now(), "");
    }

    @Test
    public void reachTheMinimumAtHomeFinishAddAnExerciseAndShare() throws Exception {
        TestServer.SERVER.addExercise("Kettlebell swing", 0, 1);
        WorkoutTypeActivity_ w = Workouts.open("homemin1@example.com");
        SensorManager sensors = Workouts.accelerometer();
        HomeWorkoutFragment home = Workouts.homePage(w);
        Workouts.startTimer(w, home);
        run();
        // Only consumes the accelerometer service's start command so it leaves the queue; that
        // service is built later.
        GymWorkoutTest.service(HomeWorkoutAccelerometerService.class);

        // The app's clock is the wall clock: the workout's first 29 minutes 50 s of windows are
        // recorded as the accelerometer service records them, 6 active windows a minute.
        HomeWorkoutAttendanceModel attendance = Pact.dataManager.getHomeWorkoutAttendance(false);
        Calendar started = attendance.getAttendance().getStartDate();
        // Moving the start back 29 min 50 s (1790 s) makes the workout that old, and the windows
        // below are timed from this start.
        started.add(Calendar.SECOND, -(29 * 60 + 50));
        attendance.getAttendance().setStartDate(started);
        long start = started.getTimeInMillis();
        // 29*6+5 = 179 windows, 10 s apart from 0 to 1780 s, each worth 1/6 of a minute, add up to
        // 29 5/6 minutes; recordValue returns false for every one, so the minimum is not reached
        // yet.
        for (int window = 0; window < 29 * 6 + 5; window++) {
            assertFalse(attendance.recordValue(1f / 6, start + window * 10000L));
        }
        // The windows are saved only on the device, so the server still reports 0 days.
        attendance.save();
        assertTrue(server("homemin1@example.com", null).contains("\"days_attended\":0"));

        // The last active window of the 30th minute reaches the minimum: the workout counts on the server.
        Robolectric.buildService(HomeWorkoutAccelerometerService.class).create();
        // One more active window through the sensor makes the 180th; the attendance service then
        // gets an inactivity-timeout reset and, after it, a minimum-reached command, which are run
        // in that order.
        Workouts.activeWindow(sensors);
        assertEquals(HomeWorkoutAttendanceService.ACTION_RESET_INACTIVITY_TIMEOUT, run().getAction());
        assertEquals(HomeWorkoutAttendanceService.ACTION_MIN_TIME_REACHED, run().getAction());
        checkOut();
        assertEquals(WorkoutTimerWidget.TimerState.FINISHED, home.mTimer.getState());
        assertTrue(server("homemin1@example.com", null).contains("\"days_attended\":1"));

        // Finishing checks the counted workout out and shows its details screen.
        home.mTimer.performClick();
        // Tapping the finished timer queues another attendance command and a checkout, and both
        // run before the details fragment is looked up.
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
        // The add-exercise row is at count minus one; a null view is enough for performItemClick
        // to reach the list's listener.
        list.performItemClick(null, list.getCount() - 1, 0);
        Intent request = shadowOf(w).peekNextStartedActivity();
        // The request is peeked so that the exercise screen's result can later be delivered back
        // against it.
        Activity screen = TestApp.startNext(w);
        ListView exercises = (ListView) screen.findViewById(android.R.id.list);
        // Every row whose exercise has the added name is clicked.
        for (int i = 0; i < exercises.getCount(); i++) {
            if (((ExerciseModel) exercises.getItemAtPosition(i)).getName().equals("Kettlebell swing")) {
                exercises.performItemClick(null, i, 0);
            }
        }
        ((NumberPicker) screen.findViewById(R.id.firstPicker)).setValue(3);
        ((NumberPicker) screen.findViewById(R.id.secondPicker)).setValue(15);
        // The pickers hold 3 and 15, which the server check below expects as sets and reps.
        screen.findViewById(R.id.selectExerciseButton).performClick();
        shadowOf(w).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle();
        details.getView().findViewById(R.id.save_button).performClick();
        // Saving is done once a fragment tagged with the share activity's class name is attached.
        TestApp.idleUntil(() -> w.getSupportFragmentManager().findFragmentByTag("com.ralratra.android.activity.ShareActivity") != null);
        // The regex keeps only the first workout_detail_id number in the week's JSON; that id
        // fetches the saved details, which must hold 3 sets, 15 reps and the exercise name.
        String detail = server("homemin1@example.com", null).replaceAll("(?s)^.*?\"workout_detail_id\":(\\d+).*$", "$1");
        assertTrue(server("homemin1@example.com", "api/workout_details/" + detail).matches("(?s).*\"sets\":3,\"reps\":15,.*Kettlebell swing.*"));
    }
}
