/*
 * Follows a pushed notification about a finished result. The server is given a feed item and a
 * notification about it, the push is delivered to the app's push service, and the tapped intent
 * opens the pushed screen. From there the test opens the share screen, backs out twice, accepts
 * the payment-method alert shown to the unpaid user and lands on the preconversion screen. It ends
 * by checking that the server marked the notification seen.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.PreconversionFragment;
import com.ralratra.android.fragment.PushReceivedFragment;
import com.ralratra.android.fragment.ShareFragment;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PushedResultTest {

    @Test
    public void aResultToShareOpensItsShareScreenThenAsksTheUnpaidUserForAPaymentMethod() throws Exception {
        String cookie = MainScreenTest.signUp("result1@example.com");
        // The server's reply holds the new item under feed_item, and its id is what the
        // notification refers to.
        long item = new JSONObject(MainScreenTest.body(MainScreenTest.send("POST", "api/feed_items",
                "title=Week+done&message=Kept+my+pact&type=1&privacy=0&complete=true", cookie))).getJSONObject("feed_item").getLong("id");
        // notifyAbout returns the notification's id, and the push bundle carries that id so the
        // app can load the notification.
        long id = TestServer.SERVER.notifyAbout(item, 4, "Week done", "You kept your pact");
        MainScreenTest.openMain("result1@example.com", false);

        Intent tapped = MainScreenTest.pushed(id, "Week done", "You kept your pact");
        // Building the activity from the tapped intent is what opens it on the pushed screen.
        MainTabActivity_ main = Robolectric.buildActivity(MainTabActivity_.class, tapped).setup().get();
        TestApp.idleUntil(() -> MainScreenTest.shown(main, PushReceivedFragment.class) != null);
        PushReceivedFragment received = MainScreenTest.shown(main, PushReceivedFragment.class);
        assertTrue(TestApp.visibleTexts(received.getView()).contains("You kept your pact"));

        received.getView().findViewById(R.id.button_view).performClick();
        TestApp.idle();
        assertTrue(MainScreenTest.shown(main, ShareFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();
        // The second back leaves the pushed screen, after which the unpaid user is asked for a
        // payment method.
        main.onBackPressed();
        TestApp.idle();
        AlertDialog alert = MainScreenTest.nextAlert();
        assertEquals(main.getString(R.string.credit_card_missing_alert_title), shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(MainScreenTest.shown(main, PreconversionFragment.class) != null);
        // The _seen flag is read from the server, so it proves that the app reported the
        // notification as seen.
        assertEquals(true, TestServer.SERVER.latestNotification("result1@example.com").get("_seen"));
    }
}
