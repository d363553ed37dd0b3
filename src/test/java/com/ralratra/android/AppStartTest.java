/*
 * Launches the app as a fresh install under AppTestRunner and checks that it stays on the start
 * screen. The screen must show the intro texts with sign-in and sign-up, and no Facebook session
 * may be opened.
 */
package com.ralratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.Session;
import com.ralratra.android.activity.StartActivity_;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;
import com.ralratra.apptest.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void aFreshInstallShowsTheEntryScreenWithTheIntroSignInAndSignUp() throws Exception {
        Activity activity = TestApp.launch();
        // Advances the main looper by three seconds, running what the launch posted, so any
        // activity it would start has been requested before the checks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(StartActivity_.class, activity.getClass());
        assertNull(shadowOf(activity).getNextStartedActivity());
        List<String> texts = TestApp.visibleTexts(activity);
        // The visible texts serve as the failure message, showing what the screen held.
        assertTrue(texts.toString(), texts.contains("Sign in") && texts.contains("Sign up")
                && texts.contains(activity.getString(R.string.start_welcome))
                && texts.contains(activity.getString(R.string.start_goals))
                && texts.contains(activity.getString(R.string.start_rewards)));
        // with no stored Facebook token no session is opened
        assertNull(Session.getActiveSession());
    }
}
