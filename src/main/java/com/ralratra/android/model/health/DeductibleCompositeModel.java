/*
 * The user's deductible summary from the health API's deductible call, bound by Jackson with
 * unknown fields skipped and passed on as a Parcelable. The five amounts default to zero and the
 * event list defaults to empty, so a reply missing any of them still gives usable values.
 * getNumberFormat supplies the currency format used to show these amounts.
 */
package com.ralratra.android.model.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The user's deductible: the plan's base amount, what workouts have earned against it, the
 * claims made, and the history of events, oldest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeductibleCompositeModel extends BaseModel<DeductibleCompositeModel> implements Parcelable {

    /**
     * Defaults to BigDecimal.ZERO rather than null, so an omitted amount reads as 0 and displays
     * as $0.00.
     */
    @JsonProperty("base_deductible")
    private BigDecimal baseDeductible = BigDecimal.ZERO;

    @JsonProperty("effective_deductible")
    private BigDecimal effectiveDeductible = BigDecimal.ZERO;

    @JsonProperty("remaining_deductible")
    private BigDecimal remainingDeductible = BigDecimal.ZERO;

    @JsonProperty("total_earned")
    private BigDecimal totalEarned = BigDecimal.ZERO;

    @JsonProperty("total_claims")
    private BigDecimal totalClaims = BigDecimal.ZERO;

    @JsonProperty("events")
    private ArrayList<DeductibleEventModel> events = new ArrayList<DeductibleEventModel>();

    public DeductibleCompositeModel() {
    }

    /**
     * Amounts are always shown as US dollars.
     */
    public static NumberFormat getNumberFormat() {
        // Returns a new formatter on every call; for example, 1250.5 formats as $1,250.50.
        return NumberFormat.getCurrencyInstance(Locale.US);
    }

    public BigDecimal getBaseDeductible() {
        return baseDeductible;
    }

    public BigDecimal getEffectiveDeductible() {
        return effectiveDeductible;
    }

    public BigDecimal getRemainingDeductible() {
        return remainingDeductible;
    }

    public BigDecimal getTotalEarned() {
        return totalEarned;
    }

    public BigDecimal getTotalClaims() {
        return totalClaims;
    }

    /**
     * Returns the model's own list, so changes a caller makes show up in this model.
     */
    public ArrayList<DeductibleEventModel> getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeSerializable(this.baseDeductible);
        dest.writeSerializable(this.effectiveDeductible);
        dest.writeSerializable(this.remainingDeductible);
        dest.writeSerializable(this.totalEarned);
        dest.writeSerializable(this.totalClaims);
        // The events go as a typed list, each written by its own writeToParcel. The constructor
        // reads them back with DeductibleEventModel.CREATOR at the same position in the order.
        dest.writeTypedList(this.events);
    }

    protected DeductibleCompositeModel(Parcel in) {
        this.mId = in.readLong();
        this.baseDeductible = (BigDecimal) in.readSerializable();
        this.effectiveDeductible = (BigDecimal) in.readSerializable();
        this.remainingDeductible = (BigDecimal) in.readSerializable();
        this.totalEarned = (BigDecimal) in.readSerializable();
        this.totalClaims = (BigDecimal) in.readSerializable();
        // Fills the list that the field initializer created, keeping the written event order.
        in.readTypedList(this.events, DeductibleEventModel.CREATOR);
    }

    public static final Creator<DeductibleCompositeModel> CREATOR = new Creator<DeductibleCompositeModel>() {
        public DeductibleCompositeModel createFromParcel(Parcel source) {
            return new DeductibleCompositeModel(source);
        }

        public DeductibleCompositeModel[] newArray(int size) {
            return new DeductibleCompositeModel[size];
        }
    };
}
