/*
 * Tests the daily workout reminder. The time chosen in the reminders settings sets a daily alarm.
 * Firing that alarm runs a chain of receiver, then starter alarm, then PactReminderService, and
 * the chain may post one notification. fireDailyAlarm plays this chain by hand, because the shadow
 * alarm manager only records alarms. One test covers the chosen time, per-type ticks and re-arming
 * after boot; the other covers a break, which reminds only when it ends today.
 */
package com.ralratra.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.Screens;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.broadcast.DeviceBootBroadcastReceiver;
import com.ralratra.android.broadcast.PactReminderBroadcastReceiver;
import com.ralratra.apptest.AppTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ReminderTest {

    /**
     * The Robolectric application and its alarm and notification services, read through shadows to
     * see what the app scheduled and posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The daily alarm goes off: its receiver schedules the service starter, which starts the reminder service. */
    private void fireDailyAlarm(ScheduledAlarm daily) throws Exception {
        // Cleared first, so the service found below is the one this firing started and not one
        // left over from an earlier call.
        shadowOf(app).clearStartedServices();
        daily.operation.send();
        TestApp.idle();
        // The receiver schedules a second alarm of elapsed-realtime type instead of starting the
        // service itself. Sending that alarm's pending intent is what starts the service.
        ScheduledAlarm starter = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, starter.getType());
        starter.operation.send();
        TestApp.idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PactReminderService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the service is built here and its start
        // command is run so that it does its work.
        Robolectric.buildService(PactReminderService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void chosenTimeAndTypesDriveTheDailyReminderAndABootSetsTheAlarmAgain() throws Exception {
        new ServerUser("Rita", "reminder-daily@example.com", "secret1").addPaidPact(1, 7);
        FragmentActivity main = (FragmentActivity) ServerUser.signInThroughApp("reminder-daily@example.com", "secret1");
        Screens.openSettingsRow(main, R.string.settings__reminders);
        View reminders = Screens.fragment(main, "com.ralratra.android.fragment.RemindersFragment").getView();

        reminders.findViewById(R.id.reminders_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 is confirmed with the positive button; the scheduled trigger time must then read
        // 7:30 and lie in the future.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        ScheduledAlarm daily = shadowOf(alarms).getNextScheduledAlarm();
        DateTime at = new DateTime(daily.getTriggerAtMs());
        assertEquals(7, at.getHourOfDay());
        assertEquals(30, at.getMinuteOfHour());
        assertTrue(at.isAfterNow());
        assertEquals(PactReminderBroadcastReceiver.class.getName(),
                shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());

        // Gym unticked: the 7-day gym pact, urgent all week, gives no reminder
        ListView types = (ListView) reminders.findViewById(R.id.reminders_list);
        // Without measure and layout the list has no child views, and getChildAt(0) would give no
        // row to click.
        types.measure(0, 0);
        types.layout(0, 0, 480, 800);
        View gymRow = types.getChildAt(0);
        // Row 0 is taken as the gym type; each click toggles its check box, so this click unticks
        // it and the one further down ticks it again.
        types.performItemClick(gymRow, 0, 0);
        assertFalse(((CheckBox) gymRow.findViewById(R.id.reminders_check)).isChecked());
        fireDailyAlarm(daily);
        // The expected result is no notification, which can't be waited for. The test sleeps to
        // give the service time to finish before checking.
        Thread.sleep(3000);
        TestApp.idle();
        assertEquals(0, shadowOf(notifications).size());

        types.performItemClick(gymRow, 0, 0);
        fireDailyAlarm(daily);
        // With gym ticked again, the same pact gives exactly one reminder, and that reminder opens
        // the main tab screen.
        TestApp.idleUntil(() -> shadowOf(notifications).size() == 1);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_workout_reminder_title), shadowOf(reminder).getContentTitle());
        assertFalse(shadowOf(reminder).getContentText().toString().contains("(("));
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // A reboot drops the alarms; BOOT_COMPLETED sets the daily one again at the chosen time
        alarms.cancel(daily.operation);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app, DeviceBootBroadcastReceiver.class)));
        TestApp.idle();
        DateTime again = new DateTime(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, again.getHourOfDay());
        assertEquals(30, again.getMinuteOfHour());
    }

    /** The week's one workout is done, so only the break can remind, and only on the day it ends. */
    @Test
    public void aBreakRemindsOnlyOnTheDayItEnds() throws Exception {
        ServerUser user = new ServerUser("Bree", "reminder-break@example.com", "secret1");
        user.addPaidPact(1, 1);
        // The regex keeps the first "id" number in the response, which is the new attendance's id;
        // that attendance is then checked out with timestamp 1800.
        String workout = user.send("POST", "api/attendances/home_workout", "").replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        user.send("POST", "api/attendances/" + workout + "/check_out", "timestamp=1800");
        // monday is this ISO week's Monday. On a Wednesday it is two days back; on a Monday it is
        // today.
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
        // A break from Monday to tomorrow covers today but does not end today, so no reminder is
        // expected.
        user.send("POST", "api/breaks", "pact_type=1&start_date=" + monday + "&end_date=" + today.plusDays(1));
        ServerUser.signInThroughApp("reminder-break@example.com", "secret1");
        ScheduledAlarm daily = shadowOf(alarms).getNextScheduledAlarm();
        fireDailyAlarm(daily);
        Thread.sleep(3000);
        TestApp.idle();
        assertEquals(0, shadowOf(notifications).size());

        // A break that ends today is the case that reminds. The notification text must be one of
        // the break reminder strings.
        user.send("POST", "api/breaks", "pact_type=1&start_date=" + monday + "&end_date=" + today);
        fireDailyAlarm(daily);
        TestApp.idleUntil(() -> shadowOf(notifications).size() == 1);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.notification_workout_reminder_break))
                .contains(shadowOf(reminder).getContentText().toString()));
    }
}
