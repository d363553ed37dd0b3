package com.ralratra.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralratra.apptest.AppTestRunner;

/**
 * The start command (see README): launches the app under Robolectric and prints what its first
 * screen shows. Not a test of its own: surefire runs it only when asked with -Dtest=AppStart.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = TestApp.launch();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : TestApp.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
