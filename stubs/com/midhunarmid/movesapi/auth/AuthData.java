package com.midhunarmid.movesapi.auth;

/**
 * Stand-in for the Moves API library's AuthData: the user id and access token of a sign-in.
 */
public class AuthData {

    private final String userID;
    private final String accessToken;

    public AuthData(String userID, String accessToken) {
        this.userID = userID;
        this.accessToken = accessToken;
    }

    public String getUserID() {
        return userID;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
