/*
 * Checks that a share prompt created by the test server reaches the user as a push, opens the
 * share screen prefilled with its title and text, and posts the edited message to a follower's
 * feed. Al logs a meal with a photo, and Bea follows Al, so Bea's feed is the place where the
 * share shows up. The feed is checked empty first, so the item found afterwards can only come from
 * the share.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainScreenTest;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedShareTest {

    @Test
    public void theServersSharePromptOpensTheShareScreenAndSharesTheItemOnTheFeed() throws Exception {
        // Social.user returns the token used to call the server as that user.
        String al = Social.user("Al", "al.prompt@example.com"), bea = Social.user("Bea", "bea.prompt@example.com");
        Social.follow(bea, "al.prompt@example.com");
        // The reply wraps the new attendance in an "Activity" object, whose id the prompt and the
        // final check refer to.
        long attendance = new JSONObject(Social.call("POST", "api/attendances/veggie", al, "time", "2026-12-16T12:00:00",
                "photo_url", Social.image("greens"), "message", "greens")).getJSONObject("Activity").getLong("id");
        long id = TestServer.SERVER.promptShare(attendance, 2, "Al ate greens", "Share your meal");
        assertEquals(0, new JSONObject(Social.call("GET", "api/feed_items", bea)).getJSONArray("feed_items").length());
        Social.signIn("al.prompt@example.com");

        // The push is shown as a notification; tapping it opens the main screen on the share screen.
        Intent tapped = MainScreenTest.pushed(id, "Al ate greens", "Share your meal");
        MainTabActivity_ main = Robolectric.buildActivity(MainTabActivity_.class, tapped).setup().get();
        // shown returns null until the fragment is added, so the test polls for it.
        TestApp.idleUntil(() -> shown(main) != null);
        ShareFragment share = shown(main);
        assertEquals("Al ate greens", ((TextView) share.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("Share your meal", ((EditText) share.getView().findViewById(R.id.share_text)).getText().toString());

        ((EditText) share.getView().findViewById(R.id.share_text)).setText("Greens again");
        // With both outside networks switched off, only the share to the pact feed is exercised.
        for (int toggle : new int[] {R.id.toggle_facebook, R.id.toggle_twitter}) {
            ((ToggleButton) share.getView().findViewById(toggle)).setChecked(false);
        }
        ToggleButton pact = (ToggleButton) share.getView().findViewById(R.id.share_pact_toggle);
        // performClick toggles, so it runs only when the toggle is unchecked and the toggle always
        // ends checked.
        if (!pact.isChecked()) {
            pact.performClick();
        }
        share.getView().findViewById(R.id.profile_share_button).performClick();
        // The toast confirms the post. The fragment is then removed, which the next line waits
        // for.
        TestApp.idleUntil(() -> main.getString(R.string.ShareFragment_PostShareToast).equals(ShadowToast.getTextOfLatestToast()));
        TestApp.idleUntil(() -> !share.isAdded());

        // The finished public item is on the follower's feed with its attendance.
        JSONObject item = new JSONObject(Social.call("GET", "api/feed_items", bea)).getJSONArray("feed_items").getJSONObject(0);
        assertEquals("Greens again", item.getString("message"));
        assertEquals(attendance, item.getJSONObject("attendance").getLong("id"));
    }

    /**
     * Returns the first added ShareFragment, or null if none is added yet.
     */
    private static ShareFragment shown(MainTabActivity_ main) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareFragment && ((ShareFragment) f).isAdded()) {
                return (ShareFragment) f;
            }
        }
        return null;
    }
}
