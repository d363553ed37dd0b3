/*
 * Maps one exercise entry from JSON, with sets, reps, distance in meters, time in minutes and the
 * nested exercise. getType infers which kind of measurement it carries.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExerciseDetailModel extends BaseModel<ExerciseDetailModel> {
    private static int defaultVersion = 2;
    private int version = defaultVersion;

    @JsonProperty("sets")
    protected int mSets;

    @JsonProperty("reps")
    protected int mReps;

    @JsonProperty("distance_in_mtrs")
    protected int mDistance;

    @JsonProperty("time_in_mins")
    protected int mTime;

    @JsonProperty("exercise")
    protected ExerciseDetailExerciseModel mExercise;

    public int getSets() {
        return mSets;
    }

    public int getReps() {
        return mReps;
    }

    public int getTime() {
        return mTime;
    }

    public int getDistance() {
        return mDistance;
    }

    /**
     * Checks fields in priority order: nonzero sets gives 0, otherwise nonzero distance gives 1,
     * otherwise 2. For example, sets 0 with distance 5000 gives 1, and all zeros give 2.
     */
    public int getType() {
        if (mSets != 0) {
            return 0;
        }
        if (mDistance != 0) {
            return 1;
        }
        return 2;
    }

    public ExerciseDetailExerciseModel getExercise() {
        return mExercise;
    }
}
