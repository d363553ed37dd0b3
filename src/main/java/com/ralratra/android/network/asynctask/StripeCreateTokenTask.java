/*
 * Creates a Stripe card token off the UI thread from a map of card fields. When done, it hands
 * either the token or the StripeException to a listener.
 */
package com.ralratra.android.network.asynctask;

import android.content.Context;

import com.ralratra.android.R;
import com.stripe.exception.StripeException;
import com.stripe.model.Token;

import java.util.Map;

public class StripeCreateTokenTask extends BlockingTask<Map<String, Object>, Void, Token> {
	public static interface StripeTokenCreationListener {
		public void onResponseSuccess(Token token);
		public void onResponseFailure(StripeException exception);
	}

	protected final StripeTokenCreationListener mResponseListener;
	protected StripeException mStripeException;


	public StripeCreateTokenTask(Context context, StripeTokenCreationListener listener) {
		super(context);
		this.mResponseListener = listener;

	}

	@Override
	protected void onPreExecute() {
		// The message is set before super shows the dialog, so the text is already in place when
		// the dialog appears.
		this.mProgress.setMessage(this.mProgress.getContext().getString(R.string.pact_connant_stripe_loading));
		super.onPreExecute();
	}

	@Override
	@SafeVarargs
	protected final Token doInBackground(Map<String, Object>... params) {
		// Only the first map is used, and any other maps are ignored.
		Map<String, Object> creditCardDetails = params[0];
		Token token = null;
		try {
			token = Token.create(creditCardDetails);
		} catch (StripeException e) {
			this.mStripeException = e;
		}
		return token;
	}

	@Override
	protected void onPostExecute(Token token) {
		super.onPostExecute(token);
		// Success is decided by the stored exception, not by whether the token is null.
		if(this.mStripeException == null)
			this.mResponseListener.onResponseSuccess(token);
		else
			this.mResponseListener.onResponseFailure(this.mStripeException);
	}
}
