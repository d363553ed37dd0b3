/*
 * Supplies the view for ExerciseDetailsFragment: it inflates fragment_exercise_details when the
 * parent makes no view, then, once the view exists, looks up every view field and wires the select
 * button to confirmSelection and the background to backgroundClicked. Only after that does it run
 * setUpListeners, setUpPickers and disableButtonClick, which use the bound fields. findViewById
 * searches the inflated root and gives null before it exists.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;

import net.simonvt.numberpicker.NumberPicker;

public final class ExerciseDetailsFragment_
    extends ExerciseDetailsFragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
    }

    private void bindViews() {
        // Looks up each view by id from rootView; an id missing from the layout leaves its field
        // null.
        thirdPicker = ((NumberPicker) findViewById(R.id.thirdPicker));
        extraRowA = findViewById(R.id.extraRowA);
        extraRowB = findViewById(R.id.extraRowB);
        filterEdit = ((EditText) findViewById(android.R.id.edit));
        firstPicker = ((NumberPicker) findViewById(R.id.firstPicker));
        secondPicker = ((NumberPicker) findViewById(R.id.secondPicker));
        detailsPanel = findViewById(R.id.detailsPanel);
        fourthPicker = ((NumberPicker) findViewById(R.id.fourthPicker));
        labelText = ((TextView) findViewById(R.id.labelText));
        exerciseList = ((ListView) findViewById(android.R.id.list));
        titleText = ((TextView) findViewById(R.id.titleText));
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            View view = findViewById(R.id.selectExerciseButton);
            // A button missing from the layout is skipped instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        confirmSelection();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backgroundClicked();
                    }

                });
            }
        }
        // These calls dereference the fields set above, so they must come after the lookups.
        setUpListeners();
        setUpPickers();
        disableButtonClick();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_exercise_details, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has stored rootView.
        return (rootView == null ? null : rootView.findViewById(id));
    }

}
