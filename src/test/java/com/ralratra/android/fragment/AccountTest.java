/*
 * Tests the account settings through the app against the test server: changing the password,
 * signing out, freezing, and scheduling, cancelling and carrying out account deletion. signedIn
 * prepares a user through direct API calls and signs in through the app. tapSetting opens settings
 * from the main menu and taps a row by its title. nextAlert waits for the next real alert dialog,
 * which confirm and message then act on. Server checks go through send, with a form body and, when
 * given, the session cookie.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.StartActivity_;
import com.ralratra.android.broadcast.AccountDeletedBroadcastReceiver;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * Posts a form body to the API base URL read from the pact.api.url system property, with the
     * API's versioned Accept header. Calling getResponseCode makes the request complete before
     * returning, so callers can read the status and headers; statuses such as 403 come back as
     * codes, not exceptions.
     */
    private static HttpURLConnection send(String path, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Accept", "application/vnd.pact.v6");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        c.getResponseCode();
        return c;
    }

    /** A server user (with a pact if asked) signed in through the app; returns the main screen. */
    static Activity signedIn(String email, boolean withPact) throws Exception {
        TestServer.signUp("Kim", email, "secret1");
        if (withPact) {
            // Keeps only the name=value part of Set-Cookie before the first semicolon, dropping
            // its attributes, and sends it with the pact request.
            String cookie = send("api/users/login", "email=" + email + "&password=secret1", null).getHeaderField("Set-Cookie").split(";")[0];
            send("api/pacts", "pact_type=1&days_committed=3&stakes=5", cookie);
        }
        Activity main = ServerUser.signInThroughApp(email, "secret1");
        // Waits until no dialog from sign-in is still showing.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Settings builds its rows from this week's pacts, which the main screen loads.
        TestApp.idleUntil(() -> !withPact || !Pact.dataManager.getUserModel().getCurrentPacts().isEmpty());
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(Activity main, Class<T> type) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return (T) f;
            }
        }
        return null;
    }

    /** Opens the settings from the main menu and taps the row with that title. */
    static void tapSetting(Activity main, String title) {
        // Settings is opened only when it isn't already showing, so the helper can be called twice
        // on the same screen, as the deletion test does.
        if (shown(main, SettingsFragment.class) == null) {
            shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
            TestApp.idle();
        }
        ListView list = (ListView) shown(main, SettingsFragment.class).getView().findViewById(R.id.items);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches when the text of its adapter item equals the title exactly; with no
            // match the test fails, naming the title.
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * ProgressDialog extends AlertDialog, so without the last check a progress dialog shown during
     * a server call would be returned instead of the answer.
     */
    public static AlertDialog nextAlert() throws Exception {
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void changePasswordShowsTheServersErrorsThenSavesTheNewOne() throws Exception {
        Activity main = signedIn("pw1@example.com", false);
        tapSetting(main, main.getString(R.string.settings__change_password));
        ChangePasswordFragment form = shown(main, ChangePasswordFragment.class);
        EditText current = (EditText) form.getView().findViewById(R.id.current_password);
        EditText password = (EditText) form.getView().findViewById(R.id.new_password);
        EditText confirm = (EditText) form.getView().findViewById(R.id.confirm_password);

        // First try: a wrong current password, answered with the server's error text.
        current.setText("wrong");
        password.setText("secret2");
        confirm.setText("secret2");
        form.getView().findViewById(R.id.save).performClick();
        AlertDialog error = nextAlert();
        assertEquals("Current password is incorrect", message(error));
        error.dismiss();

        // Second try: the right current password, but a confirmation that doesn't match.
        current.setText("secret1");
        confirm.setText("secret3");
        form.getView().findViewById(R.id.save).performClick();
        error = nextAlert();
        assertEquals("Password confirmation doesn't match password", message(error));
        error.dismiss();

        confirm.setText("secret2");
        form.getView().findViewById(R.id.save).performClick();
        AlertDialog done = nextAlert();
        assertEquals(main.getString(R.string.change_password_success_message), message(done));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // After the success dialog the current-password field is empty; the server then refuses
        // the old password with 403 and accepts the new one.
        assertEquals("", current.getText().toString());
        assertEquals(403, send("api/users/login", "email=pw1@example.com&password=secret1", null).getResponseCode());
        assertEquals(200, send("api/users/login", "email=pw1@example.com&password=secret2", null).getResponseCode());
    }

    @Test
    public void signOutReturnsToTheStartScreenAndALaterLaunchStaysThere() throws Exception {
        Activity main = signedIn("out1@example.com", false);
        tapSetting(main, main.getString(R.string.settings__logout));
        AlertDialog ask = nextAlert();
        assertEquals(main.getString(R.string.logout_msg), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Confirming sign-out finishes the main screen, starts the start screen and removes the
        // saved auth token.
        assertTrue(main.isFinishing());
        assertEquals(StartActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(PreferencesModel.getInstance(main).getAuthToken());

        // A later launch starts no further activity, so the app stays on its start screen.
        Activity again = TestApp.launch();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void freezingTheAccountShowsItsSuccess() throws Exception {
        // The user gets a pact here, as in both deletion tests.
        Activity main = signedIn("del1@example.com", true);
        tapSetting(main, main.getString(R.string.settings__freezes));
        confirm(nextAlert());
        AlertDialog frozen = nextAlert();
        assertEquals(main.getString(R.string.freeze_success_title), shadowOf(frozen).getTitle().toString());
    }

    @Test
    public void deleteIsScheduledAndCancelled() throws Exception {
        Activity main = signedIn("del2@example.com", true);
        tapSetting(main, main.getString(R.string.settings__delete_account));
        // The first dialog asks for confirmation; the next one reports the result.
        confirm(nextAlert());
        AlertDialog scheduled = nextAlert();
        assertEquals(main.getString(R.string.scheduled_deletion_title), shadowOf(scheduled).getTitle().toString());
        scheduled.dismiss();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Scheduling deletion sets an alarm.
        assertTrue(alarms.getNextScheduledAlarm() != null);

        // Settings now has a reverse-deletion row whose title carries the deletion date in the
        // full-weekday format, so the title is rebuilt from the saved date.
        tapSetting(main, main.getString(R.string.settings__reverse_deletion,
                com.ralratra.android.util.DateFormatter.getFormat(main, com.ralratra.android.util.DateFormatter.FormatType.FULL_WEEKDAY)
                        .format(PreferencesModel.getInstance(main).getAccountDeletionDate().getTime())));
        AlertDialog cancelled = nextAlert();
        assertEquals(main.getString(R.string.deletion_cancel_title), shadowOf(cancelled).getTitle().toString());
        cancelled.dismiss();
        // Cancelling removes the alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void theScheduledDeletionsAlarmClearsTheSavedUser() throws Exception {
        Activity main = signedIn("del3@example.com", true);
        tapSetting(main, main.getString(R.string.settings__delete_account));
        confirm(nextAlert());
        nextAlert().dismiss();
        // the alarm's broadcast, delivered to its receiver as Android would when it goes off
        Intent fired = null;
        // Looks through the scheduled alarms for one whose pending intent targets
        // AccountDeletedBroadcastReceiver; if several do, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AccountDeletedBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                fired = intent;
            }
        }
        assertTrue(fired != null);
        // The receiver is called directly with that intent instead of waiting for the alarm to go
        // off.
        new AccountDeletedBroadcastReceiver().onReceive(main.getApplicationContext(), fired);
        // It clears both the saved auth token and the user stored in the database.
        assertNull(PreferencesModel.getInstance(main).getAuthToken());
        assertNull(Pact.dataManager.getUserModelFromDatabase());
    }
}
