/*
 * Holds one local user's OAuth 1 values. The user id and the temporary token are fixed when the
 * object is built, and it counts as authorized once an access token is set.
 */
package com.fitbit.api.model;

/**
 * Stand-in for the Fitbit Java client's APIResourceCredentials: a local user's OAuth 1 tokens.
 */
public class APIResourceCredentials {

    private final String localUserId;
    private final String tempToken;
    private String tempTokenVerifier;
    private String resourceId;
    private String accessToken;
    private String accessTokenSecret;

    public APIResourceCredentials(String localUserId, String tempToken) {
        this.localUserId = localUserId;
        this.tempToken = tempToken;
    }

    public boolean isAuthorized() {
        return accessToken != null;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public String getTempToken() {
        return tempToken;
    }

    public String getTempTokenVerifier() {
        return tempTokenVerifier;
    }

    public void setTempTokenVerifier(String tempTokenVerifier) {
        this.tempTokenVerifier = tempTokenVerifier;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }
}
