package com.ralratra.android.model.feed;

/**
 * Who may see a feed item; the int value is what the server and the preferences store.
 */
public enum FeedItemPrivacy {
    PUBLIC(0),
    PRIVATE(1);

    private final int value;

    FeedItemPrivacy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values are treated as public, the default privacy.
     */
    public static FeedItemPrivacy fromValue(int value) {
        for (FeedItemPrivacy privacy : values()) {
            if (privacy.value == value) {
                return privacy;
            }
        }
        return PUBLIC;
    }
}
