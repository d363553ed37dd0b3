/*
 * Wraps the PayPal MEP library. One process-wide PayPal instance is created on first use and
 * reused after that, and preapproval intents are built on it with a given key.
 */
package com.ralratra.android.network.asynctask;

import android.content.Context;
import android.content.Intent;

import com.ralratra.android.constants.PayPalConstants;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPreapproval;

import java.util.Locale;

public class PayPalHelper {
	public static PayPal getPayPalInstance(Context context) {
		PayPal pp = PayPal.getInstance();
		if(pp == null) {
			pp = PayPal.initWithAppID(context, PayPalConstants.APP_ID, PayPalConstants.ENV_MODE);
			// The language is set only when the instance is first created, so later changes to the
			// default locale are not applied.
			pp.setLanguage(Locale.getDefault().getLanguage());
		}
		return pp;
	}

	public static Intent getPreapprovalIntent(Context context, String key) {
		PayPalPreapproval ppp = new PayPalPreapproval();
		ppp.setCurrencyType("USD");
		ppp.setMerchantName("Example Merchant LLC");
		PayPal pp = PayPalHelper.getPayPalInstance(context);
		pp.setPreapprovalKey(key);
		return pp.preapprove(ppp, context);
	}
}
