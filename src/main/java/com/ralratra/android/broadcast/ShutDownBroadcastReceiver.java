package com.ralratra.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralratra.android.Pact;
import com.ralratra.android.constants.GoogleAnalyticsHelper;
import com.ralratra.android.model.attendance.GymAttendanceModel;

public class ShutDownBroadcastReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // check if user is not done working out before shut down. Track the event
        GymAttendanceModel currentAttendance = Pact.dataManager.getGymAttendanceModel(false);
        // Acts only while a workout is in progress locally; otherwise shutdown is not tracked.
        if (currentAttendance != null && currentAttendance.isInProgressLocal()) {
            // We are in the process of a workout

            // First, check if the device battery is at most 3%
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver returns the sticky battery intent without registering anything, and
            // may return null.
            Intent batteryStatus = context.getApplicationContext().registerReceiver(null, filter);
            int storedBatteryThreshold = 3;
            if (batteryStatus != null) {
                int currentBatteryLevel;
                int scale;
                currentBatteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Level 3 of 100 gives 3 and is tracked. Level 7 of 200 gives 3.5, truncated to 3.
                // Both extras missing gives -1/-1, which is 100, so nothing is tracked.
                int batteryPctRemaining = (int) (currentBatteryLevel / (float) scale * 100);
                if (batteryPctRemaining <= storedBatteryThreshold) {
                    // Track that the device shut down on low battery during a workout
                    Tracker t = GoogleAnalytics.getInstance(context).newTracker(GoogleAnalyticsHelper.Constants.TRACKING_ID);
                    // Build and send an Event.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("SYSTEM")
                            .setAction("RECOVERY")
                            .setLabel("LOW_BATTERY_DURING_WORKOUT_AND_SHUTDOWN")
                            .build());
                }

            }
        }
    }

}
