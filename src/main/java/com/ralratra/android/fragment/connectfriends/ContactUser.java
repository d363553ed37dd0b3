/*
 * Holds a contact's name, email and photo Uri, all fixed at construction, plus a FriendshipModel
 * that starts null and is attached later through setFriendship.
 */
package com.ralratra.android.fragment.connectfriends;

import android.net.Uri;

import com.ralratra.android.model.FriendshipModel;

public class ContactUser {
    private String name, email;
    private Uri photoUri;
    /**
     * Null until setFriendship is called. getFriendship returns null for a contact with no
     * attached friendship.
     */
    private FriendshipModel friendship = null;

    public ContactUser(String name, String email, Uri photoUri) {
        this.name = name;
        this.email = email;
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setFriendship(FriendshipModel friendship) {
        this.friendship = friendship;
    }

    public FriendshipModel getFriendship() {
        return friendship;
    }
}
