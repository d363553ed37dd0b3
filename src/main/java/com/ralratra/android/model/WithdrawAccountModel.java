/*
 * Holds the PayPal withdrawal account read from JSON (paypal_email, paypal_verified_status) and
 * carries it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the two fields in the same order.
 */
package com.ralratra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WithdrawAccountModel extends BaseModel<WithdrawAccountModel> implements Parcelable {
    @JsonProperty("paypal_email")
    private String paypalEmail;

    @JsonProperty("paypal_verified_status")
    private boolean verifiedStatus;

    public String getPayPalEmail() {
        return paypalEmail;
    }

    public boolean isVerified() {
        return verifiedStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paypalEmail);
        // The flag travels as one byte, 1 for true and 0 for false, and the constructor treats any
        // nonzero byte as true.
        dest.writeByte(verifiedStatus ? (byte) 1 : (byte) 0);
    }

    public WithdrawAccountModel() {
    }

    protected WithdrawAccountModel(Parcel in) {
        this.paypalEmail = in.readString();
        this.verifiedStatus = in.readByte() != 0;
    }

    public static final Creator<WithdrawAccountModel> CREATOR = new Creator<WithdrawAccountModel>() {
        public WithdrawAccountModel createFromParcel(Parcel source) {
            return new WithdrawAccountModel(source);
        }

        public WithdrawAccountModel[] newArray(int size) {
            return new WithdrawAccountModel[size];
        }
    };
}
