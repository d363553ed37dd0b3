/*
 * Loads the device's e-mail contacts through a CursorLoader and turns each row into a ContactUser,
 * leaving out the signed-in user's own address. It sends their addresses to the server with
 * getUserFriendships, and FriendsCallback passes the result to the base class's matching. Contacts
 * and Pact friends are both keyed by e-mail address. Every unmatched contact is invitable, and
 * invites are sent as one e-mail to the addresses in the pending set. loadContacts starts the
 * flow.
 */
package com.ralratra.android.fragment.connectfriends;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;

import com.ralratra.android.R;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.model.FriendModel;
import com.ralratra.android.model.FriendshipModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.network.request.PactRequestManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the device's e-mail contacts, split into Pact friends to follow and contacts to invite.
 */
public class ConnectEmailFriendsFragment extends BaseConnectFriendsFragment<ContactUser> implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = ConnectEmailFriendsFragment.class.getCanonicalName();

    public static ConnectEmailFriendsFragment newInstance() {
        // Returns an instance of the ConnectEmailFriendsFragment_ subclass, not of this class
        // itself.
        return new ConnectEmailFriendsFragment_();
    }

    @Override
    @SuppressLint("InlinedApi")
    public Loader<Cursor> onCreateLoader(int id, Bundle params) {
        String[] PROJECTION;
        // The projection differs by platform level: newer devices read the thumbnail URI column
        // directly, while older ones get a photo URI built later from CONTACT_ID in
        // onLoadFinished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // use thumbnail
            PROJECTION = new String[] { Email._ID, ContactsContract.Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID };
        }
        else {
            PROJECTION = new String[] { Email._ID, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID };
        }

        // Rows whose address matches the argument pattern through NOT LIKE are filtered out by the
        // provider.
        String selection = Email.DATA + " NOT LIKE ?";
        String selectionArgs[] = { "" }; // skip contacts whose email address is empty

        // Show names (no @) first, and emails next.. sorted alphabetically.
        String SORT_ORDER = "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.Contacts.DISPLAY_NAME + ", " + Email.DATA + " COLLATE NOCASE";

        return new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, selection, selectionArgs, SORT_ORDER);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Empties the adapters when the loader's cursor goes away, so the list no longer shows
        // rows from it.
        mOnPactAdapter.clear();
        mNotOnPactAdapter.clear();
        mCombinedAdapter.notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        String myEmail = PreferencesModel.getInstance(getActivity()).getUserLoginEmail();
        List<ContactUser> contacts = new ArrayList<ContactUser>();
        List<String> cEmails = new ArrayList<String>();
        // Rewinds first because the loader may deliver a cursor that has already been read, and
        // moveToNext would otherwise start mid-way.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String cName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String cEmail = cursor.getString(cursor.getColumnIndex(Email.DATA));
            // don't add the current user as one of the contacts
            if ((myEmail == null || !myEmail.equals(cEmail))) {
                Uri photoUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // use thumbnail
                    String photo = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
                    if (photo != null) {
                        photoUri = Uri.parse(photo);
                    }
                }
                else {
                    // Older devices get a photo URI for every contact, even when the contact has
                    // no photo.
                    long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    // build the contact's photo Uri from its id
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                    photoUri = Uri.withAppendedPath(uri, Contacts.Photo.CONTENT_DIRECTORY);
                }
                contacts.add(new ContactUser(cName, cEmail, photoUri));
                // cEmails holds the same contacts' addresses in the same order and is the list
                // sent to the server.
                cEmails.add(cEmail);
            }
        }

        fetchFriendships(contacts, cEmails);
    }

    @Override
    public List<String> emailsToInvite() {
        // Order follows the HashSet's iteration and not the list order on screen.
        List<String> emails = new ArrayList<String>();
        Iterator<ContactUser> iter = mNotOnPactPendingInvite.iterator();
        while (iter.hasNext()) {
            ContactUser user = iter.next();
            emails.add(user.getEmail());
        }
        return emails;
    }

    private class EmailFriendAdapter extends BaseFriendAdapter {
        public EmailFriendAdapter(Context context, List<ContactUser> data, View header, int toggleBgRes) {
            super(context, data, header, toggleBgRes);
        }

        public String displayNameOf(ContactUser data) {
            return data.getName();
        }

        public String emailOf(ContactUser data) {
            return data.getEmail();
        }

        public String photoUriOf(ContactUser data) {
            return data.getPhotoUri() != null ? data.getPhotoUri().toString() : null;
        }

        @Override
        public String getProfileUri(ContactUser data) {
            return photoUriOf(data);
        }

        @Override
        public String getSubtitle(ContactUser data) {
            return emailOf(data);
        }

        @Override
        public String getName(ContactUser data) {
            return displayNameOf(data);
        }
    }

    private static final Comparator<ContactUser> nameComparator = new Comparator<ContactUser>() {
        public int compare(ContactUser obj1, ContactUser obj2) {
            return compareByName(obj1, obj2);
        }

        // Compares lower-cased names using the default locale. If either name is null the pair
        // counts as equal, so such contacts keep their relative order under the stable
        // Collections.sort.
        public int compareByName(ContactUser obj1, ContactUser obj2) {
            String o1;
            String o2;
            o1 = obj1.getName();
            o2 = obj2.getName();

            if ((o1 != null) && (o2 != null)) {
                return o1.toLowerCase(Locale.getDefault()).compareTo(o2.toLowerCase(Locale.getDefault()));
            }
            return 0;
        }
    };

    @Override
    protected Comparator<ContactUser> getFriendComparator() {
        return nameComparator;
    }

    @Override
    protected String getConnectType() {
        return "contacts";
    }

    protected void setFollowAllIcon() {
        mAllHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_checkbox_invite, 0, 0, 0);

        // Also re-applies the follow-all row's visibility for the current follow list.
        toggleFollowAll();
    }

    protected void loadContacts() {
        setProgressVis(View.VISIBLE);
        // Loader id 1; initLoader reuses an existing loader with that id, so a repeat call may
        // deliver the cached cursor to onLoadFinished without querying again.
        getLoaderManager().initLoader(1, null, this);
    }

    private void fetchFriendships(List<ContactUser> contacts, List<String> emails) {
        PactRequestManager manager = new PactRequestManager(getActivity());
        try {
            manager.getUserFriendships(emails, new FriendsCallback(contacts));
        }
        catch (BadAuthTokenException e) {
            // The progress bar is hidden here because no callback will run to hide it.
            setProgressVis(View.GONE);
            FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
        }
    }

    @Override
    protected void createAdapters() {
        // Each adapter wraps the base class's list, so loadNewData changing mOnPact or mNotOnPact
        // changes the rows after notifyDataSetChanged.
        mOnPactAdapter = new EmailFriendAdapter(getActivity(), mOnPact, mOnPactHeader, R.drawable.checkbox_connect_following);
        mNotOnPactAdapter = new EmailFriendAdapter(getActivity(), mNotOnPact, mNotOnPactHeader, R.drawable.checkbox_connect_invite);
    }

    @Override
    protected FriendshipModel getPactFriendship(ContactUser user) {
        return user.getFriendship();
    }

    @Override
    protected String getKeyForPactFriend(FriendModel fModel) {
        return fModel.getEmail();
    }

    @Override
    protected String getKeyForTypeFriend(ContactUser user) {
        // Uses the same e-mail as getKeyForPactFriend, so a contact matches a Pact friend only
        // when the addresses are identical strings.
        return user.getEmail();
    }

    @Override
    protected void setPactFriendshipToActivate(ContactUser user, FriendshipModel fModel) {
        user.setFriendship(fModel);
    }

    @Override
    protected boolean isFriendInvitable(ContactUser user) {
        // Every contact without a matching friendship goes into the invite section.
        return true;
    }

}
