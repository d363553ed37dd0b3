package com.fitbit.api.client;

/**
 * Stand-in for the Fitbit Java client's FitbitApiClientAgent (not served by the registries here):
 * it keeps the hosts and the credentials cache; it makes no requests.
 */
public class FitbitApiClientAgent {

    private final String webBaseUrl;
    private final FitbitApiCredentialsCache credentialsCache;

    public FitbitApiClientAgent(String apiBaseUrl, String webBaseUrl, FitbitApiCredentialsCache credentialsCache) {
        this.webBaseUrl = webBaseUrl;
        this.credentialsCache = credentialsCache;
    }

    public String getWebBaseUrl() {
        return webBaseUrl;
    }

    public FitbitApiCredentialsCache getCredentialsCache() {
        return credentialsCache;
    }
}
