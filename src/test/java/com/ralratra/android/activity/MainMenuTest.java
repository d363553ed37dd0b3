/*
 * Exercises the main screen's options menu item by item: which titles are visible on the pacts
 * tab, on the social tab and over the connect screen, and what each selected item opens. Pacts and
 * feed items are created on the server over HTTP during the test, so Reload has something new to
 * show. Items are selected by index in the full menu, hidden ones included, in the order seen on
 * the social tab: Reload, Help, Connect with friends, Share, Log out.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.SettingsFragment;
import com.ralratra.android.fragment.ShareFragment;
import com.ralratra.android.fragment.connectfriends.ConnectFriendsTypeFragment;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.apptest.AppTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class MainMenuTest {

    /**
     * Counts only rows whose item is a PactModel, so any other rows in the adapter do not count;
     * Reload is judged by this count going from 1 to 2.
     */
    private static int pacts(MainTabActivity_ main) {
        Adapter rows = ((ListView) main.findViewById(R.id.pacts_list)).getAdapter();
        int n = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            n += rows.getItem(i) instanceof PactModel ? 1 : 0;
        }
        return n;
    }

    private static List<String> visibleTitles(MainTabActivity_ main) {
        // Invalidating and then idling makes the activity rebuild its menu, so the visibility read
        // below matches the current tab and fragment rather than the state when the menu was first
        // built.
        main.supportInvalidateOptionsMenu();
        TestApp.idle();
        Menu menu = shadowOf(main).getOptionsMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    @Test
    public void eachItemOfTheInflatedMenuDoesWhatItSaysWhereItShows() throws Exception {
        String cookie = MainScreenTest.signUp("menu1@example.com");
        MainScreenTest.send("POST", "api/pacts", "pact_type=1&days_committed=3&stakes=5", cookie);
        MainTabActivity_ main = MainScreenTest.openMain("menu1@example.com", true);
        // The same Menu object serves the whole test, and index lookup reaches hidden items too,
        // so index 2 is Connect with friends even on the pacts tab, where it is hidden.
        Menu menu = shadowOf(main).getOptionsMenu();
        assertEquals(Arrays.asList("Reload", "Help", "Share", "Log out"), visibleTitles(main));

        // Reload fetches the pacts again: one added on the server meanwhile shows.
        MainScreenTest.send("POST", "api/pacts", "pact_type=2&days_committed=4&stakes=5", cookie);
        assertTrue(main.onOptionsItemSelected(menu.getItem(0)));
        TestApp.idleUntil(() -> pacts(main) == 2);
        // on the social tab it fetches the feed again, and friends can be connected from there only
        main.findViewById(R.id.social).performClick();
        ListView feed = (ListView) main.findViewById(R.id.feed_list);
        // The feed adapter's last row is its loading view; waiting until it is gone means the
        // first feed load has finished before the new item is posted.
        View loading = feed.getAdapter().getView(feed.getAdapter().getCount() - 1, null, feed);
        TestApp.idleUntil(() -> loading.getVisibility() == View.GONE);
        MainScreenTest.send("POST", "api/feed_items", "title=Ran&message=Ten+miles&type=1&privacy=0&complete=true", cookie);
        assertTrue(main.onOptionsItemSelected(menu.getItem(0)));
        TestApp.idleUntil(() -> TestApp.visibleTexts(main).contains("Ten miles"));
        assertEquals(Arrays.asList("Reload", "Help", "Connect with friends", "Share", "Log out"), visibleTitles(main));
        assertTrue(main.onOptionsItemSelected(menu.getItem(2)));
        TestApp.idle();
        assertTrue(MainScreenTest.shown(main, ConnectFriendsTypeFragment.class) != null);
        // Help shows at the root only
        assertFalse(visibleTitles(main).contains("Help"));
        // Back closes the connect screen, and switching to the pacts tab restores the menu that
        // the later indices assume.
        main.onBackPressed();
        main.findViewById(R.id.pacts).performClick();
        TestApp.idle();

        assertTrue(main.onOptionsItemSelected(menu.getItem(1)));
        TestApp.idle();
        assertTrue(MainScreenTest.shown(main, SettingsFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();
        assertTrue(main.onOptionsItemSelected(menu.getItem(3)));
        // The share screen is looked for only after the looper clock moves one second on, which
        // also runs tasks posted with a delay up to then, not just those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MainScreenTest.shown(main, ShareFragment.class) != null);
        main.onBackPressed();
        TestApp.idle();
        // nothing to share over the activity chooser
        main.findViewById(R.id.start_activity).performClick();
        TestApp.idle();
        assertFalse(visibleTitles(main).contains("Share"));
        // Log out, index 4, shows a confirmation alert carrying the sign-out message.
        assertTrue(main.onOptionsItemSelected(menu.getItem(4)));
        TestApp.idle();
        assertEquals(main.getString(R.string.sign_out_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
