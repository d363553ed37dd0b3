package com.ralratra.android.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShareTest {

    @Test
    public void sharingThePactsScreenNeedsAPlatformFacebookFailsWithoutItsServiceAndTwitterSignsInAndPostsTheScreenshot() throws Exception {
        String token = Social.user("Al", "al.share@example.com");
        FragmentActivity main = (FragmentActivity) Social.signIn("al.share@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_share_tabs);
        // Advances the main looper by two seconds so the share fragment can appear before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View share = FeedTest.find(main, ShareFragment.class).getView();

        ToggleButton facebook = (ToggleButton) share.findViewById(R.id.toggle_facebook);
        ToggleButton twitter = (ToggleButton) share.findViewById(R.id.toggle_twitter);
        // The toggles may already be checked, so both are switched off to make the submit below
        // have no platform.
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
        // Turning Facebook on starts the Facebook login activity. Cancelling it must produce the
        // facebook_login_failed toast.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        assertEquals(main.getString(R.string.facebook_login_failed), ShadowToast.getTextOfLatestToast());
        // Taps the Facebook toggle a second time before moving on to Twitter.
        facebook.performClick();
        TestApp.idle();

        // Twitter instead. On its authorize page the user approves; it sends the verifier to the app's callback,
        // which brings the main screen back to the front.
        twitter.performClick();
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The started activity's data string is the authorize URL.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(main).getNextStartedActivity().getDataString()).openConnection();
        // Redirects are not followed, so that the Location header, which holds the callback with
        // the verifier, can be read.
        page.setInstanceFollowRedirects(false);
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // Checks that the manifest routes the callback Uri to the main tab activity.
        assertEquals(MainTabActivity_.class.getName(), main.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause, new intent, then resume: this is the order in which an already-running activity
        // receives a new intent.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnNewIntent(main, callback);
        instrumentation.callActivityOnResume(main);
        // Waits until the server lists a permission with api_service_id 11 for this user.
        TestApp.idleUntil(() -> Social.call("GET", "api/permissions", token).contains("\"api_service_id\":11"));
        TestApp.idleUntilAnswered();
        assertTrue(twitter.isChecked());

        // The share text is read before posting, because the posted status must start with it.
        String text = ((EditText) share.findViewById(R.id.share_text)).getText().toString();
        share.findViewById(R.id.profile_share_button).performClick();
        TestApp.idleUntil(() -> main.getString(R.string.share_twitter_posted).equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> statuses = TestServer.SERVER.twitter.statuses();
        // The last status in the list is the one this share just posted.
        Map<String, Object> status = statuses.get(statuses.size() - 1);
        assertTrue(status.toString(), ((String) status.get("text")).startsWith(text) && ((String) status.get("text")).endsWith(" @demoapp"));
        // The first four bytes of the media must be the PNG signature, so the screenshot was
        // attached as a PNG.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf((byte[]) status.get("media"), 4));
    }
}
