/*
 * Robolectric tests that connect, sync and disconnect outside apps through the app's own screens,
 * checking the results on the test server. Each test signs a user in and reaches a connect screen
 * from the settings grid or a pact screen. It walks through the tutorial, then feeds the screen
 * what the outside world would send back: a browser redirect through the controller's newIntent,
 * or another app's result through receiveResult. Server state is read back with http and the
 * cookie from login. The helpers call TestApp.idle after each UI action so posted work finishes
 * first, and TokenExchangeTest reuses them.
 */
package com.ralratra.android.connectapp;

import static com.ralratra.android.fragment.PhotoPactTest.find;
import static com.ralratra.android.fragment.PhotoPactTest.http;
import static com.ralratra.android.fragment.PhotoPactTest.latestDialogMessage;
import static com.ralratra.android.fragment.PhotoPactTest.login;
import static com.ralratra.android.fragment.PhotoPactTest.signIn;
import static com.ralratra.android.fragment.PhotoPactTest.startActivityOfType;
import static com.ralratra.android.fragment.PhotoPactTest.userWithPact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.model.pact.PactTypeLogging;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.AppStatusWidget;
import com.ralratra.android.view.BasePager;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ConnectAppsTest {

    /**
     * Builds and fully sets up the activity that from last started, resolving its class from the
     * intent's component name and passing the same intent so its data and extras arrive. It
     * returns the controller, not just the activity, because callers later deliver redirects with
     * newIntent or drive pause and resume. getNextStartedActivity removes the intent from the
     * queue, so from must have started something first; with none queued the null intent fails at
     * the component lookup.
     */
    static ActivityController<? extends Activity> startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails without every caller
            // declaring ClassNotFoundException.
            throw new AssertionError(e);
        }
        // Lets work posted during setup run before callers look at the screen.
        TestApp.idle();
        return c;
    }

    /** Clicks the connect button; the first time, goes through the app's tutorial the app forces. */
    static void connect(Activity screen, boolean tutorial) throws Exception {
        screen.findViewById(R.id.connect_app_action).performClick();
        TestApp.idle();
        // The tutorial intent is only peeked, leaving it queued for TestApp.startNext, and kept so
        // receiveResult can match the request the connect screen made.
        if (tutorial) {
            Intent tutorialIntent = shadowOf(screen).peekNextStartedActivity();
            Activity t = TestApp.startNext(screen);
            BasePager pager = (BasePager) find(t.getWindow().getDecorView(), v -> v instanceof BasePager);
            // Jumps to the last page instead of swiping through each one before the lets-go button
            // is clicked.
            pager.setCurrentItem(pager.getPageCount() - 1);
            t.findViewById(R.id.lets_go_button).performClick();
            // Hands the tutorial's result code back to the connect screen with no data, as Android
            // would when the tutorial finishes, so the screen can go on to the actual connection.
            shadowOf(screen).receiveResult(tutorialIntent, shadowOf(t).getResultCode(), null);
            TestApp.idle();
        }
    }

    /**
     * Walks the grid's view tree for the status widget whose app type matches; the tests then
     * reach its overlay, app icon and status icon.
     */
    static AppStatusWidget widget(Activity grid, AppType type) {
        return (AppStatusWidget) find(grid.getWindow().getDecorView(), v -> v instanceof AppStatusWidget && ((AppStatusWidget) v).getAppType() == type);
    }

    /** Settings, then its connect-apps row. */
    static ActivityController<? extends Activity> openGrid(Activity main) {
        // Settings opens through the menu item with this id, and its rows are then scanned for the
        // connect-apps title.
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
        TestApp.idle();
        ListView list = (ListView) main.findViewById(R.id.items);
        String rowTitle = main.getString(R.string.settings__connect_apps);
        // Each row is built fresh from the adapter with no recycled view and clicked when its
        // visible texts include the title. The loop does not stop at a match, so every matching
        // row is clicked; the activity started by the click is the grid.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (TestApp.visibleTexts(row).contains(rowTitle)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        return startNext(main);
    }

    /**
     * Waits for the sync dialog whose title names the app, checks that its message begins with the
     * plural activity count, and closes it with the positive button. For synced = 1 the message
     * must start with the one-form of num_activities_synced filled with 1; startsWith allows text
     * after the count.
     */
    private static void syncAndConfirm(final Activity screen, AppType type, int synced) throws Exception {
        final String title = screen.getString(R.string.app_synced_title, screen.getString(type.getAppNameId()));
        // String.valueOf turns a missing title into the text "null" rather than throwing, so the
        // wait keeps polling until the right dialog is up.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(latestDialogMessage(), latestDialogMessage().startsWith(
                screen.getResources().getQuantityString(R.plurals.num_activities_synced, synced, synced)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void gridShowsTheAppsAndMapMyFitnessConnectsByOAuth1SyncsAndDisconnects() throws Exception {
        // The cookie from a direct login lets the test read permissions from the API while the app
        // holds its own session.
        TestServer.signUp("Cat", "apps1@example.com", "secret1");
        String cookie = login("apps1@example.com");
        final Activity main = signIn("apps1@example.com");

        ActivityController<? extends Activity> gridController = openGrid(main);
        Activity grid = gridController.get();
        // Every listed app starts with its overlay shown; once an app is connected its overlay is
        // gone, as checked after the grid resumes.
        for (AppType type : new AppType[] {AppType.RUNKEEPER, AppType.JAWBONE, AppType.FITBIT, AppType.MAPMYFITNESS, AppType.MOVES}) {
            assertEquals(View.VISIBLE, widget(grid, type).findViewById(R.id.overlay).getVisibility());
        }

        // OAuth 1: the request token opens the authorize page; its redirect comes back to the screen.
        widget(grid, AppType.MAPMYFITNESS).findViewById(R.id.app_icon).performClick();
        // startNext keeps the controller so the redirect can later be delivered to this same
        // screen.
        ActivityController<? extends Activity> connectController = startNext(grid);
        final Activity connect = connectController.get();
        connect(connect, true);
        // The authorize page is started only after the connect screen's background request
        // finishes, so the test polls instead of idling once.
        TestApp.idleUntil(() -> shadowOf(connect).peekNextStartedActivity() != null);
        Uri page = shadowOf(connect).getNextStartedActivity().getData();
        assertEquals("gpoauth://mapmyfitness", page.getQueryParameter("oauth_callback"));
        // Builds the redirect a browser would send, echoing the page's oauth_token with a fixed
        // verifier.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("gpoauth://mapmyfitness?oauth_token="
                + page.getQueryParameter("oauth_token") + "&oauth_verifier=v1"));
        // Checks that the manifest routes such a redirect to the connect screen, which is what
        // delivering it with newIntent below stands for.
        assertEquals(ConnectAppActivity_.class.getName(),
                connect.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        connectController.newIntent(redirect);
        TestApp.idleUntil(() -> connect.findViewById(R.id.connect_app_status_view).getVisibility() == View.VISIBLE);
        // The server's first permission row must carry service id 61 for this app.
        assertEquals(61, http("GET", "api/permissions", null, cookie).get(0).get("api_service_id").asInt());

        connect.findViewById(R.id.connect_app_status_label).performClick();
        // A fresh connection has nothing to sync, so the dialog reports zero activities;
        // confirming it closes the connect screen.
        syncAndConfirm(connect, AppType.MAPMYFITNESS, 0);
        assertTrue(connect.isFinishing());

        // Back on the grid the app shows as connected; its status icon syncs it.
        gridController.pause().resume();
        TestApp.idle();
        assertEquals(View.GONE, widget(grid, AppType.MAPMYFITNESS).findViewById(R.id.overlay).getVisibility());
        widget(grid, AppType.MAPMYFITNESS).findViewById(R.id.status_icon).performClick();
        syncAndConfirm(grid, AppType.MAPMYFITNESS, 0);

        // Disconnecting asks first, then removes the permission on the server.
        widget(grid, AppType.MAPMYFITNESS).findViewById(R.id.app_icon).performClick();
        final Activity again = startNext(grid).get();
        again.findViewById(R.id.connect_app_disconnect).performClick();
        // The positive button of the confirmation dialog starts the disconnect; the status view
        // hides once the server call completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idleUntil(() -> again.findViewById(R.id.connect_app_status_view).getVisibility() == View.GONE);
        assertEquals(0, http("GET", "api/permissions", null, cookie).size());
    }

    @Test
    public void loggingPactConnectsTheDiaryAppSyncsItsStepsAndShowsTheDay() throws Exception {
        // Signs up a user who already has a pact and returns the API cookie.
        String cookie = userWithPact("diary1@example.com", 2);
        final Activity main = signIn("diary1@example.com");
        startActivityOfType(main, PactTypeLogging.class);
        // The peeked intent stays queued for TestApp.startNext and is used at the end to report
        // the connect screen's result back to the main screen.
        Intent connectIntent = shadowOf(main).peekNextStartedActivity();
        final Activity connect = TestApp.startNext(main);

        // Without the diary app installed, the app offers its store listing.
        connect(connect, true);
        // The message is checked against a string resource given by its numeric id.
        assertEquals(connect.getString(2131099893), latestDialogMessage());
        // Dismissed so it is not mistaken for a later dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Registers a launcher activity for the diary package in the shadow package manager, which
        // makes the app treat the diary app as installed.
        ComponentName diary = new ComponentName("com.jalrino.android", "com.jalrino.android.Main");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(diary);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(diary, launcher);
        // The diary app answering without a token is a connection error; then it grants one.
        connect(connect, false);
        Intent authorize = shadowOf(connect).getNextStartedActivity();
        assertEquals("com.jalrino.android", authorize.getComponent().getPackageName());
        // RESULT_OK alone does not connect: with an error extra and no access_token the screen
        // shows the connection-error toast filled with the app's name.
        shadowOf(connect).receiveResult(authorize, Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
        TestApp.idle();
        assertEquals(connect.getString(2131099879, connect.getString(AppType.JALRINO.getAppNameId())), ShadowToast.getTextOfLatestToast());
        connect(connect, false);
        authorize = shadowOf(connect).getNextStartedActivity();
        // The same flow with an access_token extra connects, and the server then stores a
        // permission with service id 71.
        shadowOf(connect).receiveResult(authorize, Activity.RESULT_OK, new Intent().putExtra("access_token", "diary-token"));
        TestApp.idleUntil(() -> connect.findViewById(R.id.connect_app_status_view).getVisibility() == View.VISIBLE);
        assertEquals(71, http("GET", "api/permissions", null, cookie).get(0).get("api_service_id").asInt());

        // Puts one 8500-step activity for today on service 71 for this user, so the next sync
        // reports exactly one activity.
        TestServer.SERVER.addAppActivity("diary1@example.com", 71, LocalDate.now(), 8500);
        connect.findViewById(R.id.connect_app_status_label).performClick();
        syncAndConfirm(connect, AppType.JALRINO, 1);
        // Returns the connect screen's result to the main screen for the intent it started, as
        // Android would when the screen finishes.
        shadowOf(main).receiveResult(connectIntent, shadowOf(connect).getResultCode(), null);

        // The synced day is on the pacts screen; it opens with its date and steps.
        TestApp.idleUntil(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.day_activity_circle && v.hasOnClickListeners()) != null);
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.day_activity_circle && v.hasOnClickListeners()).performClick();
        TestApp.idle();
        List<String> texts = TestApp.visibleTexts(main);
        // The opened day shows today's date in the month-and-day format and the step-count plural
        // filled with 8500.
        assertTrue(texts.toString(), texts.contains(DateFormatter.getFormat(main, DateFormatter.FormatType.MONTH_DAY).format(new Date())));
        assertTrue(texts.toString(), texts.contains(main.getResources().getQuantityString(2131427335, 8500, 8500)));
    }

    @Test
    public void fitbitOpensItsWebPageAfterTheTutorialAndRefusesARedirectWithAnotherState() throws Exception {
        TestServer.signUp("Dan", "apps3@example.com", "secret1");
        Activity grid = openGrid(signIn("apps3@example.com")).get();
        widget(grid, AppType.FITBIT).findViewById(R.id.app_icon).performClick();
        ActivityController<? extends Activity> controller = startNext(grid);
        final Activity connect = controller.get();

        // "Learn more" shows the tutorial; once seen, connecting goes straight to the web page.
        connect.findViewById(R.id.connect_app_learn_more).performClick();
        // Repeats the tutorial steps of connect, but started from learn more instead of the
        // connect button.
        Intent tutorialIntent = shadowOf(connect).peekNextStartedActivity();
        Activity t = TestApp.startNext(connect);
        BasePager pager = (BasePager) find(t.getWindow().getDecorView(), v -> v instanceof BasePager);
        pager.setCurrentItem(pager.getPageCount() - 1);
        t.findViewById(R.id.lets_go_button).performClick();
        shadowOf(connect).receiveResult(tutorialIntent, shadowOf(t).getResultCode(), null);
        // Finishing the tutorial from learn more starts nothing else; the web page opens only on
        // the later connect click.
        assertEquals(null, shadowOf(connect).peekNextStartedActivity());
        // The tutorial was already seen, so connect skips it.
        connect(connect, false);
        Uri page = shadowOf(connect).getNextStartedActivity().getData();
        assertEquals("www.fitbit.com", page.getHost());
        assertEquals("gpoauth://fitbit", page.getQueryParameter("redirect_uri"));

        // A redirect with another state is refused, and the state can't be used after that.
        String error = connect.getString(2131099879, connect.getString(AppType.FITBIT.getAppNameId()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gpoauth://fitbit?code=c1&state=other")));
        TestApp.idle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Resetting makes the next assertion see a toast raised by the second redirect, not the
        // one left from the first.
        ShadowToast.reset();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gpoauth://fitbit?code=c1&state=" + page.getQueryParameter("state"))));
        TestApp.idle();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
