/*
 * Holds one friendship, with the friend model and an active flag that is read from JSON and can be
 * changed locally.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FriendshipModel extends BaseModel<FriendshipModel> {

    protected int mVersion = 1;

    @JsonProperty("friend")
    protected FriendModel mFriend;

    @JsonProperty("active")
    protected boolean mActive;

    public boolean isActive() {
        return mActive;
    }

    public FriendModel getFriend() {
        return mFriend;
    }

    public void setActive(boolean inActive) {
        mActive = inActive;
    }
}
