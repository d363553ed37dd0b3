package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Replacement for the DateSlider library's dialog base (not served by the registries here): holds
 * the selected date, kept between the bounds, and reports it to the listener.
 */
public abstract class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private final OnDateSetListener onDateSetListener;
    protected final Calendar mTime;
    protected final Calendar minTime;
    protected final Calendar maxTime;

    public DateSlider(Context context, OnDateSetListener l, Calendar initialTime, Calendar minTime, Calendar maxTime) {
        super(context);
        this.onDateSetListener = l;
        this.mTime = (Calendar) initialTime.clone();
        this.minTime = minTime;
        this.maxTime = maxTime;
        clampTime();
    }

    protected void clampTime() {
        if (minTime != null && mTime.before(minTime)) {
            mTime.setTimeInMillis(minTime.getTimeInMillis());
        } else if (maxTime != null && mTime.after(maxTime)) {
            mTime.setTimeInMillis(maxTime.getTimeInMillis());
        }
    }

    protected void reportDate() {
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, (Calendar) mTime.clone());
        }
        dismiss();
    }
}
