/*
 * Promo-code step of sign-up: the code typed into promoCodeField is checked by the annotation
 * validator and sent to the server. On a valid reply, the gift-card step is started with the same
 * pact type and commitment days. The fields are filled and the views bound by
 * SignUpPromoActivity_, which obtainStartIntent targets.
 */
package com.ralratra.android.activity.signup;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.jalsalio.droidvalidate.DVProcessor;
import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.Utils;

@DroidValidate
public class SignUpPromoActivity extends BasePactActivity {
    protected PactType mPactType;
    protected int mCommitmentDays;

    public static Intent obtainStartIntent(Context context, PactType pactType, int commitmentDays) {
        return SignUpPromoActivity_.intent(context)
                .mPactType(pactType)
                .mCommitmentDays(commitmentDays)
                .get();
    }

    EditText promoCodeField;

    /**
     * Adds a text change listener that removes
     * invalid error icons and messages from views.
     */
    protected void addOnTextChangedListener() {
        // Relies on promoCodeField already being bound, which SignUpPromoActivity_ ensures by
        // calling this from findViews.
        Utils.addClearOnTextChangeToEditText(promoCodeField);
    }

    void submitPromoCode() {
        DVProcessor dvp = new DVProcessor();
        // An empty result from DVProcessor.validate means no field failed; otherwise nothing is
        // sent.
        if (dvp.validate(this).isEmpty()) {

            PactRequestManager manager = new PactRequestManager(this);
            String code = promoCodeField.getText().toString();
            manager.sendPromoCode(code, new PromoCallback());
        }
    }

    private class PromoCallback extends PactCallback {
        @Override
        public void callback(String url, Object object, AjaxStatus status) {
            handleResponse(url, (PactResponse) object, status);
        }

        public void handleResponse(String url, PactResponse response, AjaxStatus status) {
            // The base callback runs first, then the response and status are checked, with two
            // message resources passed to the validator.
            super.callback(url, response, status);
            PactResponseValidator validator = new PactResponseValidator(SignUpPromoActivity.this);
            boolean valid = validator.validateSafely(response, status, 2131100412, 2131100411);

            if(valid) {
                // Forwards mPactType and mCommitmentDays unchanged. On an invalid reply, no screen
                // is started here.
                startActivity(SignUpGiftCardActivity.obtainStartIntent(SignUpPromoActivity.this, mPactType, mCommitmentDays));
            }
        }
    }
}
