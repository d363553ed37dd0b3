/*
 * Holds the reply to an OAuth token request; it counts as successful only when an access token
 * arrived, and it never supplies error text of its own.
 */
package com.ralratra.android.network.request;

import android.text.format.DateUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class OAuthResponse implements PactResponseValidator.PactResponseValidatable {

    @JsonProperty("access_token")
    protected String mAccessToken;

    @JsonProperty("expires_in")
    protected int mExpiresIn;

    public OAuthResponse() {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public boolean responseSuccess() {
        return mAccessToken != null;
    }

    @Override
    public String getResponseErrorMessage() {
        return null;
    }

    /**
     * Multiplying int seconds by a long constant yields long milliseconds; for example, expires_in
     * 3600 gives 3600000.
     */
    public long getExpirationMillis() {
        return mExpiresIn * DateUtils.SECOND_IN_MILLIS;
    }
}
