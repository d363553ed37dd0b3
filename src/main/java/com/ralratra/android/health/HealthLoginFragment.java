/*
 * Login form for the health service: it logs in with the typed email and password, stores the
 * returned access token with its expiry in preferences, then notifies the handler given to
 * newInstance. The Facebook button and its separator are hidden, the reset-password text is
 * underlined and linked, and the email field is filled from the saved login email. While resumed
 * it forces the host activity's action bar to show and leaves fullscreen. On pause it hides the
 * bar again if the bar was hidden when the fragment resumed.
 */
package com.ralratra.android.health;

import android.app.AlertDialog;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.network.request.OAuthResponse;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HealthLoginFragment
    extends BasePactFragment
{
    public static final String TAG = HealthLoginFragment.class.getCanonicalName();

    /**
     * Callback for a successful login; it receives this fragment.
     */
    public interface OnLoginHandler {
        public void onLogin(final HealthLoginFragment healthLoginFragment);
    }

    /**
     * Creates the subclass, which binds the views, and stores the handler directly on the
     * instance.
     */
    public static HealthLoginFragment newInstance(OnLoginHandler onLoginHandler) {
        HealthLoginFragment newFragment = new HealthLoginFragment_();
        newFragment.onLoginHandler = onLoginHandler;
        return newFragment;
    }

    protected View mFacebookButton;

    protected EditText mEmail;

    protected EditText mPassword;

    @SuppressWarnings("UnusedDeclaration")
    protected TextView mResetPassword;

    @SuppressWarnings("UnusedDeclaration")
    protected View mOrText;

    private OnLoginHandler onLoginHandler;

    /**
     * Whether the action bar was visible when the fragment last resumed; onPause uses it to
     * restore that state, and the subclass saves it across recreation.
     */
    boolean wasActionBarShowing;

    @Override
    public void onResume() {
        super.onResume();
        // Action bar calls need API 11 (Honeycomb); on older platforms nothing is changed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(this.getActivity().getActionBar() != null) { // api 11 and higher
                wasActionBarShowing = this.getActivity().getActionBar().isShowing();
                this.getActivity().getActionBar().show();
                this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the bar only when it was hidden before onResume showed it, so a bar that was
        // already visible stays visible.
        if(!wasActionBarShowing && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if(this.getActivity().getActionBar() != null) { // api 11 and higher
                this.getActivity().getActionBar().hide();
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void setUp()
    {
        mFacebookButton.setVisibility(View.GONE);
        mOrText.setVisibility(View.GONE);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void linkifyResetText()
    {
        final String resetText = getString(R.string.reset_password_text);
        final SpannableString spannableString = new SpannableString(resetText);
        spannableString.setSpan(new UnderlineSpan(), 0, resetText.length(), 0);
        mResetPassword.setText(spannableString);

        // The reset text itself is compiled as a regular expression, so the link covers that text
        // where it appears in the view.
        final Pattern pattern = Pattern.compile(getString(R.string.reset_password_text));
        final String url = getString(R.string.reset_password_url_pattern);
        mResetPassword.setLinkTextColor(getResources().getColor(R.color.pact_green));
        // The transform filter returns an empty string, so the link target is just the
        // reset_password_url_pattern string, not built from the matched text.
        Linkify.addLinks(mResetPassword, pattern, url, null, new Linkify.TransformFilter()
        {
            @Override
            public String transformUrl(final Matcher matcher, final String s)
            {
                return "";
            }
        });
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void setEmail()
    {
        final String email = PreferencesModel.getInstance(getActivity()).getUserLoginEmail();
        mEmail.setText(email);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void markAppSeeViews()
    {
        Appsee.markViewAsSensitive(mPassword);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void doLogin()
    {
        // Hides the keyboard before sending; email and password are sent as typed, with no local
        // validation.
        hideKeyboard(mPassword);

        final PactRequestManager pactRequestManager = new PactRequestManager(getActivity());
        pactRequestManager.loginHealth(mEmail.getText().toString(), mPassword.getText().toString(), new LoginCallback());
    }

    private class LoginCallback
        extends PactCallback
    {
        @Override
        public void callback(final String url, final Object oAuthResponse, final AjaxStatus ajaxStatus)
        {
            // Casts the untyped result to an OAuth response and passes it to the typed handler.
            handleLoginResponse(url, (OAuthResponse) oAuthResponse, ajaxStatus);
        }

        public void handleLoginResponse(final String url, final OAuthResponse oAuthResponse, final AjaxStatus ajaxStatus)
        {
            super.callback(url, oAuthResponse, ajaxStatus);

            final PactResponseValidator pactResponseValidator = new PactResponseValidator(getActivity());

            try
            {
                if (pactResponseValidator.validateWithAlert(oAuthResponse, ajaxStatus))
                {
                    // Expiry is now plus the token lifetime; for example a lifetime of 3,600,000
                    // ms gives a time one hour after the reply is handled.
                    final Calendar expiration = GregorianCalendar.getInstance();
                    expiration.setTimeInMillis(expiration.getTimeInMillis() + oAuthResponse.getExpirationMillis());

                    final PreferencesModel preferencesModel = PreferencesModel.getInstance(getActivity());
                    preferencesModel.setHealthAuthToken(oAuthResponse.getAccessToken());
                    preferencesModel.setHealthAuthTokenExpiration(expiration);
                    // Token and expiry are committed together before the handler runs, so the
                    // handler sees them already stored.
                    preferencesModel.commit();

                    // The handler is optional; without one the token is still stored.
                    if (onLoginHandler != null) {
                        onLoginHandler.onLogin(HealthLoginFragment.this);
                    }
                }
            }
            catch (BadAuthTokenException e)
            {
                // A bad-token exception during validation is shown as a plain login-failed dialog
                // rather than treated as fatal.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.login_failed_header);
                builder.setMessage(R.string.login_failed_text);
                builder.setPositiveButton(R.string.okay, null);
                builder.show();
            }
        }
    }
}
