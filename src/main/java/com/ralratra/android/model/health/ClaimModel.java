/*
 * A health claim, bound by Jackson from the API with unknown fields ignored and passed between
 * components as a Parcelable. The status int drives isEditable. The attachment strings are photo
 * URLs that getAttachmentsAsUris turns into Uri objects. The BigDecimal amounts stay null whenever
 * the server leaves them out. PactRequestManager's createClaim and updateClaim bind their replies
 * to a claim, and updateClaim puts this claim's id in the request path.
 */
package com.ralratra.android.model.health;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A health claim with its photos. Status 0 is being processed, 1 needs more details from the
 * user, 2 has been paid out and carries the amounts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimModel extends BaseModel<ClaimModel> implements Parcelable {

    @JsonProperty("title")
    private String title;

    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("status")
    private int status;

    @JsonProperty("message")
    private String message;

    /**
     * Starts as an empty list for two reasons: getAttachments does not return null when the JSON
     * lacks the field, and the Parcel constructor needs an existing list to read into.
     */
    @JsonProperty("attachments")
    private ArrayList<String> attachments = new ArrayList<String>();

    /**
     * Amounts are BigDecimal so cents stay exact. Each one stays null when absent, so callers must
     * check for null before doing arithmetic or formatting.
     */
    @JsonProperty("total_bill")
    private BigDecimal totalBill;

    @JsonProperty("plan_pays")
    private BigDecimal planPays;

    @JsonProperty("user_pays")
    private BigDecimal userPays;

    @JsonProperty("copay")
    private BigDecimal copay;

    @JsonProperty("primary_pays")
    private BigDecimal primaryPays;

    @JsonProperty("pact_pays")
    private BigDecimal pactPays;

    @JsonProperty("deductible")
    private BigDecimal deductible;

    @JsonProperty("remaining_deductible")
    private BigDecimal remainingDeductible;

    @JsonProperty("total_deductible")
    private BigDecimal totalDeductible;

    @JsonProperty("used_deductible")
    private BigDecimal usedDeductible;

    public ClaimModel() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * Parses the created_at text with the yyyy-MM-dd'T'HH:mm:ss pattern on every call instead of
     * caching a Calendar.
     */
    public Calendar getCreatedAt() {
        return Utils.getCalendarFromString(createdAt, PactRequestManager.NET_DATETIME_T_FORMAT, true);
    }

    public int getStatus() {
        return status;
    }

    /**
     * What the claim is missing, for status 1.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The URLs of the claim's photos.
     */
    public List<String> getAttachments() {
        return attachments;
    }

    public ArrayList<Uri> getAttachmentsAsUris() {
        // Builds a new list on every call, with one Uri per attachment in the same order; an empty
        // attachment list gives an empty result.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String attachment : attachments) {
            uris.add(Uri.parse(attachment));
        }
        return uris;
    }

    /**
     * Photos can be added only while the claim waits for more details.
     */
    public boolean isEditable() {
        return status == 1;
    }

    public BigDecimal getTotalBill() {
        return totalBill;
    }

    public BigDecimal getPlanPays() {
        return planPays;
    }

    public BigDecimal getUserPays() {
        return userPays;
    }

    public BigDecimal getCopay() {
        return copay;
    }

    public BigDecimal getPrimaryPays() {
        return primaryPays;
    }

    public BigDecimal getPactPays() {
        return pactPays;
    }

    public BigDecimal getDeductible() {
        return deductible;
    }

    public BigDecimal getRemainingDeductible() {
        return remainingDeductible;
    }

    public BigDecimal getTotalDeductible() {
        return totalDeductible;
    }

    public BigDecimal getUsedDeductible() {
        return usedDeductible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mId);
        dest.writeString(this.title);
        dest.writeString(this.createdAt);
        dest.writeInt(this.status);
        dest.writeString(this.message);
        // The attachments go as a string list. The amounts go through writeSerializable, which
        // accepts null, so absent amounts come back as null.
        dest.writeStringList(this.attachments);
        dest.writeSerializable(this.totalBill);
        dest.writeSerializable(this.planPays);
        dest.writeSerializable(this.userPays);
        dest.writeSerializable(this.copay);
        dest.writeSerializable(this.primaryPays);
        dest.writeSerializable(this.pactPays);
        dest.writeSerializable(this.deductible);
        dest.writeSerializable(this.remainingDeductible);
        dest.writeSerializable(this.totalDeductible);
        dest.writeSerializable(this.usedDeductible);
    }

    /**
     * Reads in the same order that writeToParcel writes: id, title, created-at text, status,
     * message, attachments, then the ten amounts from total bill to used deductible. All ten
     * amounts are BigDecimal, so swapping two lines on either side would silently swap their
     * values.
     */
    protected ClaimModel(Parcel in) {
        this.mId = in.readLong();
        this.title = in.readString();
        this.createdAt = in.readString();
        this.status = in.readInt();
        this.message = in.readString();
        // readStringList fills the list that the field initializer already created, which is why
        // attachments must not start as null.
        in.readStringList(this.attachments);
        this.totalBill = (BigDecimal) in.readSerializable();
        this.planPays = (BigDecimal) in.readSerializable();
        this.userPays = (BigDecimal) in.readSerializable();
        this.copay = (BigDecimal) in.readSerializable();
        this.primaryPays = (BigDecimal) in.readSerializable();
        this.pactPays = (BigDecimal) in.readSerializable();
        this.deductible = (BigDecimal) in.readSerializable();
        this.remainingDeductible = (BigDecimal) in.readSerializable();
        this.totalDeductible = (BigDecimal) in.readSerializable();
        this.usedDeductible = (BigDecimal) in.readSerializable();
    }

    public static final Creator<ClaimModel> CREATOR = new Creator<ClaimModel>() {
        public ClaimModel createFromParcel(Parcel source) {
            return new ClaimModel(source);
        }

        public ClaimModel[] newArray(int size) {
            return new ClaimModel[size];
        }
    };
}
