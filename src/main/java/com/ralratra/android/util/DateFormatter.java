package com.ralratra.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats for display, in the order of fields the user's locale prefers.
 */
public class DateFormatter {

    public enum FormatType {
        /** Full month, day and year */
        FULL_DATE("yMMMMd"),
        /** Full weekday, full month, day and year */
        FULL_WEEKDAY("yMMMMEEEEd"),
        /** Full weekday, short month and day */
        FULL_WEEKDAY_SHORTMONTH("MMMEEEEd"),
        /** Full weekday, full month and day */
        WEEKDAY_MONTH_DAY("MMMMEEEEd"),
        /** Short weekday, short month and day */
        SHORTWEEKDAY_MONTH_DAY("MMMEEEd"),
        MONTH_DAY("MMMd"),
        MONTH_DAY_YEAR("yMMMd"),
        /** Two-digit month and year, as on a card */
        MONTH_YEAR("MMyy"),
        /** Hour and minutes, in the 12- or 24-hour clock the user chose */
        HOUR_MIN(null);

        private final String skeleton;

        FormatType(String skeleton) {
            this.skeleton = skeleton;
        }
    }

    /**
     * A new format each call, so callers may change it or use it on their own thread.
     */
    public static SimpleDateFormat getFormat(Context context, FormatType type) {
        Locale locale = context.getResources().getConfiguration().locale;
        String skeleton = type.skeleton;
        if (type == FormatType.HOUR_MIN) {
            skeleton = DateFormat.is24HourFormat(context) ? "Hm" : "hm";
        }
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, skeleton), locale);
    }
}
