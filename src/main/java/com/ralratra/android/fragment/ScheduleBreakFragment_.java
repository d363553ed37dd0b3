/*
 * Binds the schedule-break screen and keeps its arguments across recreation. onCreate restores the
 * existing break, the pact type and the current-week pact from saved state before the base
 * onCreate runs. onSaveInstanceState writes the same three values as parcelables, since
 * newInstance sets them only on the first instance. Once the view exists, initViews looks up every
 * widget and wires the week presets, submit, cancel and background clicks. It then calls
 * updateViews, setListeners and disableButtonClick.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.BaseStepper;

@SuppressWarnings("unused")
public final class ScheduleBreakFragment_
    extends ScheduleBreakFragment
{


    private View contentView_;

    private void restoreState(Bundle savedInstanceState_) {
        readSavedState(savedInstanceState_);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores first, so the fields are back in place before the base onCreate and any later
        // view setup read them.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        // Every field must be assigned before updateViews and setListeners at the end, which read
        // the buttons, the texts and both steppers.
        fourWeekButton = ((Button) findViewById(R.id.schedule_break_wk_4));
        footerText = ((TextView) findViewById(R.id.schedule_break_footer));
        titleText = ((TextView) findViewById(R.id.schedule_break_title));
        cancelButton = ((Button) findViewById(R.id.schedule_break_cancel));
        endStepper = ((BaseStepper) findViewById(R.id.schedule_break_stepper_end));
        singleWeekButton = ((Button) findViewById(R.id.schedule_break_wk_1));
        thirteenWeekButton = ((Button) findViewById(R.id.schedule_break_wk_13));
        startStepper = ((BaseStepper) findViewById(R.id.schedule_break_stepper_start));
        breakStatusText = ((TextView) findViewById(R.id.schedule_break_status_message));
        descriptionText = ((TextView) findViewById(R.id.schedule_break_description));
        breakInfoView = findViewById(R.id.schedule_break_info);
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            View view = findViewById(R.id.schedule_break_wk_13);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectThirteenWeeks();
                    }

                }

                );
            }
        }
        {
            View view = findViewById(R.id.schedule_break_wk_1);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectSingleWeek();
                    }

                }

                );
            }
        }
        {
            View view = findViewById(R.id.schedule_break_submit);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        submitBreak();
                    }

                }

                );
            }
        }
        {
            View view = findViewById(R.id.schedule_break_cancel);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        confirmCancel();
                    }

                }

                );
            }
        }
        {
            View view = findViewById(R.id.schedule_break_wk_4);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectFourWeeks();
                    }

                }

                );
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

                }

                );
            }
        }
        // updateViews needs mPactType, so on a recreated fragment it depends on readSavedState
        // having run in onCreate; setListeners then creates the stepper listeners that the submit
        // click relies on.
        updateViews();
        setListeners();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the base class if it supplies one, and otherwise inflates the
        // schedule-break layout; either way the view is stored for findViewById.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_schedule_break, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Returns null before onCreateView has run, which each click binding guards against.
     */
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState_) {
        super.onSaveInstanceState(outState_);
        outState_.putParcelable("mExistingBreak", mExistingBreak);
        outState_.putParcelable("mPactType", mPactType);
        outState_.putParcelable("mCurrentWeekPact", mCurrentWeekPact);
    }

    /**
     * With no saved state, as on first creation, nothing is read and the values set by newInstance
     * stay; otherwise the saved values replace them.
     */
    private void readSavedState(Bundle savedInstanceState_) {
        if (savedInstanceState_!= null) {
            mExistingBreak = savedInstanceState_.getParcelable("mExistingBreak");
            mPactType = savedInstanceState_.getParcelable("mPactType");
            mCurrentWeekPact = savedInstanceState_.getParcelable("mCurrentWeekPact");
        }
    }

}
