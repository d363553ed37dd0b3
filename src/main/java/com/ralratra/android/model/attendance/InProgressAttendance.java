/*
 * Base for an attendance in progress, pairing a server AttendanceModel with a local integer
 * workout status. Subclasses supply persistence, cancel alerts and notifications, extra checkout
 * parameters, and the choice of CheckoutHandler. The two inner handlers run after the server
 * answers a checkout request. CancelHandler clears notifications, deletes the local model and
 * alerts the user. CompleteHandler either finishes the workout or, on some failures, keeps it
 * saved with status 4. Both return a broadcast intent that asks the workout screen to redraw.
 */
package com.ralratra.android.model.attendance;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.WorkoutAlertActivity;
import com.ralratra.android.activity.WorkoutTypeActivity;
import com.ralratra.android.broadcast.ProfileChangedReceiver;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.notification.NotificationHelper;
import com.ralratra.android.util.DateFormatter;

import java.util.Calendar;
import java.util.Map;

public abstract class InProgressAttendance<T extends BaseModel<T>> extends BaseModel<T> implements Parcelable {

    /**
     * Most accessors delegate to this object. getId and the end-date setter and status-code
     * methods dereference it directly, so it must be set before they are called. getElapsedTime
     * and getEndDate return 0 and null when it is null.
     */
    protected AttendanceModel mAttendance;
    protected int mWorkoutStatus;

    @Override
    public long getId() {
        return mAttendance.getId();
    }

    public void setAttendance(AttendanceModel attendance) {
        mAttendance = attendance;
    }

    public AttendanceModel getAttendance() {
        return mAttendance;
    }

    public void setWorkoutStatus(int status) {
        mWorkoutStatus = status;
    }

    public int getWorkoutStatus() {
        return mWorkoutStatus;
    }

    /**
     * Statuses 1, 2 and 3 count as running locally.
     */
    public boolean isInProgressLocal() {
        return mWorkoutStatus == 1
                || mWorkoutStatus == 2
                || mWorkoutStatus == 3;
    }

    public long getElapsedTime() {
        return mAttendance == null ? 0 : mAttendance.getElapsedTime();
    }

    public Calendar getEndDate() {
        return mAttendance == null ? null : mAttendance.getEndDate();
    }

    public void setEndDate(Calendar date) {
        mAttendance.setEndDate(date);
    }

    public int getStatusCode() {
        return mAttendance.getStatusCode();
    }

    public void setStatusCode(int statusCode) {
        mAttendance.setStatusCode(statusCode);
    }

    public abstract void save();

    public abstract void saveAsFailed();

    public abstract void deleteModelStatically();

    public abstract void deleteFailedModelStatically();

    public abstract WorkoutAlertActivity.AlertType getCancelAlertType(String origin);

    public abstract void showNotificationForCancel(Context context, String origin);

    public abstract Map<String, Object> getExtraCheckOutParams();

