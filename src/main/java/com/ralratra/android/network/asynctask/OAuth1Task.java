/*
 * Runs either step of an OAuth 1 authorization in the background and reports the outcome to a
 * listener on the UI thread. Subclasses supply the API service, the callback URI and the local
 * user, and the request type picks the progress message and the path through doInBackground. The
 * REQUEST_TOKEN step fetches an authorization URL. The ACCESS_TOKEN step looks up credentials by
 * temp token, exchanges the verifier if needed and returns the cached credentials. The caches are
 * static, so credentials saved in the first step are found in the second even by a new task
 * instance.
 */
package com.ralratra.android.network.asynctask;

import android.content.Context;
import android.net.Uri;

import com.fitbit.api.FitbitAPIException;
import com.fitbit.api.client.FitbitAPIEntityCache;
import com.fitbit.api.client.FitbitApiClientAgent;
import com.fitbit.api.client.FitbitApiCredentialsCache;
import com.fitbit.api.client.FitbitApiCredentialsCacheMapImpl;
import com.fitbit.api.client.FitbitApiEntityCacheMapImpl;
import com.fitbit.api.client.FitbitApiSubscriptionStorage;
import com.fitbit.api.client.FitbitApiSubscriptionStorageInMemoryImpl;
import com.fitbit.api.client.LocalUserDetail;
import com.fitbit.api.client.service.FitbitAPIClientService;
import com.fitbit.api.model.APIResourceCredentials;
import com.ralratra.android.R;
import com.ralratra.android.connectapp.AppType;

public abstract class OAuth1Task
extends BlockingTask<String, Void, Object> {
	public static enum RequestType {
		REQUEST_TOKEN,
		ACCESS_TOKEN;
	}

	public static interface OAuth1ResponseListener {
		public void onResponseSuccess(OAuth1Task task, RequestType type, Object response);
		public void onResponseFailure(OAuth1Task task, RequestType type, FitbitAPIException exception);
	}

	protected static final FitbitAPIEntityCache entityCache = new FitbitApiEntityCacheMapImpl();
	protected static final FitbitApiCredentialsCache credentialsCache = new FitbitApiCredentialsCacheMapImpl();
	protected static final FitbitApiSubscriptionStorage subscriptionStore = new FitbitApiSubscriptionStorageInMemoryImpl();

	protected OAuth1ResponseListener mResponseListener = null;
	/**
	 * doInBackground sets this on any failure. onPostExecute checks it instead of the result, so a
	 * null result with no exception still goes to onResponseSuccess.
	 */
	protected FitbitAPIException mException = null;

	protected RequestType mRequestType;
	protected AppType mAppType;

	public OAuth1Task(Context context, AppType appType, RequestType type, OAuth1ResponseListener listener) {
		super(context);
		this.mRequestType = type;
		this.mAppType = appType;
		// For example, REQUEST_TOKEN picks the request-token message, and either message is
		// formatted with the app's display name from AppType.
		int messageId = (this.mRequestType == RequestType.REQUEST_TOKEN) ? R.string.pact_connant_get_request_token_message : R.string.pact_connant_get_access_token_message;
		this.mProgress.setMessage(context.getString(messageId, context.getString(this.mAppType.getAppNameId())));
		this.mResponseListener = listener;
	}

	@Override
	protected Object doInBackground(String... params) {
		Object response = null;
		FitbitAPIClientService<FitbitApiClientAgent> apiService = this.getAPIService();
		if(this.mRequestType == RequestType.REQUEST_TOKEN) {
			try {
				response = apiService.getResourceOwnerAuthorizationURL(this.getLocalUserDetail(), this.getCallbackUri());
			} catch (FitbitAPIException e) {
				this.mException = e;
			}
		} else {
			// params must hold the temp token first and the verifier second. Fewer than two values
			// throws ArrayIndexOutOfBoundsException on the background thread.
			String tempToken = params[0];
			String tempTokenVerifier = params[1];
			APIResourceCredentials resourceCredentials = apiService.getResourceCredentialsByTempToken(tempToken);
			if(resourceCredentials == null) {
				this.mException = new FitbitAPIException("No resource credentials found for the temp token.");
				return response;
			}
			// Credentials that are already authorized skip the exchange, so running the step again
			// with the same token only reads the cache again.
			if(!resourceCredentials.isAuthorized()) {
				resourceCredentials.setTempTokenVerifier(tempTokenVerifier);
				try {
					apiService.getTokenCredentials(new LocalUserDetail(resourceCredentials.getLocalUserId()));
				} catch (FitbitAPIException e) {
					this.mException = e;
					return response;
				}
			}
			// The result is read back from the client's credentials cache, not taken from the
			// exchange call, and is keyed by the same local user id.
			response = apiService.getClient().getCredentialsCache().getResourceCredentials(new LocalUserDetail(resourceCredentials.getLocalUserId()));
		}
		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(this.mException == null) {
			Object response = result;
			if (this.mRequestType == RequestType.REQUEST_TOKEN) {
				// This runs only when there is no exception and the result is the authorization
				// URL string. The callback URI is added as an oauth_callback query parameter, and
				// the listener gets a Uri, not a String.
				response = Uri.parse((String) result).buildUpon().appendQueryParameter("oauth_callback", this.getCallbackUri()).build();
			}
			this.mResponseListener.onResponseSuccess(this, this.mRequestType, response);
		} else
			this.mResponseListener.onResponseFailure(this, this.mRequestType, this.mException);
	}

	protected abstract LocalUserDetail getLocalUserDetail();
	protected abstract String getCallbackUri();
	protected abstract FitbitAPIClientService<FitbitApiClientAgent> getAPIService();
}
