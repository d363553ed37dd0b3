/*
 * Drives the health claims screens against the test server, with a camera shadow so that photos
 * can be taken in the JVM. Claims are seeded through the health API with statuses set on the
 * server. The tests check the list and each status's detail, adding photos to a claim missing
 * details, and a new claim that passes through the tutorial, camera, review, gallery and
 * confirmation screens. Uploads go through the S3 transfer utility. Its service is created before
 * confirming and is fed the app's queued service intents by hand while the main looper is held.
 * The tests then wait until the server records the attachment URLs and serves them.
 */
package com.ralratra.android.health;

import static com.ralratra.android.health.HealthLoginTest.healthSend;
import static com.ralratra.android.health.HealthLoginTest.healthUser;
import static com.ralratra.android.health.HealthLoginTest.openHealthScreen;
import static com.ralratra.android.health.HealthLoginTest.signInThroughApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.CreateClaimTutorialActivity_;
import com.ralratra.android.activity.camera.ClaimsAddPhotosActivity_;
import com.ralratra.android.aws.AwsPactUtils;
import com.ralratra.android.view.BasePager;
import com.ralratra.android.model.health.ClaimModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(AppTestRunner.class)
@Config(shadows = ClaimsTest.HostCamera.class)
public class ClaimsTest {

    /** The device's camera: it focuses at once and a picture taken hands the JPEG callback an image. */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        /**
         * Calls only the JPEG callback, synchronously, with a four-byte array; the shutter, raw
         * and postview callbacks are not called. The new-claim test later expects each uploaded
         * file to have that length of 4.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9}, null);
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports focus success at once on the calling thread, so a capture that waits for
            // focus goes ahead immediately.
            callback.onAutoFocus(true, null);
        }
    }

    /**
     * Signs in and opens the claims screen from the health settings. It then waits until no
     * progress dialog is showing, that is, until the latest dialog is either not a ProgressDialog
     * or no longer showing.
     */
    private static ClaimsListActivity openClaims(String email) throws Exception {
        FragmentActivity main = signInThroughApp(email);
        final ClaimsListActivity claims = (ClaimsListActivity) openHealthScreen(main, R.string.settings__view_claims);
        TestApp.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return claims;
    }

    private static void tapAddClaim(ListView list) {
        // The add-claim entry is the list's last item. Its view is built fresh from the adapter
        // and clicked directly, not through the list's item click.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        TestApp.idle();
    }

