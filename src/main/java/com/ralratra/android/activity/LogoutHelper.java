/*
 * Logs the user out in two stages. logout first clears the fragment branch and the sign-up model,
 * then checks the gym and home workout attendance models. If neither has a nonzero workout status,
 * it deletes failed gym requests and calls finishLogout right away. Otherwise it hands ending that
 * workout, with the logout reason, to the matching attendance transmitter. finishLogout clears
 * notifications, the Facebook session, stored user and break data, the reminder alarm and saved
 * preferences, and for an Activity context it closes the other screens and opens StartActivity_.
 */
package com.ralratra.android.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.Session;
import com.ralratra.android.Pact;
import com.ralratra.android.aws.AwsServices;
import com.ralratra.android.broadcast.FinishAllActivitiesReceiver;
import com.ralratra.android.broadcast.PactReminderBroadcastReceiver;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.notification.NotificationHelper;
import com.ralratra.android.service.GymAttendanceService;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.ralratra.android.service.InProgressAttendanceService;

public class LogoutHelper {
    protected Activity mActivity;

    public LogoutHelper(Activity activity) {
        mActivity = activity;
    }

    public void logout() {
        FragmentHelper.setFragmentBranch(null);

        Intent intent = new Intent(mActivity, StartActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Either getter may return null, and the checks below treat a null model the same as one
        // with status 0.
        GymAttendanceModel gymAttendanceModel = Pact.dataManager.getGymAttendanceModel(false);
        HomeWorkoutAttendanceModel attendanceModel = Pact.dataManager.getHomeWorkoutAttendance(false);

        Pact.dataManager.getSignUpModel().clear();

        // Gym is checked first. When a gym workout has a nonzero status, only it is ended here,
        // even if the home workout status is also nonzero.
        if (gymAttendanceModel == null || gymAttendanceModel.getWorkoutStatus() == 0) {
            if (attendanceModel == null || attendanceModel.getWorkoutStatus() == 0) {
                // if none of them is in valid state
                GymAttendanceModel.deleteFailedModel(); // delete any failed requests

                finishLogout(mActivity); // clean up the last bits and exit

            } else {
                // home attendance is validated
                HomeWorkoutAttendanceService.Transmitter transmitter = new HomeWorkoutAttendanceService.Transmitter(mActivity);
                // The logout reason is handed to the transmitter; AttendanceRequestService calls
                // finishLogout once the checkout is answered.
                transmitter.endAttendance(
                    InProgressAttendanceService.EXTRA_REASON_LOGOUT);
            }
        }
        else{
            // gym attendance is validated
            GymAttendanceService.Transmitter transmitter = new GymAttendanceService.Transmitter(mActivity);
            transmitter.endAttendance(false,
                InProgressAttendanceService.EXTRA_REASON_LOGOUT);
        }
    }

    /**
     * This is static, so it works with any Context and needs no helper instance. Only an Activity
     * context also finishes activities and starts StartActivity_; other contexts just have the
     * data wiped.
     */
    public static void finishLogout(Context context) {
        NotificationHelper.clearNotification(context, NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS);
        NotificationHelper.clearNotification(context, NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED);
        NotificationHelper.clearNotification(context, NotificationHelper.NotificationType.PROVIDER_DISABLED);

        Intent intent = new Intent(context, StartActivity_.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // closeAndClearTokenInformation needs a Session object, so one is created and made active
        // when none exists. Either way the stored token information is cleared.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(context);
            Session.setActiveSession(session);
        }

        session.closeAndClearTokenInformation();

        Pact.dataManager.getUserModel();
        Pact.dataManager.deleteBreakList();

        // Delete old user model
        Pact.dataManager.deleteUserModel();
        Pact.dataManager.deleteBreakModel();

        // With FLAG_NO_CREATE this returns null instead of creating a PendingIntent when no
        // matching reminder is pending, so cancel is only called on an existing alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                PactReminderBroadcastReceiver.getAlarmIntent(context),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        // Remove any values saved by AWS helpers
        AwsServices.wipeAWSPreferences(PreferenceManager.getDefaultSharedPreferences(context));

        PreferencesModel preferences = PreferencesModel.getInstance(context);
        preferences.clearAllData();
        preferences.commit();

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Other activities are told to finish by broadcast. Then this one finishes and
            // StartActivity_ is launched with FLAG_ACTIVITY_CLEAR_TOP.
            new FinishAllActivitiesReceiver.Transmitter(activity).finishAllActivitiesExceptCurrent();

            activity.finish();
            activity.startActivity(intent);
        }
    }
}
