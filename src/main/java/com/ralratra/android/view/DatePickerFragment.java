/*
 * Dialog fragment that opens a date picker set to today and shows the message resource held in
 * mMessageRes. It passes the chosen date on to the listener given to setOnDateSetListener.
 * buildFragment creates instances through DatePickerFragment_, which puts the message id into the
 * fragment arguments.
 */
package com.ralratra.android.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	protected int mMessageRes;

	private DatePickerDialog.OnDateSetListener dateSetListener;

	public static DatePickerFragment buildFragment(int textId) {
		return DatePickerFragment_.builder().mMessageRes(textId).build();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Use the current date as the default date in the picker
	    final Calendar c = Calendar.getInstance();
	    int year = c.get(Calendar.YEAR);
	    // Calendar months are zero-based, which is what DatePickerDialog expects.
	    int month = c.get(Calendar.MONTH);
	    int day = c.get(Calendar.DAY_OF_MONTH);

	    // Create a new instance of DatePickerDialog and return it
	    DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
	    dialog.setMessage(getString(mMessageRes));
	    return dialog;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		dateSetListener = listener;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// If no listener is set, the chosen date is dropped.
		if (dateSetListener != null) {
			dateSetListener.onDateSet(view, year, month, day); 
		}
	}
}
