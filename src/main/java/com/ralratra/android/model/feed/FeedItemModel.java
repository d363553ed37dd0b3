/*
 * A single feed post, bound by Jackson from the server's JSON with unknown fields skipped, and
 * passed between Android components as a Parcelable. Getters either return raw fields or derive
 * values from them: the user's name and picture come from the nested user, the creation time from
 * parsing the text timestamp, privacy from mapping its int, and the voteable object from the
 * nested attendance. writeToParcel and the Parcel constructor must keep the same field order,
 * because the parcel holds no field names.
 */
package com.ralratra.android.model.feed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.util.Utils;
import com.ralratra.android.view.feed.FeedItemView;
import com.ralratra.android.view.feed.GenericFeedItemView_;

import java.util.Calendar;

/**
 * One post of the social feed. It may relate to a pact (related object type 1) or to an
 * attendance, which is then the object other users vote on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItemModel extends BaseModel<FeedItemModel> implements Parcelable {

    @JsonProperty("user")
    private FeedItemUserModel user;

    @JsonProperty("title")
    private String title;

    @JsonProperty("message")
    private String message;

    @JsonProperty("image_url")
    private String imageUrl;

    @JsonProperty("created_at")
    private String createdAt;

    /**
     * Kept as the raw server int so that any value binds; getPrivacy maps it to the enum.
     */
    @JsonProperty("privacy")
    private int privacy;

    @JsonProperty("type")
    private int type;

    /**
     * This field is read only through the static relatedObjectType accessor; there is no instance
     * getter for it.
     */
    @JsonProperty("related_object_type")
    private int relatedObjectType;

    @JsonProperty("attendance")
    private AttendanceModel attendance;

    public FeedItemModel() {
    }

    /**
     * Static rather than an instance getter, so item must not be null or the field access throws
     * NullPointerException.
     */
    public static int relatedObjectType(FeedItemModel item) {
        return item.relatedObjectType;
    }

    public FeedItemUserModel getUser() {
        return user;
    }

    /**
     * Both user getters return null instead of throwing when the server sent no user.
     */
    public String getUserName() {
        return user != null ? user.getName() : null;
    }

    public String getUserProfileImageUrl() {
        return user != null ? user.getProfilePictureUrl() : null;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The creation time, or null when the server sent none.
     */
    public Calendar getTimestamp() {
        return Utils.getCalendarFromString(createdAt, PactRequestManager.NET_DATETIME_T_FORMAT, true);
    }

    /**
     * Unknown ints, such as 2, come back as PUBLIC through FeedItemPrivacy.fromValue.
     */
    public FeedItemPrivacy getPrivacy() {
        return FeedItemPrivacy.fromValue(privacy);
    }

    public int getType() {
        return type;
    }

    /**
     * The attendance this item is about, or null when it has nothing to vote on.
     */
    public VoteableModel<?> getVoteableObject() {
        return attendance;
    }

    /**
     * The text of the colored line: the name of the attendance's pact type, null without one.
     */
    public String getColorText(Context context) {
        return attendance != null ? context.getString(attendance.getPactType().getNameRes()) : null;
    }

    /**
     * A new view of the class that shows this item's type.
     */
    public FeedItemView getInflatedView(Context context) {
        // The view class does not depend on the type field; every item gets a
        // GenericFeedItemView_.
        return GenericFeedItemView_.build(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, user, title, message, image URL, created-at text, privacy, type,
        // related object type, attendance. The Parcel constructor reads in exactly this order, so
        // a new field must be written and read at the same position on both sides.
        dest.writeLong(this.mId);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.imageUrl);
        dest.writeString(this.createdAt);
        dest.writeInt(this.privacy);
        dest.writeInt(this.type);
        dest.writeInt(this.relatedObjectType);
        // writeParcelable records the class name or a null marker, so a null attendance or user
        // comes back as null.
        dest.writeParcelable(this.attendance, flags);
    }

    protected FeedItemModel(Parcel in) {
        this.mId = in.readLong();
        // The class loaders let readParcelable find the CREATOR fields of the nested model
        // classes.
        this.user = in.readParcelable(FeedItemUserModel.class.getClassLoader());
        this.title = in.readString();
        this.message = in.readString();
        this.imageUrl = in.readString();
        this.createdAt = in.readString();
        this.privacy = in.readInt();
        this.type = in.readInt();
        this.relatedObjectType = in.readInt();
        this.attendance = in.readParcelable(AttendanceModel.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild single items and arrays of items from a Parcel.
     */
    public static final Creator<FeedItemModel> CREATOR = new Creator<FeedItemModel>() {
        public FeedItemModel createFromParcel(Parcel source) {
            return new FeedItemModel(source);
        }

        public FeedItemModel[] newArray(int size) {
            return new FeedItemModel[size];
        }
    };
}
