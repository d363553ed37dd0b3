/*
 * Represents one pact as read from JSON, with its dates kept as strings and parsed to Calendar on
 * each getter call using the network date format. Derived getters combine these fields with the
 * pact type, which is resolved lazily from its numeric code. They report progress, days remaining,
 * and whether the pact is current, editable, pausable or long. The processing status code splits
 * pacts into breaks, pacts scheduled for deletion and regular ones, and TYPE_COMPARATOR orders
 * pacts on that split. Instances also travel between Android components as Parcelables, and
 * equality and hashing use only mId.
 */
package com.ralratra.android.model.pact;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.R;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.util.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.joda.time.DateTimeComparator;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class PactModel extends BaseModel<PactModel> implements Parcelable
{
    @JsonProperty("start_date")
    private String startDate;
    @JsonProperty("end_date")
    private String endDate;
    @JsonProperty("lock_date")
    private String lockDate;
    @JsonProperty("skipped")
    private boolean skipped;
    @JsonProperty("days_committed")
    private int daysCommitted;
    @JsonProperty("days_attended")
    private int daysAttended;
    @JsonProperty("stakes")
    private int stakes;
    @JsonProperty("money_earned")
    private BigDecimal amountEarned;
    @JsonProperty("activity")
    private ArrayList<AttendanceModel> activities;
    @JsonProperty("is_health")
    private boolean healthPact = false;
    @JsonProperty("pact_type")
    private int pactTypeValue;
    /**
     * Cache for getPactType; it is not mapped from JSON and is filled on first use from
     * pactTypeValue.
     */
    private PactType pactType;
    @JsonProperty("program_type")
	private int programType;
    @JsonProperty("processing_status")
    private int processingStatus;

    public PactModel()
    {
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit mId into an int by XOR of its high and low halves, so hashing agrees
        // with equals, which also looks only at mId.
        result = prime * result + (int)(mId ^ (mId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PactModel other = (PactModel) obj;
        return (mId == other.mId);
    }

    public Calendar getStartDate()
    {
        return Utils.getCalendarFromString(startDate, PactRequestManager.NET_DATE_FORMAT, false);
    }

    public Calendar getEndDate()
    {
        return Utils.getCalendarFromString(endDate, PactRequestManager.NET_DATE_FORMAT, false);
    }

    public Calendar getLockDate()
    {
        return Utils.getCalendarFromString(lockDate, PactRequestManager.NET_DATE_FORMAT, false);
    }

    public int getDaysCommitted()
    {
        return daysCommitted;
    }

    public int getDaysAttended()
    {
        return daysAttended;
    }

    public int getDaysToCompletePact()
    {
        // Divides the remaining attendances by the most that count per day and rounds up; for
        // example, 20 committed, 3 attended and a limit of 5 per day give ceil(17 / 5) = 4 days.
        return (int)Math.ceil((double)(daysCommitted - daysAttended) / (double)getPactType().getMaxPerDay());
    }

    public int getDaysLeftInPact()
    {
        // The added one makes the end day count, so the result is 1 when today is the end date.
        return Days.daysBetween(new LocalDate(), new LocalDate(getEndDate())).getDays() + 1;
    }

    public int getStakes()
    {
        return stakes;
    }

    public BigDecimal getAmountEarned()
    {
        return amountEarned;
    }

    public ArrayList<AttendanceModel> getActivities()
    {
        if (activities == null)
        {
            // Created on demand so callers can iterate without a null check, for example when the
            // JSON had no activity field.
            activities = new ArrayList<AttendanceModel>();
        }
        return activities;
    }

    public ArrayList<AttendanceModel> getTodaysActivities()
    {
        // Compares only the date part, so an activity from any hour today matches the current
        // time.
        DateTimeComparator c = DateTimeComparator.getDateOnlyInstance();
        ArrayList<AttendanceModel> result = new ArrayList<AttendanceModel>();
        for (AttendanceModel am : getActivities())
        {
            if (!am.isVerified())
                continue;

            if (c.compare(am.getStartDate(), Calendar.getInstance(Locale.getDefault())) == 0)
                result.add(am);
        }
        return result;
    }

    public boolean isCurrent()
    {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        // With no end date the pact is open-ended and counts as current once it has started. Both
        // comparisons are strict.
        if (this.getEndDate() == null)
            return this.getStartDate().before(now);
        else
            return (this.getStartDate().before(now) && this.getEndDate().after(now));
    }

    public boolean isHealthPact()
    {
        return healthPact;
    }

    public PactType getPactType()
    {
        if (pactType == null) {
            // Resolved once and cached; unknown codes fall back to the gym type through
            // typeForValue.
            pactType = PactType.typeForValue(pactTypeValue);
        }
        return pactType;
    }

    public int getProcessingStatus()
    {
        return processingStatus;
    }

    public boolean isBreak()
    {
        return (processingStatus == 41 || processingStatus == 51);
    }

    public boolean isScheduledForDeletion()
    {
        return (processingStatus == 52);
    }

    public boolean isPendingRewards()
    {
        return (processingStatus == 3 || processingStatus == 0);
    }

    public boolean isRegularPact()
    {
        // A pact is regular when its status code is neither a break code nor the deletion code.
        return !isBreak() && !isScheduledForDeletion();
    }

    public String getBreakText(Context context)
    {
        SimpleDateFormat df = DateFormatter.getFormat(context, DateFormatter.FormatType.MONTH_DAY);

        String breakText;
        // Picks one of four strings by two choices: health or ordinary pact, and a start-to-end
        // range or an open-ended form that shows only the start date. Dates are formatted as month
        // and day.
        if (getEndDate() != null)
        {
            breakText = context.getString(isHealthPact() ? R.string.break_healthpact_previous : R.string.break_pact_previous, df.format(getStartDate().getTime()), df.format(getEndDate().getTime()));
        }
        else
        {
            breakText = context.getString(isHealthPact() ? R.string.break_healthpact_previous_indefinite : R.string.break_pact_previous_indefinite, df.format(getStartDate().getTime()));
        }

        return breakText;
    }

    static public boolean areAllBreaksIndefinite(Iterable<PactModel> pactModels)
    {
        for (PactModel pactModel : pactModels)
        {
            // Returns false at the first pact with an end date, so an empty collection yields
            // true.
            if (pactModel.getEndDate() != null) return false;
        }

        return true;
    }

    public boolean isPausable()
    {
        Calendar now = GregorianCalendar.getInstance(Locale.getDefault());
        // Only a regular pact that has not started yet counts as pausable.
        return this.isRegularPact() && now.before(this.getStartDate());
    }

    public boolean isPaid() {
        return programType == 1;
    }

    public boolean isFDC() {
        return programType == 2;
    }

    public boolean isLongPact()
    {
        // Counts whole calendar days from start to end. Day 1 to day 9 gives 8 and counts as long,
        // while day 1 to day 8 gives exactly 7 and does not.
        return this.isRegularPact() && Days.daysBetween(LocalDate.fromCalendarFields(this.getStartDate()), LocalDate.fromCalendarFields(this.getEndDate())).getDays() > 7;
    }

    public boolean isEditable()
    {
        // The comparison uses dates only, so edits stay allowed through the whole lock day and
        // stop from the next day.
        return this.isRegularPact() && (DateTimeComparator.getDateOnlyInstance().compare(GregorianCalendar.getInstance(Locale.getDefault()), this.getLockDate()) <= 0);
    }

    /**
     * Regular pacts sort first, and within each group pacts sort by ascending type code; for
     * example, a regular veggie pact (3) sorts before a break gym pact (1).
     */
    public final static Comparator<PactModel> TYPE_COMPARATOR = new Comparator<PactModel>() {
        @Override
        public int compare(PactModel lhs, PactModel rhs) {
            if (lhs.isRegularPact() && rhs.isRegularPact()) {
                return lhs.getPactType().getType() - rhs.getPactType().getType();
            }
            else if (!lhs.isRegularPact() && !rhs.isRegularPact()) {
                return lhs.getPactType().getType() - rhs.getPactType().getType();
            }
            else if (!lhs.isRegularPact()) {
                return 1;
            }
            else {
                return -1;
            }
        }
    };

    /** Parcelable Methods */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor exactly, because values are read
        // back by position. The pact type is written through its own writeToParcel, which stores
        // only its type code.
        out.writeString(startDate);
        out.writeString(endDate);
        out.writeString(lockDate);
        out.writeByte((byte) (skipped ? 1 : 0));
        out.writeInt(daysCommitted);
        out.writeInt(daysAttended);
        out.writeInt(stakes);
        out.writeSerializable(amountEarned);
        out.writeByte(healthPact ? (byte) 1 : (byte) 0);
        out.writeInt(pactTypeValue);
        out.writeParcelable(pactType, 0);
        out.writeInt(processingStatus);
        out.writeInt(programType);
        out.writeTypedList(activities);
    }

    public static final Parcelable.Creator<PactModel> CREATOR = new Parcelable.Creator<PactModel>() {
        @Override
        public PactModel createFromParcel(Parcel in) {
            return new PactModel(in);
        }

        @Override
        public PactModel[] newArray(int size) {
            return new PactModel[size];
        }
    };

    @SuppressWarnings("unchecked")
    protected PactModel(Parcel in) {
        // Reads fields in the same order writeToParcel wrote them; the pact type is rebuilt
        // through PactType.CREATOR from its code.
        startDate = in.readString();
        endDate = in.readString();
        lockDate = in.readString();
        skipped = in.readByte() != 0;
        daysCommitted = in.readInt();
        daysAttended = in.readInt();
        stakes = in.readInt();
        amountEarned = (BigDecimal) in.readSerializable();
        healthPact = in.readByte() != 0;
        pactTypeValue = in.readInt();
        pactType = in.readParcelable(PactType.class.getClassLoader());
        processingStatus = in.readInt();
        programType = in.readInt();
        activities = in.createTypedArrayList(AttendanceModel.CREATOR);
    }
}
