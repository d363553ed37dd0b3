/*
 * Tracks a running gym workout: the gym, a paused flag, the last location acted on, and a
 * throttled trail of locations. The workout is stored and deleted through Pact.dataManager as
 * either a normal or a failed record. At checkout, getExtraCheckOutParams combines the last
 * location, the inherited mAttendance's elapsed time and the waypoint JSON into request
 * parameters, while getCheckoutHelper picks a handler from the inherited mWorkoutStatus.
 * Cancellation maps a reason to an alert type and a notification, and a disabled location provider
 * is handled separately from other reasons.
 */
package com.ralratra.android.model.attendance;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralratra.android.Pact;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.WorkoutAlertActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.model.GymModel;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.notification.NotificationHelper;
import com.ralratra.android.service.GymAttendanceService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GymAttendanceModel extends InProgressAttendance<GymAttendanceModel> implements
        Parcelable {

    private boolean workoutPaused = false;
    private GymModel gym;

    private Location lastLocation;

    private List<Location> locations = new ArrayList<Location>();

    @Override
    public void save() {
        // The third flag separates the normal workout from the failed one that saveAsFailed
        // stores; the delete methods use the same false/true split.
        Pact.dataManager.setGymAttendance(this, true, false);
    }

    @Override
    public void saveAsFailed() {
        Pact.dataManager.setGymAttendance(this, true, true);
    }

    @Override
    public void deleteModelStatically() {
        deleteModel();
    }

    @Override
    public void deleteFailedModelStatically() {
        deleteFailedModel();
    }

    /**
     * Static, so the stored workout can be removed without an instance; the instance overrides
     * above delegate here.
     */
    public static void deleteModel() {
        Pact.dataManager.deleteGymWorkout(false);
    }

    public static void deleteFailedModel() {
        Pact.dataManager.deleteGymWorkout(true);
    }

    public GymAttendanceModel() {
    }

    public boolean isWorkoutPaused() {
        return workoutPaused;
    }

    public void setWorkoutPaused(boolean workoutPaused) {
        this.workoutPaused = workoutPaused;
    }

    public GymModel getWorkoutGym() {
        return gym;
    }

    public void setWorkoutGym(GymModel gym) {
        this.gym = gym;
    }

    public Location getLastActedUponLocation() {
        return lastLocation;
    }

    public void setLastActedUponLocation(Location lastActedUponLocation) {
        this.lastLocation = lastActedUponLocation;
    }

    public boolean isValidToFinish() {
        // Only workout statuses 3, 4 and 5 count as finishable, but getCheckoutHelper tests 3
        // first, so status 3 never reaches CompleteHandler.
        return mWorkoutStatus == 3 || mWorkoutStatus == 5 || mWorkoutStatus == 4;
    }

    /*
     * GPS/4Square
     */
    @Override
    public Map<String, Object> getExtraCheckOutParams() {
        Location location = getLastActedUponLocation();
        if (location == null) {
            Log.i(GymAttendanceModel.class.getSimpleName(),
                    "location is null");
            // A new empty Location is used, so latitude and longitude go out as 0.0, and because
            // it has no accuracy, 20.0 is sent.
            location = new Location("fake");
        }
        if (mAttendance == null) {
            // A blank AttendanceModel is created when none exists, so the elapsed time can still
            // be read below.
            mAttendance = new AttendanceModel();
        }
        // The elapsed milliseconds are cast to int and divided by 1000, giving whole seconds;
        // 95,400 ms becomes 95.
        int time = (int) (mAttendance.getElapsedTime()) / 1000;
        Map<String, Object> checkoutParams = new HashMap<String, Object>();
        checkoutParams.put("timestamp", time);
        checkoutParams.put("checkout_latitude", location.getLatitude());
        checkoutParams.put("checkout_longitude", location.getLongitude());
        checkoutParams
                .put("data",
                        getDataJsonWithLocations().toString());
        checkoutParams
                .put("checkout_accuracy", location.hasAccuracy() ? location.getAccuracy() : 20.0);
        return checkoutParams;
    }

    @Override
    public InProgressAttendance.CheckoutHandler getCheckoutHelper(final String origin, boolean launchAlerts) {
        InProgressAttendance.CheckoutHandler baseCheckoutHelper;
        // Status 3 gets a handler that shows no progress and returns no Intent. Finishable
        // statuses get CompleteHandler, and every other status gets CancelHandler, which also
        // receives launchAlerts.
        if (mWorkoutStatus == 3) {
            baseCheckoutHelper = new CheckoutHandler() {
                @Override
                public boolean shouldShowProgressWhileCheckingOut() {
                    return false;
                }

                @Override
                public Intent processCheckoutResponse(Context context, PactResponse.Attendance response, AjaxStatus status) {
                    return null;
                }
            };
        } else if (isValidToFinish()) {
            baseCheckoutHelper = new CompleteHandler(origin);
        } else {
            baseCheckoutHelper = new CancelHandler(origin, launchAlerts);
        }
        return baseCheckoutHelper;
    }

    @Override
    public WorkoutAlertActivity.AlertType getCancelAlertType(String cancelReason) {
        WorkoutAlertActivity.AlertType alertType;
        // The null check sends a missing reason to the generic gym cancel alert.
        if (cancelReason != null && cancelReason.equals(GymAttendanceService.EXTRA_REASON_PROVIDER_DISABLED)) {
            alertType = WorkoutAlertActivity.AlertType.CANCEL_PROVIDER_DISABLED;
        } else {
            alertType = WorkoutAlertActivity.AlertType.GYM_CANCEL;
        }
        return alertType;
    }

    @Override
    public void showNotificationForCancel(Context context, String cancelReason) {
        Intent mainIntent = new Intent(context, MainTabActivity_.class);
        // cancelReason must be non-null here because equals is called on it directly. Both
        // branches open the main tab activity with an extra flag naming the kind of cancellation.
        if (cancelReason.equals(GymAttendanceService.EXTRA_REASON_PROVIDER_DISABLED)) {
            mainIntent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_CANCELLED_PROVIDER",
                    true);
            NotificationHelper.showNotification(context,
                    2131100568,
                    2131100567,
                    PendingIntent.getActivity(context, 0, mainIntent,
                            Intent.FLAG_ACTIVITY_NEW_TASK),
                    NotificationHelper.NotificationType.WOROUT_CANCELLED_PROVIDER);
        } else {
            mainIntent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_CANCELLED", true);
            PendingIntent cancelledPendingIntent = PendingIntent.getActivity(context,
                    0, mainIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationHelper.showNotification(context,
                    context.getString(2131100568),
                    context.getString(2131100565, AppConstants.WORKOUT_LENGTH_MINUTES),
                    null, cancelledPendingIntent, NotificationHelper.NotificationType.WOROUT_CANCELLED, false);
        }
    }

    public void saveLocation(Location location) {
        // only records a location when the last saved one is more than 30 seconds old
        if (locations.isEmpty()
                || System.currentTimeMillis() - locations.get(locations.size() - 1).getTime() > 30000) {
            // Age is measured against the current clock, not the new fix's own time. If the last
            // stored fix is 20 s old, the new one is dropped; at 31 s it is kept. The first
            // location is always kept.
            locations.add(location);
        }
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        // Replaces the list itself, so later saveLocation calls append to the list the caller
        // passed in.
        this.locations = locations;
    }

    public JSONObject getDataJsonWithLocations() {
        // Produces {"waypoints": [...]} with one entry per stored location, each holding accuracy
        // (20.0 when the fix has none), a lat/lng object and the fix time in NET_DATETIME_FORMAT.
        // An empty list yields an empty array, and on a JSONException the object comes back
        // without the waypoints key.
        JSONObject dataJson = new JSONObject();
        try {
            JSONArray dataArray = new JSONArray();
            for (final Location l : locations) {
                JSONObject obj = new JSONObject();
                obj.put("accuracy",
                       l.hasAccuracy() ? l.getAccuracy() : 20.0);
                JSONObject locObj = new JSONObject();
                locObj.put("lat", l.getLatitude());
                locObj.put("lng", l.getLongitude());
                obj.put("location", locObj);
                Date date = new Date(l.getTime());
                String formattedDate = PactRequestManager.NET_DATETIME_FORMAT.format(date);
                obj.put("timestamp", formattedDate);
                dataArray.put(obj);
            }
            dataJson.put("waypoints", dataArray);
        } catch (JSONException e) {
        }

        return dataJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass state is written first, matching the constructor, which calls super(in)
        // before reading these fields in the same order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mId);
        dest.writeByte(workoutPaused ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.gym, 0);
        dest.writeParcelable(this.lastLocation, 0);
        // writeTypedList pairs with createTypedArrayList(Location.CREATOR) in the constructor.
        dest.writeTypedList(locations);
    }

    protected GymAttendanceModel(Parcel in) {
        super(in);
        this.mId = in.readLong();
        this.workoutPaused = in.readByte() != 0;
        this.gym = in.readParcelable(GymModel.class.getClassLoader());
        this.lastLocation = in.readParcelable(Location.class.getClassLoader());
        locations = in.createTypedArrayList(Location.CREATOR);
    }

    public static final Creator<GymAttendanceModel> CREATOR = new Creator<GymAttendanceModel>() {
        public GymAttendanceModel createFromParcel(Parcel source) {
            return new GymAttendanceModel(source);
        }

        public GymAttendanceModel[] newArray(int size) {
            return new GymAttendanceModel[size];
        }
    };
}
