/*
 * Ties a broadcast receiver to one activity. Subclasses supply a single action string, which
 * registerWithActivity wraps in an IntentFilter before registering on the stored activity. Call
 * unregisterWithActivity only after registering, since Android throws when unregistering an
 * unknown receiver.
 */
package com.ralratra.android.broadcast.abs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private final Activity hostActivity;

    public BaseBroadcastReceiver(Activity hostActivity) {
        super();
        this.hostActivity = hostActivity;
    }

    protected Activity getActivity() {
        return hostActivity;
    }

    public void registerWithActivity() {
        IntentFilter filter = new IntentFilter(getBroadcastAction());
        getActivity().registerReceiver(this, filter);
    }

    public void unregisterWithActivity() {
        getActivity().unregisterReceiver(this);
    }

    protected abstract String getBroadcastAction();
}
