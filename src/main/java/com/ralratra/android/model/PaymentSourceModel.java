/*
 * Represents a payment source from JSON, or a locally built PayPal or Stripe source. Static
 * helpers build request parameter maps and search lists of sources by type or allowed pact type.
 * The parcel form carries every field except the Stripe token.
 */
package com.ralratra.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.pact.PactType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentSourceModel implements Parcelable {

    @JsonProperty("id")
    protected long mId;
    @JsonProperty("balance")
    private BigDecimal balance;
    @JsonProperty("type")
    private String type;
    @JsonProperty("pact_types")
    private int pactTypes[];
    @JsonProperty("pool_ids")
    private long poolIds[];
    /**
     * The name, the PayPal key and the Stripe token are set only by the constructors, never by
     * JSON.
     */
    private String paypalPreapprovalKey;
    private String name;
    private com.stripe.model.Token stripeToken;

    public long getId() {
        return mId;
    }

    /**
     * Returns null for a null key; otherwise returns a one-entry map.
     */
    public static Map<String, Object> getPayPalParams(final String preapprovalKey) {
        if (preapprovalKey == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("paypal_preapproval_key", preapprovalKey);
        return params;
    }

    /**
     * Sends the token id along with the card's country and fingerprint; a token without a card
     * throws NullPointerException.
     */
    public static Map<String, Object> getStripeParams(final com.stripe.model.Token token) {
        if (token == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("stripe_token", token.getId());
        params.put("cc_country", token.getCard().getCountry());
        params.put("cc_fingerprint", token.getCard().getFingerprint());
        return params;
    }

    /**
     * Checks in priority order: a Stripe token wins over a PayPal key, and a source with neither
     * is referenced only by its id. A null source gives null.
     */
    public static Map<String, Object> getExistingSourceParams(
            final PaymentSourceModel existingSource) {
        Map<String, Object> params;

        if (existingSource == null) {
            params = null;
        } else if (existingSource.stripeToken != null) {
            params = getStripeParams(existingSource.stripeToken);
        } else if (existingSource.paypalPreapprovalKey != null) {
            params = getPayPalParams(existingSource.paypalPreapprovalKey);
        } else {
            params = new HashMap<>();
            params.put("id", existingSource.getId());
        }
        return params;
    }

    /**
     * Returns the first source in list order that allows the pact type, or null if none does.
     */
    public static PaymentSourceModel paymentSourceValidForPactType(
            final ArrayList<PaymentSourceModel> paymentSources,
            final PactType pactType) {
        for (PaymentSourceModel paymentSource : paymentSources) {
            if (paymentSource.isValidForPactType(pactType)) {
                return paymentSource;
            }
        }
        return null;
    }

    /**
     * Returns the first PayPal or Stripe source, ignoring employer, deductible and null sources.
     */
    public static PaymentSourceModel moneyBackedPaymentSource(
            final ArrayList<PaymentSourceModel> paymentSources) {
        for (PaymentSourceModel paymentSource : paymentSources) {
            if ("PaypalPaymentSource".equals(paymentSource.getType())
                    || "StripePaymentSource".equals(
                    paymentSource.getType())) {
                return paymentSource;
            }
        }
        return null;
    }

    /**
     * True when any source is an employer source as defined by isEmployerPaymentSource.
     */
    public static boolean isEmployerPaymentSourceConnected(
            final ArrayList<PaymentSourceModel> paymentSources) {
        for (PaymentSourceModel paymentSource : paymentSources) {
            if (paymentSource.isEmployerPaymentSource()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDeductiblePaymentSourceConnected(
            final ArrayList<PaymentSourceModel> paymentSources) {
        for (PaymentSourceModel paymentSource : paymentSources) {
            if ("Deductible".equals(paymentSource.getType())) {
                return true;
            }
        }
        return false;
    }

    public PaymentSourceModel(String inName, String inPayPalPreapprovalKey) {
        name = inName;
        paypalPreapprovalKey = inPayPalPreapprovalKey;
    }

    public PaymentSourceModel(String inName, com.stripe.model.Token inStripeToken) {
        name = inName;
        stripeToken = inStripeToken;
    }

    public PaymentSourceModel() {
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans the allowed pact type numbers for the given type's number. A null pactTypes array
     * throws NullPointerException.
     */
    public boolean isValidForPactType(final PactType type) {
        boolean isValid = false;
        for (int pactType : pactTypes) {
            if (pactType == type.getType()) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * Treats any non-empty type other than the four named ones as an employer source. For example,
     * "Deductible" gives false and an empty type gives false.
     */
    public boolean isEmployerPaymentSource() {
        return !TextUtils.isEmpty(getType()) &&
                !"NullPaymentSource".equals(getType()) &&
                !"Deductible".equals(getType()) &&
                !"PaypalPaymentSource".equals(getType()) &&
                !"StripePaymentSource".equals(getType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeSerializable(this.balance);
        dest.writeString(this.type);
        dest.writeIntArray(this.pactTypes);
        dest.writeLongArray(this.poolIds);
        dest.writeString(this.paypalPreapprovalKey);
        dest.writeString(this.name);
    }

    /**
     * Reads in the same order as writeToParcel. Null arrays written there come back as null.
     */
    protected PaymentSourceModel(Parcel in) {
        this.mId = in.readLong();
        this.balance = (BigDecimal) in.readSerializable();
        this.type = in.readString();
        this.pactTypes = in.createIntArray();
        this.poolIds = in.createLongArray();
        this.paypalPreapprovalKey = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<PaymentSourceModel> CREATOR = new Parcelable
            .Creator<PaymentSourceModel>() {
        @Override
        public PaymentSourceModel createFromParcel(Parcel source) {
            return new PaymentSourceModel(source);
        }

        @Override
        public PaymentSourceModel[] newArray(int size) {
            return new PaymentSourceModel[size];
        }
    };
}
