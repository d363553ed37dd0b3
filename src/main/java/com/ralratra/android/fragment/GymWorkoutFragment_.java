/*
 * Wires the gym workout layout into the GymWorkoutFragment fields and keeps the finished
 * attendance and the location across recreation. onCreate restores both from the bundle before the
 * base onCreate runs. onCreateView inflates fragment_gym_workout if the base returned no view.
 * onViewCreated then calls showLocationSettingsIfNeeded, which binds the views and sets click
 * listeners on the timer widget and the background. It then starts the stopwatch, the gym list
 * listener and the location search, in that order.
 */
package com.ralratra.android.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralratra.android.R;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.view.GymListView;
import com.ralratra.android.view.WorkoutTimerWidget;

public final class GymWorkoutFragment_ extends com.ralratra.android.fragment.GymWorkoutFragment
{

    private View rootView;

    private void restoreState(Bundle bundle) {
        restoreFromBundle(bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        restoreState(bundle);
        super.onCreate(bundle);
    }

    /**
     * Runs from onViewCreated, after rootView is set. Earlier, each lookup would return null, and
     * the null checks would skip both listeners.
     */
    private void showLocationSettingsIfNeeded() {
        mGymList = ((GymListView) findViewById(R.id.gymWorkoutGymList));
        mGymListWrapper = ((LinearLayout) findViewById(R.id.gymWorkoutGymListWrapper));
        mTimerWidget = (WorkoutTimerWidget) findViewById(R.id.workoutTimerWidget);
        mFragmentBackground = findViewById(R.id.fragment_gym_workout_main_wrapper);
        // The timer widget is looked up a second time here only to attach its click handler.
        View view = findViewById(R.id.workoutTimerWidget);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view1) {
                    chronometerButtonClicked();
                }

            }
);
        }
        View view1 = findViewById(R.id.fragment_gym_workout_main_wrapper);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view2) {
                    backgroundClicked();
                }

            }
);
        }
        initStopwatch();
        addGymListListener();
        startFindingLocation();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if (rootView == null) {
            rootView = layoutinflater.inflate(R.layout.fragment_gym_workout, viewgroup, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        showLocationSettingsIfNeeded();
    }

    public View findViewById(int i) {
        return rootView == null ? null : rootView.findViewById(i);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys match the ones restoreFromBundle reads. A null field is stored and comes back
        // as null.
        bundle.putParcelable("mFinishedAttendance", mFinishedAttendance);
        bundle.putParcelable("mLocation", mLocation);
    }

    private void restoreFromBundle(Bundle bundle) {
        // A null bundle, as on first creation, leaves both fields untouched.
        if (bundle!= null) {
            mFinishedAttendance = (GymAttendanceModel)bundle.getParcelable("mFinishedAttendance");
            mLocation = (Location)bundle.getParcelable("mLocation");
        }
    }

}
