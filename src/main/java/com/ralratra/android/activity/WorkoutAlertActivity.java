/*
 * Builds the launch Intent for a dialog-style alert about workout attendance, and shows that alert
 * once launched. obtainShowAlertIntent picks the title, message, button labels and button actions
 * for one AlertType. It stores them as extras through the WorkoutAlertActivity_ builder, tags the
 * Intent with a category and the schedule-alert action, and returns it without starting anything.
 * When the Intent is launched, WorkoutAlertActivity_ copies those extras into the inherited dialog
 * fields before this class's onCreate runs, and onCreate then shows the dialog from them.
 */
package com.ralratra.android.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralratra.android.R;
import com.ralratra.android.activity.abs.AlertDialogActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.service.GymAttendanceService;

import java.util.GregorianCalendar;
import java.util.Locale;

public class WorkoutAlertActivity extends AlertDialogActivity {
  /**
   * Each constant selects one branch of obtainShowAlertIntent. The two TIMEOUT_WARNING constants
   * differ only in their message, and HOME_WORKOUT_TIMEOUT_INVALID reuses the cancel title.
   */
  public static enum AlertType {
    WORKOUT_COMPLETED_SUSPENDED,
    WIFI_DISABLED,
    PROVIDER_DISABLED,
    GYM_CANCEL,
    HOME_CANCEL,
    CANCEL_PROVIDER_DISABLED,
    HOME_WORKOUT_TIMEOUT_WARNING_VALID,
    HOME_WORKOUT_TIMEOUT_WARNING_INVALID,
    HOME_WORKOUT_TIMEOUT_INVALID
  }


