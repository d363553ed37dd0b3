/*
 * Screen that takes an identifier, asks the server to join a pool with it, and on success opens
 * the congratulations screen with the returned pool and payment source. nextClicked validates the
 * annotated fields, then sends joinPool with the field text. JoinPoolCallback handles the reply
 * and, while in sign-up, first copies pool and payment source into the stored sign-up model. The
 * congratulations screen is started for a result, and an OK result from it is passed up and closes
 * this screen too. mIsInSignup decides whether the nevermind view shows and whether sign-up data
 * is updated.
 */
package com.ralratra.android.health;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.appsee.Appsee;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.activity.signup.SignUpPactTypeActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.List;

@DroidValidate
public class HealthIdentifierActivity
        extends BasePactActivity
{
    protected EditText mIdentifier;

    protected boolean mIsInSignup;

    protected View mNevermind;

    @SuppressWarnings("UnusedDeclaration")
    public static Intent obtainStartIntent(final Context context, final boolean isInSignup)
    {
        // Builds the launch intent with only the sign-up flag set, through the subclass builder,
        // which is also the class the intent targets.
        return HealthIdentifierActivity_.intent(context).mIsInSignup(isInSignup).get();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child result other than RESULT_OK returns early, leaving this screen open and its
        // own result unset; OK is forwarded so the caller also sees success.
        if (resultCode == RESULT_OK)
            setResult(RESULT_OK);
        else
            return;

        finish();
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void setUp()
    {
        if (mIsInSignup)
            mNevermind.setVisibility(View.VISIBLE);
        else
            mNevermind.setVisibility(View.GONE);

        showKeyboard(mIdentifier);
        mIdentifier.requestFocus();
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void setContentDescriptions()
    {
        mIdentifier.setContentDescription(getString(R.string.identifier_field));
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void markAppSeeViews()
    {
        // Marks the identifier field sensitive so Appsee recordings don't capture its content.
        Appsee.markViewAsSensitive(mIdentifier);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void nevermindClicked()
    {
        startActivity(SignUpPactTypeActivity.obtainStartIntent(this));
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void nextClicked()
    {
        final DVProcessor validator = new DVProcessor();
        // Validates this activity's annotated fields; an empty list means every rule passed.
        final List<Exception> exceptions = validator.validate(this);

        if (exceptions.isEmpty())
        {
            final PactRequestManager pactRequestManager = new PactRequestManager(this);
            try
            {
                pactRequestManager.joinPool(mIdentifier.getText().toString(), new JoinPoolCallback());
            }
            catch (BadAuthTokenException e)
            {
                // A bad auth token while building the request is shown in a fatal-error dialog and
                // no request is sent.
                FatalExceptionHandler.showFatalExceptionDialog(HealthIdentifierActivity.this, e);
            }
        }
        else
        {
            validator.getValidationAlert(this, exceptions).show();
        }
    }

    private class JoinPoolCallback
            extends PactCallback
    {
        @Override
        public void callback(String url, Object joinPool, AjaxStatus status)
        {
            // Casts the untyped result to a JoinPool response and hands it to the typed handler.
            onJoinPoolResponse(url, (PactResponse.JoinPool) joinPool, status);
        }

        public void onJoinPoolResponse(String url, PactResponse.JoinPool joinPool, AjaxStatus status)
        {
            // The base callback handling runs first, before the response is validated.
            super.callback(url, joinPool, status);

            final PactResponseValidator pactResponseValidator = new PactResponseValidator(HealthIdentifierActivity.this);
            if (pactResponseValidator.validateSafely(joinPool, status))
            {
                // Only in sign-up are the returned pool and payment source written into the
                // sign-up model and stored back through Pact.dataManager.
                if (mIsInSignup)
                {
                    SignUpModel signUpModel = Pact.dataManager.getSignUpModel();
                    signUpModel.setPool(joinPool.getPool());
                    signUpModel.setPaymentSource(joinPool.getPaymentSource());
                    Pact.dataManager.setSignUpDataModel(signUpModel, true);
                }

                // Request code 1 is the only one used here; onActivityResult does not check it.
                startActivityForResult(HealthCongratulationsActivity.obtainStartIntent(
                        HealthIdentifierActivity.this,
                        mIsInSignup,
                        joinPool.getPool(),
                        joinPool.getPaymentSource()),
                            1);
            }
        }
    }
}
