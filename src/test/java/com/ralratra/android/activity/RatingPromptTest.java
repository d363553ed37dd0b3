/*
 * Checks the rating prompt on the main screen and what its yes and feedback buttons do. prompt
 * seeds the rating preferences with this build's version code, a first use 31 days back and a use
 * count, then signs in and finds the shown dialog by its rating text view. Each test clicks one
 * button, then reads the intent the activity started and the ratedCurrentVersion flag.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class RatingPromptTest {

    /**
     * Set by prompt, because each test reads the intents this activity started.
     */
    private MainTabActivity_ main;

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appirater", Context.MODE_PRIVATE);
    }

    /** Signs in after enough launches over a month, so the main screen prompts for a rating. */
    private Dialog prompt(String email) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Read from the package manager so the stored version matches whatever versionCode the
        // build has.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // 31L keeps the product in long arithmetic: 31 × 24 × 3600 × 1000 is 2,678,400,000 ms,
        // above the int maximum of 2,147,483,647, so int arithmetic would overflow. commit writes
        // synchronously, before sign-in reads the preferences.
        prefs().edit().putInt("version", version).putLong("firstUseDate", System.currentTimeMillis() - 31L * 24 * 3600 * 1000)
                .putInt("useCount", 19).commit();
        main = MainScreenTest.signIn(email);
        TestApp.idle();
        // The first shown dialog that holds the rating text view is the prompt; if none does,
        // AssertionError is thrown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.rating_dialog_textview) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no rating prompt");
    }

    @Test
    public void yesOpensTheAppsStorePageAndIsNotAskedAgain() throws Exception {
        Dialog rating = prompt("rateyes@example.com");
        rating.findViewById(R.id.rating_dialog_button_yes).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralratra.android", store.getDataString());
        assertTrue(prefs().getBoolean("ratedCurrentVersion", false));
    }

    @Test
    public void feedbackWritesAnEmailToSupportAndCountsAsRated() throws Exception {
        Dialog rating = prompt("ratemail@example.com");
        rating.findViewById(R.id.rating_dialog_button_feedback).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started activity is a chooser, and the email intent is carried in its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("App feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(prefs().getBoolean("ratedCurrentVersion", false));
        assertTrue(!rating.isShowing());
    }
}
