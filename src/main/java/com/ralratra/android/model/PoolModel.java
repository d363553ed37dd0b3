/*
 * Describes a pool as read from JSON: its id, its name, the integer pact type codes it allows and
 * its payment source type names. It is Parcelable so it can pass between Android components.
 * getAllowablePactTypes maps each stored code to a PactType. Parceling writes and reads the four
 * fields in one fixed order.
 */
package com.ralratra.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.R;
import com.ralratra.android.model.pact.PactType;

import java.util.ArrayList;
import java.util.List;

public class PoolModel implements Parcelable {

    @JsonProperty("id")
    protected long mId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("pact_types")
    private List<Integer> pactTypes;

    @JsonProperty("payment_source_types")
    private List<String> paymentSourceTypes;

    public long getId() { return mId; }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Starts with an empty type list so getAllowablePactTypes works before JSON fills it.
     * paymentSourceTypes stays null until it is set.
     */
    public PoolModel() {
        pactTypes = new ArrayList<>();
    }

    public ArrayList<PactType> getAllowablePactTypes() {
        ArrayList<PactType> pactTypes = new ArrayList<>();

        // Each code is mapped with PactType.typeForValue in stored order, so duplicate codes give
        // duplicate types. A null list passed to setPactTypes would throw here.
        for (int type : this.pactTypes) {
            pactTypes.add(PactType.typeForValue(type));
        }
        return pactTypes;
    }

    public String getName() {
        return name;
    }

    public void setPactTypes(List<Integer> pactTypes) {
        this.pactTypes = pactTypes;
    }

    public List<Integer> getmPactTypes() {
        return pactTypes;
    }




    /**
     * Returns the same string resource for every pool, whatever its fields.
     */
    public Integer getDescriptionRes() { return R.string.paypal_desc;}

    public List<String> getmPaymentSourceTypes() {
        return paymentSourceTypes;
    }

    public void setPaymentSourceTypes(List<String> paymentSourceTypes) {
        this.paymentSourceTypes = paymentSourceTypes;
    }

    /**
     * Returns true for every pool, whatever its fields.
     */
    public boolean isDeductibleRewards() {
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order: id, name, type list, payment source
        // types.
        dest.writeLong(this.mId);
        dest.writeString(this.name);
        dest.writeList(this.pactTypes);
        dest.writeStringList(this.paymentSourceTypes);
    }

    protected PoolModel(Parcel in) {
        this.mId = in.readLong();
        this.name = in.readString();
        // readList appends into the list it is given, so the list must be created first.
        this.pactTypes = new ArrayList<>();
        in.readList(this.pactTypes, List.class.getClassLoader());
        this.paymentSourceTypes = in.createStringArrayList();
    }

    public static final Creator<PoolModel> CREATOR = new Creator<PoolModel>() {
        @Override
        public PoolModel createFromParcel(Parcel source) {
            return new PoolModel(source);
        }

        @Override
        public PoolModel[] newArray(int size) {
            return new PoolModel[size];
        }
    };
}
