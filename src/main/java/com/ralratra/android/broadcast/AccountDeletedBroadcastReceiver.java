/*
 * Schedules, cancels and carries out a delayed account deletion through AlarmManager. setAlarm and
 * clearAlarm build identical PendingIntents (request code 0, an explicit intent to this receiver),
 * so clearAlarm cancels whatever setAlarm registered. When the alarm fires, onReceive clears and
 * commits all preferences, then deletes the stored user model and the gym attendance model.
 */
package com.ralratra.android.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralratra.android.Pact;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;

public class AccountDeletedBroadcastReceiver extends BroadcastReceiver {
    public static void setAlarm(Context context, long at) {
        Log.d(AccountDeletedBroadcastReceiver.class.getName(), "Scheduling deletion for " + String.valueOf(at));

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent deletionIntent = new Intent(context, AccountDeletedBroadcastReceiver.class);

        PendingIntent pendingDeletionIntent = PendingIntent.getBroadcast(context, 0, deletionIntent, 0);
        // at is wall-clock milliseconds. RTC does not wake the device, so a deletion that falls
        // due during sleep is delivered at the next wake-up. Alarms do not survive a reboot, which
        // is why the boot receiver re-registers this one.
        am.set(AlarmManager.RTC, at, pendingDeletionIntent);
    }

    public static void clearAlarm(Context context) {
        Log.d(AccountDeletedBroadcastReceiver.class.getName(), "Clearing deletion schedule");

        Intent deletionIntent = new Intent(context, AccountDeletedBroadcastReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, deletionIntent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(AccountDeletedBroadcastReceiver.class.getName(), "Alarm went off, clearing prefs and user");

        final PreferencesModel preferencesModel = PreferencesModel.getInstance(context);
        preferencesModel.clearAllData();
        // Runs right after clearAllData so the emptied preferences are written before the user and
        // attendance data are removed.
        preferencesModel.commit();
        Pact.dataManager.deleteUserModel();
        GymAttendanceModel.deleteModel();
    }
}
