/*
 * Supplies the Fitbit API endpoints, keys and callback URI to the shared OAuth 1 flow in
 * OAuth1Task. The API service is static. A REQUEST_TOKEN task builds it over the parent's static
 * caches, and a later ACCESS_TOKEN task reuses that same instance, so the request-token task must
 * be constructed first in the same process.
 */
package com.ralratra.android.network.asynctask;

import android.content.Context;

import com.fitbit.api.client.FitbitApiClientAgent;
import com.fitbit.api.client.LocalUserDetail;
import com.fitbit.api.client.service.FitbitAPIClientService;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.constants.OAuthConstants;

public class FitbitOAuthTask
extends OAuth1Task {	
	/**
	 * This stays null until a REQUEST_TOKEN task is constructed, and getAPIService returns it as
	 * is.
	 */
	private static FitbitAPIClientService<FitbitApiClientAgent> fitbitApiService;

	public FitbitOAuthTask(Context context, RequestType type,
			OAuth1ResponseListener listener) {
		super(context, AppType.FITBIT, type, listener);
		if(this.mRequestType == RequestType.REQUEST_TOKEN)
			FitbitOAuthTask.fitbitApiService = new FitbitAPIClientService<FitbitApiClientAgent>(new FitbitApiClientAgent("api.fitbit.com", "http://www.fitbit.com", FitbitOAuthTask.credentialsCache),
					OAuthConstants.Fitbit.CONSUMER_KEY,
					OAuthConstants.Fitbit.CONSUMER_SECRET,
					FitbitOAuthTask.credentialsCache,
					FitbitOAuthTask.entityCache,
					FitbitOAuthTask.subscriptionStore
					);
	}

	@Override
	protected LocalUserDetail getLocalUserDetail() {
		return new LocalUserDetail("-");
	}

	@Override
	protected String getCallbackUri() {
		return "gpoauth://fitbit";
	}

	@Override
	protected FitbitAPIClientService<FitbitApiClientAgent> getAPIService() {
		return FitbitOAuthTask.fitbitApiService;
	}
}
