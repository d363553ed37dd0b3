/*
 * Tracks a home workout while it runs by bucketing movement levels into one-minute intervals
 * measured from the attendance start. recordValue adds each reading to its minute's Interval and
 * records the minute index once that interval reaches 1.0; it reports true when the set of such
 * minutes first reaches the required workout length. At checkout, the interval totals and
 * valid-minute counts go into the request parameters. The workout status then picks the handler:
 * status 5 completes, status 2 does nothing, and any other status cancels. Persistence goes
 * through the shared data manager, and parceling adds the interval list after the base fields.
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
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.notification.NotificationHelper;
import com.ralratra.android.service.HomeWorkoutAccelerometerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkoutAttendanceModel extends InProgressAttendance<HomeWorkoutAttendanceModel> implements Parcelable {

    /**
     * Running total of movement level for one minute of the workout; it is parcelled as its single
     * float.
     */
    public static class Interval implements Parcelable {

        private float value;

        public Interval() {
            this(0f);
        }

        public Interval(float v) {
            value = v;
        }

        private Interval(Parcel p) {
            this(p.readFloat());
        }

        @Override
        public String toString() {
            return "Interval: " + String.valueOf(value);
        }

        public void incrementValue(float v) {
            value += v;
        }

        /**
         * A minute counts once its summed level reaches 1.0, the same threshold sent as
         * threshMinute at checkout.
         */
        public boolean isValid() {
            return value >= 1.0f;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(value);
        }

        public static final Creator<Interval> CREATOR =
                new Creator<Interval>() {
                    public Interval createFromParcel(Parcel in) {
                        return new Interval(in);
                    }

                    public Interval[] newArray(int size) {
                        return new Interval[size];
                    }
                };

        public float getValue() {
            return value;
        }

    }

    /**
     * Timeouts are multiples of the workout length: 1.5 times it for the start timeout and 6 times
     * it for the hard limit, in the same unit as AppConstants.WORKOUT_LENGTH.
     */
    public static final long START_TIMEOUT_AFTER = (long) (AppConstants.WORKOUT_LENGTH * 1.5);
    public static final long HARD_TIMEOUT_LIMIT = AppConstants.WORKOUT_LENGTH * 6L;

    /**
     * Index i holds the total for minute i after the attendance start date; mValidIntervals holds
     * the indices of minutes that recordValue saw cross the threshold.
     */
    protected List<Interval> mIntervals = new ArrayList<>();
    protected Set<Integer> mValidIntervals = new HashSet<>();

    public static void deleteModel() {
        Pact.dataManager.deleteHomeWorkout(false);
    }

    public static void deleteFailedModel() {
        Pact.dataManager.deleteHomeWorkout(true);
    }

    @Override
    public void save() {
        Pact.dataManager.setHomeWorkoutAttendance(this, true, false);
    }

    @Override
    public void saveAsFailed() {
        Pact.dataManager.setHomeWorkoutAttendance(this, true, true);
    }

    @Override
    public void deleteModelStatically() {
        deleteModel();
    }

    @Override
    public void deleteFailedModelStatically() {
        deleteFailedModel();
    }

    public HomeWorkoutAttendanceModel() {
    }

    /**
     * Reads the base fields first and then the interval list, matching the write order in
     * writeToParcel.
     */
    protected HomeWorkoutAttendanceModel(Parcel source) {
        super(source);
        mIntervals = source.createTypedArrayList(Interval.CREATOR);
    }

    public Set<Integer> getValidIntervals() {
        return mValidIntervals;
    }

    public void setValidIntervals(Set<Integer> intervals) {
        mValidIntervals = intervals;
    }

    public void setIntervals(List<Interval> intervals) {
        mIntervals = intervals;
    }

    /**
     * Requires mAttendance and its start date to be set. Integer division floors the elapsed time
     * to whole minutes, so a reading 150000 ms after the start lands in index 2. Readings stamped
     * before the start are clamped into minute 0. Missing minutes up to the index are padded with
     * empty intervals.
     */
    public boolean recordValue(float level, long timestamp) {
        int index = (int) ((timestamp - mAttendance.getStartDate().getTimeInMillis()) / (60 * 1000));
        index = Math.max(index, 0);
        while (mIntervals.size() <= index) mIntervals.add(new Interval());
        Interval curInterval = mIntervals.get(index);
        curInterval.incrementValue(level);
        // Short-circuiting means a minute enters the set only once it is valid. add returns false
        // for a minute already present, so later readings in that minute never return true again.
        // Because the set only grows, the method returns true on just the one call that brings the
        // count to WORKOUT_LENGTH_MINUTES.
        return curInterval.isValid() && mValidIntervals.add(index) && mValidIntervals.size() == AppConstants.WORKOUT_LENGTH_MINUTES;
    }

    public List<Interval> getIntervals() {
        return mIntervals;
    }

    /**
     * Recounts from the interval totals rather than reading mValidIntervals, so it reflects every
     * interval currently in the list.
     */
    public int getValidMinutes() {
        int valid = 0;
        for (Interval i : mIntervals) {
            if (i.isValid()) ++valid;
        }
        return valid;
    }

    public int getNumMinutesCompleted() {
        return mValidIntervals.size();
    }

    public boolean isValidToFinish() {
        return mWorkoutStatus == 2
                || mWorkoutStatus == 4
                || mWorkoutStatus == 5;
    }

    /**
     * The timestamp is valid time in seconds, so 12 valid minutes send 720. If building the JSON
     * throws, only the timestamp is sent and the data entry is left out.
     */
    @Override
    public Map<String, Object> getExtraCheckOutParams() {
        HashMap<String, Object> params = new HashMap<>();
        int validSeconds = getValidMinutes() * 60;
        params.put("timestamp", validSeconds);

        JSONObject bodyData = new JSONObject();
        try {
            JSONObject workoutInfo = HomeWorkoutAccelerometerService.getAccelerometerParams();
            workoutInfo.put("validCount", mValidIntervals.size());
            workoutInfo.put("threshMinute", 1.0);
            bodyData.put("workoutInfo", workoutInfo);

            JSONArray workoutIntervals = new JSONArray();
            for (Interval interval : mIntervals) {
                workoutIntervals.put(interval.getValue());
            }
            bodyData.put("intervals", workoutIntervals);
            params.put("data", bodyData.toString());
        } catch (JSONException exc) {
            //ill-formatted data, just don't bother adding it
        }

        return params;
    }

    /**
     * Status 5 goes through the full completion flow. Status 2 returns a handler that shows no
     * progress and returns a null intent. Every other status is treated as a cancellation.
     */
    @Override
    public CheckoutHandler getCheckoutHelper(String origin, boolean launchAlerts) {
        if (mWorkoutStatus == 5) {
            return new CompleteHandler(origin);
        } else if (mWorkoutStatus == 2) {
            return new CheckoutHandler() {
                @Override
                public boolean shouldShowProgressWhileCheckingOut() {
                    return false;
                }

                @Override
                public Intent processCheckoutResponse(Context context, PactResponse.Attendance attendance, AjaxStatus status) {
                    return null;
                }
            };
        } else {
            return new CancelHandler(origin, launchAlerts);
        }
    }

    @Override
    public WorkoutAlertActivity.AlertType getCancelAlertType(String origin) {
        return "com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_TIMEOUT".equals(origin) ?
                WorkoutAlertActivity.AlertType.HOME_WORKOUT_TIMEOUT_INVALID : WorkoutAlertActivity.AlertType.HOME_CANCEL;
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending intent, so the
     * notification opens with the cancelled extra of this call.
     */
    @Override
    public void showNotificationForCancel(Context context, String origin) {
        Intent cancelIntent = new Intent(context, MainTabActivity_.class);
        cancelIntent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_CANCELLED", true);

        String message;
        if ("com.ralratra.android.service.InProgressAttendanceService.EXTRA_REASON_TIMEOUT".equals(origin)) {
            message = context.getString(R.string.cancelled_timeout);
        } else {
            message = context.getString(R.string.cancelled_didnt_go_far_enough,
                    AppConstants.WORKOUT_LENGTH_MINUTES);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationHelper.showNotification(context, context.getString(R.string.workout_cancelled),
                message, null, pendingIntent, NotificationHelper.NotificationType.WOROUT_CANCELLED, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mIntervals);
    }

    public static final Creator<HomeWorkoutAttendanceModel> CREATOR =
            new Creator<HomeWorkoutAttendanceModel>() {
                public HomeWorkoutAttendanceModel createFromParcel(Parcel in) {
                    return new HomeWorkoutAttendanceModel(in);
                }

                public HomeWorkoutAttendanceModel[] newArray(int size) {
                    return new HomeWorkoutAttendanceModel[size];
                }
            };

}
