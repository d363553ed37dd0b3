/*
 * Shared helpers and tests for the health sign-in flow; DeductibleTest reuses the helpers. The
 * helpers build a user through direct HTTP calls to the test API server: sign-up, pool, login
 * cookie, join and pact. They send requests with a bearer token from the health login, and they
 * drive the app: open settings from the main menu, tap a row by its title, type the health
 * password and take the screen that opens. One test covers a failed login, a good login, the saved
 * token's one-hour expiry and the login shown again once the token expires. The other joins a pool
 * by identifier after trying an unknown one.
 */
package com.ralratra.android.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.AddPactFragment;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class HealthLoginTest {

    /**
     * Tag of the settings fragment; tapSettingsRow uses it both to tell whether settings is
     * already open and to find its list.
     */
    static final String SETTINGS = "com.ralratra.android.fragment.SettingsFragment";

    static FragmentActivity signInThroughApp(String email) throws Exception {
        return (FragmentActivity) ServerUser.signInThroughApp(email, "secret1");
    }

    /** Signs up a user who joined a pool and holds a pact in it (a health user); returns the session cookie. */
    static String healthUser(String email) throws Exception {
        TestServer.signUp("Hal", email, "secret1");
        // The pool identifier is built from the email, so each user gets a pool of its own and the
        // join request below can name it.
        long pool = TestServer.SERVER.addPool("pool-" + email, "Pool", "PoolPaymentSource", new BigDecimal("500.00"), 1);
        // The Set-Cookie header is cut at the first ';' to keep only the name=value pair and drop
        // attributes such as path. That pair is then sent as the Cookie header of the join and
        // pact requests.
        String cookie = send("POST", "api/users/login", "email=" + email + "&password=secret1", "Cookie", null)
                .getHeaderField("Set-Cookie").split(";")[0];
        send("POST", "api/pools/join", "identifier=pool-" + email, "Cookie", cookie);
        send("POST", "api/pacts", "days_committed=3&stakes=5&pact_type=1&pool_id=" + pool, "Cookie", cookie);
        return cookie;
    }

    /** Sends a form as another client of the health API would (bearer token of a health login). */
    static String healthSend(String email, String method, String path, String form) throws Exception {
        // The regex matches the whole JSON body ((?s) lets '.' span newlines) and replaces it with
        // the access_token value. For example, {"access_token": "abc", ...} becomes abc. If the
        // field is absent, replaceAll leaves the body unchanged and the whole body is used as the
        // token.
        String token = body(send("POST", "api/health/login", "email=" + email + "&password=secret1", "Cookie", null))
                .replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        return body(send(method, path, form, "Authorization", "Bearer " + token));
    }

    /**
     * Makes one request to the base URL from the pact.api.url system property plus the path. Any
     * status other than 200 fails the test with the path and the code. Callers read headers or the
     * body from the returned connection.
     */
    static HttpURLConnection send(String method, String path, String form, String header, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + path).openConnection();
        c.setRequestMethod(method);
        // A null value sends no header; the first login does this because no cookie exists yet.
        if (value != null) {
            c.setRequestProperty(header, value);
        }
        // An empty form sends no request body, so no output stream is opened.
        if (!form.isEmpty()) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException(path + ": " + c.getResponseCode());
        }
        return c;
    }

    /**
     * Reads the response into memory one byte at a time and decodes it as UTF-8. It is only
     * reached after send has accepted a 200 status.
     */
    static String body(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
        }
        return out.toString("UTF-8");
    }

    /** Opens settings from the main screen's menu (if not open yet) and taps the row with the given title. */
    static void tapSettingsRow(FragmentActivity main, int title) throws Exception {
        // Settings is opened only once per activity; later calls find it by tag and go straight to
        // its list.
        if (main.getSupportFragmentManager().findFragmentByTag(SETTINGS) == null) {
            // Settings picks its health rows from this week's pacts, which the main screen loads.
            if (title != R.string.settings__health_enable) {
                TestApp.idleUntil(() -> Pact.dataManager.getUserModel().isPactHealthUser());
            }
            shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
            TestApp.idle();
        }
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag(SETTINGS).getView().findViewById(R.id.items);
        // Rows can be filled in after settings opens, so this waits until the title is present
        // before looking up its position again for the click.
        TestApp.idleUntil(() -> row(list, main.getString(title)) >= 0);
        int i = row(list, main.getString(title));
        list.performItemClick(null, i, i);
        TestApp.idle();
    }

    /**
     * Returns the first position whose item, turned into a string, equals the title, or -1 when no
     * item does.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(String.valueOf(list.getItemAtPosition(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Enters the password in the health login the screen shows and taps Next. */
    static void healthLogin(FragmentActivity activity, String password) {
        // Expects the health login fragment to be showing, as it is after a health row is tapped
        // without a valid saved token. Otherwise findFragmentByTag gives null and this line
        // throws.
        Fragment login = activity.getSupportFragmentManager().findFragmentByTag(HealthLoginFragment.TAG);
        ((EditText) login.getView().findViewById(R.id.password)).setText(password);
        login.getView().findViewById(R.id.button_next).performClick();
    }

    /** Taps a health row of settings, signs in to health there and returns the screen it opens. */
    static FragmentActivity openHealthScreen(FragmentActivity main, int title) throws Exception {
        tapSettingsRow(main, title);
        healthLogin(main, "secret1");
        // After a good login the app starts the chosen screen. The helper waits for that intent
        // and then launches it as a real activity.
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        FragmentActivity screen = (FragmentActivity) TestApp.startNext(main);
        // The new screen may show a progress dialog while it loads. The helper returns once the
        // latest dialog is not a progress dialog, or is no longer showing.
        TestApp.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return screen;
    }

    static AlertDialog awaitAlert() throws Exception {
        // A progress dialog shown during a request also counts as the latest dialog, so this waits
        // for a dialog that is neither a progress dialog nor hidden.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void healthLoginSavesTheTokenWithItsExpiryAndAnExpiredTokenAsksAgain() throws Exception {
        healthUser("login@example.com");
        final FragmentActivity main = signInThroughApp("login@example.com");
        tapSettingsRow(main, R.string.settings__bank_accounts);
        healthLogin(main, "wrong");
        AlertDialog error = awaitAlert();
        // A wrong password leaves the login fragment in place and shows the login failure message.
        assertEquals(main.getString(R.string.login_failed_text), shadowOf(error).getMessage().toString());
        error.dismiss();

        long before = System.currentTimeMillis();
        healthLogin(main, "secret1");
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(BankAccountListActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        PreferencesModel prefs = PreferencesModel.getInstance(main);
        long expiry = prefs.getHealthAuthTokenExpiration().getTimeInMillis();
        assertTrue(prefs.hasValidHealthAuthToken());
        // The clock is read before and after the login. A one-hour expiry must therefore lie
        // between before + 3599 s (one second of slack) and now + 3600 s.
        assertTrue("expires in an hour", expiry >= before + 3599_000L && expiry <= System.currentTimeMillis() + 3600_000L);

        // An expiry one minute in the past makes the saved token invalid. The next health row
        // therefore asks for the password again instead of starting a screen.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        prefs.setHealthAuthTokenExpiration(past);
        prefs.commit();
        tapSettingsRow(main, R.string.settings__deductible);
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(HealthLoginFragment.TAG).isAdded());
    }

    @Test
    public void theHealthIdentifierJoinsAPoolAndAnUnknownOneShowsTheServersMessage() throws Exception {
        // Ida has not joined a pool, so settings offers the enable row; for that row
        // tapSettingsRow does not wait for health status.
        TestServer.signUp("Ida", "ident@example.com", "secret1");
        TestServer.SERVER.addPool("ACME-7", "Acme", "PoolPaymentSource", new BigDecimal("500.00"), 1);
        FragmentActivity main = signInThroughApp("ident@example.com");
        tapSettingsRow(main, R.string.settings__health_enable);
        final Activity ident = TestApp.startNext(main);
        ((EditText) ident.findViewById(R.id.identifier)).setText("NOPE");
        ident.findViewById(R.id.button_next).performClick();
        AlertDialog error = awaitAlert();
        assertEquals("No pool has this identifier", shadowOf(error).getMessage().toString());
        error.dismiss();

        ((EditText) ident.findViewById(R.id.identifier)).setText("ACME-7");
        ident.findViewById(R.id.button_next).performClick();
        TestApp.idleUntil(() -> shadowOf(ident).peekNextStartedActivity() != null);
        Intent started = shadowOf(ident).getNextStartedActivity();
        assertEquals(HealthCongratulationsActivity_.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, so the congratulations screen receives whatever the
        // identifier screen put in it.
        ActivityController<HealthCongratulationsActivity_> congrats =
                Robolectric.buildActivity(HealthCongratulationsActivity_.class, started).setup();
        congrats.get().findViewById(R.id.button_next).performClick();
        TestApp.idle();
        assertTrue(TestApp.visibleTexts(congrats.get()).toString(), TestApp.visibleTexts(congrats.get()).contains("Gym"));

        // rotated, the pact list keeps the pool's description and a tapped pact opens its form
        FragmentActivity rotated = congrats.recreate().get();
        TestApp.idle();
        assertTrue(TestApp.visibleTexts(rotated).contains(rotated.getString(R.string.paypal_desc)));
        ListView list = (ListView) rotated.findViewById(R.id.pact_type_list);
        // The row view comes straight from the adapter, so the click does not depend on the list
        // having been laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestApp.idle();
        assertTrue(rotated.getSupportFragmentManager().findFragmentByTag(AddPactFragment.class.getName()) != null);
    }
}
