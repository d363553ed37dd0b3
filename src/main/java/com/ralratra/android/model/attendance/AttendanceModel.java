/*
 * Represents one recorded attendance deserialized from JSON, with unknown keys ignored, and
 * exposes it for voting, disputes, sharing and parcelling. Start and end times are kept as strings
 * in NET_DATETIME_T_FORMAT and parsed again on each read by the date getters, and the elapsed-time
 * and dispute-window calculations build on those getters. The activity type string selects the
 * pact type, and the status code decides whether the entry is verified, in progress or still
 * disputable. Identity rests only on mId, and the Parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.ralratra.android.model.attendance;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.OpenGraphAction;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.facebook.opengraph.ActivityGraphObject;
import com.ralratra.android.facebook.opengraph.FinishAction;
import com.ralratra.android.facebook.opengraph.OpenGraphConstants;
import com.ralratra.android.fragment.abs.BaseSharingFragment;
import com.ralratra.android.model.feed.FeedItemModel;
import com.ralratra.android.model.feed.FeedItemUserModel;
import com.ralratra.android.model.feed.VoteableModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.model.pact.PactTypeGym;
import com.ralratra.android.model.pact.PactTypeLogging;
import com.ralratra.android.model.pact.PactTypeVeggie;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.util.Utils;

import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AttendanceModel extends VoteableModel<AttendanceModel> implements Parcelable {

    @JsonProperty("activity_type")
    private String activityType;

    @JsonProperty("source")
    private String source;

    @JsonProperty("checkin_latitude")
    private double checkinLatitude;

    @JsonProperty("checkin_longitude")
    private double checkinLongitude;

    @JsonProperty("checkout_latitude")
    private double checkoutLatitude;

    @JsonProperty("checkout_longitude")
    private double checkoutLongitude;

    @JsonProperty("exit")
    private String endTime;

    @JsonProperty("gym_id")
    private long gymId;

    @JsonProperty("enter")
    private String startTime;

    @JsonProperty("status_code")
    private int statusCode;

    /**
     * Starts at -1, so a record whose JSON lacks workout_detail_id reports -1 rather than 0.
     */
    @JsonProperty("workout_detail_id")
    private long workoutDetailId = -1;

    @JsonProperty("message")
    private String message;

    @JsonProperty("photo_url")
    private String photoUrl;

    @JsonProperty("user")
    private FeedItemUserModel feedItemUser;

    @JsonProperty("user_id") //fallback in case feedItemUser is not present
    private long rawUserId;

    @JsonProperty("feed_item")
    private FeedItemModel feedItem;

    /**
     * value1 holds the count read by both getSteps and getMeals, and value2 holds the calorie
     * figure; both stay strings and are parsed on demand.
     */
    @JsonProperty("value1")
    private String quantity;

    @JsonProperty("value2")
    private String calories;

    public AttendanceModel() {
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only mId; the id is cast to int first, so mId 7 hashes to
        // 50.
        return 43 + (int) mId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AttendanceModel other = (AttendanceModel) obj;
        if (mId != other.mId)
            return false;
        return true;
    }

    @Override
    public String getVoteablePath() {
        return "attendances";
    }

    @Override
    public boolean doDownVotesGoToUser() {
        // Only food photos send down votes to the user; activityType must be non-null because
        // equals is called on it.
        return this.getActivityType().equals("food photo");
    }

    @Override
    public boolean isVeggie() {
        return this.getPactType() instanceof PactTypeVeggie;
    }

    public PactType getPactType() {
        PactType pactType;
        // Builds a new PactType on every call: "food photo" gives veggie, "meal log" gives
        // logging, and any other value falls back to gym. A null activityType makes the String
        // switch throw NullPointerException.
        switch (this.activityType) {
            case "food photo":
                pactType = new PactTypeVeggie();
                break;
            case "meal log":
                pactType = new PactTypeLogging();
                break;
            default:
                pactType = new PactTypeGym();
                break;
        }
        return pactType;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getSource() {
        return source;
    }

    public Location getCheckoutLocation() {
        // Builds a fresh Location with the "gps" provider on each call, holding only the stored
        // checkout coordinates, so changing it leaves this model as it was.
        Location result = new Location("gps");
        result.setLatitude(checkoutLatitude);
        result.setLongitude(checkoutLongitude);
        return result;
    }

    public Calendar getEndDate() {
        return Utils.getCalendarFromString(endTime, PactRequestManager.NET_DATETIME_T_FORMAT, false);
    }

    public void setEndDate(Calendar endDate) {
        if (endDate == null) {
            endTime = null;
        } else {
            // Formats with the same pattern that getEndDate parses, so a set followed by a get
            // round-trips; passing null clears the end time.
            endTime = PactRequestManager.NET_DATETIME_T_FORMAT.format(endDate.getTime());
        }
    }

    // disputes are allowed for one day after the workout ended
    public long timeRemainingToDispute() {
        long result;
        if (getEndDate() != null) {
            // The window is one day in milliseconds minus the time since the end. A workout that
            // ended 6 hours (21,600,000 ms) ago leaves 64,800,000 ms, and after a full day the
            // result goes negative. With no end date the whole day remains.
            result = 86400000L - (System.currentTimeMillis() - getEndDate().getTimeInMillis());
        } else {
            result = 86400000L;
        }
        return result;
    }

    public long getGymId() {
        return gymId;
    }

    public Calendar getStartDate() {
        return Utils.getCalendarFromString(startTime, PactRequestManager.NET_DATETIME_T_FORMAT, false);
    }

    public void setStartDate(Calendar startDate) {
        if (startDate == null) {
            startTime = null;
        } else {
            startTime = PactRequestManager.NET_DATETIME_T_FORMAT.format(startDate.getTime());
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isDisputable() {
        boolean result;
        // Because the default is true, any code outside the four listed, including the in-progress
        // code 0, counts as disputable.
        switch (statusCode) {
            // status codes that can no longer be disputed
            case 1:
            case 20:
            case 31:
            case 61:
                result = false;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    public long getWorkoutDetailId() {
        return workoutDetailId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getUserId() {
        // Prefers the id on the nested user object and falls back to the flat user_id when the
        // response has no user object.
        return feedItemUser != null ? feedItemUser.getId() : rawUserId;
    }

    public FeedItemUserModel getUser() {
        return feedItemUser;
    }

    public long getFeedItemId() {
        // -1 marks an attendance with no linked feed item.
        return feedItem != null ? feedItem.getId() : -1;
    }

    public long getElapsedTime() {
        long elapsedTime = 0;
        // Returns end minus start when both exist, now minus start while no end is set, and 0
        // without a start; a start at 10:00 and an end at 10:45 give 2,700,000 ms.
        if (getStartDate() != null) {
            if (getEndDate() != null) {
                elapsedTime = getEndDate().getTimeInMillis() - getStartDate().getTimeInMillis();
            } else {
                elapsedTime = System.currentTimeMillis() - getStartDate().getTimeInMillis();
            }
        }
        return elapsedTime;
    }

    public long getElapsedTimeInMinutes() {
        // Integer division drops partial minutes, so 150,000 ms gives 2.
        return getElapsedTime() / 1000 / 60;
    }

    public int getSteps() {
        // Steps and meals both read value1. A missing or empty value throws
        // UnsupportedOperationException, and a non-numeric one makes Integer.valueOf throw
        // NumberFormatException.
        if (quantity == null || quantity.length() == 0) {
            throw new UnsupportedOperationException();
        }
        return Integer.valueOf(quantity);
    }

    public int getMeals() {
        if (quantity == null || quantity.length() == 0) {
            throw new UnsupportedOperationException();
        }
        return Integer.valueOf(quantity);
    }

    public int getCalories() {
        if (calories == null || calories.length() == 0) {
            throw new UnsupportedOperationException();
        }
        // Parsed as a float and then truncated toward zero, so "123.9" yields 123.
        return Float.valueOf(calories).intValue();
    }


    //
    // Voteable
    //
    @Override
    public boolean isVerified() {
        // Status 1 is both the verified state here and one of the codes that isDisputable rejects.
        return this.statusCode == 1;
    }

    public boolean isInProgress() {
        return this.statusCode == 0;
    }

    /*
     * OpenGraph
     */
    public void populateOpenGraphAction(OpenGraphAction action) {
        // Only FinishAction instances are filled in; any other action is left untouched.
        if (action instanceof FinishAction) {
            FinishAction finishAction = action.cast(FinishAction.class);
            finishAction.setMessage(this.message);

            // External Link (Deep Link)
            ActivityGraphObject activity = GraphObject.Factory.create(ActivityGraphObject.class);
            // The deep link is built from this attendance's id, with the "attendance" and
            // "facebook" labels passed to getPactShareLink.
            activity.setUrl(BaseSharingFragment.getPactShareLink(this.getId(), "attendance", "facebook"));
            finishAction.setActivity(activity);

            // Location
            if (this.gymId > 0) {
                GraphPlace place = GraphObject.Factory.create(GraphPlace.class);
                place.setId(String.format(OpenGraphConstants.OBJECT_URL_FORMAT, "gyms", gymId));
                finishAction.setPlace(place);
            }
        }
    }

    //
    // Parcelable
    //
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in the Parcel constructor, so a new field must be
        // added at the same position in both.
        dest.writeLong(this.mId);
        dest.writeString(this.activityType);
        dest.writeString(this.source);
        dest.writeDouble(this.checkinLatitude);
        dest.writeDouble(this.checkinLongitude);
        dest.writeDouble(this.checkoutLatitude);
        dest.writeDouble(this.checkoutLongitude);
        dest.writeString(this.endTime);
        dest.writeLong(this.gymId);
        dest.writeString(this.startTime);
        dest.writeInt(this.statusCode);
        dest.writeLong(this.workoutDetailId);
        dest.writeString(this.message);
        dest.writeString(this.photoUrl);
        dest.writeParcelable(this.feedItemUser, flags);
        dest.writeLong(this.rawUserId);
        dest.writeParcelable(this.feedItem, flags);
        dest.writeString(this.quantity);
        dest.writeString(this.calories);
    }

    protected AttendanceModel(Parcel in) {
        this.mId = in.readLong();
        this.activityType = in.readString();
        this.source = in.readString();
        this.checkinLatitude = in.readDouble();
        this.checkinLongitude = in.readDouble();
        this.checkoutLatitude = in.readDouble();
        this.checkoutLongitude = in.readDouble();
        this.endTime = in.readString();
        this.gymId = in.readLong();
        this.startTime = in.readString();
        this.statusCode = in.readInt();
        this.workoutDetailId = in.readLong();
        this.message = in.readString();
        this.photoUrl = in.readString();
        // The nested types' class loaders are passed so that readParcelable can rebuild them.
        this.feedItemUser = in.readParcelable(FeedItemUserModel.class.getClassLoader());
        this.rawUserId = in.readLong();
        this.feedItem = in.readParcelable(FeedItemModel.class.getClassLoader());
        this.quantity = in.readString();
        this.calories = in.readString();
    }

    public static final Creator<AttendanceModel> CREATOR = new Creator<AttendanceModel>() {
        public AttendanceModel createFromParcel(Parcel source) {
            return new AttendanceModel(source);
        }

        public AttendanceModel[] newArray(int size) {
            return new AttendanceModel[size];
        }
    };
}
