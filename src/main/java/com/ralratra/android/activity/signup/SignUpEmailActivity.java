/*
 * Runs the email and Facebook sign-up step. After field validation and a confirmation dialog, or
 * after Facebook authorization, it sends a create-user request through PactRequestManager with the
 * device ID read in onCreate. EmailSignUpCallback serves both paths: on a valid response it stores
 * the auth token cookie, the login email (email sign-ups only) and the user model, then sets
 * sign-up progress to 1. It shows a welcome dialog whose dismissal moves on to the health
 * identifier or pact type screen. buttonInUse blocks a second Facebook tap until a callback clears
 * it.
 */
package com.ralratra.android.activity.signup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.jalsalio.droidvalidate.DVExceptions;
import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.facebook.Session;
import com.google.android.gms.analytics.HitBuilders;
import com.ralratra.android.Pact;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.health.HealthIdentifierActivity;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * Paired with the DVProcessor.validate(this) call in onContinueClicked, which checks this instance
 * before the email pattern check.
 */
@DroidValidate
public class SignUpEmailActivity extends BasePactActivity {
	
	/**
	 * The four input fields are assigned by SignUpEmailActivity_ when the layout is set; the
	 * methods here assume they are already bound.
	 */
	EditText nameField;

	EditText emailField;
	
	EditText passwordField;

	EditText confirmPasswordField;
	
	/**
	 * Device ID taken from preferences, sent with both create-user requests.
	 */
	protected int mDownloadID;
	
	/**
	 * Set when a Facebook sign-up starts and by the email confirm listener; cleared in
	 * facebookAuthComplete and onUserCreated.
	 */
	protected boolean buttonInUse = false;
	
	// Application lifecycle methods
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferencesModel preferences = PreferencesModel.getInstance(this);
		mDownloadID = preferences.getDeviceID();
		
		sGoogleAnalyticsTracker.setScreenName("/signup_email");
		sGoogleAnalyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the active Facebook session so a login begun in
		// onFacebookSignUpClicked can finish and reach FacebookAuthCallback.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}

	// Initialization
	//
	protected void addOntextChangedListeners() {
		// Only name and email get the clear-on-change behaviour; the two password fields do not.
		Utils.addClearOnTextChangeToEditText(nameField);
		Utils.addClearOnTextChangeToEditText(emailField);
	}
	
	
	// AppSee hooks 
	//
	protected void markAppSeeViews() {
		// All four inputs, passwords included, are marked sensitive for Appsee.
		Appsee.markViewAsSensitive(nameField);
		Appsee.markViewAsSensitive(emailField);
		Appsee.markViewAsSensitive(passwordField);
		Appsee.markViewAsSensitive(confirmPasswordField);
	}
	
	
	// Content descriptions for the input fields
	//
	void setContentDescriptions() {
		nameField.setContentDescription(getString(2131100385));
		emailField.setContentDescription(getString(2131100382));
		passwordField.setContentDescription(getString(2131100391));
		confirmPasswordField.setContentDescription(getString(2131100389));
	}
	
	
	// Handlers for layout and button events
	//
	void onFacebookSignUpClicked() {
		// Ignored while a sign-up is in progress; the flag stays set until FacebookAuthCallback or
		// the create-user callback clears it.
		if(!buttonInUse) {
			buttonInUse = true;
			
			hideKeyboard(emailField);

			// A true return goes straight to user creation with the helper's current token;
			// otherwise creation waits for FacebookAuthCallback.
			if(FacebookHelper.getSharedHelper(this).openForReadWithPermissionsIfNotOpen(this, true, new FacebookAuthCallback(false))) {
				createFacebookUserWithToken(FacebookHelper.getSharedHelper(this).getAccessToken(), false);
			}
		}
	}
	
	/**
	 * Creates the user from the Facebook token once authorization has completed.
	 */
	private class FacebookAuthCallback implements FacebookHelper.FacebookAuthListener {

		// Private variables
		private boolean employerChecked;
		
		// Constructor and private methods
		//
		private FacebookAuthCallback(boolean employerChecked) {
			this.employerChecked = employerChecked;
		}
		
		// Overrides and interface implementations
		//
		
