/*
 * Holds the exercise details list read from the exercise_details JSON key, with setCount starting
 * at the shared static default of 1.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class WorkoutDetailModel extends BaseModel<WorkoutDetailModel> {

	private static int defaultSetCount = 1;
	
	@JsonProperty("exercise_details") protected ArrayList<ExerciseDetailModel> mExerciseDetails;
	
	private int setCount = defaultSetCount;

	public WorkoutDetailModel() {
	}

	public ArrayList<ExerciseDetailModel> getDetails() {
		return mExerciseDetails;
	}
}
