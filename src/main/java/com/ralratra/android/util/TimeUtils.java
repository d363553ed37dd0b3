package com.ralratra.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class TimeUtils {

    /**
     * How long before now a time was, abbreviated ("5 min. ago", "2 days ago"); a week or more back
     * gives the date itself.
     */
    public static String getShortRelativeTime(Context context, Calendar time, Calendar now) {
        long then = time.getTimeInMillis();
        long current = now.getTimeInMillis();
        if (current - then >= DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.formatDateTime(context, then,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
        return DateUtils.getRelativeTimeSpanString(then, current, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
