/*
 * Notifies activities that the profile changed. Subclasses implement profileChanged, and the
 * nested Transmitter, which accepts any Context, broadcasts the action that getBroadcastAction
 * returns. The intent's contents are ignored.
 */
package com.ralratra.android.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralratra.android.broadcast.abs.BaseBroadcastReceiver;
import com.ralratra.android.broadcast.abs.BaseBroadcastTransmitter;

public abstract class ProfileChangedReceiver extends BaseBroadcastReceiver {
    @Override
    public String getBroadcastAction() {
        // The string names ProfileChangedBroadcastRelay rather than this class, but it only has to
        // match the Transmitter's action. Changing one without the other stops delivery with no
        // error.
        return "com.ralratra.android.broadcast.ProfileChangedBroadcastRelay.BROADCAST_PROFILE_CHANGED";
    }

    protected ProfileChangedReceiver (Activity activity) {
        super(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        profileChanged();
    }
    public abstract void profileChanged();

    public static class Transmitter extends BaseBroadcastTransmitter {
        public Transmitter(Context context){
            super(context,"com.ralratra.android.broadcast.ProfileChangedBroadcastRelay.BROADCAST_PROFILE_CHANGED");
        }

        @Override
        public void sendBroadcast(){
            super.sendBroadcast();
        }
    }
}
