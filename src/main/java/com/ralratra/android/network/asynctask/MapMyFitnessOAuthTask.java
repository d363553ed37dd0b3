/*
 * Runs the same OAuth 1 flow as the Fitbit task against the MapMyFitness API host with its own
 * keys and callback URI, still through the Fitbit client classes. The service is static and is
 * created only by a REQUEST_TOKEN task, so an ACCESS_TOKEN task depends on an earlier
 * request-token task in the same process.
 */
package com.ralratra.android.network.asynctask;

import android.content.Context;

import com.fitbit.api.client.FitbitApiClientAgent;
import com.fitbit.api.client.LocalUserDetail;
import com.fitbit.api.client.service.FitbitAPIClientService;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.constants.OAuthConstants;

public class MapMyFitnessOAuthTask
extends OAuth1Task {
	/**
	 * This is kept apart from the Fitbit task's service, but both are built over the same static
	 * caches declared in OAuth1Task.
	 */
	private static FitbitAPIClientService<FitbitApiClientAgent> mapMyFitnessApiService;

	public MapMyFitnessOAuthTask(Context context, RequestType type,
			OAuth1ResponseListener listener) {
		super(context, AppType.MAPMYFITNESS, type, listener);
		// Only the request-token step replaces the service. Each new authorization therefore
		// starts with a fresh client, and the access-token step reuses it.
		if(this.mRequestType == RequestType.REQUEST_TOKEN)
			MapMyFitnessOAuthTask.mapMyFitnessApiService = new FitbitAPIClientService<FitbitApiClientAgent>(new FitbitApiClientAgent("api.mapmyfitness.com/3.1", "http://www.mapmyfitness.com", MapMyFitnessOAuthTask.credentialsCache),
					OAuthConstants.MapMyFitness.CONSUMER_KEY,
					OAuthConstants.MapMyFitness.CONSUMER_SECRET,
					MapMyFitnessOAuthTask.credentialsCache,
					MapMyFitnessOAuthTask.entityCache,
					MapMyFitnessOAuthTask.subscriptionStore
					);
	}

	@Override
	protected LocalUserDetail getLocalUserDetail() {
		return new LocalUserDetail("-");
	}

	@Override
	protected String getCallbackUri() {
		return "gpoauth://mapmyfitness";
	}

	@Override
	protected FitbitAPIClientService<FitbitApiClientAgent> getAPIService() {
		return MapMyFitnessOAuthTask.mapMyFitnessApiService;
	}
}
