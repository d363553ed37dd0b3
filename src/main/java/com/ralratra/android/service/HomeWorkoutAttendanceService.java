package com.ralratra.android.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.MainTabActivity;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.WorkoutAlertActivity;
import com.ralratra.android.activity.WorkoutTypeActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.constants.GoogleAnalyticsHelper;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.notification.NotificationHelper;

import java.util.Calendar;
import java.util.Locale;

/**
 * Service that manages the in-progress state of a home workout attendance session.
 */
public class HomeWorkoutAttendanceService extends InProgressAttendanceService {

    // Tab index passed with EXTRA_SWITCH_TABS
    private static final int WORKOUT_TAB = 1;

    /**
     * Fires when the home timeout warning alarm goes off. Arms a 5-minute auto-end, then warns the
     * user with an alert if the app is in the foreground, or with a notification otherwise.
     */
    private class TimeoutWarningAction extends AttendanceAction {
        @Override
        protected void handle() {
            Intent endAttendanceIntent = createIntent(HomeWorkoutAttendanceService.this,
                    HomeWorkoutAttendanceService.class, ACTION_END_ATTENDNACE);
            endAttendanceIntent.putExtra(EXTRA_CANCEL_REASON, EXTRA_REASON_TIMEOUT);
            endAttendanceIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);

            // START PendingIntent to end attendance in 5 minutes if the user
            // does not respond to the workout timeout warning. If the session
            // is canceled otherwise, the PendingIntent will be canceled as well.
            PendingIntent modalTimeoutAction = PendingIntent.getService(
                HomeWorkoutAttendanceService.this, 0, endAttendanceIntent, PendingIntent.FLAG_UPDATE_CURRENT
            );

            // The auto-end is scheduled before either warning path, so it runs whichever path is
            // taken (300000 ms = 5 minutes). This intent has no category, so it matches
            // createPendingIntent(ACTION_END_ATTENDNACE), which is what the motion reset and
            // EndAttendanceAction cancel. Extras take no part in that match.
            schedulePendingIntent(
                HomeWorkoutAttendanceService.this, modalTimeoutAction, 300000L,
                ACTION_END_ATTENDNACE
            );

