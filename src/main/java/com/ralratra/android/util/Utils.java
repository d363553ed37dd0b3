package com.ralratra.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    /**
     * Returns true if there is at least one application on the device that can handle the given
     * intent
     */
    public static boolean isIntentAvailable(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could open. The intent carries just the action, with no data or
        // type.
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Adds a text changed listener to the given editText which clears errors on the editText as
     * soon as the user begins typing
     */
    public static void addClearOnTextChangeToEditText(final EditText editText) {
        // The error is cleared on every text change, including changes made through setText, not
        // only typing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                editText.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // do nothing
            }
        });
    }

    /**
     * This helper method take a dateString and formatter parses the data and returns a calendar
     * object. If the dateString is null, this method also returns null. If it can't be parsed,
     * this returns null
     **/
    public static Calendar getCalendarFromString(String dateString, SimpleDateFormat formatter, boolean isUTCTimeZone) {
        if (dateString == null) {
            return null;
        }

        Calendar calendar = GregorianCalendar.getInstance(Locale.getDefault());
        // Monday as the first day of the week affects only the week-based fields of the result.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        //		we want to ignore the milliseconds
        calendar.clear(Calendar.MILLISECOND);

        // Work on a copy so the caller's formatter keeps its own time zone, which setTimeZone
        // below would otherwise change.
        formatter = (SimpleDateFormat) formatter.clone();

        // With isUTCTimeZone the string is read as UTC, otherwise in the device's default zone.
        if (isUTCTimeZone) {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            formatter.setTimeZone(TimeZone.getDefault());
        }

        Date date;
        try {
            // parse reads from the start of the string and ignores any trailing text. A string it
            // cannot read at all ends up as a null result instead of an exception.
            date = formatter.parse(dateString);
            calendar.setTime(date);
        } catch (ParseException e) {
            calendar = null;
        }
        return calendar;
    }
}
