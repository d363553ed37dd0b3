/*
 * Maps a friend's email and permissions from JSON. getAppUserId looks up the app user id that one
 * API service's permission holds.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FriendModel extends BaseModel<FriendModel> {

    protected long mModelVersion = 1L;

    @JsonProperty("email")
    protected String mEmail;

    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("permissions")
    protected ArrayList<PermissionModel> mPermissions;

    // returns null if it can't find a permission for the given API service id.
    public String getAppUserId(final long apiServiceId) {
        String retVal = null;

        // Returns the first permission matching the service id. A null permissions list throws
        // NullPointerException.
        for (PermissionModel permission : mPermissions) {
            if (permission.getApiServiceId() == apiServiceId) {
                retVal = permission.getAppUserId();
                break;
            }
        }
        return retVal;
    }
}
