/*
 * Shows a month-and-year slider dialog that runs from today to December ten years ahead.
 * getInstance keeps the listener and start date in fields and also puts the date into the
 * arguments bundle. When those fields are empty, as they are after the framework recreates the
 * fragment, onCreateDialog takes the date from the bundle and the listener from a target fragment
 * that implements it.
 */
package com.ralratra.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalsalio.droidvalidate.annotations.DroidValidate;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.MonthYearDateSlider;

import java.util.Calendar;

@DroidValidate
public class DatePickerDialogFragment extends DialogFragment {
    private DateSlider.OnDateSetListener dateSetListener;
    private Calendar initialDate;
    private static final String ARG_INITIAL_DATE = "initialDate";

    public static DatePickerDialogFragment getInstance(DateSlider.OnDateSetListener listener, Calendar initialDate) {
        final DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        // The listener is kept only in this field and is not saved in the arguments, so a
        // recreated fragment can get it back only from its target fragment.
        fragment.dateSetListener = listener;
        fragment.initialDate = initialDate;
        final Bundle args = new Bundle();
        args.putSerializable(ARG_INITIAL_DATE, initialDate);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MONTH, today.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));

        // Upper bound: a copy of today with the year rolled ten ahead and the month set to 11,
        // which Calendar counts as December.
        Calendar years = (Calendar) today.clone();
        years.roll(Calendar.YEAR, 10);
        years.set(Calendar.MONTH, 11);

        if (initialDate == null && getArguments() != null) {
            initialDate = (Calendar) getArguments().getSerializable(ARG_INITIAL_DATE);
        }
        if (dateSetListener == null && getTargetFragment() instanceof DateSlider.OnDateSetListener) {
            dateSetListener = (DateSlider.OnDateSetListener) getTargetFragment();
        }

        // With no stored or passed date, the slider opens on today.
        Calendar initialSelection = initialDate != null ? initialDate : today;

        return new MonthYearDateSlider(getActivity(), dateSetListener, initialSelection,
                today, years);
    }
}
