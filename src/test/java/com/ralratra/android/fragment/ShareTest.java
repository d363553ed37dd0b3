package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ToggleButton;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareTest {

    @Test
    public void sharingThePactsScreenNeedsAPlatformAndFacebookAndTwitterFailWithoutTheirServices() throws Exception {
        Social.user("Al", "al.share@example.com");
        FragmentActivity main = (FragmentActivity) Social.signIn("al.share@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_share_tabs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View share = FeedTest.find(main, ShareFragment.class).getView();

        ToggleButton facebook = (ToggleButton) share.findViewById(R.id.toggle_facebook);
        ToggleButton twitter = (ToggleButton) share.findViewById(R.id.toggle_twitter);
        if (facebook.isChecked()) {
            facebook.performClick();
        }
        if (twitter.isChecked()) {
            twitter.performClick();
        }
        share.findViewById(R.id.profile_share_button).performClick();
        TestApp.idle();
        assertEquals(main.getString(R.string.must_choose_platform), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        facebook.performClick();
        TestApp.idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(main.getString(R.string.facebook_login_failed), ShadowToast.getTextOfLatestToast());

        twitter.performClick();
        TestApp.idleUntil(() -> main.getString(R.string.share_twitter_auth_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twitter.isChecked());
    }
}
