/*
 * Exercises the feed screen against the test server through Social helpers. The first test fills
 * Bea's feed with public notes, a private note and a photo, and has Al follow her. Al then sees
 * only the public items, with a "Private" label on his own private note, and a second page loads
 * after scrolling to the end. The second test votes on a photo and flags it from both its row and
 * its detail. It also opens the full image and rebuilds the detail from saved state. The static
 * helpers find rows and fragments and tap list screens.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.FeedItemImageActivity_;
import com.ralratra.android.view.feed.GenericFeedItemView;
import com.ralratra.apptest.AppTestRunner;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FeedTest {

    @Test
    public void feedShowsFriendsPublicItemsAndOwnPrivacyAndLoadsMorePages() throws Exception {
        String bea = Social.user("Bea", "bea.feed@example.com"), al = Social.user("Al", "al.feed@example.com");
        for (int i = 0; i < 20; i++) {
            // The last argument 0 makes the note public. Notes posted with 1 are treated as
            // private by the assertions below.
            Social.post(bea, "Run", "note " + i, null, 0);
        }
        Social.post(bea, "Secret", "hidden note", null, 1);
        Social.photo(bea, "salad");
        // newest reads the first item of Bea's feed, so it must run straight after the photo it
        // refers to.
        Social.call("POST", "api/feed_items/" + newest(bea) + "/images", bea, "url", Social.image("salad"));
        Social.post(al, "Mine", "my note", null, 1);
        Social.follow(al, "bea.feed@example.com");

        Activity main = Social.openFeed("al.feed@example.com");
        ListView feed = (ListView) main.findViewById(R.id.feed_list);
        // The first page stops at 20 rows even though Al can see more items.
        assertEquals(20, feed.getCount());
        List<String> mine = TestApp.visibleTexts(row(feed, "my note"));
        assertTrue(mine.toString(), mine.contains("Private"));
        View photo = row(feed, "salad");
        assertEquals(View.VISIBLE, photo.findViewById(R.id.feed_item_image_wrapper).getVisibility());
        // The image loads asynchronously, so the test polls until the drawable is set.
        TestApp.idleUntil(() -> ((ImageView) photo.findViewById(R.id.feedItemImageView)).getDrawable() != null);
        assertFalse(TestApp.visibleTexts(photo).contains("Private"));

        // setSelection reports no scroll state by itself. After 100 ms of layout, the idle state
        // is handed to the feed's scroll listener by hand, and that is what starts the next page.
        feed.setSelection(feed.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(feed).getOnScrollListener().onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A tap on the loading row, the last one, while the next page loads opens nothing.
        feed.performItemClick(null, feed.getAdapter().getCount() - 1, 0);
        TestApp.idleUntil(() -> feed.getCount() == 22);
        // Another user's private note stays hidden after paging too.
        assertFalse(TestApp.visibleTexts(main).toString().contains("hidden note"));
    }

    @Test
    public void itemDetailShowsVotesOpensTheFullImageAndFlagsTheItem() throws Exception {
        String bea = Social.user("Bea", "bea.detail@example.com"), al = Social.user("Al", "al.detail@example.com");
        // photo returns the attendance id that the vote below is posted to.
        long photo = Social.photo(bea, "soup");
        Social.call("POST", "api/feed_items/" + newest(bea) + "/images", bea, "url", Social.image("soup"));
        Social.call("POST", "api/attendances/" + photo + "/votes", Social.user("Cy", "cy.detail@example.com"), "message", "looks good", "opinion", "true");
        Social.follow(al, "bea.detail@example.com");

        FragmentActivity main = (FragmentActivity) Social.openFeed("al.detail@example.com");
        ListView feed = (ListView) main.findViewById(R.id.feed_list);
        View row = row(feed, "soup");
        row.findViewById(R.id.btn_take_action).performClick();
        TestApp.idle();
        // On a feed row, the first action flags the user, which the user_flagged toast confirms.
        chooseFirst(main, FeedItemActionFragment.class);
        TestApp.idleUntil(() -> main.getString(R.string.user_flagged).equals(ShadowToast.getTextOfLatestToast()));

        // The tapped row and its position are passed, as a real tap would pass them.
        feed.performItemClick(row, feed.getPositionForView(row), 0);
        TestApp.idle();
        Fragment detail = find(main, FeedItemDetailFragment.class);
        TestApp.idleUntil(() -> TestApp.visibleTexts(detail.getView()).contains("Votes for 1"));
        assertTrue(TestApp.visibleTexts(detail.getView()).contains("Cy: looks good"));

        detail.getView().findViewById(R.id.btn_take_action).performClick();
        TestApp.idle();
        // In the detail, the same first entry reports a flag submitted on the item instead.
        chooseFirst(main, FeedItemActionFragment.class);
        TestApp.idleUntil(() -> main.getString(R.string.generic_activity_flag_submitted_toast).equals(ShadowToast.getTextOfLatestToast()));

        detail.getView().findViewById(R.id.feedItemImageView).performClick();
        Activity image = TestApp.startNext(main);
        assertEquals(FeedItemImageActivity_.class, image.getClass());
        // Tapping the full-size image closes its screen.
        image.findViewById(R.id.i_image).performClick();
        assertTrue(image.isFinishing());

        // rebuilt from its saved state, as after a rotation, the detail shows the same item
        Fragment restored = new FeedItemDetailFragment_();
        restored.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(detail));
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commitNow();
        TestApp.idleUntil(() -> TestApp.visibleTexts(restored.getView()).contains("Cy: looks good"));
        assertTrue(TestApp.visibleTexts(restored.getView()).contains("soup"));
    }

    static long newest(String token) throws Exception {
        return new JSONObject(Social.call("GET", "api/feed_items", token)).getJSONArray("feed_items").getJSONObject(0).getLong("id");
    }

    /** The feed row that shows the given text. */
    static View row(ListView feed, String text) {
        // Lets the list lay out first. Only children now on screen are searched, so a row scrolled
        // out of view is not found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            // Rows that are not GenericFeedItemView, such as a loading row, are skipped.
            if (child instanceof GenericFeedItemView && TestApp.visibleTexts(child).contains(text)) {
                return child;
            }
        }
        // The failure lists the texts on screen, to show what was there instead.
        throw new AssertionError("no row shows " + text + " in " + TestApp.visibleTexts(feed));
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fragments held by the manager but not added are skipped. The first added match wins.
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a row of a list screen (ListDisplayFragment) that is open. */
    static void choose(FragmentActivity activity, Class<? extends Fragment> type, int position) {
        ListView list = (ListView) find(activity, type).getView().findViewById(android.R.id.list);
        // A view built by the adapter for that position is passed as the clicked view, so the
        // click does not depend on the row being laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        TestApp.idle();
    }

    static void chooseFirst(FragmentActivity activity, Class<? extends Fragment> type) {
        choose(activity, type, 0);
    }
}
