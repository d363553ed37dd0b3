package com.fitbit.api.client;

/**
 * Stand-in for the Fitbit Java client's LocalUserDetail: the app's id of a local user.
 */
public class LocalUserDetail {

    private final String userId;

    public LocalUserDetail(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
