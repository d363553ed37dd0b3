/*
 * Models an exercise that is built from an ExerciseDetailModel, a database cursor, JSON or a
 * Parcel. fromExerciseDetail chooses what the two BigDecimal values hold from the detail's
 * inferred type. getContentValues and loadFromCursor use the column names in COLUMNS, and neither
 * stores the two values. Equality and hashing use the id only.
 */
package com.ralratra.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExerciseModel extends BaseModel<ExerciseModel> implements Parcelable {

    /**
     * Orders by name with String.compareTo, so the order is case-sensitive and a null name throws
     * NullPointerException.
     */
    public final static Comparator<ExerciseModel> SORTER = new Comparator<ExerciseModel>() {
        @Override
        public int compare(ExerciseModel exercise1, ExerciseModel exercise2) {
            return compareByName(exercise1, exercise2);
        }

        public int compareByName(ExerciseModel ex1, ExerciseModel ex2) {
            return ex1.getName().compareTo(ex2.getName());
        }
    };

    @SuppressWarnings("WeakerAccess")
    public static class InvalidExerciseException extends Exception {
        private static final long serialVersionUID = 1472096920284019650L;
    }

    @SuppressWarnings("WeakerAccess")
    public interface ExerciseLoaderListener {
        void onNetworkLoad(ArrayList<ExerciseModel> exercises);

        void onDBLoad(ArrayList<ExerciseModel> exercises);

        void onFail();
    }

    private static int defaultVersion = 2;
    private int version = defaultVersion;

    @JsonProperty("created_at")
    protected String mCreatedAt;

    @JsonProperty("updated_at")
    protected String mUpdatedAt;

    @JsonProperty("exercise_subcategory_id")
    protected long mSubcategoryId;

    @JsonProperty("name")
    protected String mName;

    @JsonProperty("exercise_type")
    protected int mType;

    /**
     * mValue1 and mValue2 have no JSON name and no database column. fromExerciseDetail or the
     * setters fill them, and parcels carry them.
     */
    protected BigDecimal mValue1;

    protected BigDecimal mValue2;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits of the id into the low ones, so ids that differ only above bit 31
        // still hash differently.
        result = prime * result + (int) (mId ^ (mId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ExerciseModel other = (ExerciseModel) obj;
        if (mId != other.mId)
            return false;
        return true;
    }

    public static ExerciseModel fromExerciseDetail(ExerciseDetailModel detail)
            throws InvalidExerciseException {
        ExerciseModel retVal = new ExerciseModel();
        if (detail.getExercise() == null) {
            throw new InvalidExerciseException();
        }

        retVal.mId = detail.getExercise().getId();
        retVal.mType = detail.getType();
        retVal.mName = detail.getExercise().getName();

        // For type 0, value1 is the set count and value2 the rep count.
        if (retVal.mType == 0) {
            retVal.mValue1 = new BigDecimal(detail.getSets());
            retVal.mValue2 = new BigDecimal(detail.getReps());
        } else {
            // For type 1, value1 becomes miles: meters / 1609.344 rounded HALF_DOWN to one
            // decimal, and then to a whole number once it reaches 1. For example, 5000 m gives 3.1
            // and then 3, while 800 m gives 0.5. For type 2, value1 stays null.
            if (retVal.getType() == 1) {
                // meters to miles
                BigDecimal distance =
                        new BigDecimal(detail.getDistance()).divide(new BigDecimal(1609.344),
                                1, RoundingMode.HALF_DOWN);
                if (distance.doubleValue() >= 1) {
                    distance = distance.setScale(0, RoundingMode.HALF_DOWN);
                }
                retVal.mValue1 = distance;
            }
            // Both type 1 and type 2 store the minutes in value2.
            retVal.mValue2 = new BigDecimal(detail.getTime());
        }

        return retVal;
    }

    public static ArrayList<ExerciseModel> listFromExerciseDetailList(
            ArrayList<ExerciseDetailModel> inList) {
        ArrayList<ExerciseModel> exercises = new ArrayList<>(inList.size());

        for (ExerciseDetailModel exercise : inList) {
            try {
                if (exercise != null) {
                    exercises.add(fromExerciseDetail(exercise));
                }
            } catch (InvalidExerciseException ignored) {
            }
        }
        return exercises;
    }

    public ExerciseModel() { }

    /**
     * Lists the same column names that getContentValues writes and loadFromCursor reads.
     */
    public static final String[] COLUMNS = {
            "id",
            "created_at",
            "updated_at",
            "exercise_subcategory_id",
            "name",
            "exercise_type"
    };

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public void setValue1(BigDecimal inValue) {
        mValue1 = inValue;
    }

    public BigDecimal getValue1() {
        return mValue1;
    }

    public void setValue2(BigDecimal inValue) {
        mValue2 = inValue;
    }

    public BigDecimal getValue2() {
        return mValue2;
    }

    public ContentValues getContentValues() {
        // Stores only the database columns; the version and both BigDecimal values are not
        // persisted.
        ContentValues retVal = new ContentValues();
        retVal.put("id", mId);
        retVal.put("created_at", mCreatedAt);
        retVal.put("updated_at", mUpdatedAt);
        retVal.put("name", mName);
        retVal.put("exercise_type", mType);
        retVal.put("exercise_subcategory_id", mSubcategoryId);

        return retVal;
    }

    public static ExerciseModel loadFromCursor(final Cursor cursor) {
        // Looks each column up by name, so the cursor must include every column in COLUMNS. The
        // two values come back null.
        ExerciseModel retVal = new ExerciseModel();

        retVal.mId = cursor.getLong(cursor.getColumnIndex("id"));
        retVal.mCreatedAt = cursor.getString(cursor.getColumnIndex("created_at"));
        retVal.mUpdatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
        retVal.mSubcategoryId = cursor.getLong(cursor.getColumnIndex("exercise_subcategory_id"));
        retVal.mName = cursor.getString(cursor.getColumnIndex("name"));
        retVal.mType = cursor.getInt(cursor.getColumnIndex("exercise_type"));

        return retVal;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with version and
     * ending with the id. Any change to one side must be mirrored in the other.
     */
    private ExerciseModel(final Parcel in) {
        version = in.readInt();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mSubcategoryId = in.readLong();
        mType = in.readInt();
        mName = in.readString();
        mValue1 = (BigDecimal) in.readSerializable();
        mValue2 = (BigDecimal) in.readSerializable();
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(version);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeLong(mSubcategoryId);
        dest.writeInt(mType);
        dest.writeString(mName);
        dest.writeSerializable(mValue1);
        dest.writeSerializable(mValue2);
        dest.writeLong(mId);
    }

    public static final Creator<ExerciseModel> CREATOR = new Creator<ExerciseModel>() {
        @Override
        public ExerciseModel createFromParcel(final Parcel in) {
            return new ExerciseModel(in);
        }

        @Override
        public ExerciseModel[] newArray(final int size) {
            return new ExerciseModel[size];
        }
    };
}
