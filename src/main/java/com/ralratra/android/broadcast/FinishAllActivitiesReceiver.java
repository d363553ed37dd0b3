/*
 * Closes the other activities when one of them asks. Each activity that holds a receiver finishes
 * itself unless the broadcast's ACTIVITY_ID equals its own hash code, and the Transmitter puts the
 * sender's hash code into the intent before broadcasting.
 */
package com.ralratra.android.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralratra.android.broadcast.abs.BaseBroadcastReceiver;
import com.ralratra.android.broadcast.abs.BaseBroadcastTransmitter;

/**
 * only finish all activities except one that has broadcasted
 */
public class FinishAllActivitiesReceiver extends BaseBroadcastReceiver {

    public static final String FINISH_ACTIVITY = "com.ralratra.android.broadcast.FinishActivityBroadcastReceiver.FINISH_ACTIVITY";
    public static final String ACTIVITY_ID = "com.ralratra.android.broadcast.FinishActivityBroadcastReceiver.ACTIVITY_ID";

    private Activity activity;

    @Override
    public String getBroadcastAction() {
        return FINISH_ACTIVITY;
    }

    public FinishAllActivitiesReceiver(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing extra reads as 0, so every receiving activity finishes unless its hash code
        // happens to be 0.
        int activity_id = intent.getIntExtra(ACTIVITY_ID, 0);
        if (activity_id != activity.hashCode()) {
            activity.finish();
        }
    }

    public static class Transmitter extends BaseBroadcastTransmitter {
        private Activity activity;

        public Transmitter(Activity activity) {
            super(activity, FINISH_ACTIVITY);
            this.activity = activity;
        }

        public void finishAllActivitiesExceptCurrent() {
            Intent intent = getBroadcastIntent();
            // The sender's own receiver sees its hash code, so the sending activity stays open.
            int activity_id = activity.hashCode();
            intent.putExtra(ACTIVITY_ID, activity_id);
            super.sendBroadcast();
        }
    }
}