    private static View fragmentView(FragmentActivity activity, String tag) {
        // findFragmentByTag gives null for an unknown tag, so a missing fragment throws a
        // NullPointerException here.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void theListShowsTheClaimsAndAClaimsDetailShowsItsStatus() throws Exception {
        healthUser("claims@example.com");
        // %5B%5D is a URL-encoded empty JSON array, so each claim is created with no images.
        healthSend("claims@example.com", "POST", "api/health/claims", "title=Dentist&images=%5B%5D");
        // The X-ray claim gets status 1 and a message; the detail checks below expect that message
        // in the missing-details panel, with no table.
        TestServer.SERVER.setClaimStatus(claimId(healthSend("claims@example.com", "POST", "api/health/claims", "title=X-ray&images=%5B%5D")),
                1, "message", "Please add the itemized bill");
        BigDecimal[] amounts = new BigDecimal[10];
        for (int i = 0; i < 10; i++) {
            // Ten distinct amounts, 100.00 through 109.00. Scale 2 makes each one print with two
            // decimals; for example amounts[3] is 103.00 and is expected as $103.00 in the copay
            // cell.
            amounts[i] = new BigDecimal(100 + i).setScale(2);
        }
        TestServer.SERVER.setClaimStatus(claimId(healthSend("claims@example.com", "POST", "api/health/claims", "title=Surgery&images=%5B%5D")),
                2, "total_bill", amounts[0], "plan_pays", amounts[1], "user_pays", amounts[2], "copay", amounts[3], "primary_pays", amounts[4],
                "pact_pays", amounts[5], "remaining_deductible", amounts[6], "total_deductible", amounts[7], "used_deductible", amounts[8],
                "deductible", amounts[9]);
        final ClaimsListActivity claims = openClaims("claims@example.com");
        // Three claims give five rows, and the single claim in the next test gives three, so the
        // list holds two rows that are not claims; one of them is the last-row add entry that
        // tapAddClaim clicks.
        TestApp.idleUntil(() -> claims.mClaimsList.getCount() == 5);
        assertTrue(TestApp.visibleTexts(claims).contains("Dentist"));
        View detail = openDetail(claims, "Dentist");
        assertTrue(TestApp.visibleTexts(detail).toString(), TestApp.visibleTexts(detail).contains("Processing…"));
        // A claim with no status set shows Processing… and hides the payment table.
        assertEquals(View.GONE, detail.findViewById(R.id.table_wrapper).getVisibility());

        detail = openDetail(claims, "X-ray");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.missing_wrapper).getVisibility());
        assertEquals("Please add the itemized bill", ((TextView) detail.findViewById(R.id.missing_detail)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.table_wrapper).getVisibility());

        detail = openDetail(claims, "Surgery");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.table_wrapper).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.missing_wrapper).getVisibility());
        int[] ids = {R.id.table_list_total, R.id.table_list_plan_pays, R.id.table_list_user_pays, R.id.table_list_copay,
                R.id.table_list_primary_pays, R.id.table_list_pact_pays, R.id.table_list_remaining_deductible,
                R.id.table_list_total_deductible, R.id.table_list_used_deductible, R.id.table_list_deductible};
        // The cells are in the same order as the amounts sent, so cell i must read $ followed by
        // amounts[i].
        for (int i = 0; i < ids.length; i++) {
            assertEquals("$" + amounts[i], ((TextView) detail.findViewById(ids[i])).getText().toString());
        }
        assertEquals(claims.getString(R.string.view_used_claim), ((TextView) detail.findViewById(R.id.view_text)).getText().toString());
    }

    /**
     * Android runs the transfer service that the S3 client starts for each photo, while the
     * main thread has yet to save the claim (which then deletes the photo files).
     */
    /** The app's upload service, running before the uploads start, as it may on a device. */
    private static TransferService transferService() {
        // The service is only created here, not started; runTransfers later passes it each start
        // intent itself.
        return Robolectric.buildService(TransferService.class).create().get();
    }

    /**
     * Runs the tapped button's own message only, then hands the app's upload requests to the service
     * and waits for the uploads, with the main looper held meanwhile: the screen, finishing on the
     * claim's answer, deletes the photos, and on a device the uploads have read them by then.
     */
    private static void runTransfers(TransferService transfer, int photos) throws Exception {
        // Exactly one main-looper message runs, so the rest of the confirm flow stays queued while
        // the uploads go on.
        shadowOf(Looper.getMainLooper()).runOneTask();
        TransferUtility transfers = AwsPactUtils.getTransferUtility(RuntimeEnvironment.getApplication());
        // Allows the uploads up to 20 seconds and stops early once the count of completed uploads
        // reaches photos. Running out of time does not fail here; the later server wait then
        // catches a missing upload.
        long end = System.currentTimeMillis() + 20000;
        for (int started = 0; System.currentTimeMillis() < end
                && transfers.getTransfersWithTypeAndState(TransferType.UPLOAD, TransferState.COMPLETED).size() < photos; ) {
            // Each poll takes one queued service start. Starts for other services are dropped, and
            // each TransferService start gets the next start id: 1, 2, and so on.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(TransferService.class.getName())) {
                transfer.onStartCommand(service, 0, ++started);
            }
            // A short pause between polls lets the upload threads progress.
            Thread.sleep(20);
        }
    }

    @Test
    public void aClaimMissingDetailsTakesMorePhotosAndTheUpdateUploadsThem() throws Exception {
        healthUser("morephotos@example.com");
        long id = claimId(healthSend("morephotos@example.com", "POST", "api/health/claims", "title=X-ray&images=%5B%5D"));
        TestServer.SERVER.setClaimStatus(id, 1, "message", "Please add the itemized bill");
        final ClaimsListActivity claims = openClaims("morephotos@example.com");
        // One claim yields three list rows.
        TestApp.idleUntil(() -> claims.mClaimsList.getCount() == 3);
        openDetail(claims, "X-ray").findViewById(R.id.attachments).performClick();
        TestApp.idle();
        View confirmation = fragmentView(claims, "com.ralratra.android.health.ClaimsConfirmationFragment");
        GridView grid = (GridView) confirmation.findViewById(R.id.view_claim_confirmation_grid);
        // The grid starts with a count of 1 before any photo is added; the photo taken below
        // raises it to 2.
        assertEquals(1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        TestApp.idle();
        Intent addIntent = shadowOf(claims).peekNextStartedActivity();
        // Permissions are granted before the camera activity starts so it can use the camera
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity camera = TestApp.startNext(claims);
        assertEquals(ClaimsAddPhotosActivity_.class, camera.getClass());
        camera.findViewById(R.id.capture_button).performClick();
        // The camera screen's counter shows 1 once the picture callback has stored the photo.
        TestApp.idleUntil(() -> TestApp.visibleTexts(camera).contains("1"));
        camera.findViewById(R.id.done).performClick();
        // Done finishes the camera screen at once. Its result is then delivered to the claims list
        // under the request intent peeked earlier.
        assertTrue(camera.isFinishing());
        shadowOf(claims).receiveResult(addIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TestApp.idle();
        assertEquals(2, grid.getCount());

        confirmation.findViewById(R.id.button_next).performClick();
        TestApp.idle();
        // Created before the dialog's positive button is pressed, so the service exists when the
        // app queues upload starts.
        TransferService transfer = transferService();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTransfers(transfer, 1);
        // An /eobs/ URL in the server's claims shows that the update uploaded the new photo and
        // saved its link.
        TestApp.idleUntil(() -> healthSend("morephotos@example.com", "GET", "api/health/claims", "").contains("/eobs/"));
    }

    static long claimId(String reply) {
        // Takes the digits after "claim":{"id": — for a reply {"claim":{"id":12,...}} this gives
        // 12. A reply without that shape leaves the whole text unchanged, and parseLong then
        // throws NumberFormatException.
        return Long.parseLong(reply.replaceAll("(?s).*\"claim\":\\{\"id\":(\\d+).*", "$1"));
    }

    /** Taps the claim with that title in the list and returns its detail's view. */
    private static View openDetail(ClaimsListActivity claims, String title) {
        // Skips rows that are not ClaimModel items and matches on the title. It clicks with the
        // position as the id, and checks the detail's title before returning the view.
        for (int i = 0; i < claims.mClaimsList.getCount(); i++) {
            Object item = claims.mClaimsList.getItemAtPosition(i);
            if (item instanceof ClaimModel && title.equals(((ClaimModel) item).getTitle())) {
                claims.mClaimsList.performItemClick(null, i, i);
                TestApp.idle();
                View detail = fragmentView(claims, "com.ralratra.android.health.ClaimDetailFragment");
                assertEquals(title, ((TextView) detail.findViewById(R.id.claim_title)).getText().toString());
                return detail;
            }
        }
        throw new AssertionError("no claim " + title);
    }

    @Test
    public void aNewClaimTakesPhotosReviewsThemAndTheConfirmationUploadsThemAndCreatesTheClaim() throws Exception {
        healthUser("newclaim@example.com");
        // With a bank account on file, the add entry starts the tutorial, not the direct-deposit
        // prompt seen in the last test.
        healthSend("newclaim@example.com", "POST", "api/health/bank_accounts", "href=/bank_accounts/BA9");
        final ClaimsListActivity claims = openClaims("newclaim@example.com");
        // Waits until the accounts have loaded, since the add entry's choice between prompt and
        // tutorial depends on them.
        TestApp.idleUntil(() -> claims.mBankAccounts != null);
        tapAddClaim(claims.mClaimsList);
        Intent tutorialIntent = shadowOf(claims).peekNextStartedActivity();
        Activity tutorial = TestApp.startNext(claims);
        assertEquals(CreateClaimTutorialActivity_.class, tutorial.getClass());
        BasePager pager = (BasePager) tutorial.findViewById(R.id.tutorial_pager);
        // Jumps to the last tutorial page before tapping the lets-go button.
        pager.setCurrentItem(pager.getPageCount() - 1);
        tutorial.findViewById(R.id.lets_go_button).performClick();
        // Only the tutorial's result code is passed back; the camera screen started next is what
        // the list launches in answer.
        shadowOf(claims).receiveResult(tutorialIntent, shadowOf(tutorial).getResultCode(), null);
        TestApp.idle();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        final FragmentActivity camera = (FragmentActivity) TestApp.startNext(claims);
        camera.findViewById(R.id.capture_button).performClick();
        TestApp.idleUntil(() -> TestApp.visibleTexts(camera).contains("1"));
        Thread.sleep(5); // a photo's file is named by the millisecond it is taken
        camera.findViewById(R.id.capture_button).performClick();
        TestApp.idleUntil(() -> TestApp.visibleTexts(camera).contains("2"));
        // The last-picture thumbnail opens the review grid holding both photos.
        camera.findViewById(R.id.last_picture).performClick();
        TestApp.idle();
        View review = fragmentView(camera, "com.ralratra.android.health.ClaimsReviewFragment");
        GridView grid = (GridView) review.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());
        // Opening the second photo should show the gallery titled as photo 2 of 2.
        grid.performItemClick(null, 1, 1);
        TestApp.idle();
        View gallery = fragmentView(camera, "com.ralratra.android.health.GalleryReviewFragment");
        assertEquals(camera.getString(R.string.frag_gallery_review_title, 2, 2),
                ((android.widget.TextView) gallery.findViewById(R.id.title)).getText().toString());
        gallery.findViewById(R.id.done).performClick();
        TestApp.idle();

        // After the gallery's Done, the confirmation fragment is in the camera activity, not in
        // the claims list.
        View confirmation = fragmentView(camera, "com.ralratra.android.health.ClaimsConfirmationFragment");
        // A photo opens the gallery again; closing it comes back to the confirmation.
        GridView photos = (GridView) confirmation.findViewById(R.id.view_claim_confirmation_grid);
        photos.performItemClick(null, photos.getCount() - 1, 0);
        TestApp.idle();
        fragmentView(camera, "com.ralratra.android.health.GalleryReviewFragment").findViewById(R.id.done).performClick();
        TestApp.idle();
        ((EditText) confirmation.findViewById(R.id.view_claim_confirmation_title_edit)).setText("Eye exam");
        confirmation.findViewById(R.id.button_next).performClick();
        TestApp.idle();
        // The confirmation asks first. Its dialog is taken before the transfer service is prepared
        // and the positive button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        TransferService transfer = transferService();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTransfers(transfer, 2);
        // The camera screen finishes, with RESULT_OK, only after the claim is saved.
        TestApp.idleUntil(() -> camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String server = healthSend("newclaim@example.com", "GET", "api/health/claims", "");
        assertTrue(server, server.contains("\"title\":\"Eye exam\""));
        // Takes the text between "attachments":[" and the next "], then splits it on ",". Two
        // photos should give two URLs.
        String[] urls = server.split("\"attachments\":\\[\"")[1].split("\"\\]")[0].split("\",\"");
        assertEquals(server, 2, urls.length);
        for (final String url : urls) {
            assertTrue(url, url.contains("/eobs/"));
            // Waits until each URL serves 200, then checks that the body is 4 long, the size of
            // the array the camera shadow supplies.
            TestApp.idleUntil(() -> ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200);
            assertEquals(4, HealthLoginTest.body((HttpURLConnection) new URL(url).openConnection()).length());
        }
    }

    @Test
    public void withoutABankAccountANewClaimAsksForDirectDepositFirst() throws Exception {
        healthUser("nobank@example.com");
        ClaimsListActivity claims = openClaims("nobank@example.com");
        // Without a bank account the add entry shows the direct-deposit prompt. Its Next button is
        // expected to start AddBankAccountActivity_, which is checked by class name only.
        tapAddClaim(claims.mClaimsList);
        fragmentView(claims, ClaimDirectDepositPromptFragment.TAG).findViewById(R.id.button_next).performClick();
        TestApp.idle();
        assertEquals(AddBankAccountActivity_.class.getName(),
                shadowOf(claims).getNextStartedActivity().getComponent().getClassName());
    }
}
