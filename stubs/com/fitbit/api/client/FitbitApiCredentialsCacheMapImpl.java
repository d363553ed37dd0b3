/*
 * One map keyed by local user id holds the credentials, so saving again for the same user replaces
 * the earlier entry.
 */
package com.fitbit.api.client;

import com.fitbit.api.model.APIResourceCredentials;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Fitbit Java client's map-backed credentials cache.
 */
public class FitbitApiCredentialsCacheMapImpl implements FitbitApiCredentialsCache {

    private final Map<String, APIResourceCredentials> byUserId = new HashMap<String, APIResourceCredentials>();

    @Override
    public synchronized APIResourceCredentials getResourceCredentials(LocalUserDetail user) {
        return byUserId.get(user.getUserId());
    }

    @Override
    public synchronized APIResourceCredentials getResourceCredentialsByTempToken(String tempToken) {
        for (APIResourceCredentials credentials : byUserId.values()) {
            if (tempToken.equals(credentials.getTempToken())) {
                return credentials;
            }
        }
        return null;
    }

    @Override
    public synchronized void saveResourceCredentials(LocalUserDetail user, APIResourceCredentials credentials) {
        byUserId.put(user.getUserId(), credentials);
    }
}
