/*
 * Checks e-mail sign-in end to end through the app's own views, with the account created directly
 * on the test server. From the start screen the sign-in button opens the sign-in activity. A wrong
 * password must raise the incorrect-login alert, and after that alert is dismissed the right
 * password must start the main tab activity.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SignInTest {

    @Test
    public void signInWithEmailAndPasswordOpensTheMainScreenAndAWrongPasswordShowsTheError() throws Exception {
        // The account exists only on the server, so the app can reach the sign-in screen without
        // going through sign-up.
        TestServer.signUp("Ann", "ann@example.com", "secret1");
        Activity start = TestApp.launch();
        start.findViewById(R.id.signInButton).performClick();
        final Activity signIn = TestApp.startNext(start);
        assertEquals(SignInActivity_.class, signIn.getClass());

        ((EditText) signIn.findViewById(R.id.email)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // ProgressDialog is a subclass of AlertDialog, so the wait skips the loading spinner and
        // ends only once the real error alert is the latest dialog.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signIn.getString(R.string.errorIncorrectLogin), shadowOf(error).getMessage().toString());
        error.dismiss();

        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.sign_in_button).performClick();
        // Sign-in finishes asynchronously, so the test idles until a start is queued; peek leaves
        // that start in place for the get below.
        TestApp.idleUntil(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
