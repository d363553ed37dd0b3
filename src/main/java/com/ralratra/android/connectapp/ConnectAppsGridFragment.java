/*
 * Shows a grid of app status widgets and keeps each one in step with the user's permission list
 * held in the UserModel. The subclass binds and types the widgets and then calls getPermissions.
 * PermissionsCallback validates the response, stores it through Pact.dataManager and calls
 * redrawConnectionStatus, which repaints every known widget. onResume and onActivityResult also
 * repaint from the stored model. A click either opens ConnectAppActivity, shows an OS-version
 * dialog, or, when permission is granted, starts a sync or shows a status alert. A finished sync
 * reports back through onAppSynced, which repaints and clears that widget's loading state.
 */
package com.ralratra.android.connectapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.WorkoutTypeFragment;
import com.ralratra.android.model.APIServiceModel;
import com.ralratra.android.model.PermissionModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.AppStatusWidget;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment for showing the user the status of their Server integrations.
 */
public class ConnectAppsGridFragment
    extends WorkoutTypeFragment
    implements AppStatusWidget.OnAppStatusClickedListener, AppSyncedCallback.AppSyncedListener
{

    /**
     * Passed to PactRequestManager; as an inner class it can update mUserModel and repaint this
     * fragment.
     */
    private class PermissionsCallback
    extends PactCallback
    {

        @Override
        public void callback(String url, Object json, AjaxStatus status) {
            // Casts the generic JSON object to a permissions list, because this callback is only
            // created for the permissions request in getPermissions.
            handlePermissionsResponse(url, (PactResponse.PermissionsList) json, status);
        }
        
        public void handlePermissionsResponse(String url, PactResponse.PermissionsList json, AjaxStatus status) {
            super.callback(url, json, status);
            PactResponseValidator validator = new PactResponseValidator(ConnectAppsGridFragment.this.getActivity());
            // Only a response that passes validation updates the model; otherwise the widgets keep
            // what they last showed.
            if (validator.validateSafely(json, status, null)) {
                mUserModel = getUserModel();
                mUserModel.setPermissions(json);
                Pact.dataManager.setUserModel(mUserModel, true);
                ConnectAppsGridFragment.this.redrawConnectionStatus();
            }
        }
    }

    protected AppStatusWidget mJawboneStatus;

    protected AppStatusWidget mFitbitStatus;

    protected AppStatusWidget mMMFStatus;

    protected AppStatusWidget mMovesStatus;

    protected AppStatusWidget mRunkeeperStatus;

    /**
     * Cached user model. Each redraw refreshes it from getUserModel, and onResume refreshes it
     * from Pact.dataManager; the click handlers and showSyncStatusDialog read it.
     */
    private UserModel mUserModel;

    public static ConnectAppsGridFragment newInstance() {
        return new ConnectAppsGridFragment_();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes saved to the data manager while this fragment was
        // paused are shown.
        mUserModel = Pact.dataManager.getUserModel();
        redrawConnectionStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repaints for every request and result code, not only for particular ones.
        redrawConnectionStatus();
    }

    public void redrawConnectionStatus() {
        // getActivity is null while the fragment is detached, and getString below needs an
        // attached activity, so the redraw is skipped then.
        if (getActivity() != null) {
            mUserModel = getUserModel();
            if (mUserModel != null) {
                ArrayList<PermissionModel> permissionList = mUserModel.getPermissions();

                // for displaying service status
                AppStatusWidget displayWidget;
                boolean enabled;
                // Maps each service id in APIServiceModel.GYM_INTEGRATIONS to its widget and an
                // enabled flag; ids with no widget here are skipped by the continue below.
                for (long service : APIServiceModel.GYM_INTEGRATIONS) {
                    // RunKeeper
                    if (service == 21L) {
                        displayWidget = mRunkeeperStatus;
                        enabled = true;
                    }
                    // Jawbone
                    else if (service == 31L) {
                        displayWidget = mJawboneStatus;
                        // Two integrations are enabled only on ICE_CREAM_SANDWICH or later.
                        // needsOsUpgrade holds the same rule, so the two must change together.
                        enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
                    }
                    // Fitbit
                    else if (service == 41L) {
                        displayWidget = mFitbitStatus;
                        enabled = true;
                    }
                    // MapMyFitness
                    else if (service == 61L) {
                        displayWidget = mMMFStatus;
                        enabled = true;
                    }
                    // Moves
                    else if (service == 51L) {
                        displayWidget = mMovesStatus;
                        enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
                    }
                    else {
                        continue;
                    }

                    // Always remove the sync time. It is set again below when the connection is healthy.
                    displayWidget.setLastSyncedTime(null);

                    /**
                     * Status of the user's connection to the integration:
                     *
                     * Permission granted and device supported:
                     *   healthy and enabled -> connected icon with the last sync time,
                     *   otherwise           -> exclamation icon.
                     * Otherwise the overlay is shown with a lock icon, lit when the
                     * device supports the integration and disabled when it does not.
                     */

                    PermissionModel permissionModel = PermissionModel.permissionForService(permissionList, service);
                    // The permission model supplies the health, status and sync time; the granted
                    // flag, together with enabled, decides which branch runs.
                    boolean permissionGranted = PermissionModel.isPermissionGranted(permissionList, service);

                    if (permissionGranted && enabled) {
                        displayWidget.setOverlayVisibility(View.GONE);

                        // Health and status must both equal 1 to show the connected icon. For
                        // example, health 1 with status 0 shows the exclamation icon and no sync
                        // time.
                        if (permissionModel.getApiServiceHealth() == 1 &&
                                permissionModel.getStatus() == 1) {
                            displayWidget.setLastSyncedTime(permissionModel.getLastUpdatedTime());
                            displayWidget.setStatusIconResource(R.drawable.vector_connected_icon);
                            displayWidget.setStatusIconContentDescription(getString(R.string.talkback_gym_status_icon_connected));
                        }
                        else {
                            displayWidget.setStatusIconResource(R.drawable.vector_exclamation_icon);
                            displayWidget.setStatusIconContentDescription(getString(R.string.talkback_gym_status_icon_error));
                        }
                    }
                    else {
                        // Reached when permission is not granted or the device is below the
                        // required SDK level; the overlay covers the widget.
                        displayWidget.setOverlayVisibility(View.VISIBLE);

                        if (enabled) {
                            displayWidget.setStatusIconResource(R.drawable.vector_lock_icon_lit);
                            displayWidget.setStatusIconContentDescription(getString(R.string.talkback_gym_status_icon_connected));
                        }
                        else {
                            displayWidget.setStatusIconResource(R.drawable.vector_lock_icon_disabled);
                            displayWidget.setStatusIconContentDescription(getString(R.string.talkback_gym_status_icon_disabled));
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the subclass once the widget fields are bound. Each widget gets its AppType, which
     * the click handlers and getStatusWidget rely on, and sends its clicks to this fragment.
     */
    protected void setWidgetTypes() {
        mRunkeeperStatus.setAppType(AppType.RUNKEEPER);
        mRunkeeperStatus.setOnAppStatusClickedListener(this);
        mJawboneStatus.setAppType(AppType.JAWBONE);
        mJawboneStatus.setOnAppStatusClickedListener(this);
        mFitbitStatus.setAppType(AppType.FITBIT);
        mFitbitStatus.setOnAppStatusClickedListener(this);
        mMMFStatus.setAppType(AppType.MAPMYFITNESS);
        mMMFStatus.setOnAppStatusClickedListener(this);
        mMovesStatus.setAppType(AppType.MOVES);
        mMovesStatus.setOnAppStatusClickedListener(this);
    }

    /**
     * Unforced variant, used when the views are first bound; the activity's refresh calls
     * getPermissions(true) instead.
     */
    public void getPermissions() {
        getPermissions(false);
    }

    /**
     * Results are delivered through a new PermissionsCallback. If issuing the request throws
     * BadAuthTokenException, a fatal-error dialog is shown instead of the exception propagating.
     */
    public void getPermissions(boolean forceRefresh) {
        PactRequestManager prm = new PactRequestManager(getActivity());
        PactCallback pactCallback = new PermissionsCallback();
        try {
            prm.getUserPermissions(forceRefresh, pactCallback);
        }
        catch (BadAuthTokenException e) {
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    /////////////////////////////////////////////////////////////////
    // AppStatusWidget.OnAppStatusClickedListener
    /////////////////////////////////////////////////////////////////

    @Override
    public void onAppClicked(AppStatusWidget widget) {
        AppType type = widget.getAppType();

        // Types that need a newer OS show the version dialog instead of opening the connect
        // screen.
        if (!needsOsUpgrade(type)) {
            startActivity(ConnectAppActivity.obtainStartIntent(getActivity(), type));
        }
        else {
            showVersionDialog(type);
        }
    }

    @Override
    public void onStatusClicked(AppStatusWidget widget) {
        AppType type = widget.getAppType();
        long serviceId = type.getServiceId();

        // Reads the cached mUserModel, which onResume and every redraw keep current.
        ArrayList<PermissionModel> permissions = mUserModel.getPermissions();

        boolean granted = PermissionModel.isPermissionGranted(permissions, serviceId);

        // If the user has granted permissions to the integration, sync it
        // or show its status.
        if (granted) {
            // A granted integration goes to showSyncStatusDialog, which either starts a sync or
            // explains why it cannot.
            showSyncStatusDialog(widget);
        }
        // Otherwise, they haven't granted permissions, so start
        // the Connect activity so they can.
        else {
            if (!needsOsUpgrade(type)) {
                startActivity(ConnectAppActivity.obtainStartIntent(getActivity(), type));
            }
            else {
                showVersionDialog(type);
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    // AppSyncedCallback.AppSyncedListener
    /////////////////////////////////////////////////////////////////

    @Override
    public void onAppSynced(AppType type, boolean success) {
        redrawConnectionStatus();
        // Repaints first, then clears the loading state of the synced type's widget, whatever the
        // value of success.
        getStatusWidget(type).setIsLoading(false);
    }

    @Override
    public String getAppSyncedSource() {
        return "grid";
    }

    /////////////////////////////////////////////////////////////////
    // WorkoutTypeFragment
    /////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldFinishOnDismiss() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTitleTextRes() {
        return R.string.connect_apps_title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFragmentTag() {
        // Must equal the tag ConnectAppsGridActivity uses to push this fragment and later find it
        // again.
        return "com.ralratra.android.connectapp.ConnectAppsGridFragment";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean disableIfWorkoutInProgress() {
        return false;
    }

    private void showVersionDialog(AppType type) {
        if (type == AppType.JAWBONE) {

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message's format arguments are the app's display name and the fixed text "4.0".
        builder.setMessage(getString(R.string.gym_server_requires_version_update, getString(type.getAppNameId()), "4.0"));
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private AppStatusWidget getStatusWidget(AppType type) {
        // Stays null for any AppType without a widget in this grid, such as JALRINO.
        AppStatusWidget widget = null;
        switch (type) {
            case RUNKEEPER:
                widget = mRunkeeperStatus;
                break;
            case JAWBONE:
                widget = mJawboneStatus;
                break;
            case FITBIT:
                widget = mFitbitStatus;
                break;
            case MAPMYFITNESS:
                widget = mMMFStatus;
                break;
            case MOVES:
                widget = mMovesStatus;
                break;
        }
        return widget;
    }

    private boolean needsOsUpgrade(AppType type) {
        // True only for JAWBONE or MOVES on SDK levels below ICE_CREAM_SANDWICH; every other type
        // returns false.
        return type == AppType.JAWBONE && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
               type == AppType.MOVES && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Syncs the given Server integration if it is enabled and healthy. Otherwise formats a
     * String with the contextual information and shows it in an alert.
     *
     * @param widget The widget representing the server the user clicked on.
     */
    private void showSyncStatusDialog(AppStatusWidget widget) {
        AppType type = widget.getAppType();
        PermissionModel permissionModel = PermissionModel.permissionForService(mUserModel.getPermissions(), type.getServiceId());

        // When there is no permission entry for the service, nothing is synced and no dialog is
        // shown.
        if (permissionModel != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            int messageId;
            // A status other than 1 reports the app as disabled, whatever its health. With status
            // 1, health 1 starts a sync and any other health reports the connection as unhealthy.
            if (permissionModel.getStatus() != 1) {
                messageId = R.string.gym_alert_app_disabled;
            }
            else {
                // If the connection is healthy, sync now. Otherwise, tell them it is unhealthy.
                if (permissionModel.getApiServiceHealth() == 1) {
                    PactRequestManager prm = new PactRequestManager(getActivity());
                    try {
                        // The loading state is set before the request so it shows while the sync
                        // runs. onAppSynced clears it afterwards, and the catch below clears it if
                        // the request cannot be started.
                        widget.setIsLoading(true);
                        prm.syncApiApp(type, new AppSyncedCallback((BasePactActivity) getActivity(), type, this));
                    }
                    catch (BadAuthTokenException e) {
                        widget.setIsLoading(false);
                        FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
                    }

                    // Returns early so the sync path shows no alert.
                    return;
                }
                else {
                    messageId = R.string.gym_alert_unhealthy_permission;
                }
            }

            // The message template takes the app name. The last-synced sentence is appended only
            // when a sync time exists, formatted as weekday, month and day.
            StringBuilder message = new StringBuilder(getString(messageId, getString(type.getAppNameId())));
            Calendar lastUpdatedTime = permissionModel.getLastUpdatedTime();
            if (lastUpdatedTime != null) {
                message.append(getString(R.string.gym_alert_last_synced_date,
                                         DateFormatter.getFormat(getActivity(),
                                                                 DateFormatter.FormatType.WEEKDAY_MONTH_DAY)
                                                 .format(lastUpdatedTime.getTime())));
            }

            builder.setMessage(message.toString());
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

}
