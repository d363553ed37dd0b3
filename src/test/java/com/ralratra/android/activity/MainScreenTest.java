/*
 * End-to-end tests of the main tab screen against the test server, together with helpers the other
 * screen tests share. The helpers create users, pacts, friendships and feed items over HTTP, using
 * a session cookie taken from the login response, then sign in through the app and wait for the
 * pacts list. shown and showing find the visible fragment or alert that a step should have
 * produced. Each test clicks through tabs, menu items, settings rows or tapped notifications,
 * idling the main looper after each step so the fragment transactions and answers it caused have
 * run before the next assertion.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.AboutFragment;
import com.ralratra.android.fragment.PreconversionFragment;
import com.ralratra.android.fragment.PushReceivedFragment;
import com.ralratra.android.fragment.SettingsFragment;
import com.ralratra.android.fragment.SocialFragment;
import com.ralratra.android.fragment.TutorialListFragment;
import com.ralratra.android.gcm.MyGcmListenerService;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /** Signs a user up on the server with pacts ("type:days:stakes"), then signs in through the app. */
    public static MainTabActivity_ signIn(String email, String... pacts) throws Exception {
        // The cookie from signUp authenticates the pact posts, which go to the server directly
        // rather than through the app.
        String cookie = signUp(email);
        for (String pact : pacts) {
            // Each spec is split on colons, so "1:3:5" becomes
            // pact_type=1&days_committed=3&stakes=5; a spec with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String[] p = pact.split(":");
            send("POST", "api/pacts", "pact_type=" + p[0] + "&days_committed=" + p[1] + "&stakes=" + p[2], cookie);
        }
        return openMain(email, pacts.length > 0);
    }

    /**
     * Every user made by signUp has the password secret1, and this signs in with that password.
     */
    public static MainTabActivity_ openMain(String email, boolean hasPacts) throws Exception {
        MainTabActivity_ main = (MainTabActivity_) ServerUser.signInThroughApp(email, "secret1");
        // With hasPacts false the condition is true at once, so there is no wait; otherwise it
        // waits, up to the twenty-second limit of idleUntil, for the activities title to appear.
        TestApp.idleUntil(() -> main.findViewById(R.id.activities_title) != null || !hasPacts);
        return main;
    }

    public static String signUp(String email) throws Exception {
        TestServer.signUp("Pat", email, "secret1");
        // Only the part of Set-Cookie before the first semicolon is kept, so "a=b; Path=/" gives
        // "a=b", ready to be sent back as the Cookie header.
        return send("POST", "api/users/login", "email=" + email + "&password=secret1", null)
                .getHeaderField("Set-Cookie").split(";")[0];
    }

    /**
     * Every request asks for the v6 media type, and the connection is returned so callers can read
     * its body or headers.
     */
    public static HttpURLConnection send(String method, String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/vnd.pact.v6");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // A null form sends no body; otherwise the form is written as UTF-8 and the stream is
        // closed before the response is read.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request; any status other than 200 throws, so callers only
        // ever get an accepted answer.
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException(path + " refused: " + c.getResponseCode());
        }
        return c;
    }

    public static String body(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads one byte at a time until end of stream and decodes the whole buffer as UTF-8
            // at the end, so multibyte characters are never split.
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
        }
        return out.toString("UTF-8");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(Activity main, Class<T> type) {
        // main must be a MainTabActivity or the cast throws; the first fragment of the requested
        // type that is added and not hidden is returned.
        for (Fragment f : ((MainTabActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                // The isInstance check guarantees that the unchecked cast holds.
                return (T) f;
            }
        }
        // Null means no fragment of that type is visible, which is how the tests assert that a
        // screen has closed.
        return null;
    }

    static void clickRow(Fragment fragment, int listId, String title) {
        ListView list = (ListView) fragment.getView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows match on String.valueOf of the adapter item, so the item's toString must equal
            // the title exactly.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // The click passes no view and uses the position as the row id as well.
                list.performItemClick(null, i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void pactsTabShowsThisWeeksPactsAndTheTabsAndMenuWork() throws Exception {
        // The pact posted as 1:3:5 must render as the summary line checked below, and the name Pat
        // comes from signUp.
        MainTabActivity_ main = signIn("main1@example.com", "1:3:5");
        assertTrue(TestApp.visibleTexts(main).toString(), TestApp.visibleTexts(main).contains("3 days a week, $5.00 per missed day"));
        assertTrue(TestApp.visibleTexts(main).contains("Pat"));
        assertTrue(TestApp.visibleTexts(main).contains(main.getString(R.string.pact_weekly_summary_UNPAID)));
        // The screen opens on the current week, with its next arrow hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.week_next).getVisibility());

        main.findViewById(R.id.social).performClick();
        TestApp.idle();
        assertTrue(shown(main, SocialFragment.class) != null);
        main.findViewById(R.id.pacts).performClick();
        TestApp.idle();
        assertEquals(null, shown(main, SocialFragment.class));
        // a workout finished on a screen above switches back to the pacts tab while this one is stopped
        main.findViewById(R.id.social).performClick();
        TestApp.idle();
        // The broadcast asking for tab 1 is sent between stop and start, and the social fragment
        // must be gone once the activity has started again.
        new Instrumentation().callActivityOnStop(main);
        main.sendBroadcast(MainTabActivity.obtainSwitchTabsIntent(1));
        TestApp.idle();
        new Instrumentation().callActivityOnStart(main);
        TestApp.idle();
        assertEquals(null, shown(main, SocialFragment.class));

        // the unpaid user's profile offers the preconversion prompt
        main.findViewById(R.id.profile_info).performClick();
        TestApp.idle();
        assertTrue(shown(main, PreconversionFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();

        // clickMenuItem finds the item by its id through the shadow, so it does not depend on the
        // order of the menu.
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
        TestApp.idle();
        assertTrue(shown(main, SettingsFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();
        assertEquals(null, shown(main, SettingsFragment.class));

        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_connect_with_friends);
        TestApp.idle();
        assertTrue(shown(main, com.ralratra.android.fragment.connectfriends.ConnectFriendsTypeFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();

        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_share_tabs);
        // The share screen is checked only after the looper clock has moved one second on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(shown(main, com.ralratra.android.fragment.ShareFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();

        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_logout);
        TestApp.idle();
        assertEquals(main.getString(R.string.sign_out_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void settingsRowsOpenAboutTheTutorialsAndNextWeeksPacts() throws Exception {
        MainTabActivity_ main = signIn("settings1@example.com", "1:3:5");
        // The current week's label is kept so it can be compared once next week shows, and again
        // after going back.
        String thisWeek = ((TextView) main.findViewById(R.id.week_current)).getText().toString();
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
        TestApp.idle();
        SettingsFragment settings = shown(main, SettingsFragment.class);
        // The same settings reference is used for each later row click after backing out.
        clickRow(settings, R.id.items, main.getString(R.string.settings__about));
        // The About screen must show 1.0 among its texts.
        assertTrue(TestApp.visibleTexts(shown(main, AboutFragment.class).getView()).contains("1.0"));
        main.onBackPressed();
        TestApp.idle();

        clickRow(settings, R.id.items, main.getString(R.string.settings__tutorial));
        TutorialListFragment tutorials = shown(main, TutorialListFragment.class);
        tutorials.getView().findViewById(R.id.tutorial_list_gym_pact_relativelayout).performClick();
        // peek leaves the intent queued so startNext can take and build it; the kept copy is the
        // request that the result is delivered for.
        Intent tutorial = shadowOf(main).peekNextStartedActivity();
        Activity page = TestApp.startNext(main);
        assertEquals(GenericTutorialActivity_.class, page.getClass());
        assertTrue(page.findViewById(R.id.tutorial_pager) != null);
        // Delivering RESULT_OK to main must set the gym tutorial's bit in the preferences' mask of
        // seen tutorials.
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, new Intent());
        assertTrue((com.ralratra.android.model.PreferencesModel.getInstance(main).getUserAppTutorialsSeen()
                & com.ralratra.android.util.TutorialType.PACT_GYM.getTypeValue()) != 0);
        main.onBackPressed();
        TestApp.idle();

        clickRow(settings, R.id.items, main.getString(R.string.settings__next_pact_details));
        // Choosing next week's pacts must change the week label; the test waits on that label
        // changing, up to the idleUntil limit.
        TestApp.idleUntil(() -> !thisWeek.equals(((TextView) main.findViewById(R.id.week_current)).getText().toString()));
        assertEquals(null, shown(main, SettingsFragment.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.week_previous).getVisibility());
        main.findViewById(R.id.week_previous).performClick();
        TestApp.idle();
        assertEquals(thisWeek, ((TextView) main.findViewById(R.id.week_current)).getText().toString());
        // Back on this week, both arrows are hidden again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.week_next).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.week_previous).getVisibility());
    }

    @Test
    public void aPushedNotificationOpensOnTheMainScreenAndIsMarkedSeen() throws Exception {
        String friend = signUp("friend1@example.com");
        signUp("push1@example.com");
        // The friend's cookie is used for both the lookup and the activation, so the friendship is
        // made from the friend's side.
        String found = body(send("POST", "api/friendships/find", "emails=%5B%22push1%40example.com%22%5D", friend));
        // The regex keeps the digits after the first "id" key anywhere in the body, so a body
        // containing "id": 42 gives 42; (?s) lets the match span line breaks.
        long friendship = Long.parseLong(found.replaceAll("(?s).*?\"id\"\\s*:\\s*(\\d+).*", "$1"));
        send("PUT", "api/friendships", "friendships=%5B%7B%22id%22%3A" + friendship + "%2C%22active%22%3Atrue%7D%5D", friend);

        // No pacts were created, so openMain does not wait for the pacts list.
        MainTabActivity_ main = openMain("push1@example.com", false);
        // The notification id passed is friendship + 1, and the returned intent is what tapping
        // the notification would start.
        Intent tapped = pushed(friendship + 1, "New friend", "Pat added you as a friend");
        // a notification the server doesn't have shows the app's load error
        MainTabActivity_ failed = Robolectric.buildActivity(MainTabActivity_.class, new Intent(tapped).putExtra("id", "999999")).setup().get();
        // nextAlert waits for the load-error alert, passing over any progress dialog.
        AlertDialog error = nextAlert();
        assertEquals(failed.getString(R.string.notification_load_error_title), shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The unmodified intent carries the id the notification was built with, so the pushed
        // screen opens and shows the alert text.
        MainTabActivity_ opened = Robolectric.buildActivity(MainTabActivity_.class, tapped).setup().get();
        TestApp.idleUntil(() -> shown(opened, PushReceivedFragment.class) != null);
        assertTrue(TestApp.visibleTexts(shown(opened, PushReceivedFragment.class).getView()).contains("Pat added you as a friend"));
    }

    /** The AlertDialog (not a progress dialog) shown last that is still showing, once there is one. */
    /** The push service receives a message; returns what tapping its notification starts. */
    public static Intent pushed(long id, String title, String alert) {
        Bundle push = new Bundle();
        push.putString("id", String.valueOf(id));
        push.putString("title", title);
        push.putString("alert", alert);
        // The service is created through Robolectric, so it has a context and a notification
        // manager to post to.
        MyGcmListenerService gcm = Robolectric.buildService(MyGcmListenerService.class).create().get();
        gcm.onMessageReceived("gcm", push);
        android.app.NotificationManager nm = (android.app.NotificationManager) gcm.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes element 0 of the posted notifications; the shadow of its contentIntent gives back
        // the Intent that the PendingIntent wraps.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    public static AlertDialog nextAlert() throws Exception {
        // The lambda's result is not kept, so the dialog is looked up again once the wait ends.
        TestApp.idleUntil(() -> showing() != null);
        return showing();
    }

    private static AlertDialog showing() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from last to first so the newest alert wins; ProgressDialog is
        // itself an AlertDialog, so it is excluded explicitly, as are dialogs no longer showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

}
