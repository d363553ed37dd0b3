/*
 * Builds and posts a status-bar notification with big-text style, an optional custom sound and an
 * optional ongoing flag, and can cancel it again. Each post uses this class's name as the tag and
 * the type's ordinal as the id, so there is at most one notification per NotificationType and
 * posting the same type again replaces the earlier one. clearNotification has to use the same tag
 * and id pair to remove it.
 */
package com.ralratra.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.ralratra.android.R;

public class NotificationHelper {

    /**
     * Ordinals are used as notification ids, so reordering these constants changes the id each
     * type posts and cancels under.
     */
    public enum NotificationType {
        WORKOUT_IN_PROGRESS,
        MIN_WORKOUT_TIME_LOGGED,
        WORKOUT_FINISHED,
        WORKOUT_COMPLETED_SUSPENDED,
        WOROUT_CANCELLED,
        WOROUT_CANCELLED_PROVIDER,
        PROVIDER_DISABLED,
        PACT_REMINDER,
        WORKOUT_TIMEOUT_WARNING,
        DEFAULT
    }

    public static void showNotification(Context context, String titleText, String contentText, Uri sound, PendingIntent pendingIntent, NotificationType notificationType, boolean isOngoing) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext());

        mBuilder.setSmallIcon(R.drawable.ic_pact_white_24dp);
        mBuilder.setContentTitle(titleText);
        mBuilder.setContentText(contentText);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setTicker(contentText);
        // default everything; the sound default is dropped below if a custom sound is given
        mBuilder.setDefaults(Notification.DEFAULT_ALL);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(contentText);
        style.setBigContentTitle(titleText);
        mBuilder.setStyle(style);

        // A progress call with max 0 and indeterminate false shows no progress bar, and setOngoing
        // keeps the user from dismissing the notification until clearNotification cancels it.
        if (isOngoing) {
            mBuilder.setProgress(0, 0, false);
            mBuilder.setOngoing(true);
        }

        Notification notification = mBuilder.build();

        if (sound != null) {
            notification.sound = sound;
            // if playing custom sound, we need to turn off previous sound configuration
            int notificationDefaults = notification.defaults;
            // Clearing just this bit keeps the other defaults, so with DEFAULT_ALL the vibration
            // and lights stay on while the custom Uri replaces the default sound.
            notification.defaults = notificationDefaults & ~ Notification.DEFAULT_SOUND;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String tag = NotificationHelper.class.getName();
        notificationManager.notify(tag, notificationType.ordinal(), notification);
    }

    /**
     * Posts a notification that is not ongoing, by forwarding isOngoing as false.
     */
    public static void showNotification(Context context, int titleText, int contentText, PendingIntent pendingIntent, NotificationType tag) {
        showNotification(context, titleText, contentText, pendingIntent, tag, false);
    }

    public static void showNotification(Context context, int titleText, int contentText, PendingIntent pendingIntent, NotificationType tag, boolean isOngoing) {
        // Both string resources are resolved through the context, and the sound is passed as null,
        // so notifications posted through the resource-id overloads always keep the default sound.
        showNotification(context, context.getString(titleText), context.getString(contentText), null, pendingIntent, tag, isOngoing);
    }

    /**
     * Cancels only the notification posted under this class's tag with the type's ordinal as its
     * id.
     */
    public static void clearNotification(Context context, NotificationType notificationType) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationHelper.class.getName(), notificationType.ordinal());
    }
}
