package com.paypal.android.MEP;

/**
 * Stand-in for MEP's PayPalPreapproval; the billing stand-in approves nothing, so the details
 * are not kept.
 */
public class PayPalPreapproval {

    public void setCurrencyType(String currencyType) {
    }

    public void setMerchantName(String merchantName) {
    }
}
