/*
 * Covers voting on friends' veggie photos from the feed and from the voting screen. Users and
 * photos are made over the API by Social, then one user follows the other so the photos show in
 * the feed. The voting tutorial can take the first tap, so each test finishes it and taps again.
 * Every vote is checked by reading the attendance's votes back from the server.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.GenericTutorialActivity_;
import com.ralratra.apptest.AppTestRunner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class VotingTest {

    @Test
    public void upVoteOnAFriendsPhotoComesAfterTheVotingTutorial() throws Exception {
        // Al follows Bea so that Bea's photo appears in Al's feed.
        String bea = Social.user("Bea", "bea.up@example.com"), al = Social.user("Al", "al.up@example.com");
        long photo = Social.photo(bea, "beans");
        Social.follow(al, "bea.up@example.com");
        FragmentActivity main = (FragmentActivity) Social.openFeed("al.up@example.com");
        ListView feed = (ListView) main.findViewById(R.id.feed_list);
        View row = FeedTest.row(feed, "beans");

        row.findViewById(R.id.btn_upvote).performClick();
        // When the tutorial took the first tap, no vote was stored, which the next line checks,
        // and the button is tapped again.
        if (finishTutorial(main)) {
            assertEquals(0, votes(bea, photo).length());
            row.findViewById(R.id.btn_upvote).performClick();
        }
        TestApp.idleUntil(() -> votes(bea, photo).length() == 1);
        assertTrue(votes(bea, photo).getJSONObject(0).getBoolean("opinion"));
        // The row's vote count refreshes to "1 votes".
        TestApp.idleUntil(() -> TestApp.visibleTexts(row).contains("1 votes"));
    }

    @Test
    public void downVotesTakeAReasonOrFreeTextInTheFeedAndInTheVotingScreen() throws Exception {
        String bea = Social.user("Bea", "bea.down@example.com"), al = Social.user("Al", "al.down@example.com");
        long rice = Social.photo(bea, "rice"), corn = Social.photo(bea, "corn"), kale = Social.photo(bea, "kale");
        Social.follow(al, "bea.down@example.com");
        FragmentActivity main = (FragmentActivity) Social.openFeed("al.down@example.com");
        View row = FeedTest.row((ListView) main.findViewById(R.id.feed_list), "kale");
        row.findViewById(R.id.btn_downvote).performClick();
        if (finishTutorial(main)) {
            row.findViewById(R.id.btn_downvote).performClick();
        }
        TestApp.idle();
        // Picks the first reason, whose message is expected to be "Not vegetables".
        FeedTest.chooseFirst(main, VotingReasonFragment.class);
        TestApp.idleUntil(() -> votes(bea, kale).length() == 1);
        assertEquals("Not vegetables", votes(bea, kale).getJSONObject(0).getString("message"));

        // Closing the reason screen reloads the feed, which may answer before the vote is stored.
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_reload_tab);
        TestApp.idleUntil(() -> voteMore(main, "kale") != null);
        voteMore(main, "kale").performClick();
        TestApp.idle();
        View voting = FeedTest.find(main, VotingFragment.class).getView();
        TextView message = (TextView) voting.findViewById(R.id.voting_message);
        TestApp.idleUntil(() -> message.getText().length() > 0);
        // Up-votes whatever photo the voting screen shows until "rice" comes up. The next photo
        // after rice is expected to be "corn".
        while (!message.getText().toString().equals("rice")) {
            voting.findViewById(R.id.voting_vote_up).performClick();
            TestApp.idleUntil(() -> message.getText().length() > 0);
        }
        voting.findViewById(R.id.voting_vote_up).performClick();
        TestApp.idleUntil(() -> votes(bea, rice).length() == 1 && message.getText().toString().equals("corn"));

        voting.findViewById(R.id.voting_vote_down).performClick();
        TestApp.idle();
        // The reason at index 4 opens a free-text input instead of voting straight away. The text
        // typed there becomes the vote's message.
        FeedTest.choose(main, VotingReasonFragment.class, 4);
        View input = FeedTest.find(main, MessageInputFragment.class).getView();
        ((EditText) input.findViewById(R.id.message_input)).setText("too dark");
        input.findViewById(R.id.post).performClick();
        TestApp.idleUntil(() -> votes(bea, corn).length() == 1);
        assertEquals("too dark", votes(bea, corn).getJSONObject(0).getString("message"));
    }

    /**
     * Until it has been seen (the app keeps that in memory across tests), a vote on a veggie photo
     * opens the voting tutorial instead; finishing it marks it seen.
     */
    private static boolean finishTutorial(Activity main) throws Exception {
        TestApp.idle();
        // getNextStartedActivity consumes the intent. A null result means the vote went ahead with
        // no tutorial.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        if (tutorial == null) {
            return false;
        }
        assertEquals(GenericTutorialActivity_.class.getName(), tutorial.getComponent().getClassName());
        // A RESULT_OK from the tutorial finishes it.
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, null);
        TestApp.idle();
        return true;
    }

    /** The "vote more" link of the row showing the text in the feed on screen, once it shows. */
    private static View voteMore(Activity main, String text) {
        try {
            // The row lookup throws an AssertionError while the row is not in the list. That case,
            // like a hidden link, returns null so idleUntil keeps polling.
            View more = FeedTest.row((ListView) main.findViewById(R.id.feed_list), text).findViewById(R.id.txt_vote_more);
            return more.getVisibility() == View.VISIBLE ? more : null;
        } catch (AssertionError notYet) {
            return null;
        }
    }

    private static JSONArray votes(String token, long attendance) throws Exception {
        // Reads the "vote" array of the attendance's votes, as seen by the photo's owner.
        return new org.json.JSONObject(Social.call("GET", "api/attendances/" + attendance + "/votes", token)).getJSONArray("vote");
    }
}
