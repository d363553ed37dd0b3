package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class EntryRoutingTest {

    @Test
    public void aFreshInstallShowsTheIntroAndASignedInUserGoesStraightToTheMainScreen() throws Exception {
        Activity start = TestApp.launch();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        List<String> texts = TestApp.visibleTexts(start);
        assertTrue(texts.toString(), texts.contains(start.getString(R.string.start_welcome))
                && texts.contains(start.getString(R.string.start_goals)) && texts.contains(start.getString(R.string.start_rewards)));
        assertNull(shadowOf(start).getNextStartedActivity());

        TestServer.signUp("Ed", "ed@example.com", "secret1");
        start.findViewById(R.id.signInButton).performClick();
        final Activity signIn = TestApp.startNext(start);
        ((EditText) signIn.findViewById(R.id.email)).setText("ed@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        TestApp.idleUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(TestApp.launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
