/*
 * Callbacks through which TwitterOauthTask delivers the token for each step, or null if that step
 * failed.
 */
package com.ralratra.android.network.asynctask;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public interface TwitterAuthorizeListener {
	public void requestTokenReceived(RequestToken requestToken);
	public void accessTokenReceived(AccessToken accessToken);
}
