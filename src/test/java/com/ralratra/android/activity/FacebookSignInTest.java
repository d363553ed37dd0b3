/*
 * Drives Facebook sign-in from the start screen twice: first with a session whose token the server
 * does not know, expecting the incorrect-login alert, and then with a token posted to the server
 * beforehand, expecting the main tab screen. openFacebookSession puts an open, active session in
 * place as the Facebook login would, and the sign-in button then uses it.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.facebook.FacebookHelper;
import com.ralratra.apptest.AppTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class FacebookSignInTest {

    /** An open Facebook session holding the token, as the Facebook login would leave it. */
    public static void openFacebookSession(String token) {
        Session session = new Session(RuntimeEnvironment.getApplication());
        // Both time arguments are null, and the token is marked as a test-user token carrying the
        // app's read permissions.
        session.open(AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.TEST_USER,
                Arrays.asList(FacebookHelper.READ_PERMISSIONS)), null);
        // Making it the active session is what lets the app's sign-in button find it.
        Session.setActiveSession(session);
    }

    @Test
    public void signInWithAnOpenFacebookSessionOpensTheMainScreenAndAnUnknownAccountShowsTheError() throws Exception {
        // Posts fb-known to the server's Facebook endpoint before the app starts; fb-unknown is
        // never posted, and the test expects the server to reject it.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pact.api.url") + "api/users/facebook").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write("facebook_token=fb-known&download_id=0".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());

        Activity start = TestApp.launch();
        start.findViewById(R.id.signInButton).performClick();
        final Activity signIn = TestApp.startNext(start);

        openFacebookSession("fb-unknown");
        signIn.findViewById(R.id.facebookSignInButton).performClick();
        // A progress dialog is also an alert dialog and shows while the request runs, so the wait
        // skips it and ends only on the alert that follows.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signIn.getString(R.string.errorIncorrectLogin), shadowOf(error).getMessage().toString());
        error.dismiss();

        // The active session is replaced before the second click, so the retry sends the known
        // token.
        openFacebookSession("fb-known");
        signIn.findViewById(R.id.facebookSignInButton).performClick();
        // peek leaves the intent queued, so the get below can pop it.
        TestApp.idleUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