            // Show the alert directly when the app is in the foreground
            if (((Pact) getApplicationContext()).isApplicationInForeground()) {
                // Validity is read when the warning fires, so the same session can get the invalid
                // warning early on and the valid one later.
                WorkoutAlertActivity.AlertType alertType = attendance.isValidToFinish()
                    ?WorkoutAlertActivity.AlertType.HOME_WORKOUT_TIMEOUT_WARNING_VALID
                    :WorkoutAlertActivity.AlertType.HOME_WORKOUT_TIMEOUT_WARNING_INVALID;

                // Warn the user they should take action in order to end their workout
                Intent intent = WorkoutAlertActivity.obtainShowAlertIntent(
                    HomeWorkoutAttendanceService.this, alertType, null
                );
                startActivity(intent);
            } else {
                // Display notification to catch the user's attention if the app is not in foreground
                Intent mainTabIntent = MainTabActivity.obtainStartIntent(HomeWorkoutAttendanceService.this);
                mainTabIntent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_WORKOUT_IN_PROGRESS", true);
                mainTabIntent.putExtra(EXTRA_SWITCH_TABS, WORKOUT_TAB);
                // FLAG_CANCEL_CURRENT invalidates any earlier PendingIntent for an equal intent,
                // so a notification built with the old one no longer opens anything.
                PendingIntent activity = PendingIntent.getActivity(
                    HomeWorkoutAttendanceService.this, 0, mainTabIntent, PendingIntent.FLAG_CANCEL_CURRENT
                );

                int notificationText = attendance.isValidToFinish()
                    ? R.string.notification_workout_times_out_valid_message
                    : R.string.notification_workout_times_out_invalid_message;
                
                NotificationHelper.showNotification(
                    HomeWorkoutAttendanceService.this, R.string.notification_workout_times_out_title, notificationText,
                    activity, NotificationHelper.NotificationType.WORKOUT_TIMEOUT_WARNING
                );
            }
        }
    }

    /**
     * Runs when the start timeout alarm fires, or straight from crash recovery once that time has
     * passed. It shows nothing itself; it only arms the warning alarm.
     */
    private class HomeStartTimeoutAction extends AttendanceAction {
        @Override
        protected void handle() {
            // If the Workout has not started in time,
            // schedule a warning asking the user to cancel
            // the attendance session

            // 1 MINUTE delay, essentially start right away, but this is still a unique action intent
            schedulePendingIntent(
                HomeWorkoutAttendanceService.this,
                createPendingIntent(ACTION_HOME_TIMEOUT_WARNING, PendingIntent.FLAG_UPDATE_CURRENT),
                60000L,
                ACTION_HOME_TIMEOUT_WARNING
            );
        }
    }

    /**
     * Sent when motion is detected. Does nothing until the session is in progress locally and its
     * elapsed time is past START_TIMEOUT_AFTER (milliseconds, like every delay passed to
     * schedulePendingIntent). The hard-timeout alarm is left alone because its category keeps it a
     * different PendingIntent.
     */
    private class ResetInactivityTimeoutAction extends AttendanceAction {
        @Override
        protected void handle() {
            // Reschedule inactivity timeout alert when motion is detected after
            // the elapsed workout time has surpassed the initial
            // inactivity timeout.
            if ((attendance.isInProgressLocal()) && (attendance.getElapsedTime() > HomeWorkoutAttendanceModel.START_TIMEOUT_AFTER)) {
                // Setting an alarm for the same PendingIntent replaces the old one. Repeated
                // motion therefore keeps pushing the warning 60000 ms ahead instead of stacking
                // warnings.
                schedulePendingIntent(
                    HomeWorkoutAttendanceService.this,
                    createPendingIntent(ACTION_HOME_TIMEOUT_WARNING, PendingIntent.FLAG_UPDATE_CURRENT),
                    60000L,
                    ACTION_HOME_TIMEOUT_WARNING
                );

                // Motion was detected, so cancel the pending end attendance
                // intent scheduled after a timeout warning.
                cancelPendingIntent(
                    HomeWorkoutAttendanceService.this,
                    createPendingIntent(ACTION_END_ATTENDNACE, PendingIntent.FLAG_UPDATE_CURRENT)
                );
            }
        }
    }

    /**
     * Ends the session. It stops sensing, clears this session's notifications and cancels every
     * alarm this service schedules, then pushes the final state. A null reason is treated as a
     * manual end.
     */
    private class EndAttendanceAction extends AttendanceAction {
        private String cancelReason;

        public EndAttendanceAction(String cancelAttendanceReason) {
            cancelReason = cancelAttendanceReason;
        }

        @Override
        protected void handle() {
            stopService(HomeWorkoutAccelerometerService.obtainStartIntent(HomeWorkoutAttendanceService.this));
            NotificationHelper.clearNotification(HomeWorkoutAttendanceService.this, NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS);
            NotificationHelper.clearNotification(HomeWorkoutAttendanceService.this, NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED);
            NotificationHelper.clearNotification(HomeWorkoutAttendanceService.this, NotificationHelper.NotificationType.WORKOUT_TIMEOUT_WARNING);

            // Cancel the pending start timeout intent
            cancelPendingIntent(
                HomeWorkoutAttendanceService.this,
                createPendingIntent(ACTION_HOME_START_TIMEOUT, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            // Cancel the pending intent that automatically ends the workout
            // after the timeout warning is displayed
            cancelPendingIntent(
                HomeWorkoutAttendanceService.this,
                createPendingIntent(ACTION_END_ATTENDNACE, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            // Cancel the hard timeout pending intent that would
            // automatically end the workout.
            Intent endIntent = createIntent(
                HomeWorkoutAttendanceService.this, HomeWorkoutAttendanceService.class, ACTION_END_ATTENDNACE
            );
            // The category must match the hard-timeout alarm built in StartAttendanceAction and
            // RecoverFromCrashAction. Without it this PendingIntent would not match, and that
            // alarm would stay set.
            endIntent.addCategory(CATEGORY_HARD_TIMEOUT);
            PendingIntent inactivityTimeoutEnd = PendingIntent.getService(
                HomeWorkoutAttendanceService.this, 0, endIntent, PendingIntent.FLAG_UPDATE_CURRENT
            );
            cancelPendingIntent(HomeWorkoutAttendanceService.this, inactivityTimeoutEnd);

            // Cancel the pending intent that is scheduled to display a
            // workout timeout alert.
            cancelPendingIntent(
                HomeWorkoutAttendanceService.this,
                createPendingIntent(ACTION_HOME_TIMEOUT_WARNING, PendingIntent.FLAG_UPDATE_CURRENT)
            );

            // START AttendanceRequestService to push current state to API
            if (attendance != null) {
                Intent intent = new Intent(HomeWorkoutAttendanceService.this, AttendanceRequestService.class);

                // An end date that is already set is kept, so ending twice does not move the
                // recorded end time.
                if (attendance.getEndDate() == null) {
                    attendance.setEndDate(Calendar.getInstance(Locale.getDefault()));
                }

                if (attendance.isValidToFinish()) {
                    // We are able to push a finished state and complete the session
                    attendance.setWorkoutStatus(5);
                    attendance.setStatusCode(1);
                } else {
                    // In progress invalid
                    attendance.setStatusCode(23);
                }

                // Covers Transmitter.endAttendance() without a reason and any end intent that
                // carries no EXTRA_CANCEL_REASON.
                if (cancelReason == null) {
                    // TODO parse other reasons if we pass extras to the end end attendance intent
                    cancelReason = EXTRA_REASON_MANUAL;
                }

                intent.putExtra(EXTRA_CANCEL_REASON, cancelReason);

                // Force the UI to be redrawn at the end of the session
                Intent redrawIntent = new Intent("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE");
                sendBroadcast(redrawIntent);

                // The updated model reaches AttendanceRequestService only through this extra; this
                // action never calls save().
                intent.putExtra(EXTRA_ATTENDANCE, attendance);
                startService(intent);
            }
        }
    }

    /**
     * Runs once the accelerometer side reports the minimum workout time. It pushes the in-progress
     * status, notifies only if the app is in the background, then saves and redraws.
     */
    private class MinTimeReachedAction extends AttendanceAction {

        @Override
        protected void handle() {
            attendance.setWorkoutStatus(2);
            attendance.setStatusCode(1);

            // Start AttendanceRequestService to push in-progress status
            Intent intent = new Intent(HomeWorkoutAttendanceService.this, AttendanceRequestService.class);
            intent.putExtra(EXTRA_ATTENDANCE, attendance);
            intent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);
            startService(intent);

            // Redraw interface the user has logged the minimum workout time requirement
            Intent activityIntent = new Intent(HomeWorkoutAttendanceService.this, MainTabActivity_.class);
            activityIntent.putExtra(EXTRA_SWITCH_TABS, WORKOUT_TAB);
            activityIntent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_MIN_TIME_LOGGED", true);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // prevent re-creating the MainTabActivity

            PendingIntent pendingIntent = PendingIntent.getActivity(
                HomeWorkoutAttendanceService.this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT
            );

            // In the foreground, the redraw broadcast from saveAndRedraw is the only signal the
            // user gets.
            if (!((Pact) getApplicationContext()).isApplicationInForeground()) {
                // If the app is not in the foreground we should post a notification here
                NotificationHelper.showNotification(
                    HomeWorkoutAttendanceService.this, getString(R.string.notification_min_workout_time_title),
                    getString(R.string.notification_min_workout_time_message, AppConstants.WORKOUT_LENGTH_MINUTES), null, pendingIntent,
                    NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED, false
                );
            }

            // Save the attendance and update the UI
            saveAndRedraw();
        }
    }

    /**
     * Rebuilds the notification, both timeout alarms and motion sensing from the stored model's
     * elapsed time. Does nothing unless the session is in progress locally and getAttendance() is
     * non-null. Rescheduling is harmless if the alarms still exist, because setting an equal
     * PendingIntent replaces its alarm.
     */
    private class RecoverFromCrashAction extends AttendanceAction {
        @Override
        protected void handle() {
            if (attendance.isInProgressLocal() && attendance.getAttendance() != null) {
                // If we are in progress, display the notification and reschedule
                // the intents that had been previously set.

                // Display notification to the user that they are currently in a workout
                Intent activityIntent = WorkoutTypeActivity.obtainStartIntent(HomeWorkoutAttendanceService.this);
                activityIntent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_WORKOUT_IN_PROGRESS", true);
                activityIntent.putExtra(EXTRA_SWITCH_TABS, WORKOUT_TAB);

                PendingIntent pendingIntent = PendingIntent.getActivity(
                    HomeWorkoutAttendanceService.this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT
                );
                NotificationHelper.showNotification(
                    HomeWorkoutAttendanceService.this, getString(R.string.notification_workout_in_progress_title),
                    getString(R.string.notification_workout_in_progress_message), null, pendingIntent,
                    NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS,
                    true
                );
   
                // Restart the HARD_TIMEOUT intent that would automatically end the
                // workout session based on the time that has elapsed.
                Intent endIntent = createIntent(
                    HomeWorkoutAttendanceService.this, HomeWorkoutAttendanceService.class, ACTION_END_ATTENDNACE
                );
                endIntent.addCategory(CATEGORY_HARD_TIMEOUT);
                endIntent.putExtra(EXTRA_CANCEL_REASON, EXTRA_REASON_TIMEOUT);
                endIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);
                PendingIntent modalTimeoutAction = PendingIntent.getService(
                    HomeWorkoutAttendanceService.this, 0, endIntent, PendingIntent.FLAG_UPDATE_CURRENT
                );
                // The remaining time is HARD_TIMEOUT_LIMIT minus elapsed. If elapsed already
                // exceeds the limit, the negative delay is clamped to 0 and the session ends at
                // once.
                schedulePendingIntent(
                    HomeWorkoutAttendanceService.this, modalTimeoutAction,
                    HomeWorkoutAttendanceModel.HARD_TIMEOUT_LIMIT - attendance.getElapsedTime(),
                    ACTION_END_ATTENDNACE
                );

                // Restart the action to display a timeout workout warning modal
                // when the user has not submitted a workout start within the
                // start timeout since the user has checked-in. If the time has already
                // passed we will schedule this immediately
                if (attendance.getElapsedTime() < HomeWorkoutAttendanceModel.START_TIMEOUT_AFTER) {
                    // Example: with START_TIMEOUT_AFTER at 600000 and 450000 elapsed, the start
                    // timeout fires 150000 ms from now.
                    schedulePendingIntent(
                        HomeWorkoutAttendanceService.this,
                        createPendingIntent(ACTION_HOME_START_TIMEOUT, PendingIntent.FLAG_UPDATE_CURRENT),
                        HomeWorkoutAttendanceModel.START_TIMEOUT_AFTER - attendance.getElapsedTime(),
                        ACTION_HOME_START_TIMEOUT
                    );
                } else {
                    // In case time has passed, we should ensure the user has
                    // the chance to end the session manually
                    new HomeStartTimeoutAction().execute();
                }

                // Restart the Home Workout Accelerometer Service
                stopService(HomeWorkoutAccelerometerService.obtainStartIntent(HomeWorkoutAttendanceService.this));
                // Stopping first means the accelerometer service is created afresh rather than
                // only receiving another start command.
                startService(HomeWorkoutAccelerometerService.obtainStartIntent(HomeWorkoutAttendanceService.this));

                // Send Google Analytics event to notify crash recovered
                String label = attendance.isValidToFinish() ? "CRASH_RECOVERED_HOME_VALID" : "CRASH_RECOVERED_HOME_INVALID";
                GoogleAnalytics analyticsInstance = GoogleAnalytics.getInstance(HomeWorkoutAttendanceService.this);
                // A new tracker is obtained on every recovery; nothing is cached between calls.
                Tracker tracker = analyticsInstance.newTracker(GoogleAnalyticsHelper.Constants.TRACKING_ID);
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("SYSTEM")
                    .setAction("RECOVERY")
                    .setLabel(label)
                    .build());
            }
        }
    }

    /**
     * Begins a session. It shows the ongoing notification, arms the start timeout and the hard
     * timeout, starts motion sensing, then saves.
     */
    private class StartAttendanceAction extends AttendanceAction {
        @Override
        public void handle() {
            attendance.setWorkoutStatus(1);

            Intent activityIntent = WorkoutTypeActivity.obtainStartIntent(HomeWorkoutAttendanceService.this);
            activityIntent.putExtra(EXTRA_SWITCH_TABS, WORKOUT_TAB);

            // Send notification to the user that they are currently on a workout
            PendingIntent pendingIntent = PendingIntent.getActivity(
                HomeWorkoutAttendanceService.this, 0, activityIntent, PendingIntent.FLAG_CANCEL_CURRENT
            );
            NotificationHelper.showNotification(
                HomeWorkoutAttendanceService.this, R.string.notification_workout_in_progress_title,
                R.string.notification_workout_in_progress_message, pendingIntent, NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS,
                true
            );

            // Schedule intent to notify the user if they
            // still have not submitted a workout start.
            schedulePendingIntent(
                HomeWorkoutAttendanceService.this,
                createPendingIntent(ACTION_HOME_START_TIMEOUT, PendingIntent.FLAG_UPDATE_CURRENT),
                HomeWorkoutAttendanceModel.START_TIMEOUT_AFTER,
                ACTION_HOME_START_TIMEOUT
            );

            // Schedule intent to automatically end the session at the hard timeout limit
            Intent endIntent = createIntent(
                HomeWorkoutAttendanceService.this, HomeWorkoutAttendanceService.class, ACTION_END_ATTENDNACE
            );
            // The category keeps this alarm separate from the warning's 5-minute end alarm, whose
            // intent is otherwise equal (extras do not count). Without it, setting one alarm would
            // replace the other.
            endIntent.addCategory(CATEGORY_HARD_TIMEOUT);
            endIntent.putExtra(EXTRA_CANCEL_REASON, EXTRA_REASON_TIMEOUT);
            endIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);

            PendingIntent modalTimeoutAction = PendingIntent.getService(
                HomeWorkoutAttendanceService.this, 0, endIntent, PendingIntent.FLAG_UPDATE_CURRENT
            );
            // HARD_TIMEOUT_LIMIT is a delay in milliseconds from now.
            schedulePendingIntent(
                HomeWorkoutAttendanceService.this, modalTimeoutAction, HomeWorkoutAttendanceModel.HARD_TIMEOUT_LIMIT,
                ACTION_END_ATTENDNACE
            );

            // Start the workout accelerometer service to monitor movement for minimum time
            startService(HomeWorkoutAccelerometerService.obtainStartIntent(HomeWorkoutAttendanceService.this));

            // Saved last so the stored model already carries the new workout status when the UI
            // redraws.
            saveAndRedraw();
        }
    }

    /**
     * Each execute() reloads the stored model and skips handle() when none exists, so handle() may
     * assume attendance is non-null.
     */
    private abstract class AttendanceAction {
        protected HomeWorkoutAttendanceModel attendance;

        public void execute() {
            attendance = Pact.dataManager.getHomeWorkoutAttendance(false);

            if (attendance != null) {
                handle();
            }
        }

        protected abstract void handle();

        protected void saveAndRedraw() {
            attendance.save();

            // Redraw the user interface.
            sendBroadcast(new Intent("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE"));
        }
    }

    /**
     * Thin wrapper that sends each command as a start intent. IntentService handles them one at a
     * time, in arrival order, on its worker thread.
     */
    public static class Transmitter {
        private Context context;
        
        public Transmitter(Context context) {
            this.context = context;
        }

        public void startAttendance() {
            Intent intent = createIntent(context, HomeWorkoutAttendanceService.class, ACTION_START_ATTENDNACE);
            context.startService(intent);
        }

        public void recoverFromCrash() {
            Intent intent = createIntent(context, HomeWorkoutAttendanceService.class, ACTION_RECOVER_FROM_CRASH);
            context.startService(intent);
        }

        public void minTimeReached() {
            Intent intent = createIntent(context, HomeWorkoutAttendanceService.class, ACTION_MIN_TIME_REACHED);
            context.startService(intent);
        }

        public void resetInactivityTimeout() {
            Intent intent = createIntent(context, HomeWorkoutAttendanceService.class, ACTION_RESET_INACTIVITY_TIMEOUT);
            context.startService(intent);
        }

        /**
         * Carries no reason, so EndAttendanceAction records EXTRA_REASON_MANUAL.
         */
        public void endAttendance() {
            Intent intent = createIntent(context, HomeWorkoutAttendanceService.class, ACTION_END_ATTENDNACE);
            context.startService(intent);
        }

        public void endAttendance(String cancelReason) {
            Intent intent = createIntent(context, HomeWorkoutAttendanceService.class, ACTION_END_ATTENDNACE);
            intent.putExtra(EXTRA_CANCEL_REASON, cancelReason);
            context.startService(intent);
        }
    }

    /**
     * Returns null for any action not listed here.
     */
    private AttendanceAction createActionHandler(Intent intent) {
        if (intent.getAction().equals(ACTION_START_ATTENDNACE)) {
            return new StartAttendanceAction();
        } else if (intent.getAction().equals(ACTION_RECOVER_FROM_CRASH)) {
            return new RecoverFromCrashAction();
        } else if (intent.getAction().equals(ACTION_END_ATTENDNACE)) {
            String reason = intent.getStringExtra(EXTRA_CANCEL_REASON);
            return new EndAttendanceAction(reason);
        } else if (intent.getAction().equals(ACTION_MIN_TIME_REACHED)) {
            return new MinTimeReachedAction();
        } else if (intent.getAction().equals(ACTION_HOME_START_TIMEOUT)) {
            return new HomeStartTimeoutAction();
        } else if (intent.getAction().equals(ACTION_HOME_TIMEOUT_WARNING)) {
            return new TimeoutWarningAction();
        } else if (intent.getAction().equals(ACTION_RESET_INACTIVITY_TIMEOUT)) {
            return new ResetInactivityTimeoutAction();
        }
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The null check is needed because START_STICKY lets the system restart the service and
        // deliver a null intent.
        if (intent != null) {
            AttendanceAction action = createActionHandler(intent);
            action.execute();
        }
    }

    /**
     * Request code 0, no category and no extras. Two calls with the same action therefore yield
     * matching PendingIntents, which is what lets a later call cancel or replace an earlier alarm.
     */
    PendingIntent createPendingIntent(String action, int flags) {
        return PendingIntent.getService(
            this, 0, createIntent(this, HomeWorkoutAttendanceService.class, action), flags
        );
    }
}
