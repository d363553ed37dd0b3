/*
 * Holds one reward account from JSON, with a decimal balance, a name, a message and a withdrawable
 * flag, and is Parcelable so it can pass between Android components. deduct lowers the balance in
 * memory. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them.
 */
package com.ralratra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

public class RewardAccountModel extends BaseModel<RewardAccountModel> implements Parcelable {

    @JsonProperty("balance")
    private BigDecimal balance;

    @JsonProperty("name")
    private String name;

    @JsonProperty("message")
    private String message;

    @JsonProperty("withdrawable")
    private boolean withdrawable;

    public BigDecimal getBalance() {return balance;}

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public boolean isWithdrawable() {return withdrawable;}

    public void deduct(BigDecimal bigDecimal) {
        // balance must be non-null. The result is not range-checked, so 5.00 minus 7.50 leaves
        // -2.50.
        balance = balance.subtract(bigDecimal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BigDecimal is written as a Serializable. The constructor must read back balance,
        // name, message and the flag byte in this order.
        dest.writeSerializable(this.balance);
        dest.writeString(this.name);
        dest.writeString(this.message);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.withdrawable ? (byte) 1 : (byte) 0);
    }

    public RewardAccountModel() {
    }

    protected RewardAccountModel(Parcel in) {
        this.balance = (BigDecimal) in.readSerializable();
        this.name = in.readString();
        this.message = in.readString();
        this.withdrawable = in.readByte() != 0;
    }

    public static final Creator<RewardAccountModel> CREATOR = new Creator<RewardAccountModel>() {
        @Override
        public RewardAccountModel createFromParcel(Parcel source) {
            return new RewardAccountModel(source);
        }

        @Override
        public RewardAccountModel[] newArray(int size) {
            return new RewardAccountModel[size];
        }
    };
}
