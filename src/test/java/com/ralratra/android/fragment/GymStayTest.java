package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.WorkoutAlertActivity_;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.manager.CacheManager;
import com.ralratra.android.manager.DataManager;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.service.AttendanceRequestService;
import com.ralratra.android.service.GymAttendanceService;
import com.ralratra.android.service.HomeWorkoutAccelerometerService;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.ralratra.apptest.AppTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The stay at the gym that GymAttendanceService tracks after a check-in: its timers, fixes and recovery. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GymStayTest {

    private static final double LAT = 40.0, LNG = -75.0;
    private static final List<Intent> STARTED = new ArrayList<>();

    /** Each test is a new process: the service's client and lock are built afresh. */
    @Before
    public void newProcess() throws Exception {
        STARTED.clear();
    }

    /** A fix taken a few seconds on at the given place by GPS and network. */
    private static void at(double lat, double lng) {
        ShadowSystemClock.advanceBy(5, TimeUnit.SECONDS);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setAccuracy(20f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
        }
        TestApp.idle();
    }

    /** The commands the app sent to the given service since last asked, oldest first. */
    private static List<Intent> sent(Class<?> cls) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            STARTED.add(next);
        }
        List<Intent> out = new ArrayList<>();
        for (Iterator<Intent> it = STARTED.iterator(); it.hasNext(); ) {
            Intent next = it.next();
            if (next.getComponent().getClassName().equals(cls.getName())) {
                out.add(next);
                it.remove();
            }
        }
        return out;
    }

    /** Runs the tracking service's pending commands as its worker does: a new instance handles each, then ends. */
    private static void track() {
        for (List<Intent> commands; !(commands = sent(GymAttendanceService.class)).isEmpty(); ) {
            for (Intent command : commands) {
                ServiceController<GymAttendanceService> c = Robolectric.buildService(GymAttendanceService.class, command).create();
                c.get().onHandleIntent(command);
                c.destroy();
                TestApp.idle();
            }
        }
    }

    /** Runs the one checkout the app asked for until the server has answered; returns its command. */
    private static Intent checkOut() throws Exception {
        List<Intent> checkouts = sent(AttendanceRequestService.class);
        assertEquals(1, checkouts.size());
        Service s = Robolectric.buildService(AttendanceRequestService.class, checkouts.get(0)).create().startCommand(0, 1).get();
        TestApp.idleUntil(() -> shadowOf(s).isStoppedBySelf());
        return checkouts.get(0);
    }

    /** The alarm the service set for the given action of its own. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (!shadowOf(a.operation).isCanceled()
                    && (GymAttendanceService.TAG + "." + action).equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: its command reaches the service. */
    private static void fire(String action) throws Exception {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        shadowOf(am).fireAlarm(alarm(action));
        track();
    }

    /** Signs in, finds no gym nearby, adds one here on the map and checks in; the service starts tracking. */
    private static WorkoutTypeActivity_ checkIn(String email) throws Exception {
        GymWorkoutTest.locate(LAT, LNG);
        WorkoutTypeActivity_ w = Workouts.open(email);
        GymWorkoutTest.addGymOnMap(w, GymWorkoutTest.loadGyms(w, LAT, LNG), "Iron Hall");
        TestApp.idleUntil(() -> Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus() == 1);
        track();
        assertNotNull(alarm("ACTION_TRANSITION_TO_ACTIVE_GPS"));
        return w;
    }

    /** The user's current week on the server, as a new session of the same user reads it. */
    static String serverWeek(String email) throws Exception {
        return new ServerUser(email, "secret1").send("GET", "api/pacts?include_activity=true&date=" + java.time.LocalDate.now(), "");
    }

    @Test
    public void stayTheMinimumLengthThenFinish() throws Exception {
        WorkoutTypeActivity_ w = checkIn("stay1@example.com");
        long checkedIn = System.currentTimeMillis();
        assertEquals(checkedIn + AppConstants.WORKOUT_LENGTH, alarm("ACTION_MINIMUM_TIME_REACHED").getTriggerAtMs(), 5000);

        // The stopwatch runs on the clock; at the minimum length the alarm goes off (the server counts wall-clock seconds).
        ShadowSystemClock.advanceBy(AppConstants.WORKOUT_LENGTH, TimeUnit.MILLISECONDS);
        TestApp.idle();
        assertTrue(TestApp.visibleTexts(w).toString().contains("30:0"));
        // the wall clock that times the workout for the server has moved on as much
        AttendanceModel attendance = Pact.dataManager.getGymAttendanceModel(false).getAttendance();
        Calendar start = attendance.getStartDate();
        start.add(Calendar.MILLISECOND, (int) -AppConstants.WORKOUT_LENGTH);
        attendance.setStartDate(start);
        fire("ACTION_MINIMUM_TIME_REACHED");
        assertEquals(2, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
        w.findViewById(R.id.workoutTimerWidget).performClick();
        assertEquals(w.getString(R.string.in_checkout_process_so_wait),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The next fix inside the gym sends the counted workout to the server.
        at(LAT, LNG);
        track();
        assertEquals(3, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
        checkOut();
        assertTrue(serverWeek("stay1@example.com").contains("\"days_attended\":1"));

        // Finishing checks the workout out for good.
        w.findViewById(R.id.workoutTimerWidget).performClick();
        track();
        checkOut();
        assertEquals(0, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
    }

    @Test
    public void leaveTheGymComeBackThenLeaveForGood() throws Exception {
        checkIn("leave1@example.com");
        for (int away = 0; away < 2; away++) {
            // After quiet minutes the service listens closely, then a minute later looks where the user is.
            fire("ACTION_TRANSITION_TO_ACTIVE_GPS");
            at(LAT + 0.01, LNG);
            track();
            fire("ACTION_TRANSITION_TO_END_AFTER_DELAY");
            // Away before the minimum length: the minimum-time timer stops and the end is set.
            assertNull(alarm("ACTION_MINIMUM_TIME_REACHED"));
            assertNotNull(alarm("ACTION_END_ATTENDANCE"));
            if (away == 0) {
                // Back inside in time: the end is called off and the minimum time runs again.
                at(LAT, LNG);
                track();
                assertNull(alarm("ACTION_END_ATTENDANCE"));
                assertNotNull(alarm("ACTION_MINIMUM_TIME_REACHED"));
            }
        }
        fire("ACTION_END_ATTENDANCE");
        Intent checkout = checkOut();
        assertEquals(GymAttendanceService.EXTRA_REASON_LEFT_GYM, checkout.getStringExtra(GymAttendanceService.EXTRA_CANCEL_REASON));
        assertEquals(21, ((GymAttendanceModel) checkout.getParcelableExtra(GymAttendanceService.EXTRA_ATTENDANCE)).getStatusCode());
        assertEquals(0, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
        assertEquals(WorkoutAlertActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(serverWeek("leave1@example.com").contains("\"exit\""));
    }

    @Test
    public void locationSwitchedOffEndsTheWorkoutUnlessSwitchedBackOn() throws Exception {
        checkIn("gpsoff1@example.com");
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (int off = 0; off < 2; off++) {
            // GPS off: the workout pauses, its minimum time stops, the user is told and the end is set a minute on.
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            TestApp.idle();
            track();
            assertTrue(Pact.dataManager.getGymAttendanceModel(false).isWorkoutPaused());
            assertNull(alarm("ACTION_MINIMUM_TIME_REACHED"));
            assertNotNull(alarm("ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS"));
            assertEquals(WorkoutAlertActivity_.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            if (off == 0) {
                // Back on in time: the workout goes on.
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                TestApp.idle();
                track();
                assertFalse(Pact.dataManager.getGymAttendanceModel(false).isWorkoutPaused());
                assertNull(alarm("ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS"));
                assertNotNull(alarm("ACTION_MINIMUM_TIME_REACHED"));
            }
        }
        fire("ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS");
        Intent checkout = checkOut();
        assertEquals(22, ((GymAttendanceModel) checkout.getParcelableExtra(GymAttendanceService.EXTRA_ATTENDANCE)).getStatusCode());
        assertEquals(0, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
        assertEquals(WorkoutAlertActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shutDownOnLowBatteryThenRecoverAtTheNextStart() throws Exception {
        checkIn("recover1@example.com");
        long checkedIn = System.currentTimeMillis();
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        TestApp.idle();
        assertTrue(hit("LOW_BATTERY_DURING_WORKOUT_AND_SHUTDOWN"));

        restart(app, "gymAttendanceSecondary");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestApp.idleUntil(() -> Pact.dataManager.getGymAttendanceModel(false) != null);
        track();

        // The service takes up the workout again where it was: notification, timers, the rest of the minimum time.
        assertTrue(hit("CRASH_RECOVERED_PRE_MIN_TIME"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT).contains("Iron Hall"));
        assertEquals(checkedIn + AppConstants.WORKOUT_LENGTH, alarm("ACTION_MINIMUM_TIME_REACHED").getTriggerAtMs(), 5000);
        assertNotNull(alarm("ACTION_TRANSITION_TO_ACTIVE_GPS"));
        fire("ACTION_MINIMUM_TIME_REACHED");
        assertEquals(2, Pact.dataManager.getGymAttendanceModel(false).getWorkoutStatus());
    }

    @Test
    public void homeWorkoutRecoversAtTheNextStartToo() throws Exception {
        WorkoutTypeActivity_ w = Workouts.open("homerec1@example.com");
        Workouts.accelerometer();
        Application app = RuntimeEnvironment.getApplication();
        Workouts.startTimer(w, Workouts.homePage(w));
        List<Intent> start = new ArrayList<>();
        TestApp.idleUntil(() -> start.addAll(sent(HomeWorkoutAttendanceService.class)));
        Robolectric.buildService(HomeWorkoutAttendanceService.class, start.get(0)).create().get().onHandleIntent(start.get(0));
        TestApp.idle();
        assertTrue(Pact.dataManager.getHomeWorkoutAttendance(false).isInProgressLocal());

        restart(app, "homeWorkoutAttendanceSecondary");
        TestApp.idleUntil(() -> Pact.dataManager.getHomeWorkoutAttendance(false) != null);
        List<Intent> recover = sent(HomeWorkoutAttendanceService.class);
        assertEquals(1, recover.size());
        Robolectric.buildService(HomeWorkoutAttendanceService.class, recover.get(0)).create().get().onHandleIntent(recover.get(0));
        TestApp.idle();
        assertTrue(hit("CRASH_RECOVERED_HOME_INVALID"));
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(1, sent(HomeWorkoutAccelerometerService.class).size());
    }

    /** The device restarts: its alarms, notifications and the app's process (its cached workout too) are gone; the app starts again. */
    private void restart(Application app, String cachedWorkout) throws Exception {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
            a.operation.cancel();
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }
        newProcess();
        Field cache = DataManager.class.getDeclaredField("cacheManager");
        cache.setAccessible(true);
        Field slot = CacheManager.class.getDeclaredField(cachedWorkout);
        slot.setAccessible(true);
        slot.set(cache.get(Pact.dataManager), null);
        app.onCreate();
    }

    /** Whether the app sent the analytics event with the given label. */
    private static boolean hit(String label) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.contains(label)) {
                return true;
            }
        }
        return false;
    }
}
