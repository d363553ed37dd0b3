/*
 * Base service for attendance sessions: it defines the action, category and extra keys its
 * subclasses and their callers pass in intents, and shared helpers to build those intents and to
 * set or cancel alarms for them. A caller builds an intent with createIntent, wraps it in a
 * PendingIntent, and passes it to schedulePendingIntent; cancelling needs an equal intent wrapped
 * the same way. Each intent reaches onHandleIntent, which subclasses override.
 */
package com.ralratra.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class InProgressAttendanceService extends IntentService {
    /* ====================   SERVICE INTENT COMMANDS  ===================== */
    public static final String ACTION_START_ATTENDNACE      = "com.ralratra.android.service.InProgressAttendanceService.ACTION_START_ATTENDNACE";
    public static final String ACTION_END_ATTENDNACE        = "com.ralratra.android.service.InProgressAttendanceService.ACTION_END_ATTENDNACE";
    public static final String ACTION_MIN_TIME_REACHED      = "com.ralratra.android.service.InProgressAttendanceService.ACTION_MIN_TIME_REACHED";
    public static final String ACTION_RESET_INACTIVITY_TIMEOUT = "com.ralratra.android.service.InProgressAttendanceService.ACTION_RESET_INACTIVITY_TIMEOUT";
    public static final String ACTION_RECOVER_FROM_CRASH    = "com.ralratra.android.service.InProgressAttendanceService.ACTION_RECOVER_FROM_CRASH";


    public static final String ACTION_HOME_START_TIMEOUT    = "com.ralratra.android.service.InProgressAttendanceService.ACTION_HOME_START_TIMEOUT";

    public static final String ACTION_HOME_TIMEOUT_WARNING  = "com.ralratra.android.service.InProgressAttendanceService.ACTION_HOME_TIMEOUT_WARNING";

    /**
     * Categories take part in intent equality, so an end intent with this category yields a
     * separate alarm from one without it, and each can be cancelled alone.
     */
    public static final String CATEGORY_HARD_TIMEOUT  = "com.ralratra.android.service.InProgressAttendanceService.CATEGORY_HARD_TIMEOUT";

    public static final String EXTRA_ATTENDANCE    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE";
    public static final String EXTRA_END_ATTENDANCE_AUTO    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_END_ATTENDANCE_AUTO";

    public static final String EXTRA_CANCEL_REASON    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_CANCEL_REASON";
    public static final String EXTRA_REASON_MANUAL    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_MANUAL";
    public static final String EXTRA_REASON_TIMEOUT    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_TIMEOUT";
    public static final String EXTRA_REASON_LOGOUT    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_LOGOUT";
    public static final String EXTRA_CANCEL_TIME    = "com.ralratra.android.service.InProgressAttendanceService.EXTRA_CANCEL_TIME";

    // Extra to be passed along with the intent to indicate which tab to switch to under the WorkoutActivity
    public static final String EXTRA_SWITCH_TABS    = "com.ralratra.android.fragment.WorkoutTypeActivity.EXTRA_SWITCH_TABS";

    /**
     * Also names the worker thread passed to the superclass constructor.
     */
    static final String TAG = "com.ralratra.android.service.InProgressAttendanceService";

    /**
     * Intents from the same class and action compare equal, so wrapping one again with the same
     * request code and flags returns the same PendingIntent, which lets a later cancel match it.
     */
    static <T extends InProgressAttendanceService> Intent createIntent(Context context, Class<T> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        return intent;
    }

    /**
     * The tag is only logged; the delay is in milliseconds from now, on the wall clock.
     */
    protected static void schedulePendingIntent(Context context, PendingIntent intent, long delay, String tag) {
        // Schedule a pending intent with the AlarmManager
        Log.d(TAG, "Scheduling Pending Intent: " + tag);
        // A negative delay, such as a limit minus a larger elapsed time, is clamped so the alarm
        // fires at once.
        delay = Math.max(delay, 0);
        long timeout = System.currentTimeMillis() + delay;

        AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; setting an alarm for an equal PendingIntent replaces the
        // earlier one.
        mgr.set(AlarmManager.RTC_WAKEUP, timeout, intent);
    }

    protected static void cancelPendingIntent(Context context, PendingIntent intent) {
        // A null intent is ignored.
        if (intent != null) {
            AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            mgr.cancel(intent);
        }
    }

    public InProgressAttendanceService() {
        super(TAG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass call queues the intent for onHandleIntent; its own return value is
        // dropped.
        super.onStartCommand(intent, flags, startId);

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        /* ============================
         * OVERRIDE THIS IN SUBCLASSES
         * ============================
         */
    }
}
