/*
 * Runs one step of Twitter's OAuth flow in the background through the client returned by
 * TwitterHelper. REQUEST_TOKEN asks for a request token with a callback built from the app's URL
 * scheme. ACCESS_TOKEN trades a saved request token and verifier for an access token. The result
 * is cast and passed to the listener method that matches the type.
 */
package com.ralratra.android.network.asynctask;

import android.content.Context;

import com.ralratra.android.R;
import com.ralratra.android.twitter.TwitterHelper;

import java.util.Locale;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOauthTask
extends BlockingTask<String, Void, Object> {
	public enum TYPE {
		REQUEST_TOKEN,
		ACCESS_TOKEN
	}

	protected TYPE mType;
	protected TwitterAuthorizeListener mListener;
	private RequestToken requestToken;
	private String oauthVerifier;

	public TwitterOauthTask(Context context, TYPE type, TwitterAuthorizeListener listener) {
		super(context);
		this.mType = type;
		this.mListener = listener;
	}

	/**
	 * The access-token step needs this constructor, because with the three-argument one both
	 * fields stay null.
	 */
	public TwitterOauthTask(Context context, TYPE type, RequestToken requestToken, String oauthVerifier, TwitterAuthorizeListener listener) {
		this(context, type, listener);
		this.requestToken = requestToken;
		this.oauthVerifier = oauthVerifier;
	}

	@Override
	protected Object doInBackground(String... params) {
		switch (this.mType) {
		case REQUEST_TOKEN:
			try {
				return TwitterHelper.getTwitter().getOAuthRequestToken(String.format(Locale.getDefault(), "%s://twitter", this.mContext.getString(R.string.url_app_schema)));
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			break;
		case ACCESS_TOKEN:
			try {
				return TwitterHelper.getTwitter().getOAuthAccessToken(this.requestToken, this.oauthVerifier);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		// This is reached after any TwitterException, which is only printed, so the listener
		// receives null instead of a token.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(this.mType == TYPE.REQUEST_TOKEN) {
			this.mListener.requestTokenReceived((RequestToken) result);
		} else if(this.mType == TYPE.ACCESS_TOKEN) {
			this.mListener.accessTokenReceived((AccessToken) result);
		}
	}
}
