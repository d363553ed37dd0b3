/*
 * Drives the connect-with-friends screens against the test server. The e-mail path installs an
 * in-memory contacts provider and fills it through the ContentResolver. It then checks three
 * things: contacts who already use the app are listed ahead of the others; tapping one follows
 * them, so their post reaches the follower's feed; and tapping a non-user and then invite opens an
 * e-mail chooser addressed to that contact. The Facebook path only checks that the login activity
 * starts and that a cancelled result shows the no-auth toast. The helpers find added fragments,
 * and click rows by their visible text or through the adapter.
 */
package com.ralratra.android.fragment.connectfriends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.Social;
import com.ralratra.apptest.AppTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FriendsTest {

    /** The device's contacts: e-mail rows inserted through the ContentResolver. */
    public static class Contacts extends ContentProvider {
        /**
         * Inserted rows in insert order. A row's id is its 1-based position, so the third insert
         * gets id 3 and a URI ending in /3.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds a cursor with exactly the requested columns. Selection, arguments and sort
            // order are ignored, so every query returns every stored row.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    // The id column is made from the position, so row 0 gets id 1. Every other
                    // column is looked up in the stored values and gives null for a column that
                    // was never put.
                    row[c] = projection[c].equals(Email._ID) ? i + 1 : rows.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void followsContactsWhoUseTheAppAndInvitesTheOthersByEmail() throws Exception {
        // Dee posts before the screen opens, so following her should bring that post into Al's
        // feed. Eve gets no account, so she should be offered an invite instead.
        String al = Social.user("Al", "al.friends@example.com"), dee = Social.user("Dee", "dee.friends@example.com");
        Social.post(dee, "Gym", "dee was here", null, 0);
        // Registers the provider under the contacts authority so that contact queries reach the
        // in-memory rows. It must come before the inserts below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        contact("Dee", "dee.friends@example.com");
        contact("Eve", "eve.friends@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        FragmentActivity main = openConnectFriends("al.friends@example.com");
        // Position 1 of the type list is the e-mail option; position 0 is Facebook, as the second
        // test uses.
        choose(main, ConnectFriendsTypeFragment.class, R.id.type_list, 1);
        View screen = find(main, ConnectEmailFriendsFragment.class).getView();
        ListView friends = (ListView) screen.findViewById(R.id.friendsList);
        // The list fills asynchronously, so the test waits until Eve shows. Then Dee's row must
        // come before the other-friends header.
        TestApp.idleUntil(() -> TestApp.visibleTexts(friends).contains("Eve"));
        List<String> texts = TestApp.visibleTexts(friends);
        assertTrue(texts.toString(), texts.indexOf("Dee") < texts.indexOf(main.getString(R.string.other_friends)));

        tap(friends, "Dee");
        // Advances the main looper's clock one second so that delayed work from the tap runs. It
        // then waits for the follow-confirmation toast in its quantity-1 form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.idleUntil(() -> main.getResources().getQuantityString(R.plurals.follow_confirm, 1, 1).equals(ShadowToast.getTextOfLatestToast()));
        // Al now follows Dee, so Al's feed includes Dee's post.
        assertTrue(Social.call("GET", "api/feed_items", al).contains("dee was here"));

        tap(friends, "Eve");
        screen.findViewById(R.id.inviteButton).performClick();
        // The invite is wrapped in a chooser. The actual send intent is the chooser's
        // EXTRA_INTENT, and it is addressed to Eve alone.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"eve.friends@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void facebookFriendsStopAtTheFacebookLoginWhichFailsHere() throws Exception {
        Social.user("Al", "al.fb@example.com");
        FragmentActivity main = openConnectFriends("al.fb@example.com");
        choose(main, ConnectFriendsTypeFragment.class, R.id.type_list, 0);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        // Returning RESULT_CANCELED with no data intent makes the screen show the no-auth toast.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(main.getString(R.string.toast_no_facebook_auth), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores one contact as a single row holding both the display name and the address. The
     * provider ignores the URI it is given.
     */
    private static void contact(String name, String email) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(Email.DATA, email);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Email.CONTENT_URI, values);
    }

    /** The social tab's menu opens the ways to find friends. */
    private static FragmentActivity openConnectFriends(String email) throws Exception {
        FragmentActivity main = (FragmentActivity) Social.openFeed(email);
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_connect_with_friends);
        TestApp.idle();
        return main;
    }

    /**
     * Searches only the rows currently laid out as children, so the target must be on screen. It
     * clicks with the row's adapter position and id 0, and fails the test when no row shows that
     * text.
     */
    private static void tap(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestApp.visibleTexts(row).contains(text)) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the first fragment of that type that is added; fragments still known to the manager
     * but not added are skipped.
     */
    private static android.support.v4.app.Fragment find(FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Clicks an item whose view is built fresh from the adapter, not taken from the laid-out
     * children, so it works whether or not that row is drawn. The id passed is 0.
     */
    private static void choose(FragmentActivity activity, Class<?> type, int listId, int position) {
        ListView list = (ListView) find(activity, type).getView().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        TestApp.idle();
    }
}
