package com.ralratra.android.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralratra.android.model.helper.SavedRemindersModel;
import com.ralratra.android.service.PactReminderService;

import java.util.Random;

import org.joda.time.DateTime;

/**
 * This is a daily alarm process to notify the user about their pacts
 *
 * Based on known requirements of "Receivers" Android will not continue after onReceive() is
 *  completed, but the "Service" being started may still be running
 *
 * This broadcast receiver exists to announce exactly one thing, that Android's alarm service
 *  wants the PactReminderService / the data manager to evaluate whether or not to launch the
 *  push notification to the user.
 */
public class PactReminderBroadcastReceiver extends BroadcastReceiver {

    /**
     * Always returns the same intent as there is only ever 1 system that needs to be notified
     *
     * NOTE: If multiple pending alarm intents are generated in quick succession, it
     *  might be necessary to construct these alarm intents in rotation to maintain the uniqueness
     *  of the alarm.
     *
     * @param context Pass of the context
     * @return The static single intent to schedule the alarm for daily reminders
     */
    public static Intent getAlarmIntent(Context context) {
        return new Intent(context, PactReminderBroadcastReceiver.class);
    }

    /**
     * Returns the next timestamp when the reminder should occur
     */
    public static DateTime getNextScheduledAlarmTime(int hour, int minute) {
        // Keeps today's date and the current seconds and millis. At 14:30:15, hour 9 minute 0
        // gives 09:00:15, which is past, so tomorrow. Hour 14 minute 30 also rolls to tomorrow,
        // since this instant was taken before now.
        DateTime nextAlarm = new DateTime()
                .withHourOfDay(hour)
                .withMinuteOfHour(minute);
        DateTime now = new DateTime();
        if (nextAlarm.isBefore(now)) {
            nextAlarm = nextAlarm.plusDays(1);
        }
        return nextAlarm;
    }

    /**
     * This is the launcher to place the pending alarm / intent with the OS scheduler
     *
     * @param context The context to use for accessing the alarm manager
     * @param savedReminders The saved reminder settings containing the preferred target time
     */
    public static void updateAlarm(Context context, SavedRemindersModel savedReminders) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        DateTime nextAlarmTime = getNextScheduledAlarmTime(
            savedReminders.getAlarmHour(),
            savedReminders.getAlarmMinute());

        // One-shot alarm that wakes the device. Request code 0 with FLAG_UPDATE_CURRENT replaces
        // any earlier reminder alarm instead of adding another.
        alarmManager.set(
            AlarmManager.RTC_WAKEUP,
            nextAlarmTime.getMillis(),
            PendingIntent.getBroadcast(
                context,
                0,
                getAlarmIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Holds a wake lock while PactReminderService starts; it stays held until
     * completeWakefulIntent is called with the service intent.
     */
    public static class ServiceStarter
            extends WakefulBroadcastReceiver {
        public static Intent getServiceStarterAlarmIntent(Context context) {
            return new Intent(context, ServiceStarter.class);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Intent service = new Intent(context, PactReminderService.class);
            startWakefulService(context, service);
        }
    }

    /**
     * This is the handler when Android's alarm engine triggers a normal alert event
     *
     * @param context The context is only used for negotiating with system APIs
     * @param intent Unused alarm-triggering intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        /*
         * The reminder service is started through the wakeful service starter
         */
        PendingIntent serviceStarterIntent = PendingIntent.getBroadcast(
            context,
            0,
            ServiceStarter.getServiceStarterAlarmIntent(context),
            PendingIntent.FLAG_CANCEL_CURRENT);

        /*
         * Launch the service starter at a random time within the next 60 seconds
         */
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Delay is whole seconds from 0 to 59, so 0 to 59000 ms. FLAG_CANCEL_CURRENT above keeps
        // only one starter pending.
        Random randomSeconds = new Random();
        // Counted from boot, so wall-clock changes do not move it.
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + randomSeconds.nextInt(60) * 1000,
            serviceStarterIntent);

        /*
         * The actual processing work for comparing the user's workouts with their reminders settings
         *  will be done in the service launched
         */
    }
}
