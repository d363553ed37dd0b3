/*
 * Drives a veggie pact end to end in Robolectric against a live test server, and offers static
 * helpers that other tests can reuse. The HTTP helpers share one path: open builds the connection,
 * sends any form body and asserts a 200 before http or login reads the reply, so a failed request
 * stops the test at once. The UI helpers walk the real screens with TestApp idling between taps.
 * The test signs up and signs in, then takes a photo through the app's own camera activity and
 * submits it. It runs the upload service by hand, has three new users vote over the API and checks
 * the stored bytes. Last, it opens the day's detail from the reloaded pacts screen.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.camera.CameraSinglePhotoActivity_;
import com.ralratra.android.model.pact.PactTypeVeggie;
import com.ralratra.android.util.DateFormatter;
import com.ralratra.android.view.BasePager;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with the project's AppTestRunner, so the app, its main looper and the test server are all
 * available to every helper.
 */
@RunWith(AppTestRunner.class)
public class PhotoPactTest {

    /** Signs up on the server and makes a pact of the given type there; returns the session cookie. */
    public static String userWithPact(String email, int pactType) throws Exception {
        // The password must match the "secret1" that login sends, or the login request fails its
        // 200 check.
        TestServer.signUp("Pat", email, "secret1");
        String cookie = login(email);
        // Creates a pact for 3 days at stakes 5 with the caller's type. The session cookie
        // authenticates the request, and a non-200 reply fails the test inside open.
        http("POST", "api/pacts", "days_committed=3&stakes=5&pact_type=" + pactType, cookie);
        return cookie;
    }

    /**
     * Keeps only the name=value part of Set-Cookie, cut at the first ';'. For example, "s=abc;
     * Path=/" becomes "s=abc", which is ready to send back as a Cookie header.
     */
    public static String login(String email) throws Exception {
        HttpURLConnection c = open("POST", "api/users/login", "email=" + email + "&password=secret1", null);
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }

    public static JsonNode http(String method, String path, String form, String cookie) throws Exception {
        // The response stream is parsed whole as one JSON tree and closed by try-with-resources.
        try (InputStream in = open(method, path, form, cookie).getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    private static HttpURLConnection open(String method, String path, String form, String cookie) throws Exception {
        // A path that already starts with "http", such as a photo_url, is used as it is. Any other
        // path is joined straight onto the pact.api.url property with no separator added.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : System.getProperty("pact.api.url") + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            // Output must be enabled before getOutputStream is called. The form is written as
            // UTF-8 bytes.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the reply, so every caller gets back a
        // connection whose status was 200.
        assertEquals(200, c.getResponseCode());
        return c;
    }

    /** Signs in through the app and returns the main screen. */
    public static Activity signIn(String email) throws Exception {
        return ServerUser.signInThroughApp(email, "secret1");
    }

    /** Opens the activity chooser, taps the given pact type and goes through its tutorial. */
    public static void startActivityOfType(Activity main, Class<?> type) throws Exception {
        // The chooser offers the user's pacts of this week, which the main screen loads.
        TestApp.idleUntil(() -> !Pact.dataManager.getUserModel().getCurrentPacts().isEmpty());
        // Opens the chooser of activity types for this week's pacts.
        main.findViewById(R.id.start_activity).performClick();
        TestApp.idle();
        // The option to tap is the first shown view whose tag is an instance of the requested pact
        // type.
        find(main.getWindow().getDecorView(), v -> type.isInstance(v.getTag())).performClick();
        TestApp.idle();
        // Peeking leaves the intent queued for TestApp.startNext, and keeps it so the tutorial's
        // result can be routed back to it later.
        Intent tutorialIntent = shadowOf(main).peekNextStartedActivity();
        Activity tutorial = TestApp.startNext(main);
        BasePager pager = (BasePager) find(tutorial.getWindow().getDecorView(), v -> v instanceof BasePager);
        // Jumps to the last page, where the lets_go_button is expected.
        pager.setCurrentItem(pager.getPageCount() - 1);
        tutorial.findViewById(R.id.lets_go_button).performClick();
        // Hands the tutorial's result code to the main screen as its activity result for that
        // intent.
        shadowOf(main).receiveResult(tutorialIntent, shadowOf(tutorial).getResultCode(), null);
        TestApp.idle();
    }

    /**
     * Predicate applied by find to each visited view.
     */
    public interface Match {
        boolean test(View v);
    }

    /**
     * Searches depth first and checks a view before its children, returning the first shown match
     * in child order, or null. isShown also checks the ancestors, so views inside a hidden group
     * never match.
     */
    public static View find(View view, Match match) {
        if (view.isShown() && match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown. String.valueOf turns a null message into the
        // text "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void mealPhotoIsTakenUploadedAndPostedThenItsDetailShowsStatusMessageAndVotes() throws Exception {
        // The pact is created with type 3, and the test then taps the chooser entry tagged
        // PactTypeVeggie.
        userWithPact("veg1@example.com", 3);
        final Activity main = signIn("veg1@example.com");
        startActivityOfType(main, PactTypeVeggie.class);

        // Submitting with no photo shows the code's message.
        main.findViewById(R.id.submit).performClick();
        assertEquals(main.getString(R.string.error_please_take_photo), latestDialogMessage());
        // Dismissed so that the next dialog check does not see this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The app's own camera opens for the photo; its result carries the file it wrote.
        assertTrue(main.findViewById(R.id.take_photo).isShown());
        main.findViewById(R.id.take_photo).performClick();
        // Peeked before the camera starts, so the intent and its "mUri" extra stay available for
        // the result delivered below.
        Intent cameraIntent = shadowOf(main).peekNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the camera activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity camera = TestApp.startNext(main);
        assertEquals(CameraSinglePhotoActivity_.class, camera.getClass());
        Uri uri = cameraIntent.getParcelableExtra("mUri");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0x33aa33);
        // Writes a 64x48 JPEG at the file path the camera intent names, so the returned result
        // points to a real image.
        ImageIO.write(image, "jpg", new File(uri.getPath()));
        // Returns RESULT_OK with an image-capture intent whose data is the same Uri.
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, new Intent(MediaStore.ACTION_IMAGE_CAPTURE).setData(uri));
        TestApp.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.photo_row).getVisibility());

