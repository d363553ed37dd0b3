/*
 * One entry of the deductible history, bound by Jackson from the events array of the deductible
 * reply with unknown fields skipped, and parcelled as an element of DeductibleCompositeModel's
 * typed list. The date is kept as server text and parsed only when getDate is called. The amount
 * is a BigDecimal that stays null when absent.
 */
package com.ralratra.android.model.health;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.util.Utils;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * One change in the deductible history: a "transaction" (earned) or a "claim" (spent). A
 * negative amount lowers the balance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeductibleEventModel extends BaseModel<DeductibleEventModel> implements Parcelable {

    @JsonProperty("date")
    private String date;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("amount")
    private BigDecimal amount;

    /**
     * Kept as the server's string rather than mapped to an enum, so new kinds of event bind
     * without error.
     */
    @JsonProperty("type")
    private String type;

    public DeductibleEventModel() {
    }

    public Calendar getDate() {
        // Parses on every call with the same T-separated format that the other models use for
        // server timestamps.
        return Utils.getCalendarFromString(date, PactRequestManager.NET_DATETIME_T_FORMAT, true);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, date text, title, description, amount, type, and the Parcel constructor
        // reads in the same order. A null amount survives the round trip through
        // writeSerializable.
        dest.writeLong(this.mId);
        dest.writeString(this.date);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeSerializable(this.amount);
        dest.writeString(this.type);
    }

    protected DeductibleEventModel(Parcel in) {
        this.mId = in.readLong();
        this.date = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.amount = (BigDecimal) in.readSerializable();
        this.type = in.readString();
    }

    public static final Creator<DeductibleEventModel> CREATOR = new Creator<DeductibleEventModel>() {
        public DeductibleEventModel createFromParcel(Parcel source) {
            return new DeductibleEventModel(source);
        }

        public DeductibleEventModel[] newArray(int size) {
            return new DeductibleEventModel[size];
        }
    };
}
