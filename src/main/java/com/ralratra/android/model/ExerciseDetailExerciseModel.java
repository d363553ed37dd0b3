/*
 * Holds the nested exercise inside an exercise detail, giving its JSON name and, through the base
 * model, the id that ExerciseModel copies.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExerciseDetailExerciseModel extends BaseModel<ExerciseDetailExerciseModel> {
    private static int defaultVersion = 1;
    private int version = defaultVersion;

    @JsonProperty("name")
    protected String mName;

    public String getName() {
        return mName;
    }
}
