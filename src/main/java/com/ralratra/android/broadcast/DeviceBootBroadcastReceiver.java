package com.ralratra.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralratra.android.Pact;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.helper.SavedRemindersModel;

import java.util.Calendar;

/**
 * Receives a BOOT_COMPLETED message from the OS which we should respond to by setting any
 *  alarms that should be retained across reboots
 */
public class DeviceBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferencesModel prefsModel = PreferencesModel.getInstance(context);

        // Re-enable the delayed account deletion alarm
        Calendar deletionDate = prefsModel.getAccountDeletionDate();
        // A deletion date already in the past makes the alarm fire right away.
        if (deletionDate != null) {
            // Re-register the alarm
            AccountDeletedBroadcastReceiver.clearAlarm(context);
            AccountDeletedBroadcastReceiver.setAlarm(context, deletionDate.getTimeInMillis());
        }

        // Re-schedule the reminder alarm
        String authToken = prefsModel.getAuthToken();
        // Reminders are rescheduled only while an auth token is stored.
        if (authToken != null) {
            SavedRemindersModel remindersModel = Pact.dataManager.getSavedReminders();
            PactReminderBroadcastReceiver.updateAlarm(context, remindersModel);
        }
    }
}
