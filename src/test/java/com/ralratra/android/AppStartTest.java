package com.ralratra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralratra.android.activity.StartActivity_;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralratra.apptest.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AppStartTest {

    @Test
    public void aFreshInstallShowsTheEntryScreenWithSignInAndSignUp() throws Exception {
        Activity activity = TestApp.launch();

        assertEquals(StartActivity_.class, activity.getClass());
        List<String> texts = TestApp.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Sign in") && texts.contains("Sign up"));
    }
}
