/*
 * Checks that a user who has already signed in through the app is sent straight to the main tab
 * screen on launch, by reading the next activity the launcher activity starts.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EntryRoutingTest {

    @Test
    public void aSignedInUserGoesStraightToTheMainScreen() throws Exception {
        TestServer.signUp("Ed", "ed@example.com", "secret1");
        ServerUser.signInThroughApp("ed@example.com", "secret1");

        // getNextStartedActivity pops the intent the launcher activity started during setup, and
        // its component names the screen it routed to.
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(TestApp.launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
