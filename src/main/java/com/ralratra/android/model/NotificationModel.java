/*
 * Maps a push notification's title, message, linked feed item and type from JSON. A static helper
 * reads a notification id from a Bundle.
 */
package com.ralratra.android.model;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.feed.FeedItemModel;

public class NotificationModel extends BaseModel<NotificationModel> {

    @JsonProperty("title")
    private String title;

    @JsonProperty("message")
    private String message;

    @JsonProperty("feed_item")
    private FeedItemModel feedItem;

    @JsonProperty("notification_type")
    private int notificationType;

    @SuppressWarnings("FieldCanBeLocal")
    private int version = 1;

    /**
     * Parses the Bundle's "id" string as a long and falls back to 0 on failure. For example, "42"
     * gives 42, while a missing id becomes "null", fails to parse and gives 0.
     */
    public static long getNotificationIdFromParseData(final Bundle bundle) {
        long retVal;
        try {
            retVal = Long.valueOf(String.valueOf(bundle.getString("id")));
        } catch (NumberFormatException | ClassCastException ignored) {
            retVal = 0;
        }
        return retVal;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public FeedItemModel getFeedItem() {
        return feedItem;
    }

    public int getNotificationType() {
        return notificationType;
    }

}
