/*
 * App id and environment for the imported payment library; ENV_MODE selects its sandbox
 * environment.
 */
package com.ralratra.android.constants;

import com.paypal.android.MEP.PayPal;

public class PayPalConstants {
    public static final String APP_ID = "PAYPAL_APP_ID_PLACEHOLDER";
    public static final int ENV_MODE = PayPal.ENV_SANDBOX;
}
