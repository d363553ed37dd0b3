/*
 * Holds one service permission for a user as read from JSON, with static helpers that search a
 * list of these by service id. isPermissionGranted finds the first entry for an id through
 * permissionForService and reads its flag. The logging and gym checks pass an id array to
 * isAnyServicePermitted, which stops at the first granted id. The last update time is kept as a
 * formatted string and converted to and from Calendar with the request manager's shared datetime
 * format, and a null message marks the response as successful for the validator.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class PermissionModel extends BaseModel<PermissionModel> implements PactResponseValidator.PactResponseValidatable {

    static private int DEFAULT_HEALTH_STATUS = 3;

    private int healthStatus = DEFAULT_HEALTH_STATUS;

    @JsonProperty("api_service_id")
    protected long mApiServiceId;

    @JsonProperty("app_user_id")
    protected String mAppUserId;

    @JsonProperty("status_code")
    protected int mStatusCode;

    @JsonProperty("service_health_status")
    protected int mApiServiceHealth;

    @JsonProperty("permission")
    protected boolean mPermission;

    @JsonProperty("last_update_time")
    protected String mLastUpdatedTime;

    @JsonProperty("message")
    protected String mError = null;

    public static boolean isPermissionGranted(final ArrayList<PermissionModel> permissions, final long serviceId) {
        PermissionModel permission = permissionForService(permissions, serviceId);

        // A missing entry and an entry whose flag is false both give false.
        return permission != null && permission.getPermission();
    }

    public static PermissionModel permissionForService(final ArrayList<PermissionModel> permissions, long serviceId) {
        // A null list or a zero id returns null without scanning, so a zero id never matches, even
        // when an entry carries it.
        if ((permissions == null) || (serviceId == 0)) {
            return null;
        }

        // Returns the first match in list order, so later entries with the same id are ignored.
        for (PermissionModel permission : permissions) {
            if (permission.getApiServiceId() == serviceId) {
                return permission;
            }
        }

        return null;
    }

    public static boolean doesUserHaveLoggingIntegrations(ArrayList<PermissionModel> permissions) {
        return isAnyServicePermitted(permissions, APIServiceModel.LOGGING_INTEGRATIONS);
    }

    public static boolean doesUserHaveGymIntegrations(ArrayList<PermissionModel> permissions) {
        return isAnyServicePermitted(permissions, APIServiceModel.GYM_INTEGRATIONS);
    }

    private static boolean isAnyServicePermitted(ArrayList<PermissionModel> permissions, long[] services) {
        boolean havePermission = false;

        // Example: for ids {a, b} where only b is granted, a fails, then b succeeds and the loop
        // breaks with true. An empty id array gives false.
        for (long serviceId : services) {
            if (PermissionModel.isPermissionGranted(permissions, serviceId)) {
                havePermission = true;
                break;
            }
        }

        return havePermission;
    }

    public long getApiServiceId() {
        return mApiServiceId;
    }

    public String getAppUserId() {
        return mAppUserId;
    }

    public void setStatus(int status) {
        mStatusCode = status;
    }

    public int getStatus() {
        return mStatusCode;
    }

    public int getApiServiceHealth() {
        return mApiServiceHealth;
    }

    public boolean getPermission() {
        return mPermission;
    }

    public Calendar getLastUpdatedTime() {
        return Utils.getCalendarFromString(mLastUpdatedTime, PactRequestManager.NET_DATETIME_T_FORMAT, true);
    }

    /**
     * A null time clears the stored string. Otherwise the cloned formatter writes the time in its
     * own zone, or in UTC when shouldUseDevicetime is false.
     */
    public void setLastUpdatedTime(Calendar time, boolean shouldUseDevicetime) {
        // Clone so the shared formatter's time zone is left untouched
        SimpleDateFormat format = (SimpleDateFormat) PactRequestManager.NET_DATETIME_T_FORMAT.clone();

        if (time != null) {
            if (!shouldUseDevicetime) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }

            mLastUpdatedTime = format.format(time.getTime());
        } else {
            mLastUpdatedTime = null;
        }
    }

    @Override
    public boolean responseSuccess() {
        // A response counts as successful only when no message was received, so any non-null
        // message, even an empty one, marks it as failed.
        return mError == null;
    }

    @Override
    public String getResponseErrorMessage() {
        return mError != null ? mError : null;
    }
}
