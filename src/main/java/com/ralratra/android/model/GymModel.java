/*
 * Describes a gym with coordinates, address parts and a radius mapped from JSON. Its Android
 * Location is built lazily from the coordinates. Parcel writing and reading use the same field
 * order and include the cached Location.
 */
package com.ralratra.android.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GymModel extends BaseModel<GymModel> implements Parcelable {

    @JsonProperty("latitude")
    protected double mLatitude;

    @JsonProperty("longitude")
    protected double mLongitude;

    /**
     * Has no JSON name, so it is carried only through parcels and passed to the built Location.
     */
    protected float mAccuracy;

    @JsonProperty("name")
    protected String mName;

    @JsonProperty("address")
    protected String mAddress;

    @JsonProperty("city")
    protected String mCity;

    @JsonProperty("state")
    protected String mState;

    @JsonProperty("zip")
    protected String mZip;

    /**
     * Starts at 200 and keeps that value when the JSON has no radius.
     */
    @JsonProperty("radius")
    protected float mRadius = 200f;

    /**
     * Cached by getLocation; after a parcel round trip it holds whatever was cached before
     * writing, possibly null.
     */
    private Location location;

    protected GymModel(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAccuracy = in.readFloat();
        mName = in.readString();
        mAddress = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mZip = in.readString();
        mRadius = in.readFloat();
        location = (Location)in.readParcelable(Location.class.getClassLoader());
    }

    /**
     * Has no public constructor; instances come from deserialization or the parcel constructor.
     */
    private GymModel() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getName() {
        return mName;
    }

    public float getRadius(){
        return mRadius;
    }

    /**
     * Builds the Location on the first call, using the "network" provider name, and returns that
     * same object on later calls.
     */
    public Location getLocation() {
        if (location == null) {
            location = new Location("network");
            location.setLongitude(mLongitude);
            location.setLatitude(mLatitude);
            location.setAccuracy(mAccuracy);
        }
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeFloat(mAccuracy);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mZip);
        dest.writeFloat(mRadius);
        // A null location round-trips as null, and getLocation rebuilds it on demand.
        dest.writeParcelable(location, 0);
    }

    public static final Creator<GymModel> CREATOR = new Creator<GymModel>() {
        @Override
        public GymModel createFromParcel(Parcel in) {
            return new GymModel(in);
        }

        @Override
        public GymModel[] newArray(int size) {
            return new GymModel[size];
        }
    };
}