		@Override
		public void facebookAuthComplete(String accessToken) {
			// Cleared before the token check, so after a failed authorization (null token) and its
			// toast the user can tap again.
			buttonInUse = false;
			if (accessToken != null) {		
				createFacebookUserWithToken(accessToken, employerChecked);
			} else {
				Toast.makeText(SignUpEmailActivity.this, 2131099843, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	void onContinueClicked() {
		DVProcessor processor = new DVProcessor();
		List<Exception> errors = processor.validate(this);

		// The email pattern is checked only when the annotation-driven validation found nothing,
		// so the alert shows either those errors or the email error, never both.
		if (errors.isEmpty()) {
			String email = emailField.getText().toString();
			if (!email.matches("[^\\s]+@[^\\s]+\\.[^\\s]{2,}")) {
				errors.add(new DVExceptions.TextViewValidationException(emailField, 2131100388)); // invalid email
			}
		}

		if (errors.isEmpty()) {
			final AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			
			confirm.setTitle(2131100739);
			confirm.setMessage(getString(2131100738, emailField.getText().toString()));
			confirm.setNegativeButton(2131100740, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Only the positive button creates the account; the negative one just closes the
			// dialog.
			confirm.setPositiveButton(2131100741, new EmailSignUpConfirmListener(false));

			confirm.show();
		} else {
			processor.getValidationAlert(this, errors).show();
		}
	}

	private class EmailSignUpConfirmListener implements DialogInterface.OnClickListener {
		
		// Private variables
		//
		protected boolean employerChecked;
		
		
		// Constructor
		//
		public EmailSignUpConfirmListener(boolean employerChecked) {
			this.employerChecked = employerChecked;
		}
		
		// Protected helpers
		//
		protected void dismissAndUnlock(DialogInterface dialog) {
			// Dismisses the dialog and sets buttonInUse, which onUserCreated clears when the
			// request answers.
			dialog.dismiss();
			
			if(!buttonInUse) {
				buttonInUse = true;
			}
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissAndUnlock(dialog);
			
			createEmailUser(employerChecked);
		}
	}
	
	
	// communicating with backend
	//
	private void createEmailUser(boolean employerChecked) {
		PactRequestManager requestManager = new PactRequestManager(this);
		
		// The confirm-password text is sent along with the password; the callback is flagged as a
		// non-Facebook sign-up so the email gets stored on success.
		requestManager.createUserEmail(nameField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString(), confirmPasswordField.getText().toString(), mDownloadID, new EmailSignUpCallback(false, employerChecked));
	}

	private void createFacebookUserWithToken(String fbToken, boolean employerChecked) {
		PactRequestManager requestManager = new PactRequestManager(this);

		// Flagged as a Facebook sign-up, so the callback does not store a login email.
		requestManager.createFacebookUser(fbToken, mDownloadID, new EmailSignUpCallback(true, employerChecked));
	}
	
	
	// Callbacks
	//
	private class EmailSignUpCallback extends PactCallback {

		// Private variables
		private boolean facebookSignUp;
		private boolean employerChecked;
		
		
		// Constructor and private methods
		//
		public EmailSignUpCallback(boolean facebookSignUp, boolean employerChecked) {
			this.facebookSignUp = facebookSignUp;
			this.employerChecked = employerChecked;
		}
		
		/**
		 * super.callback runs first for the base PactCallback handling, then buttonInUse is reset
		 * whatever the outcome. Only a response that passes validateSafely updates preferences,
		 * the data manager and sign-up progress; otherwise nothing further happens here.
		 */
		public void onUserCreated(final String url, final PactResponse.User json, final AjaxStatus status) {
			super.callback(url, json, status);

			buttonInUse = false;
			
			PactResponseValidator validator = new PactResponseValidator(SignUpEmailActivity.this);
			
			if (validator.validateSafely(json, status)) {
				PreferencesModel preferences = PreferencesModel.getInstance(SignUpEmailActivity.this);
				
				List<Cookie> cookies = status.getCookies();
				// Takes the first iphone_auth_token cookie; if none is present, the stored auth
				// token stays as it was.
				for (Cookie c : cookies) {
					if (c.getName().equals("iphone_auth_token")) {
						preferences.setAuthToken(c.getValue());
						break;
					}
				}
				
				if(!facebookSignUp)
					preferences.setUserLoginEmail(emailField.getText().toString());

				// Writes the token and email set above in a single commit.
				preferences.commit();

				Pact.dataManager.setUserModel(((PactResponse.User) result).getUser(), true);
				
				SignUpModel signUp = Pact.dataManager.getSignUpModel();
				// Progress 1 marks the account as created; SignUpGiftCardActivity later advances
				// it to 2 and then 3.
				signUp.setProgress(1);
				signUp.setEmployerChecked(employerChecked);
				Pact.dataManager.setSignUpDataModel(signUp, true);
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(SignUpEmailActivity.this);
				
				dialog.setTitle(2131100380);
				// The message resource is a format string filled with the new user's full name.
				dialog.setMessage(String.format(SignUpEmailActivity.this.getString(2131100381), ((PactResponse.User) result).getUser().getUserFullName()));
				dialog.setPositiveButton(2131099850, null);
				// The dismiss listener is set on the shown dialog, so navigation waits until the
				// user closes the welcome message.
				dialog.show().setOnDismissListener(new SignUpCompleteDismissListener(employerChecked));

				SignUpEmailActivity.this.getApplicationContext().logLocalyticsEvent("Email signup complete");

				// adjust.io user registration tracking
				Map<String, String> params = new HashMap<String, String>();
				params.put("user id", String.valueOf(((PactResponse.User) result).getUser().getId()));
				AdjustIo.trackEvent("48qgzs", params);
			}
		}
		
		// Overrides and interface implementations
		//
		@Override
		public void callback(final String url, final Object json, AjaxStatus status) {
			// Both sign-up paths end here; the cast expects the request manager to deliver a
			// PactResponse.User.
			onUserCreated(url, (PactResponse.User)json, status);
		}
		
		private class SignUpCompleteDismissListener implements DialogInterface.OnDismissListener {
			
			// Context variables
			private boolean employerChecked;
			
			// Constructor & private methods
			public SignUpCompleteDismissListener(boolean employerChecked) {
				this.employerChecked = employerChecked;
			}
			
			// Overrides & interface implementations
			//
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The employerChecked value given at construction picks the next screen: health
				// identifier when true, pact type selection otherwise.
				if(employerChecked) {
					startActivity(HealthIdentifierActivity.obtainStartIntent(SignUpEmailActivity.this, true));
				} else {
					startActivity(SignUpPactTypeActivity.obtainStartIntent(SignUpEmailActivity.this));
				}
			}

		}
	}
}
