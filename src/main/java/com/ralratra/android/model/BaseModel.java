package com.ralratra.android.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of the server models: the id the server gives the object, 0 until one is bound.
 * Parcelable subclasses may parcel the id through writeToParcel and the Parcel constructor.
 */
public abstract class BaseModel<T> {

    @JsonProperty("id")
    protected long mId;

    protected BaseModel() {
    }

    protected BaseModel(Parcel in) {
        mId = in.readLong();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
    }

    public long getId() {
        return mId;
    }
}
