/*
 * Reports a Parse push as delivered by reading the notification id from the intent extras and
 * asking PactRequestManager to mark that notification as received. Broadcasts without extras, or
 * whose id reads as 0, are skipped. A BadAuthTokenException from building the manager or sending
 * the request is swallowed, which leaves the notification unmarked.
 */
package com.ralratra.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.model.NotificationModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;

/**
 * Handles push notifications from Parse by marking them as received
 */
public class ParsePushReceivedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            long notificationId = NotificationModel.getNotificationIdFromParseData(extras);
            if (notificationId != 0) {
                try {
                    PactRequestManager requestManager = new PactRequestManager(context);
                    // A plain PactCallback is passed, so nothing here acts on the server's
                    // response.
                    PactCallback pactCallback = new PactCallback();
                    requestManager.markNotificationStatus(notificationId, "received", true, pactCallback);
                } catch (BadAuthTokenException e) {
                    // ignored
                }
            }
        }
    }
}
