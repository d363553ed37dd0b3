/*
 * Drives a gym workout through the app's screens under Robolectric. Location fixes are simulated
 * until the gym list loads, a gym is added on the map screen, and the commands the app queues for
 * its services are taken off the shadow application and run by hand. The home workout tests in
 * this package reuse the service helper. The helpers expect a set order: locate before loadGyms,
 * and addGymOnMap before reading the attendance service's command. The test checks out before the
 * minimum length and confirms the server counted no day.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutAlertActivity_;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.service.AttendanceRequestService;
import com.ralratra.android.service.GymAttendanceService;
import com.ralratra.android.view.GymListView;

import java.util.Arrays;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class GymWorkoutTest {

    /** A fresh fix at the given place, as the location providers report it. */
    static void locate(double lat, double lng) {
        // Both location permissions are granted on each call, so the helper works whether it runs
        // before the app starts or while a page is loading.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The same fix goes through both the GPS and network providers, each enabled first, so
        // whichever provider the app listens to receives it; a 20 m accuracy and the current time
        // make it a recent, precise fix.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(20f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
    }

    /**
     * Searches the fragments attached to the activity and fails the test with an AssertionError
     * rather than returning null.
     */
    static GymWorkoutFragment gymPage(WorkoutTypeActivity_ w) {
        for (Object f : w.getSupportFragmentManager().getFragments()) {
            if (f instanceof GymWorkoutFragment) {
                return (GymWorkoutFragment) f;
            }
        }
        throw new AssertionError("no gym page");
    }

    /** The next command the app sent to the given service. */
    static Intent service(Class<?> cls) throws Exception {
        // A one-element array lets the lambda pass its result out, because a captured local must
        // be effectively final.
        final Intent[] found = new Intent[1];
        TestApp.idleUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // Reading a started service consumes it, so intents for other services are dropped
            // while searching, and a later call for those services will not see them.
            while (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            found[0] = next;
            // The wait condition holds only once a command for the requested class has been found.
            return next != null;
        });
        return found[0];
    }

    /** Adds a gym on the map from the list's last row; the map's result goes back to the workout screen. */
    static Activity addGymOnMap(WorkoutTypeActivity_ w, GymWorkoutFragment gym, String name) throws Exception {
        // The add-gym row is the list's last item, so with 3 rows its position is 2.
        int footer = gym.mGymList.getCount() - 1;
        gym.mGymList.performItemClick(gym.mGymList.getChildAt(footer), footer, 0);
        // The map request is peeked, not consumed, so TestApp.startNext can still start it and the
        // same intent can carry the map's result back later.
        Intent addGym = shadowOf(w).peekNextStartedActivity();
        Activity map = TestApp.startNext(w);
        // The map may open a tutorial first; if it does, the tutorial is answered OK before the
        // form is filled.
        Intent tutorial = shadowOf(map).getNextStartedActivity();
        if (tutorial != null) {
            shadowOf(map).receiveResult(tutorial, Activity.RESULT_OK, new Intent());
            TestApp.idle();
        }
        ((EditText) map.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) map.findViewById(R.id.addressEditText)).setText("1 Main St");
        map.findViewById(R.id.addGymButton).performClick();
        // After waiting for the map to finish itself, its result code and data are delivered to
        // the workout screen as the answer to the original request.
        TestApp.idleUntil(() -> map.isFinishing());
        shadowOf(w).receiveResult(addGym, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        return map;
    }

    /** Adds a gym on the map from the list's last row and checks in there; the service starts tracking. */
    private static void addGymAndCheckIn(WorkoutTypeActivity_ w, GymWorkoutFragment gym, String name) throws Exception {
        // The map must report RESULT_OK; then the attendance command that check-in queued is run,
        // and status 1 with the gym name and "In progress" on screen shows that tracking started.
        assertEquals(Activity.RESULT_OK, shadowOf(addGymOnMap(w, gym, name)).getResultCode());
        handle(service(GymAttendanceService.class));
        assertEquals(1, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
        assertTrue(TestApp.visibleTexts(w).containsAll(Arrays.asList(name, "In progress")));
    }

    /**
     * Calls onHandleIntent directly so the command runs synchronously on the test thread, then
     * idles so the UI updates it posts are applied.
     */
    private static void handle(Intent command) {
        Robolectric.buildService(GymAttendanceService.class, command).create().get().onHandleIntent(command);
        TestApp.idle();
    }

    static GymWorkoutFragment loadGyms(WorkoutTypeActivity_ w, double lat, double lng) throws Exception {
        GymWorkoutFragment gym = gymPage(w);
        // The fix is sent again on every pass until the list reports GYMS_LOADED, so the page
        // receives one whenever it starts listening.
        TestApp.idleUntil(() -> {
            locate(lat, lng);
            return gym.mGymList.getState() == GymListView.State.GYMS_LOADED;
        });
        return gym;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void addAGymOnTheMapCheckInAndCheckOutEarly() throws Exception {
        locate(40.0, -75.0);
        // With Wi-Fi off the gym page asks for it first; the dialog's button switches it on.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before the screen opens, so the location dialog is the latest alert when
        // the test checks it.
        wifi.setWifiEnabled(false);
        WorkoutTypeActivity_ w = Workouts.open("gym1@example.com");
        AlertDialog askWifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(w.getString(R.string.location_not_available), shadowOf(askWifi).getTitle().toString());
        askWifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(wifi.isWifiEnabled());
        GymWorkoutFragment gym = loadGyms(w, 40.0, -75.0);
        // No gyms exist near the simulated point, so the list loads with the no-gyms text.
        assertTrue(TestApp.visibleTexts(w).contains("No gyms found nearby"));
        addGymAndCheckIn(w, gym, "Iron Hall");

        // Checking out before the minimum length asks first, then cancels the workout on the server.
        w.findViewById(R.id.workoutTimerWidget).performClick();
        AlertDialog early = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(w.getString(R.string.end_early_notice), shadowOf(early).getMessage().toString());
        early.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The attendance command from confirming is run first; the checkout for the request
        // service is read after it and run through startCommand.
        handle(service(GymAttendanceService.class));
        Intent checkout = service(AttendanceRequestService.class);
        Robolectric.buildService(AttendanceRequestService.class, checkout).create().startCommand(0, 1);
        // The wait ends when the local attendance is no longer in progress; the workout alert
        // screen must then be the next activity started.
        TestApp.idleUntil(() -> !gym.loadAttendanceModelOrCreate().isInProgressLocal());
        assertEquals(WorkoutAlertActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TestApp.visibleTexts(w).contains("In progress"));
        // too short to count
        assertTrue(GymStayTest.serverWeek("gym1@example.com").contains("\"days_attended\":0"));
    }
}
