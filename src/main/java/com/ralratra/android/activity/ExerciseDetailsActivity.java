/*
 * Shows one exercise from a shared list in an ExerciseDetailsFragment and returns the user's
 * choice to the caller. onCreate fills the static list from WorkoutCompleteDetailsFragment if it
 * is still null. It then reuses a fragment the manager restored, or creates one, and gives it this
 * activity as listener, the list and the exercise from the intent. When the fragment reports a
 * choice, detailsSelected sends it back with the original position as RESULT_OK and finishes.
 */
package com.ralratra.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.fragment.ExerciseDetailsFragment;
import com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.ExerciseModel;

import java.util.ArrayList;

public class ExerciseDetailsActivity extends BasePactActivity implements ExerciseDetailsFragment.DetailsSelectedListener {

    public static final String EXTRA_EXERCISE_SELECTED = "com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_EXERCISE_SELECTED";
    public static final String EXTRA_ORIGINAL_POSITION = "com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_ORIGINAL_POSITION";

    /**
     * The list is static, so it outlives this activity instance. Each onCreate sets the fragment.
     */
    private ExerciseDetailsFragment detailsFragment;
    private static ArrayList<ExerciseModel> exercises = null;
    private int originalPosition;

    /**
     * No extras are added here. Without EXTRA_ORIGINAL_POSITION the position falls back to -1, and
     * without EXTRA_EXERCISE_SELECTED the selected exercise is null.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, ExerciseDetailsActivity_.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first onCreate that finds the list null copies it. Later instances keep that
        // same list.
        if(exercises == null) {
            exercises = WorkoutCompleteDetailsFragment.getStaticExercises();
        }

        detailsFragment = findRestoredFragment(savedInstanceState);
        boolean restored = detailsFragment != null;
        if(!restored) {
            detailsFragment = ExerciseDetailsFragment.newInstance();
        }
        // This runs on both paths, so a fragment restored by the framework also reports to the
        // current activity and gets the list.
        detailsFragment.setDetailsSelectedListener(this);
        detailsFragment.setExercises(exercises);

        // The value is not used here; detailsSelected only echoes it back, so the caller can tell
        // which entry was replaced.
        originalPosition = getIntent().getIntExtra(EXTRA_ORIGINAL_POSITION, -1);
        ExerciseModel exercise = getIntent().getParcelableExtra(EXTRA_EXERCISE_SELECTED);
        detailsFragment.setSelectedExercise(exercise);

        // A restored fragment is already held by the fragment manager, so only a newly created one
        // is pushed.
        if(!restored) {
            detailsFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.getFragmentBranch(), detailsFragment.getTag(), R.anim.slide_up, R.anim.slide_up_root);
        }
    }

    private ExerciseDetailsFragment findRestoredFragment(Bundle savedInstanceState) {
        // A null bundle means a fresh start, where nothing can have been restored, so the manager
        // is not scanned.
        if(savedInstanceState == null) {
            return null;
        }
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof ExerciseDetailsFragment) {
                return (ExerciseDetailsFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first. When it returns false, the activity closes
        // without setting a result, so the caller sees RESULT_CANCELED.
        if(!detailsFragment.onBackPressed()) {
            finish(); // done with the fragments, finish the activity
        }
    }

    @Override
    public void detailsSelected(ExerciseModel selectedExercise) {
        Intent data = new Intent();
        data.putExtra(EXTRA_EXERCISE_SELECTED, selectedExercise);
        data.putExtra(EXTRA_ORIGINAL_POSITION, originalPosition);
        setResult(RESULT_OK, data);
        finish();
    }
}
