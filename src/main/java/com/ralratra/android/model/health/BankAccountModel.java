/*
 * A bank account record, bound by Jackson from the health API with unknown fields ignored and
 * passed between components through a Parcel. PactRequestManager puts its id in the URL when
 * deleting the account.
 */
package com.ralratra.android.model.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;

/**
 * A bank account the user gets claim payments on. The server only ever sends the masked number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BankAccountModel extends BaseModel<BankAccountModel> implements Parcelable {

    @JsonProperty("bank_name")
    private String bankName;

    @JsonProperty("account_number")
    private String maskedAccountNumber;

    /**
     * False when the server omits the field, because a primitive boolean starts as false.
     */
    @JsonProperty("verified")
    private boolean verified;

    public BankAccountModel() {
    }

    public String getBankName() {
        return bankName;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, bank name, masked number, verified flag, and the Parcel constructor
        // mirrors it.
        dest.writeLong(this.mId);
        dest.writeString(this.bankName);
        dest.writeString(this.maskedAccountNumber);
        // verified travels as one byte, 1 for true and 0 for false; the constructor reads any
        // nonzero byte as true.
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
    }

    protected BankAccountModel(Parcel in) {
        this.mId = in.readLong();
        this.bankName = in.readString();
        this.maskedAccountNumber = in.readString();
        this.verified = in.readByte() != 0;
    }

    public static final Creator<BankAccountModel> CREATOR = new Creator<BankAccountModel>() {
        public BankAccountModel createFromParcel(Parcel source) {
            return new BankAccountModel(source);
        }

        public BankAccountModel[] newArray(int size) {
            return new BankAccountModel[size];
        }
    };
}
