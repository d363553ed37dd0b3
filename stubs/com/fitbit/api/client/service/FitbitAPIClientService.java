package com.fitbit.api.client.service;

import com.fitbit.api.FitbitAPIException;
import com.fitbit.api.client.FitbitAPIEntityCache;
import com.fitbit.api.client.FitbitApiClientAgent;
import com.fitbit.api.client.FitbitApiCredentialsCache;
import com.fitbit.api.client.FitbitApiSubscriptionStorage;
import com.fitbit.api.client.LocalUserDetail;
import com.fitbit.api.model.APIResourceCredentials;

import java.util.UUID;

/**
 * Stand-in for the Fitbit Java client's FitbitAPIClientService (not served by the registries
 * here). The OAuth 1 steps run without a network: the request step issues a temporary token and
 * the authorize URL on the client's web host; the access step turns the temporary token and the
 * verifier the redirect brought back into the access token and secret.
 */
public class FitbitAPIClientService<C extends FitbitApiClientAgent> {

    private final C client;
    private final FitbitApiCredentialsCache credentialsCache;

    public FitbitAPIClientService(C client, String consumerKey, String consumerSecret,
            FitbitApiCredentialsCache credentialsCache, FitbitAPIEntityCache entityCache,
            FitbitApiSubscriptionStorage subscriptionStore) {
        this.client = client;
        this.credentialsCache = credentialsCache;
    }

    public C getClient() {
        return client;
    }

    public String getResourceOwnerAuthorizationURL(LocalUserDetail user, String callbackUri) throws FitbitAPIException {
        String tempToken = UUID.randomUUID().toString();
        credentialsCache.saveResourceCredentials(user, new APIResourceCredentials(user.getUserId(), tempToken));
        return client.getWebBaseUrl() + "/oauth/authorize?oauth_token=" + tempToken;
    }

    public APIResourceCredentials getResourceCredentialsByTempToken(String tempToken) {
        return credentialsCache.getResourceCredentialsByTempToken(tempToken);
    }

    public void getTokenCredentials(LocalUserDetail user) throws FitbitAPIException {
        APIResourceCredentials credentials = credentialsCache.getResourceCredentials(user);
        if (credentials == null || credentials.getTempTokenVerifier() == null) {
            throw new FitbitAPIException("No authorized request token for user " + user.getUserId());
        }
        credentials.setAccessToken(credentials.getTempToken());
        credentials.setAccessTokenSecret(credentials.getTempTokenVerifier());
        credentials.setResourceId(user.getUserId());
    }
}
