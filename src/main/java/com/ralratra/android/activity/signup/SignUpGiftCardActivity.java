/*
 * Shows the commitment length and an underlined link, and drives the last sign-up steps.
 * createPact shows a blocking progress dialog and creates a pact with a fixed stake of 10. On
 * success it records progress 2 and registers a trial. The trial callback closes the dialog and,
 * on a valid response, records progress 3 and opens the main tab screen as a new user.
 * openPaymentScreen is the other path, handing the same type, days and stake to the payment
 * screen.
 */
package com.ralratra.android.activity.signup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.HashMap;
import java.util.Map;

@DroidValidate
public class SignUpGiftCardActivity extends BasePactActivity {
	
	// Instance variables
	//
	protected PactType mPactType;

	protected int mCommitmentDays;
	
	TextView daysText;

	TextView linkText;
	
	// 'please wait' progress dialog, displayed while the pact is being
	// created and the trial registered.
	ProgressDialog progressDialog3 = null;
	
	// Activity creation methods
	//
	public static Intent obtainStartIntent(Context context, PactType whatToCommit, int commitDays) {
		// Type and days travel as intent extras set through the SignUpGiftCardActivity_ builder.
		return SignUpGiftCardActivity_.intent(context).mPactType(whatToCommit).mCommitmentDays(commitDays).get();
	}
	
	// Internal components
	//
	void underlineLink() {
		SpannableString content = new SpannableString(linkText.getText());
		// Underlines the whole current text, from 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
		linkText.setText(content);
	}
	
	void showCommitmentDays() {
		// The text already in the view serves as the format string: with '%d days' and 30 days
		// committed it becomes '30 days'.
		daysText.setText(String.format(daysText.getText().toString(), mCommitmentDays));
	}
	
	void createPact() {

		// Back presses and outside touches cannot cancel it, so it stays up until a callback or
		// the exception path dismisses it.
		progressDialog3 = new ProgressDialog(this);
		progressDialog3.setIndeterminate(true);
		progressDialog3.setCancelable(false);
		progressDialog3.setInverseBackgroundForced(false);
		progressDialog3.setCanceledOnTouchOutside(false);
		progressDialog3.setTitle(2131100274);
		progressDialog3.setMessage(getString(2131100248));
		progressDialog3.show();
		

		PactRequestManager request = new PactRequestManager(this);
		
		try {
			// The stake is fixed at 10, the same value PactCreateCallback records and
			// openPaymentScreen passes on.
			request.createPact(mCommitmentDays, 10, mPactType,true,  new PactCreateCallback());
		} catch (BadAuthTokenException ex) {
			// The fatal dialog is shown and the progress dialog closed, so the screen isn't left
			// blocked.
			FatalExceptionHandler.showFatalExceptionDialog(SignUpGiftCardActivity.this, ex);
			
			progressDialog3.dismiss();
		} 
	}
	
	void openPaymentScreen() {
		startActivity(SignUpPaymentActivity.obtainStartIntent(this, mPactType, mCommitmentDays, 10));
	}
	
	
	// Callbacks
	//
	private class D5TrialCallback extends PactCallback {

		// Private variables
		//
		private BasePactActivity activity;
		
		private PactType pactType;

		// Constructor
		//
		public D5TrialCallback(BasePactActivity activity, PactType pactType) {
			this.activity = activity;
			
			this.pactType = pactType;
		}
		
		// Overrides and interface implementations
		//
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			onTrialRegistered(url, (PactResponse)json, status);
		}
		
		// Helpers
		//
		protected void navigateToMainTab() {
			SignUpModel signUp = Pact.dataManager.getSignUpModel();
			// Progress 3 follows the 2 recorded after pact creation.
			signUp.setProgress(3);
			Pact.dataManager.setSignUpDataModel(signUp, true);

			Intent intent = new Intent(activity, MainTabActivity_.class);
			intent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_NEW_USER", true);
			// CLEAR_TOP removes any activities above an existing main tab instance in the task;
			// the boolean extra is read by that screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);

			// adjust.io trial registration tracking
			Map<String, String> params = new HashMap<String, String>();
			params.put("pact type", String.valueOf(pactType.getType()));
			AdjustIo.trackEvent("vu8v36", params);
		}
		
		public void onTrialRegistered(String url, PactResponse json, AjaxStatus status) {
			super.callback(url, json, status);
			
			
			PactResponseValidator validator = new PactResponseValidator(activity);
			
			// Dismissed before validation, so the dialog closes on failure as well as on success.
			progressDialog3.dismiss();
			if (validator.validateSafely(json, status)) {
				navigateToMainTab();
			}
		}
	}
	
	private class PactCreateCallback extends PactCallback {

		@Override
		public void callback(final String url, final Object json, AjaxStatus status) {
			onPactCreated(url, (PactResponse.Pact)json, status);
		}

		public void onPactCreated(final String url, final PactResponse.Pact json, AjaxStatus status) {
			super.callback(url, json, status);

			PactResponseValidator validator = new PactResponseValidator(SignUpGiftCardActivity.this);

			// On failure the dialog is closed here; on success it stays open through the trial
			// request and is closed by D5TrialCallback or the exception path.
			if (validator.validateSafely(json, status)) {

				SignUpModel signUp = Pact.dataManager.getSignUpModel();
				signUp.setProgress(2);
				signUp.setDaysCommitted(mCommitmentDays);
				signUp.setStakes(10);
				Pact.dataManager.setSignUpDataModel(signUp, true);

				PactRequestManager requestManager = new PactRequestManager(SignUpGiftCardActivity.this);
				try {
					// The trial callback gets the same pact type, which it reports in its tracking
					// event.
					requestManager.registerForD5Trial(mPactType, -1, new D5TrialCallback(SignUpGiftCardActivity.this, mPactType));
				} catch (BadAuthTokenException ex) {
					
					progressDialog3.dismiss();
					
					FatalExceptionHandler.showFatalExceptionDialog(SignUpGiftCardActivity.this, ex);
				}
			}
			else {
				progressDialog3.dismiss();
			}
		}
	}
}
