/*
 * Lets the user review and edit the exercises done in one attendance and save them to the server.
 * The list adapter is backed directly by mActivitiesPerformed, so adapter edits and size checks
 * against that list see the same data. The footer row sits at position mActivitiesPerformed.size()
 * and opens a blank details screen. A catalog of exercises is merged into allExercises from a
 * database load and a network load, and a progress dialog stays up until both have reported.
 * Picking or editing a row hands the catalog over through the static staticExercises and gets the
 * chosen exercise back in onActivityResult; saving then opens a share screen or pops the back
 * stack.
 */
package com.ralratra.android.fragment.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.R;
import com.ralratra.android.activity.ExerciseDetailsActivity;
import com.ralratra.android.broadcast.ProfileChangedReceiver.Transmitter;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.ShareFragment;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.ExerciseModel;
import com.ralratra.android.model.ExerciseModel.ExerciseLoaderListener;
import com.ralratra.android.model.ExerciseModelHelper;
import com.ralratra.android.model.WorkoutDetailModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponse.WorkoutDetail;
import com.ralratra.android.network.request.PactResponseValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WorkoutCompleteDetailsFragment extends BasePactFragment implements OnItemClickListener, ExerciseLoaderListener {
	ListView listView;

	private ExerciseAdapter adapter;
	private TextView footerText;
	private ProgressDialog progressDialog;

	private boolean networkLoading;
	private boolean dbLoading;
	
	/**
	 * Backing list of the adapter once setupList runs; it is also what saveWorkout sends and what
	 * onSaveInstanceState stores.
	 */
	protected ArrayList<ExerciseModel> mActivitiesPerformed = new ArrayList<ExerciseModel>();
	/**
	 * Catalog merged from onDBLoad and onNetworkLoad, re-sorted with ExerciseModel.SORTER after
	 * each merge.
	 */
	private ArrayList<ExerciseModel> allExercises = new ArrayList<ExerciseModel>();
	
	protected boolean mIsNewAttendance;
	protected AttendanceModel mAttendance;

	/**
	 * Shared by all instances; it is pointed at allExercises (the same list, not a copy) just
	 * before ExerciseDetailsActivity is started, and read back through getStaticExercises.
	 */
	private static ArrayList<ExerciseModel> staticExercises = new ArrayList<ExerciseModel>(); 

	/**
	 * Set by a successful save and cleared by newInstance; while it is set, setupList does
	 * nothing.
	 */
	private static boolean workoutSaved = false;
	
	/**
	 * Resets workoutSaved so the new screen builds its list, and returns the
	 * WorkoutCompleteDetailsFragment_ subclass, which wires the views and the saved state.
	 */
	public static WorkoutCompleteDetailsFragment newInstance(AttendanceModel pAttendance, boolean pIsNewAttendance) {
		workoutSaved = false;
		WorkoutCompleteDetailsFragment fragment = new WorkoutCompleteDetailsFragment_();
		fragment.mIsNewAttendance = pIsNewAttendance;
		fragment.mAttendance = pAttendance;
		fragment.mActivitiesPerformed = new ArrayList<ExerciseModel>();
		return fragment;
	}
	
	public static ArrayList<ExerciseModel> getStaticExercises() {
		return staticExercises;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				ExerciseModel exercise = (ExerciseModel)data.getParcelableExtra("com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_EXERCISE_SELECTED");
				int originalPosition = data.getIntExtra("com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_ORIGINAL_POSITION", -1);
				if (originalPosition == -1) {
					addExerciseToAdapter(exercise);
				} else {
					replaceExerciseAtPosition(exercise, originalPosition);
				}
				footerText.setText(getCountLabelResId(mActivitiesPerformed.size()));
			} else if (requestCode == 2) {
				popAllFromBackStack(getFragmentManager());
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The footer row has position mActivitiesPerformed.size(), so it gets no menu; with 3
		// exercises, rows 0 to 2 get the menu and row 3 does not.
		final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (position != mActivitiesPerformed.size()) {
			getActivity().getMenuInflater().inflate(R.menu.fragment_complete_details_context, menu);
			menu.setHeaderTitle(mActivitiesPerformed.get(position).getName());
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		ExerciseModel exerciseModel = mActivitiesPerformed.get(info.position);
		switch (item.getItemId()) {
			case R.id.fragment_complete_details_edit:
				// Edit passes the exercise and its row, so onActivityResult replaces it in place
				// rather than appending.
				staticExercises = allExercises;
				Intent intent = ExerciseDetailsActivity.getStartIntent(getActivity());
				intent.putExtra("com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_EXERCISE_SELECTED", exerciseModel);
				intent.putExtra("com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_ORIGINAL_POSITION", info.position);
				startActivityForResult(intent, 1);
				break;
			case R.id.fragment_complete_details_delete:
				// Removing through the adapter also removes from mActivitiesPerformed, so the
				// count used for the footer on the next line is already updated.
				adapter.remove(exerciseModel);
				footerText.setText(getCountLabelResId(mActivitiesPerformed.size()));
				break;
		}
		return super.onContextItemSelected(item);
	}

	void loadWorkoutDetails() {
		// Only an existing attendance with a positive workout detail id has saved exercises to
		// fetch; a new attendance starts with an empty list.
		if (!mIsNewAttendance && mAttendance.getWorkoutDetailId() > 0) {
			PactRequestManager manager = new PactRequestManager(getActivity());
			try {
				manager.getWorkoutDetails(mAttendance.getWorkoutDetailId(), new DetailCallback());
			} catch (BadAuthTokenException e) {
				FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
			}
		}
	}

	void setupList() {
		// After a successful save the list is not rebuilt, so adapter, footerText and
		// progressDialog are not created here in that case.
		if (!workoutSaved) {
			adapter = new ExerciseAdapter(getActivity(), mActivitiesPerformed);

			View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.wheel_item,
					listView, false);
			footerText = (TextView) footerView.findViewById(android.R.id.text1);
			footerText.setText(getCountLabelResId(mActivitiesPerformed.size()));
			listView.addFooterView(footerView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			registerForContextMenu(listView);

			progressDialog = new ProgressDialog(this.getActivity());
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setInverseBackgroundForced(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.loading_activity_list));
			progressDialog.show();
			// Both flags are raised before the load starts, so the dialog is dismissed only once
			// the database callback and the network callback (onNetworkLoad or onFail) have both
			// arrived, in either order.
			dbLoading = true;
			networkLoading = true;
			ExerciseModelHelper.loadExercises(getActivity(), this);
		}
	}

	@Override
	public void onDBLoad(ArrayList<ExerciseModel> exercises) {
		// Database entries never replace ones already present: an exercise equal to an existing
		// entry is skipped.
		if (allExercises.size() == 0) {
			allExercises.addAll(exercises);
		} else {
			for (ExerciseModel exercise : exercises) {
				int index = allExercises.indexOf(exercise);
				if (index == -1) {
					allExercises.add(exercise);
				}
			}
		}
		Collections.sort(allExercises, ExerciseModel.SORTER);
		dbLoading = false;
		if (!networkLoading) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onNetworkLoad(ArrayList<ExerciseModel> exercises) {
		// Network entries win over equal ones already present: the old entry is removed and the
		// new one appended, and the sort below puts it back in order.
		if (allExercises.size() == 0) {
			allExercises.addAll(exercises);
		} else {
			for (ExerciseModel exercise : exercises) {
				int index = allExercises.indexOf(exercise);
				if (index == -1) {
					allExercises.add(exercise);
				} else {
					allExercises.remove(index);
					allExercises.add(exercise);
				}
			}
		}
		Collections.sort(allExercises, ExerciseModel.SORTER);
		networkLoading = false;
		if (!dbLoading) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onFail() {
		// A failed network load still clears its flag, so the dialog closes once the database load
		// is done; the catalog then holds only database entries.
		networkLoading = false;
		if (!dbLoading) {
			progressDialog.dismiss();
		}
	}
	
	void saveWorkout() {
		PactRequestManager manager = new PactRequestManager(getActivity());
		try {
			// Sends the current list with the attendance id; the outcome is handled by
			// SaveCallback.
			manager.saveWorkoutDetails("", "gym", "", this.mAttendance.getId(), this.mActivitiesPerformed, new SaveCallback());
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	protected void addExerciseToAdapter(ExerciseModel exercise, boolean scrollList) {
		adapter.add(exercise);
		// The extra notify is made only when scrollList is true.
		if (scrollList) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The index must be at most the adapter count: below it, the old row is removed and the new
	 * one inserted at the same index; equal to it, the exercise is appended.
	 */
	protected void replaceExerciseAtPosition(ExerciseModel exercise, int index) {
		if (index < adapter.getCount()) {
			adapter.remove(adapter.getItem(index));
		}
		adapter.insert(exercise, index);
		adapter.notifyDataSetChanged();
	}

	protected void addExerciseToAdapter(ExerciseModel exercise) {
		addExerciseToAdapter(exercise, true);
	}

	/**
	 * Zero picks the empty label; any other count picks one of three labels by count % 3, so 4
	 * gives 4 % 3 = 1 and counter_item2, while 6 gives counter_item1.
	 */
	private int getCountLabelResId(int count) {
		int resId;
		switch (count) {
			case 0:
				resId = R.string.complete_details_empty_item;
				break;
			default:
				switch (count % 3) {
					case 0:
						resId = R.string.complete_details_counter_item1;
						break;
					case 1:
						resId = R.string.complete_details_counter_item2;
						break;
					default:
						resId = R.string.complete_details_counter_item3;
				}
				break;
		}
		return resId;
	}
	
	/**
	 * An adapter which also handles the complete details footer
	 */
    private class ExerciseAdapter extends ArrayAdapter<ExerciseModel> {
        public ExerciseAdapter(Context context, List<ExerciseModel> objects) {
            super(context, R.layout.wheel_item, android.R.id.text1, objects);
        }

		@Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // The base adapter fills the row text first, which is then overwritten with a label
            // chosen from the position in the same way as the footer count.
            final View view = super.getView(position, convertView, parent);
            final View topLine = view.findViewById(R.id.wheel_item_top_bar);
            final TextView sectionsLabel = (TextView)view.findViewById(android.R.id.text1);
            sectionsLabel.setText(getCountLabelResId(position));
            if (position == mActivitiesPerformed.size()) {
            	topLine.setVisibility(View.GONE);
            } else {
            	topLine.setVisibility(View.VISIBLE);
            	final ExerciseModel model = mActivitiesPerformed.get(position);
            	final TextView label = (TextView)view.findViewById(android.R.id.text2);
            	String exerciseName = model.getName();
            	// Names over 30 characters are cut to 25 plus an ellipsis, so a 40-character name
            	// shows as 28 characters.
            	if (exerciseName.length() > 30) {
            		exerciseName = exerciseName.substring(0, 25) + "...";
            	}
            	label.setText(exerciseName + "\u00a0");
            	final TextView value = (TextView)view.findViewById(R.id.wheel_item_second_label);
        		final String pluralDistance, pluralTime, pluralReps;
            	// Type 0 shows value1 as pounds with value2 reps; type 1 shows value1 as miles,
            	// with the plural chosen from its whole part and the number shown as a decimal,
            	// with value2 minutes; any other type shows only value2 minutes.
            	switch (model.getType()) {
					case 0:
		        		pluralDistance = getResources().getQuantityString(R.plurals.activity_metric_lbs, model.getValue1().intValue(), model.getValue1().intValue());
		        		pluralReps = getResources().getQuantityString(R.plurals.activity_metric_reps, model.getValue2().intValue(), model.getValue2().intValue());
		        		value.setText(getString(R.string.complete_strength_label, pluralDistance, pluralReps));
						break;
					case 1:
		        		pluralDistance = getResources().getQuantityString(R.plurals.activity_metric_miles, model.getValue1().intValue(), model.getValue1().doubleValue());
		        		pluralTime = getResources().getQuantityString(R.plurals.activity_metric_minute_full, model.getValue2().intValue(), model.getValue2().intValue());
		        		value.setText(getString(R.string.complete_aerobic_label, pluralDistance, pluralTime));
		        		break;
					default:
						pluralTime = getResources().getQuantityString(R.plurals.activity_metric_minute_full, model.getValue2().intValue(), model.getValue2().intValue());
						value.setText(pluralTime);
						break;
            	}
            }
            return view;
        }

		@Override
		public void addAll(Collection<? extends ExerciseModel> collection) {
			// Each item goes through add, which appends to mActivitiesPerformed, the backing list.
			for (ExerciseModel model : collection) {
				add(model);
			}
		}
    }
    
    private class DetailCallback extends PactCallback {
    	@Override
    	public void callback(String pUrl, Object pJson, AjaxStatus pStatus) {
    		handleDetailResponse(pUrl, (WorkoutDetail)pJson, pStatus);
    	}
    	
        public void handleDetailResponse(String pUrl, WorkoutDetail pJson, AjaxStatus pStatus) {
        	// Runs the base callback before validating; only a valid response appends the fetched
        	// exercises and refreshes the footer count.
        	super.callback(pUrl, pJson, pStatus);
        	PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(pJson, pStatus)) {
            	WorkoutDetailModel detail = pJson.getWorkoutDetail();
            	adapter.addAll(ExerciseModel.listFromExerciseDetailList(detail.getDetails()));
            	adapter.notifyDataSetChanged();
        		footerText.setText(getCountLabelResId(mActivitiesPerformed.size()));
            }
        }
    }

    private class SaveCallback extends PactCallback {
    	@Override
    	public void callback(String pUrl, Object pJson, AjaxStatus pStatus) {
    		handleSaveResponse(pUrl, (PactResponse)pJson, pStatus);
    	}
    	
        public void handleSaveResponse(String pUrl, PactResponse pJson, AjaxStatus pStatus) {
        	super.callback(pUrl, pJson, pStatus);
        	PactResponseValidator validator = new PactResponseValidator(getActivity());
            if (validator.validateSafely(pJson, pStatus)) {
            	// After a valid save the profile-changed broadcast goes out and workoutSaved is
            	// set, so setupList stops rebuilding the list until newInstance runs again; a new
            	// attendance moves on to the share screen, and an existing one leaves by popping
            	// the back stack.
            	new Transmitter(getActivity()).sendBroadcast();
            	workoutSaved = true;
            	if (mIsNewAttendance) {
                	ShareFragment fragment = ShareFragment.newInstance(mAttendance, 0);
                	fragment.pushToBackStack(getFragmentManager(), FragmentHelper.getFragmentBranch(), "com.ralratra.android.activity.ShareActivity", R.anim.slide_up_in, R.anim.slide_down_out);
            	} else {
                	popAllFromBackStack(getFragmentManager());
            	}
            }
        }
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The footer row (pos equal to the list size) starts the details activity with no extras,
		// so the result comes back with position -1 and is appended.
		staticExercises = allExercises;
		Intent intent = ExerciseDetailsActivity.getStartIntent(getActivity());
		if (pos != mActivitiesPerformed.size()) {
			intent.putExtra("com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_EXERCISE_SELECTED", this.adapter.getItem(pos));
			intent.putExtra("com.ralratra.android.activity.ExerciseDetailsActivity.EXTRA_ORIGINAL_POSITION", pos);
		}
		startActivityForResult(intent, 1);
	}
}