        ((EditText) main.findViewById(R.id.text)).setText("Broccoli for lunch");
        // Turns on the Facebook share toggle before submitting.
        main.findViewById(R.id.facebook_toggle).performClick();
        main.findViewById(R.id.submit).performClick();
        // A one-element array, because the polling lambda below cannot assign to a local variable.
        final Intent[] upload = new Intent[1];
        TestApp.idleUntil(() -> {
            // Each poll drains every service started so far and keeps the last TransferService
            // intent. Any other services are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                upload[0] = TransferService.class.getName().equals(i.getComponent().getClassName()) ? i : upload[0];
            }
            return upload[0] != null;
        });
        // Robolectric does not run started services by itself, so the captured TransferService is
        // created and given the upload intent with flags 0 and startId 1.
        Robolectric.buildService(TransferService.class, upload[0]).create().startCommand(0, 1);
        TestApp.idleUntil(() -> main.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));

        // The photo is in the storage and the attendance waits for votes; three voters verify it.
        JsonNode waiting = null;
        // Each of the three new voters finds the attendance by its message in their voteable list.
        // The test asserts status_code 2 before each vote. The variable waiting keeps its last
        // match across iterations.
        for (int n = 1; n <= 3; n++) {
            TestServer.signUp("Voter" + n, "veg1voter" + n + "@example.com", "secret1");
            String voter = login("veg1voter" + n + "@example.com");
            for (JsonNode a : http("GET", "api/attendances/voteable", null, voter).get("Activity")) {
                waiting = "Broccoli for lunch".equals(a.path("message").asText()) ? a : waiting;
            }
            assertEquals(2, waiting.get("status_code").asInt());
            http("POST", "api/attendances/" + waiting.get("id").asText() + "/votes", "message=Looks+green&opinion=true", voter);
        }
        // photo_url is absolute, so open uses it unchanged. The first two bytes, 0xFF and 0xD8,
        // are the JPEG start-of-image marker, which shows that the uploaded file is stored.
        try (InputStream in = open("GET", waiting.get("photo_url").asText(), null, null).getInputStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // Back on the pacts screen, reloaded, the day's circle opens the photo's detail.
        while (((FragmentActivity) main).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            main.onBackPressed();
            TestApp.idle();
        }
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_reload_tab);
        // The day circle only counts once it has a click listener, which the check takes as the
        // sign that the reloaded data has arrived.
        TestApp.idleUntil(() -> find(main.getWindow().getDecorView(), v -> v.getId() == R.id.day_activity_circle && v.hasOnClickListeners()) != null);
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.day_activity_circle && v.hasOnClickListeners()).performClick();
        // The expected vote line is formatted from the third voter's name and message.
        final String vote = main.getString(R.string.veggie_detail_vote_message, "Voter3", "Looks green");
        TestApp.idleUntil(() -> TestApp.visibleTexts(main).contains(vote));
        List<String> texts = TestApp.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Broccoli for lunch"));
        // The detail title carries today's date in the app's month-day format.
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.portrait_title_veggie_activity_authorized,
                DateFormatter.getFormat(main, DateFormatter.FormatType.MONTH_DAY).format(new Date()))));
    }
}
