/*
 * Signs a user in with either email and password or a Facebook token, then fetches the profile and
 * opens the main tabs. Both paths share one progress dialog and one AuthCallback. On a valid login
 * response the callback saves the login email (or clears it for Facebook), marks sign-up progress
 * as 3, stores the auth token taken from a response cookie, and only then requests the profile.
 * The three @AfterViews methods style the reset link, hide the password from Appsee recordings and
 * prefill the email, and they read view fields that must be bound first.
 */
package com.ralratra.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.facebook.Session;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

@EActivity(R.layout.activity_sign_in)
public class SignInActivity extends BasePactActivity implements FacebookHelper.FacebookAuthListener {

    /**
     * Underlined reset-password link, whose text linkifyResetText turns into a link.
     */
    @ViewById(R.id.resetPass)
    TextView linkTextView;

    @ViewById(R.id.password)
    EditText passwordField;

    @ViewById(R.id.email)
    EditText emailField;

    /**
     * Targets the SignInActivity_ subclass, which is where the layout is set and the view fields
     * and click handlers are bound.
     */
    public static Intent obtainStartIntent(Context context) {
        return new Intent(context, SignInActivity_.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the active Facebook session into the bundle so a Facebook login in progress can be
        // restored when the activity is recreated.
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the active Facebook session, which is how the result
        // of the Facebook login screen reaches the session.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @AfterViews
    protected void linkifyResetText() {

        String link = getString(R.string.lostPasswordButton);

        // Underlines the whole string, from index 0 to its length.
        SpannableString mySpannableString = new SpannableString(link);
        mySpannableString.setSpan(new UnderlineSpan(), 0, link.length(), 0);
        linkTextView.setText(mySpannableString);

        // The pattern is the link text itself, so Linkify matches the visible words and turns them
        // into the link.
        Pattern pattern = Pattern.compile(getString(R.string.lostPasswordButton));

        String scheme = getString(R.string.passwordResetUrl);

        linkTextView.setLinkTextColor(getResources().getColor(R.color.LinkButtonTextColor));

        // The filter returns no text, so the link target is built from the passwordResetUrl string
        // alone rather than from the matched words.
        Linkify.addLinks(linkTextView, pattern, scheme, null, new Linkify.TransformFilter() {

            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }
        });

    }

    @AfterViews
    protected void setEmailIfApprorpiate() {

        PreferencesModel preferencesModel = PreferencesModel.getInstance(this);

        String email = preferencesModel.getUserLoginEmail();
        SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
        // Prefills only when a non-empty email is stored and sign-up progress is 3. A Facebook
        // login stores an empty email, so after one the field stays blank.
        if ((email != null) && !email.equals("") && (signUpModel.getProgress() == 3)) {
            emailField.setText(email);
        }

    }

    @AfterViews
    protected void markAppSeeViews() {
        // Marks the password field sensitive so Appsee recordings do not capture what is typed.
        Appsee.markViewAsSensitive(passwordField);
    }

    /**
     * Called from the sign_in_button click listener bound in SignInActivity_.
     */
    public void signInButtonClicked() {
        // sign in with email and password
        hideKeyboard(emailField);
        PactRequestManager requestManager = new PactRequestManager(this);
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        // The dialog stays up until AuthCallback dismisses it, either on a failed login or once
        // the profile response arrives.
        showProgressDialog();
        // true makes the callback store the typed email after a successful login.
        requestManager.login(email, password, new AuthCallback(true));
    }

    public void facebookButtonClicked() {

        // sign in with facebook
        hideKeyboard(emailField);
        FacebookHelper helper = FacebookHelper.getSharedHelper(this);
        // A true result means a token is already available, so the login request goes out now.
        // Otherwise it is sent from facebookAuthComplete when the helper reports a token.
        if (helper.openForReadWithPermissionsIfNotOpen(this, true, this)) {
            // open succeeded immediately, so we already have a token
            sendFacebookLoginRequest(FacebookHelper.getSharedHelper(this).getAccessToken());
        }

    }

    /**
     * Non-null from the start of a login request until the login fails or the profile response
     * arrives, and facebookAuthComplete reads it as a busy flag.
     */
    private ProgressDialog progressDialog2;

    private void showProgressDialog() {
        // A call while a dialog already exists does nothing, so repeated taps never stack dialogs.
        if (progressDialog2 == null) {
            progressDialog2 = new ProgressDialog(this);
            progressDialog2.setIndeterminate(true);
            progressDialog2.setCancelable(false);
            progressDialog2.setInverseBackgroundForced(false);
            progressDialog2.setCanceledOnTouchOutside(false);
            progressDialog2.setMessage(getString(R.string.progress_dialog_loading));
            progressDialog2.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            // Cleared so the next showProgressDialog creates a fresh dialog and
            // facebookAuthComplete sees that no request is pending.
            progressDialog2 = null;
        }
    }

    public void sendFacebookLoginRequest(String token) {
        showProgressDialog();
        PactRequestManager requestManager = new PactRequestManager(this);
        // false means a Facebook login clears the remembered email instead of storing the email
        // field's text.
        requestManager.facebookLogin(token, new AuthCallback(false));
    }

    @Override
    public void facebookAuthComplete(String token) {
        if (token != null) {
            // start sign (signup) here
            if (progressDialog2 == null) {
                sendFacebookLoginRequest(token);
            }
        } else {
            Toast.makeText(this, R.string.errorStartingFacebook, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by both login paths. rememberEmail decides what is saved as the login email after a
     * successful login.
     */
    private class AuthCallback extends PactCallback.PactEmptyCallback {

        private boolean rememberEmail;

        public AuthCallback(boolean rememberEmail) {
            this.rememberEmail = rememberEmail;
        }

        public void handleAuthResponse(String url, PactResponse.PactEmptyResponse response, AjaxStatus status) {

            PactResponseValidator responseValidator = new PactResponseValidator(SignInActivity.this);
            try {
                responseValidator.validate(response, status);
            } catch (Exception e1) {
                dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                // Codes 500 to 599 (e.g. 503) show the maintenance message, and 403 means the
                // credentials were rejected. Every other failure, including other 4xx codes, shows
                // the default alert.
                if ((status.getCode() > 499) && (status.getCode() < 600)) {
                    builder.setTitle(R.string.errorTitle);
                    builder.setMessage(R.string.errorMaintenance);
                } else {
                    builder.setTitle(R.string.errorTitle);
                    if (status.getCode() == 403) {
                        builder.setMessage(R.string.errorIncorrectLogin);
                    } else {
                        builder.setMessage(R.string.errorDefaultAlert);
                    }
                }
                builder.setPositiveButton(R.string.alertButton, null);
                builder.show();
                // Returning here leaves progress, the stored email and the token untouched after a
                // failed login.
                return;
            }

            PreferencesModel preferences = PreferencesModel.getInstance(SignInActivity.this);
            if (rememberEmail) {
                preferences.setUserLoginEmail(emailField.getText().toString());
            } else {
                preferences.setUserLoginEmail("");
            }
            preferences.commit();

            SignUpModel model = Pact.dataManager.getSignUpModel();
            // Progress 3 marks sign-up as complete. StartActivity uses it to open the main tabs
            // directly, and setEmailIfApprorpiate uses it to decide whether to prefill the email.
            model.setProgress(3);
            Pact.dataManager.setSignUpDataModel(model, true);

            // now that we have the authtoken cookie, grab it
            for (Cookie cookie : status.getCookies()) {
                if (cookie.getName().equals("iphone_auth_token")) {
                    preferences.setAuthToken(cookie.getValue());
                    preferences.commit();
                    break;
                }
            }

            // now that we have the auth token, get the profile
            PactRequestManager requestManager = new PactRequestManager(SignInActivity.this);
            try {
                // If getProfile throws BadAuthTokenException, the dialog is closed and the default
                // alert is shown.
                requestManager.getProfile(false, new PactCallback() {
                    @Override
                    public void callback(String url, Object user, AjaxStatus status) {
                        handleProfileResponse(url, (PactResponse.User) user, status);
                    }

                    public void handleProfileResponse(String url, PactResponse.User user, AjaxStatus status) {
                        // Lets the base callback process the response before this activity
                        // validates it.
                        super.callback(url, user, status);
                        PactResponseValidator responseValidator = new PactResponseValidator(SignInActivity.this);
                        // Dismissed before validation so the dialog closes whether or not the
                        // profile is valid. On an invalid profile the user stays on this screen.
                        dismissProgressDialog();
                        if (responseValidator.validateSafely(user, status)) {
                            Pact.dataManager.setUserModel(user.getUser(), true);
                            Intent intent = new Intent(SignInActivity.this, MainTabActivity_.class);
                            // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing main-tab
                            // instance in the task instead of stacking another one on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
            } catch (BadAuthTokenException e) {
                dismissProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this);
                builder.setTitle(R.string.errorTitle);
                builder.setMessage(R.string.errorDefaultAlert);
                builder.setPositiveButton(R.string.alertButton, null);
                builder.show();
            }
        }

        @Override
        public void callback(String url, PactResponse.PactEmptyResponse response, AjaxStatus status) {
            // Entry point from the request manager, and all handling happens in
            // handleAuthResponse.
            handleAuthResponse(url, response, status);
        }

    }

}
