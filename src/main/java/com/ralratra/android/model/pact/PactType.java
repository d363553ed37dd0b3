/*
 * Base for the pact kinds. Each kind supplies a numeric type code, resource IDs for its icons,
 * colours and texts, and the numbers used in day calculations. A static registry holds one
 * instance of each of the three kinds, and lookups go through it by type code. Equality and
 * parceling rely on that code alone, so any two instances of the same kind are interchangeable.
 */
package com.ralratra.android.model.pact;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralratra.android.util.TutorialType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class PactType implements Parcelable
{
    private static final PactType defaultTypes[] = {new PactTypeGym(), new PactTypeLogging(), new PactTypeVeggie()};
    private static final ArrayList<PactType> allTypes = new ArrayList<PactType>(Arrays.asList(defaultTypes));

    public abstract int getType();

    public abstract int getDarkIconResource();
    public abstract int getWhiteIconResource();
    public abstract int getTranslucentIconResource();
    public abstract int getNameRes();

    public abstract int getActivityColorRes();
    public abstract int getActivityFadedColorRes();

    public abstract int getDefaultDays();

    public abstract int getMaxPerDay();

    public abstract int getActivityPluralsRes();
    public abstract int getUnitNamePluralRes();
    public abstract int getPerMissedRes();

    public abstract int getActivityActionOneRes();
    public abstract int getActivityActionTwoRes();
    public abstract int getActivityActionVerb();

    public abstract int getSelectPactTitleRes();
    public abstract int getSelectPactDescriptionRes();

    public abstract int getAddPactGoalRes();
    public abstract int getAddPactDescriptionRes();

    public abstract int getSignupDaysDetailRes();

    public abstract TutorialType getTutorialType();

    public abstract BigDecimal getRewardsEstimate();

    public static ArrayList<PactType> all()
    {
        // Returns a fresh list each call, so callers can reorder or remove entries without
        // changing the registry.
        return new ArrayList<PactType>(allTypes);
    }

    public static PactType typeForValue(int type)
    {
        // Scans the registry in order, so a code that matches no kind yields a new gym instance
        // rather than null.
        for ( PactType pactType : all() ) {
            if ( pactType.getType() == type ) {
                return pactType;
            }
        }

        //fall back to Pact Gym
        return new PactTypeGym();
    }

    public boolean equals(final Object obj) {
        // Two objects are equal when they have the same type code, whatever the instance.
        return obj != null && obj instanceof PactType && this.getType() == ((PactType)obj).getType();
    }

    public int getMaxCommitment()
    {
        // One week at the daily maximum: 7 for one per day, or 35 for five per day.
        return 7 * getMaxPerDay();
    }

    /** Parcelable Methods */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Only the type code is written; CREATOR maps it back through typeForValue.
        out.writeInt(getType());
    }

    public static final Parcelable.Creator<PactType> CREATOR = new Parcelable.Creator<PactType>() {
        @Override
        public PactType createFromParcel(Parcel in) {
            return PactType.typeForValue(in.readInt());
        }

        @Override
        public PactType[] newArray(int size) {
            return new PactType[size];
        }
    };
}