  /**
   * Returns a new Intent aimed at WorkoutAlertActivity_, which the caller must start. The caller's
   * positiveButtonAction is attached only for GYM_CANCEL, HOME_CANCEL, CANCEL_PROVIDER_DISABLED
   * and WORKOUT_COMPLETED_SUSPENDED. PROVIDER_DISABLED replaces it with a location-settings
   * action, WIFI_DISABLED builds its own, and the three timeout types attach no positive action at
   * all, only an OK label.
   */
  public static Intent obtainShowAlertIntent(Context context, AlertType type, PendingIntent positiveButtonAction) {
    WorkoutAlertActivity_.IntentBuilder_ intentBuilder = WorkoutAlertActivity_.intent(context);
    Intent intent = null;

    switch (type) {
      case GYM_CANCEL: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_cancel_dialog_title));
        // The minute count is passed twice, once to choose the plural form and once as the format
        // argument, so the wording always agrees with the number it shows.
        String quantifiedMinutes = context.getResources().getQuantityString(R.plurals.plural_with_number_minutes,
                                                                            AppConstants.WORKOUT_LENGTH_MINUTES,
                                                                            AppConstants.WORKOUT_LENGTH_MINUTES);
        intentBuilder.mAlertMessage(context.getString(R.string.gym_workout_cancel_dialog_message, quantifiedMinutes));
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));
        intentBuilder.mPositiveButtonAction(positiveButtonAction);

        // get() returns the builder's own Intent, so the category added next lands on the same
        // object that already carries the extras.
        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_CANCEL_WORKOUT");
      } break;

      // Same as GYM_CANCEL except for the message resource.
      case HOME_CANCEL: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_cancel_dialog_title));
        String quantifiedMinutes = context.getResources().getQuantityString(R.plurals.plural_with_number_minutes,
                                                                            AppConstants.WORKOUT_LENGTH_MINUTES,
                                                                            AppConstants.WORKOUT_LENGTH_MINUTES);
        intentBuilder.mAlertMessage(context.getString(R.string.home_workout_cancel_dialog_message, quantifiedMinutes));
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));
        intentBuilder.mPositiveButtonAction(positiveButtonAction);

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_CANCEL_WORKOUT");
      } break;

      case PROVIDER_DISABLED: {
        intentBuilder.mAlertTitle(context.getString(R.string.attendance_location_disabled_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.attendance_location_disabled_dialog_message));

        // The caller's action is overwritten with one that opens the system location-source
        // settings. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
        // Intent's extras instead of keeping the old ones.
        positiveButtonAction = PendingIntent.getActivity(context, 0,
                                                         new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                                         PendingIntent.FLAG_UPDATE_CURRENT);

        intentBuilder.mPositiveButtonTitle(context.getString(R.string.open_settings));
        intentBuilder.mPositiveButtonAction(positiveButtonAction);

        // Cancel gets a label but no action extra.
        intentBuilder.mNegativeButtonTitle(context.getString(R.string.cancel));

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_CANCEL_WORKOUT");
      } break;

      case CANCEL_PROVIDER_DISABLED: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_cancel_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.provider_disabled_attendance_cancel_message));
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));
        intentBuilder.mPositiveButtonAction(positiveButtonAction);

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_CANCEL_WORKOUT");
      } break;

      case WIFI_DISABLED: {
        intentBuilder.mAlertTitle(context.getString(R.string.attendance_location_disabled_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.attendance_wifi_disabled_dialog_message));

        // The positive action is a service PendingIntent built from
        // GymAttendanceService.obtainEnableWifiIntent; the caller's action is not used in this
        // branch.
        PendingIntent positiveAction = PendingIntent.getService(context, 0,
                                                                GymAttendanceService.obtainEnableWifiIntent(context),
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.wifi_settings));
        intentBuilder.mPositiveButtonAction(positiveAction);

        // The negative action ends the attendance through the same service. It is stamped with the
        // current time as a Calendar and marked as a manual, non-automatic cancellation.
        Intent negativeActionIntent = GymAttendanceService.obtainEndAttendanceIntent(context);
        negativeActionIntent.putExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_CANCEL_TIME",
                                      GregorianCalendar.getInstance(Locale.getDefault()));
        negativeActionIntent.putExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_END_ATTENDANCE_AUTO", false);
        negativeActionIntent.putExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_CANCEL_REASON",
                                      "com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_MANUAL");

        // FLAG_UPDATE_CURRENT lets a repeated alert refresh the cancel time and the other extras
        // on an already existing matching PendingIntent.
        PendingIntent negativeAction = PendingIntent.getService(context, 0, negativeActionIntent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        intentBuilder.mNegativeButtonTitle(context.getString(R.string.cancel_workout));
        intentBuilder.mNegativeButtonAction(negativeAction);

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_CANCEL_WORKOUT");
      } break;

      case WORKOUT_COMPLETED_SUSPENDED: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_complete_cannot_check_out_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.workout_complete_cannot_check_out_dialog_message));
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));
        intentBuilder.mPositiveButtonAction(positiveButtonAction);

        intent = intentBuilder.get();
        // Only this type uses the finish-workout category. The two timeout warnings use the
        // timeout-warning category, and every other type uses the cancel-workout category.
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_FINISH_WORKOUT");
      } break;

      case HOME_WORKOUT_TIMEOUT_WARNING_VALID: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_timeout_warning_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.workout_timeout_warning_dialog_message_valid));
        // Only the OK label is set; neither warning attaches an action extra.
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_TIMEOUT_WARNING");
      } break;

      case HOME_WORKOUT_TIMEOUT_WARNING_INVALID: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_timeout_warning_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.workout_timeout_warning_dialog_message_invalid));
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_TIMEOUT_WARNING");
      } break;

      case HOME_WORKOUT_TIMEOUT_INVALID: {
        intentBuilder.mAlertTitle(context.getString(R.string.workout_cancel_dialog_title));
        intentBuilder.mAlertMessage(context.getString(R.string.workout_cancelled_dialog_message_invalid));
        intentBuilder.mPositiveButtonTitle(context.getString(R.string.ok));

        intent = intentBuilder.get();
        intent.addCategory("com.ralratra.android.activity.WorkoutAlertActivity.CATEGORY_CANCEL_WORKOUT");
      } break;

      default:
        break;
    }

    // Every branch ends here with the same action. FLAG_ACTIVITY_NEW_TASK is added because Android
    // requires it when an activity is started from a Context that is not an Activity.
    intent.setAction("com.ralratra.android.activity.WorkoutAlertActivity.ACTION_SCHEDULE_ALERT");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return intent;
  }


  //----------------------------------------------------------------------------------------------------
  // Lifecycle
  //----------------------------------------------------------------------------------------------------

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // WorkoutAlertActivity_ injects the extras before calling this method, so showBundledDialog
    // already sees the title, message and button values.
    super.onCreate(savedInstanceState);
    showBundledDialog();
  }
}
