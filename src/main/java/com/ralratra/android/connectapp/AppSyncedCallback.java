/*
 * Handles the server reply to an attendance sync for one connected app and updates the user's
 * stored permission for that app's service. On a valid reply it stamps the permission's update
 * time and splits attendances into verified and unverified. It then shows a summary dialog,
 * reports an analytics event and broadcasts that pact data changed. On an HTTP 400 reply it resets
 * the permission status instead. Either way the permission is written back into the user model,
 * which is saved, and the listener hears the outcome last.
 */
package com.ralratra.android.connectapp;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.broadcast.ChangePactBroadcastReceiver;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class AppSyncedCallback extends PactCallback<PactResponse.Attendances> {

    private BasePactActivity hostActivity;
    private AppType appType;
    private AppSyncedListener listener;

    public interface AppSyncedListener {
        public void onAppSynced(AppType appType, boolean success);
        public String getAppSyncedSource();
        public boolean shouldFinishOnDismiss();
    }

    public AppSyncedCallback(BasePactActivity hostActivity, AppType appType, AppSyncedListener listener) {
        super();

        this.hostActivity = hostActivity;
        this.appType = appType;
        this.listener = listener;
    }

    @Override
    public void callback(String url, PactResponse.Attendances object, AjaxStatus status) {
        super.callback(url, object, status);

        PactResponseValidator validator = new PactResponseValidator(hostActivity);

        UserModel userModel = hostActivity.getUserModel();
        // The permission is looked up before validation so both branches can change it and the
        // shared save step below can store it.
        PermissionModel permModel = PermissionModel.permissionForService(userModel.getPermissions(),
                appType.getServiceId());

        boolean success = validator.validateSafely(object, status);
        if (success) {
            permModel.setLastUpdatedTime(GregorianCalendar.getInstance(), false);

            ArrayList<AttendanceModel> attendances = object.getAttendances();

            ArrayList<AttendanceModel> verifiedAttendances = new ArrayList<AttendanceModel>();
            ArrayList<AttendanceModel> unverifiedAttendances = new ArrayList<AttendanceModel>();

            // Only verified attendances feed the headline count, the date lines and the analytics
            // count; unverified ones add only a separate count sentence.
            for (AttendanceModel model : attendances) {
                if (model.isVerified()) {
                    verifiedAttendances.add(model);
                } else {
                    unverifiedAttendances.add(model);
                }
            }

            StringBuilder sb = new StringBuilder();

            int numVerified = verifiedAttendances.size();
            sb.append(hostActivity.getResources().getQuantityString(R.plurals.num_activities_synced,
                    numVerified, numVerified));

            if (numVerified > 0) {
                sb.append('\n');

                // Caps the date lines at three: with five verified attendances only the first
                // three in list order appear, each formatted as weekday, month and day.
                final int MAX_DATES = 3;
                for (int i = 0; i < verifiedAttendances.size() && i < MAX_DATES; i++) {
                    AttendanceModel model = verifiedAttendances.get(i);
                    DateFormat format =
                            DateFormatter.getFormat(hostActivity, DateFormatter.FormatType.WEEKDAY_MONTH_DAY);
                    sb.append(hostActivity.getString(R.string.num_activities_synced_date,
                            format.format(model.getStartDate().getTime())));
                }
            }

            int numUnverified = unverifiedAttendances.size();
            if (numUnverified > 0) {
                sb.append(hostActivity.getResources().getQuantityString(R.plurals.num_unverified_activities_synced,
                        numUnverified, numUnverified));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
            builder.setTitle(hostActivity.getString(R.string.app_synced_title,
                    hostActivity.getString(appType.getAppNameId())));
            builder.setMessage(sb.toString());

            // Tapping OK finishes the host activity only when the listener asks for it. show()
            // does not block, so onAppSynced below runs while the dialog is still open.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener.shouldFinishOnDismiss()) {
                        hostActivity.finish();
                    }
                }
            });
            builder.show();

            // The analytics event carries the app's display name, the verified count only, and the
            // listener's label for the screen the sync started from.
            Map<String, String> map = new HashMap<String, String>();
            map.put("integration type", hostActivity.getString(appType.getAppNameId()));
            map.put("number of activities synced", String.valueOf(verifiedAttendances.size()));
            map.put("synced on page", listener.getAppSyncedSource());
            AdjustIo.trackEvent("YOUR_ADJUST_EVENT_TOKEN", map);

            // Notify receivers that the pact data has changed
            new ChangePactBroadcastReceiver.Transmitter(hostActivity).sendBroadcast();
        } else {
            // Only an HTTP 400 failure sets the permission status to 0. Other failures leave the
            // status and the previous update time unchanged.
            if (status.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                permModel.setStatus(0);
            }
        }

        // Runs on both outcomes, so the permission entry is stored back and the user model is
        // saved whether or not the sync succeeded.
        userModel.addPermission(permModel);
        Pact.dataManager.setUserModel(userModel, true);

        // The listener is called last, after the save call returns, with the same success flag
        // that chose the branch above.
        listener.onAppSynced(appType, success);
    }
}