    public abstract CheckoutHandler getCheckoutHelper(String origin, boolean launchAlerts);

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here (base data, attendance, then status) must match the reading order in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mAttendance, 0);
        dest.writeInt(mWorkoutStatus);
    }

    public InProgressAttendance() {
    }

    protected InProgressAttendance(Parcel source) {
        super(source);
        mAttendance = source.readParcelable(AttendanceModel.class.getClassLoader());
        mWorkoutStatus = source.readInt();
    }

    /**
     * Run when a checkout ends the workout without completing it. The handler deletes the stored
     * model whatever the server answered.
     */
    protected class CancelHandler implements CheckoutHandler {

        private boolean showNotification;
        private String reason;

        public CancelHandler(String origin, boolean shouldShowNotification) {
            showNotification = shouldShowNotification;
            reason = origin;
        }

        @Override
        public boolean shouldShowProgressWhileCheckingOut() {
            return true;
        }

        /**
         * When the app is in the foreground, an alert activity is shown in place of a
         * notification. When it is in the background, a notification is shown only if the caller
         * asked for one. Because deleteModelStatically runs first, an invalid response leaves just
         * the failed copy written by saveAsFailed. The returned intent asks the workout screen to
         * redraw and reset its gym list.
         */
        @Override
        public Intent processCheckoutResponse(Context context, PactResponse.Attendance response, AjaxStatus status) {
            NotificationHelper.clearNotification(context,
                    NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS);
            NotificationHelper.clearNotification(context,
                    NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED);
            NotificationHelper.clearNotification(context,
                    NotificationHelper.NotificationType.PROVIDER_DISABLED);
            deleteModelStatically();

            boolean isApplicationInForeground = ((Pact) context.getApplicationContext()).isApplicationInForeground();
            if (isApplicationInForeground) {
                context.startActivity(WorkoutAlertActivity.obtainShowAlertIntent(context, getCancelAlertType(reason), null));
            } else {
                if (showNotification) {
                    showNotificationForCancel(context, reason);
                }
            }

            PactResponseValidator validator = new PactResponseValidator(context);
            if (!validator.validateSafely(response, status, null)) {
                saveAsFailed();
            }

            Intent intent = new Intent("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE");
            intent.putExtra("com.ralratra.android.fragment.GymWorkoutFragment.EXTRA_RESET_GYMS", true);
            return intent;
        }

    }

    /**
     * Run when a workout with status 5 is checked out. Only a response that validates removes the
     * local model; the status code -101 or a null response keeps the model with status 4.
     */
    protected class CompleteHandler implements CheckoutHandler {

        private String reason;

        public CompleteHandler(String origin) {
            reason = origin;
        }

        /**
         * Progress is shown for timeout-driven checkouts and for any status other than 2.
         */
        @Override
        public boolean shouldShowProgressWhileCheckingOut() {
            return "com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_TIMEOUT".equals(reason)
                    || mWorkoutStatus != 2;
        }

        /**
         * Unlike the cancel path, this clears only the in-progress and minimum-time notifications.
         * On a valid response, a profile-changed broadcast goes out. The server's attendance is
         * then either attached to the redraw intent for a foreground app or shown as a finished
         * notification, and the model is deleted. For the status code -101 or a null response, the
         * workout is saved as status 4 with the local attendance attached and a suspended alert is
         * shown. Any other invalid response returns the plain redraw intent and leaves the model
         * untouched.
         */
        @Override
        public Intent processCheckoutResponse(Context context, PactResponse.Attendance response, AjaxStatus status) {
            clearNotifications(context);
            Intent intent = new Intent("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE");
            intent.putExtra("com.ralratra.android.fragment.GymWorkoutFragment.EXTRA_RESET_GYMS", true);

            PactResponseValidator validator = new PactResponseValidator(context);
            if (validator.validateSafely(response, status, null)) {
                //we checked out properly, show the finished notification if the app is in the background
                new ProfileChangedReceiver.Transmitter(context).sendBroadcast();
                AttendanceModel attendance = response.getAttendance();
                if (((Pact) context.getApplicationContext()).isApplicationInForeground()) {
                    intent.putExtra("com.ralratra.android.fragment.abs.WorkoutTypeFragment.EXTRA_CHECKED_OUT", true);
                    intent.putExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE", attendance);
                } else {
                    showFinishedNotification(context, attendance);
                }
                deleteModelStatically();
            } else if (status.getCode() == -101 || response == null) {
                setWorkoutStatus(4);
                save();
                intent.putExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE", mAttendance);
                showCompletedSuspendedAlert(context);
            }
            return intent;
        }

        private void clearNotifications(Context context) {
            NotificationHelper.clearNotification(context,
                    NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS);

            NotificationHelper.clearNotification(context,
                    NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED);
        }

        /**
         * Requires the server attendance to carry an end date, which is formatted as hours and
         * minutes for the message. Timeout-driven finishes use the auto-finish text without a
         * time. The pending intent reopens the workout screen single-top, with the checked-out
         * flag and attendance attached.
         */
        private void showFinishedNotification(Context context, AttendanceModel attendance) {
            Intent intent = WorkoutTypeActivity.obtainStartIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("com.ralratra.android.fragment.WorkoutTypeActivity.EXTRA_CHECKED_OUT", true);
            intent.putExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE", attendance);
            Calendar endDate = attendance.getEndDate();
            String formattedEndDate = DateFormatter.getFormat(context, DateFormatter.FormatType.HOUR_MIN).format(endDate);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            String message;
            if ("com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_TIMEOUT".equals(reason)) {
                message = context.getString(R.string.workout_auto_finish_desc);
            } else {
                message = context.getString(R.string.workout_complete_desc, formattedEndDate);
            }
            NotificationHelper.showNotification(context, context.getString(R.string.workout_complete),
                    message, null, pendingIntent, NotificationHelper.NotificationType.WORKOUT_FINISHED, false);
        }

        /**
         * A foreground app gets the suspended alert activity directly. A background app gets a
         * notification whose tap opens the main tabs with the completed-suspended flag.
         */
        private void showCompletedSuspendedAlert(Context context) {
            if (((Pact) context.getApplicationContext()).isApplicationInForeground()) {
                context.startActivity(WorkoutAlertActivity.obtainShowAlertIntent(context, WorkoutAlertActivity.AlertType.WORKOUT_COMPLETED_SUSPENDED, null));
            } else {
                Intent intent = new Intent(context, MainTabActivity_.class);
                intent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_COMPLETED_SUSPENDED", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationHelper.showNotification(context, R.string.workout_not_recorded, R.string.suspension_alert_msg, pendingIntent, NotificationHelper.NotificationType.WORKOUT_COMPLETED_SUSPENDED);
            }
        }
    }

    /**
     * shouldShowProgressWhileCheckingOut decides whether progress is shown while the request runs.
     * processCheckoutResponse handles the result and returns an intent for the caller, or null.
     */
    public interface CheckoutHandler {
        boolean shouldShowProgressWhileCheckingOut();
        Intent processCheckoutResponse(Context context, PactResponse.Attendance response, AjaxStatus status);
    }
}
