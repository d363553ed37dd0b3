/*
 * Lets activities react to a pact change. A subclass implements onPactChanged, and the nested
 * Transmitter sends the broadcast whose action matches getBroadcastAction. The intent's contents
 * are ignored, so any broadcast with this action triggers the callback.
 */
package com.ralratra.android.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralratra.android.broadcast.abs.BaseBroadcastReceiver;
import com.ralratra.android.broadcast.abs.BaseBroadcastTransmitter;

public abstract class ChangePactBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public String getBroadcastAction() {
        // Must stay identical to the action given to the Transmitter constructor, or sent
        // broadcasts never reach this receiver.
        return "com.ralratra.android.broadcast.ChangePactBroadcastReceiver.BROADCAST_CHANGE_PACT";
    }

    protected ChangePactBroadcastReceiver (Activity activity) {
        super(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onPactChanged();
    }

    public abstract void onPactChanged();

    public static class Transmitter extends BaseBroadcastTransmitter {
        public Transmitter(Activity activity) {
            super(activity, "com.ralratra.android.broadcast.ChangePactBroadcastReceiver.BROADCAST_CHANGE_PACT");
        }

        @Override
        public void sendBroadcast() {
            super.sendBroadcast();
        }
    }
}
