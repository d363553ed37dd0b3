package com.fitbit.api.client;

import com.fitbit.api.model.APIResourceCredentials;

/**
 * Stand-in for the Fitbit Java client's credentials cache: OAuth credentials by local user and by
 * temporary token.
 */
public interface FitbitApiCredentialsCache {

    APIResourceCredentials getResourceCredentials(LocalUserDetail user);

    APIResourceCredentials getResourceCredentialsByTempToken(String tempToken);

    void saveResourceCredentials(LocalUserDetail user, APIResourceCredentials credentials);
}
