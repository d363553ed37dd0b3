/*
 * Turns every incoming GCM message into a notification whose tap opens MainTabActivity_ with the
 * whole message bundle copied into the intent extras.
 */
package com.ralratra.android.gcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.notification.NotificationHelper;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        showNotificationFromBundle(data);
    }

    private void showNotificationFromBundle(Bundle data) {
        Log.i(MyGcmListenerService.class.getSimpleName(), data.toString());
        // A missing key gives null, which is passed on to the notification unchanged.
        String message = data.getString("alert");
        String title = data.getString("title");
        Intent intent = new Intent(this, MainTabActivity_.class);
        intent.putExtras(data);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier pending intent for this
        // activity, so only the newest notification's tap still delivers its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationHelper.showNotification(this, title, message, null, pendingIntent, NotificationHelper.NotificationType.DEFAULT, false);
    }
}
