/*
 * Binds the fragment's layout and keeps its state across recreation, around the base class's
 * lifecycle. onCreate restores the new-attendance flag, the exercise list and the attendance from
 * a saved bundle before super.onCreate runs. onViewCreated then looks up the views, attaches the
 * save and background click handlers and builds the list. findViewById searches only the root
 * view, so it returns null before onCreateView has run.
 */
package com.ralratra.android.fragment.push;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.model.ExerciseModel;
import com.ralratra.android.model.attendance.AttendanceModel;

import java.util.ArrayList;

public final class WorkoutCompleteDetailsFragment_ extends WorkoutCompleteDetailsFragment {
	
	private View rootView;
	
	private void initFromBundle(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restoring first means a saved list replaces the empty one set by newInstance.
		initFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.exercise_list);
		mFragmentBackground = (View) findViewById(R.id.fragment_background);
		{
			View view = findViewById(R.id.save_button);
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						saveWorkout();
					}
				});
			}
		}
		{
			View view = findViewById(R.id.fragment_background);
			if (view != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						backgroundClicked();
					}
				});
			}
		}
		// listView must be set before setupList, and setupList must run before loadWorkoutDetails,
		// because the detail callback writes to the adapter and footer that setupList creates.
		setupList();
		loadWorkoutDetails();
		disableButtonClick();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// If the base class supplies no view, the layout is inflated here.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_complete_details, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
	
	public View findViewById(int id) {
		return (rootView == null ? null : rootView.findViewById(id));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsNewAttendance", mIsNewAttendance);
		outState.putSerializable("mActivitiesPerformed", mActivitiesPerformed);
		outState.putParcelable("mAttendance", mAttendance);
	}
	
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mIsNewAttendance = savedInstanceState.getBoolean("mIsNewAttendance");
			mActivitiesPerformed = (ArrayList<ExerciseModel>) savedInstanceState
					.getSerializable("mActivitiesPerformed");
			mAttendance = (AttendanceModel) savedInstanceState.getParcelable("mAttendance");
		}
	}
}
