package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Replacement for the DateSlider library's month and year picker dialog (not served by the
 * registries here): two NumberPickers, built in code, and a button that reports the date.
 */
public class MonthYearDateSlider extends DateSlider {

    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    public MonthYearDateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
        super(context, l, initialTime, minTime, maxTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(minTime.get(Calendar.YEAR));
        yearPicker.setMaxValue(maxTime.get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mTime.set(yearPicker.getValue(), monthPicker.getValue(), 1);
                clampTime();
                showTime();
            }
        };
        monthPicker.setOnValueChangedListener(changeListener);
        yearPicker.setOnValueChangedListener(changeListener);

        LinearLayout pickers = new LinearLayout(context);
        pickers.addView(monthPicker);
        pickers.addView(yearPicker);
        Button setButton = new Button(context);
        setButton.setText(android.R.string.ok);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDate();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(pickers);
        layout.addView(setButton);
        setContentView(layout);
        showTime();
    }

    private void showTime() {
        monthPicker.setValue(mTime.get(Calendar.MONTH));
        yearPicker.setValue(mTime.get(Calendar.YEAR));
    }
}
