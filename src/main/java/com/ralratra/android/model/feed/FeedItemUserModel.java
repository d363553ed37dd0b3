/*
 * The author of a feed item as Jackson binds it, with unknown JSON fields skipped: the id from
 * BaseModel plus a display name and a picture URL, each null when the server omits it. It is
 * Parcelable so that FeedItemModel can nest it with writeParcelable and readParcelable.
 */
package com.ralratra.android.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;

/**
 * The short form of a user that feed items, attendances and votes carry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItemUserModel extends BaseModel<FeedItemUserModel> implements Parcelable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("profile_picture")
    private String profilePictureUrl;

    public FeedItemUserModel() {
    }

    public String getName() {
        return name;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, name and picture URL. The Parcel constructor must read the same three values
        // in the same order, or the name and URL would swap.
        dest.writeLong(this.mId);
        dest.writeString(this.name);
        dest.writeString(this.profilePictureUrl);
    }

    protected FeedItemUserModel(Parcel in) {
        this.mId = in.readLong();
        this.name = in.readString();
        this.profilePictureUrl = in.readString();
    }

    public static final Creator<FeedItemUserModel> CREATOR = new Creator<FeedItemUserModel>() {
        public FeedItemUserModel createFromParcel(Parcel source) {
            return new FeedItemUserModel(source);
        }

        public FeedItemUserModel[] newArray(int size) {
            return new FeedItemUserModel[size];
        }
    };
}
