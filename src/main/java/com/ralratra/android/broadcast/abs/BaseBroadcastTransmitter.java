/*
 * Holds one Intent built from the action given at construction. Subclasses can add extras through
 * getBroadcastIntent before calling sendBroadcast, and each send reuses that same Intent through
 * the stored context.
 */
package com.ralratra.android.broadcast.abs;

import android.content.Context;
import android.content.Intent;

public class BaseBroadcastTransmitter {

    private Intent broadcastIntent;
    private Context context;

    protected BaseBroadcastTransmitter(Context context, String action) {
        this.context = context;
        broadcastIntent = new Intent(action);
    }

    protected Intent getBroadcastIntent() {
        return broadcastIntent;
    }

    protected void sendBroadcast() {
        context.sendBroadcast(broadcastIntent);
    }
}
