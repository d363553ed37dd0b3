/*
 * Lets the user pick an exercise from a searchable list and set its amounts with number pickers,
 * then hands the edited exercise to a DetailsSelectedListener. Static tables hold the picker
 * labels. onStart builds an ArrayAdapter over the exercises list and, if an exercise was
 * preselected, restores the pickers from its values. Typing in filterEdit runs ExerciseListFilter
 * against the full allExercises copy and refills the adapter, while a row tap records
 * selectedExercise and opens the details panel for its type. confirmSelection turns picker
 * positions back into values, so setExercises must run before onStart and the listener must be set
 * before a confirm.
 */
package com.ralratra.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.ExerciseModel;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class ExerciseDetailsFragment extends BasePactFragment {

	private static final String[] wholeValues;
	private static final String[] stepValues;
	private static final String[] tensValues;
	private static final String[] decimalValues;
	/**
	 * Increments used when building decimalValues: tenths below 1, ones below 10, fives from 10
	 * up.
	 */
	private static final BigDecimal STEP_FRACTION = new BigDecimal(0.1);
	private static final BigDecimal STEP_ONE = new BigDecimal(1.0);
	private static final BigDecimal STEP_FIVE = new BigDecimal(5.0);

	static {
		// Picker labels 1 to 10, ten entries.
		List<String> values = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			values.add(String.valueOf(i));
		}
		wholeValues = values.toArray(new String[values.size()]);

		values = new ArrayList<String>();
		// Steps by 1 up to 15, then by 5: 1 to 15, then 20, 25, up to 100, giving 32 labels.
		for (int i = 1; i <= 100;) {
			values.add(String.valueOf(i));
			i = (i < 15 ? i + 1 : i + 5);
		}
		stepValues = values.toArray(new String[values.size()]);
		
		values = new ArrayList<String>();
		// Counts 1 to 10 by one, then 15 to 90 by five, giving 26 labels.
		for (int i = 1; i <= 90;) {
			values.add(String.valueOf(i));
			i = (i < 10 ? i + 1: i + 5);
		}
		tensValues = values.toArray(new String[values.size()]);
		
		DecimalFormat format = new DecimalFormat("0.#");
		DecimalFormat wholeFormat = new DecimalFormat("#");
		values = new ArrayList<String>();
		// Builds 0.1 through 0.9 with one decimal place, then whole numbers 1 through 9, then 10
		// to 50 in steps of 5, for 27 labels; the branch is chosen from the current value, so the
		// step widens once the value reaches 1 and again at 10, and 50 is kept because the loop
		// test is <= 50.0.
		BigDecimal value = new BigDecimal(0.1);
		while(value.doubleValue() <= 50.0) {
			if(value.doubleValue() < 1.0) {
				values.add(format.format(value));
				value = value.add(STEP_FRACTION);
			} else if(value.doubleValue() < 10.0) {
				values.add(wholeFormat.format(value));
				value = value.add(STEP_ONE);
			} else {
				values.add(wholeFormat.format(value));
				value = value.add(STEP_FIVE);
			}
		}
		decimalValues = values.toArray(new String[values.size()]);
	}

	/**
	 * Pickers used per exercise type: first and second for type 0, third and fourth for type 1,
	 * fourth alone for other types.
	 */
	NumberPicker firstPicker, secondPicker, thirdPicker, fourthPicker;

	EditText filterEdit;

	ListView exerciseList;

	View detailsPanel;
	
	TextView labelText, titleText;
	
	View extraRowA, extraRowB;

	private DetailsSelectedListener detailsListener;

	/**
	 * Rows currently shown; the adapter made in onStart works on this list directly, so
	 * adapter.add and clear change it.
	 */
	private ArrayList<ExerciseModel> exercises = new ArrayList<ExerciseModel>();

	/**
	 * Unfiltered base that the filter always searches; only setExercises assigns it, so adapter
	 * changes never touch it.
	 */
	private ArrayList<ExerciseModel> allExercises = new ArrayList<ExerciseModel>();

	private ExerciseListAdapter adapter;

	/**
	 * Exercise whose details panel is open; getView also uses it to decide which row is
	 * highlighted, and null means nothing is open.
	 */
	private ExerciseModel selectedExercise;

	/**
	 * Returns the subclass that inflates the layout and binds the views this class uses.
	 */
	public static ExerciseDetailsFragment newInstance() {
		return new ExerciseDetailsFragment_();
	}

	void setUpListeners() {
		exerciseList.setTextFilterEnabled(true);
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The adapter exists only from onStart onward, so text typed before then is not
				// filtered.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

		});
		exerciseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard(filterEdit);
				// Read from the adapter view, so the tapped item comes from the filtered rows, not
				// from allExercises.
				selectedExercise = (ExerciseModel) parent.getItemAtPosition(position);
				showDetails(position);
				// Redraws the rows so getView moves the highlight to the new selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 
	 * Setup the picker's values
	 * 
	 */
	void setUpPickers() {
		// Pickers run from 1 to the label count, so picker value v stands for labels[v - 1];
		// onStart and confirmSelection rely on this offset.
		firstPicker.setMinValue(1);
		firstPicker.setMaxValue(wholeValues.length);
		firstPicker.setDisplayedValues(wholeValues);
		firstPicker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				return wholeValues[value];
			}
		});

		secondPicker.setMinValue(1);
		secondPicker.setMaxValue(stepValues.length);
		secondPicker.setDisplayedValues(stepValues);
		secondPicker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				return stepValues[value];
			}
		});

		thirdPicker.setMinValue(1);
		thirdPicker.setMaxValue(decimalValues.length);
		thirdPicker.setDisplayedValues(decimalValues);
		thirdPicker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				return decimalValues[value];
			}
		});

		fourthPicker.setMinValue(1);
		fourthPicker.setMaxValue(tensValues.length);
		fourthPicker.setDisplayedValues(tensValues);
		fourthPicker.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				return tensValues[value];
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Created on every start so it wraps whatever list setExercises stored before this point.
		adapter = new ExerciseListAdapter(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, exercises);
		exerciseList.setAdapter(adapter);

		if (selectedExercise != null) {
			
			// Type 0 uses the first and second pickers; indexOf + 1 turns a label index into a
			// picker value, e.g. value2 of 20 is at index 15 of stepValues, so the picker gets 16.
			// A value whose string form matches no label gives 0.
			if(selectedExercise.getType() == 0) {
				ArrayList<String> values = new ArrayList<String>(Arrays.asList(wholeValues));
				int index = values.indexOf(String.valueOf(selectedExercise.getValue1())) + 1;
				firstPicker.setValue(index);
				values = new ArrayList<String>(Arrays.asList(stepValues));
				index = values.indexOf(String.valueOf(selectedExercise.getValue2())) + 1;
				secondPicker.setValue(index);
			} else {
				// Type 1 also restores the third picker from value1; every type other than 0
				// restores the fourth picker from value2.
				if(selectedExercise.getType() == 1) {
					ArrayList<String> values = new ArrayList<String>(Arrays.asList(decimalValues));
					int index = values.indexOf(String.valueOf(selectedExercise.getValue1())) + 1;
					thirdPicker.setValue(index);
				}
				ArrayList<String> values = new ArrayList<String>(Arrays.asList(tensValues));
				int index = values.indexOf(String.valueOf(selectedExercise.getValue2())) + 1;
				fourthPicker.setValue(index);
			}
			// Opens the panel at the exercise's row in the current list, then redraws so the row
			// is highlighted.
			showDetails(exercises.indexOf(selectedExercise));
			adapter.notifyDataSetChanged();
		} else {
			// With no preselection every picker starts on its first label.
			firstPicker.setValue(1);
			secondPicker.setValue(1);
			thirdPicker.setValue(1);
			fourthPicker.setValue(1);
		}

		hideKeyboard(filterEdit);
	}

	void confirmSelection() {
		// Requires a selected exercise and a listener; reverses onStart's mapping, e.g. the first
		// picker at 3 gives wholeValues[2], so value1 becomes 3. The labels are plain numbers,
		// which BigDecimal parses directly.
		if (selectedExercise.getType() == 0) {
			selectedExercise.setValue1(new BigDecimal(wholeValues[firstPicker.getValue() - 1]));
			selectedExercise.setValue2(new BigDecimal(stepValues[secondPicker.getValue() - 1]));
		} else {
			if (selectedExercise.getType() == 1) {
				selectedExercise.setValue1(new BigDecimal(decimalValues[thirdPicker.getValue() - 1]));
			}
			selectedExercise.setValue2(new BigDecimal(tensValues[fourthPicker.getValue() - 1]));
		}
		detailsListener.detailsSelected(selectedExercise);
	}

	public boolean onBackPressed() {
		boolean consumed = false;
		// Returns true only when it closed an open panel, so the caller can run its own back
		// handling otherwise.
		if (detailsPanel.getVisibility() == View.VISIBLE) {
			detailsPanel.setVisibility(View.GONE);
			selectedExercise = null;
			adapter.notifyDataSetChanged();
			consumed = true;
		}
		return consumed;
	}

	public void setExercises(ArrayList<ExerciseModel> exercises) {
		// Copies are taken so later changes to the caller's list do not alter the rows or the
		// search base; if this runs after onStart, the adapter keeps showing the previous list.
		this.exercises = new ArrayList<ExerciseModel>(exercises);
		this.allExercises = new ArrayList<ExerciseModel>(exercises);
	}

	public void setSelectedExercise(ExerciseModel exercise) {
		selectedExercise = exercise;
	}

	public void setDetailsSelectedListener(DetailsSelectedListener listener) {
		detailsListener = listener;
	}

	/**
	 * Sets the panel's title, label and visible pickers by type; other types keep whatever title
	 * was last set and hide extraRowA.
	 */
	private void showDetails(final int position) {
		detailsPanel.setVisibility(View.VISIBLE);
		if(selectedExercise.getType() == 0) {
			titleText.setText(R.string.workout_select_time_title);
			firstPicker.setVisibility(View.VISIBLE);
			labelText.setText(R.string.workout_picker_label_secs);
			secondPicker.setVisibility(View.VISIBLE);
			thirdPicker.setVisibility(View.GONE);
			fourthPicker.setVisibility(View.GONE);
			extraRowA.setVisibility(View.VISIBLE);
			extraRowB.setVisibility(View.VISIBLE);
		} else if(selectedExercise.getType() == 1) {
			titleText.setText(R.string.workout_select_distance_title);
			thirdPicker.setVisibility(View.VISIBLE);
			labelText.setText(R.string.workout_picker_label_reps);
			fourthPicker.setVisibility(View.VISIBLE);
			firstPicker.setVisibility(View.GONE);
			secondPicker.setVisibility(View.GONE);
			extraRowA.setVisibility(View.VISIBLE);
			extraRowB.setVisibility(View.VISIBLE);
		} else {
			labelText.setText(R.string.workout_picker_label_reps);
			fourthPicker.setVisibility(View.VISIBLE);
			extraRowA.setVisibility(View.GONE);
			extraRowB.setVisibility(View.VISIBLE);
			firstPicker.setVisibility(View.GONE);
			secondPicker.setVisibility(View.GONE);
			thirdPicker.setVisibility(View.GONE);
		}
		
		// Scrolls after a 100 ms delay, placing the row at position at the top of the list.
		exerciseList.postDelayed(new Runnable() {
			@Override
			public void run() {
				exerciseList.setSelectionFromTop(position, 0);
			}
		}, 100);
	}

	public void addExercisesToAdapter(ArrayList<ExerciseModel> exercises) {
		// Adds each item without notifying, then refreshes the list once at the end.
		for (ExerciseModel exercise : exercises) {
			addExerciseToAdapter(exercise, false);
		}
		adapter.notifyDataSetChanged();
	}

	public void addExerciseToAdapter(ExerciseModel exercise, boolean doUpdate) {
		adapter.add(exercise);
		if (doUpdate) {
			adapter.notifyDataSetChanged();
		}
	}

	public void resetAdapterWithExercises(ArrayList<ExerciseModel> exercises) {
		// Needs the adapter that onStart creates.
		adapter.clear();
		addExercisesToAdapter(exercises);
	}

	public interface DetailsSelectedListener {
		public void detailsSelected(ExerciseModel exercise);
	}

	/**
	 * Shows each exercise's name, highlights the selected one, and filters by name against
	 * allExercises.
	 */
	private class ExerciseListAdapter extends ArrayAdapter<ExerciseModel> {
		public ExerciseListAdapter(Context context, int resource, int textViewResourceId, List<ExerciseModel> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the default one-line row, then replaces its text with the exercise name in
			// black.
			convertView = super.getView(position, convertView, parent);
			ExerciseModel exercise = getItem(position);
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setText(exercise.getName());
			text.setTextColor(Color.BLACK);
			// Equality with selectedExercise picks the highlight; a null selection leaves every
			// row white.
			if (exercise.equals(selectedExercise)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.exercise_selected));
			} else {
				convertView.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}

		private ExerciseListFilter filter;

		@Override
		public Filter getFilter() {
			// One filter per adapter, made on first use.
			if (filter == null) {
				filter = new ExerciseListFilter();
			}
			return filter;
		}

		/**
		 * As with android.widget.Filter, performFiltering runs on a worker thread and
		 * publishResults on the UI thread.
		 */
		private class ExerciseListFilter extends Filter {

			private Object lock = new Object();

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (prefix == null || prefix.length() == 0) {
					ArrayList<ExerciseModel> list;
					// Takes a snapshot of allExercises under the lock, so the search works on its
					// own copy.
					synchronized (lock) {
						list = new ArrayList<ExerciseModel>(allExercises);
					}
					results.values = list;
					results.count = list.size();
				} else {
					// Matches case-insensitively in the default locale, anywhere in the name
					// rather than only at its start, so "ush" matches "Push up".
					String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
					ArrayList<ExerciseModel> allValues;
					synchronized (lock) {
						allValues = new ArrayList<ExerciseModel>(allExercises);
					}
					final int count = allValues.size();

					ArrayList<ExerciseModel> newValues = new ArrayList<ExerciseModel>();

					for (int i = 0; i < count; i++) {
						final ExerciseModel exercise = allValues.get(i);
						final String valueText = exercise.getName().toLowerCase(Locale.getDefault());

						if (valueText.contains(prefixString)) {
							newValues.add(exercise);
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Any match replaces the rows through resetAdapterWithExercises; no match empties
				// the list.
				if (results.count > 0) {
					resetAdapterWithExercises((ArrayList<ExerciseModel>) results.values);
				} else {
					clear();
					notifyDataSetChanged();
				}
			}
		}
	}
}
