package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for MEP's preapproval screen: it finishes at once, cancelled (not approved), unless a
 * test called PayPal.setTestApproved(true); then it returns the preapproval key as the pay key.
 */
public class PayPalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayPal payPal = PayPal.getInstance();
        if (PayPal.isTestApproved() && payPal != null) {
            setResult(RESULT_OK, new Intent().putExtra("com.paypal.android.PAY_KEY", payPal.getPreapprovalKey()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
