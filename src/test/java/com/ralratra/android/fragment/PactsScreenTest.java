/*
 * Exercises the pacts tab of the main screen: starting and adding pacts through the activity-type
 * chooser, scheduling and cancelling a break, and uploading a profile picture taken with the
 * camera. Sign-in and dialog lookups come from MainScreenTest. The local helpers open the chooser,
 * confirm a dialog and list the pacts as type:days:stakes strings, so tests can wait on the list
 * after server reloads. The sign-in's pact string uses the same form: the break test starts from
 * 1:3:5 and ends at 1:4:5.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainScreenTest;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.activity.camera.CameraSinglePhotoActivity_;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.view.BasePager;
import com.ralratra.android.view.BaseStepper;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.apptest.AppTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PactsScreenTest {

    /**
     * Opens the chooser with the start-activity button and returns its icon at the given index;
     * the tests use 0 for the signed-in pact's type and 2 for another type.
     */
    private static View chooserIcon(MainTabActivity_ main, int index) {
        main.findViewById(R.id.start_activity).performClick();
        TestApp.idle();
        return ((LinearLayout) main.findViewById(R.id.start_activity_type_chooser)).getChildAt(index);
    }

    /** The pacts the pacts list holds, as "type:days:stakes". */
    static String listed(Activity main) {
        // Rows that are not PactModel are skipped; each pact adds its type, days and stakes joined
        // by colons plus a trailing space, so a single 1:4:5 pact yields "1:4:5 ".
        android.widget.Adapter rows = ((android.widget.ListView) main.findViewById(R.id.pacts_list)).getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof PactModel) {
                PactModel p = (PactModel) rows.getItem(i);
                out.append(p.getPactType().getType() + ":" + p.getDaysCommitted() + ":" + p.getStakes() + " ");
            }
        }
        return out.toString();
    }

    /**
     * Idles after the click so the dialog's handlers run before the caller checks anything.
     */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void theChooserStartsAPactOfAType() throws Exception {
        MainTabActivity_ main = MainScreenTest.signIn("chooser1@example.com", "1:3:5");
        chooserIcon(main, 0).performClick();
        Intent tutorial = shadowOf(main).peekNextStartedActivity();
        Activity page = TestApp.startNext(main);
        // the pact's tutorial is forced: back keeps it open until its last page
        page.onBackPressed();
        assertFalse(page.isFinishing());
        ((BasePager) page.findViewById(R.id.tutorial_pager)).setCurrentItem(1);
        page.findViewById(R.id.lets_go_button).performClick();
        shadowOf(main).receiveResult(tutorial, shadowOf(page).getResultCode(), null);
        TestApp.idle();
        assertEquals(WorkoutTypeActivity_.class, TestApp.startNext(main).getClass());
    }

    @Test
    public void theChooserAddsAPactOfAnotherType() throws Exception {
        MainTabActivity_ main = MainScreenTest.signIn("add1@example.com", "1:3:5");
        // Index 2 is a type the user has no pact for, so the app asks whether to add one, with the
        // veggie pact's name in the title.
        chooserIcon(main, 2).performClick();
        AlertDialog add = MainScreenTest.nextAlert();
        assertEquals(main.getString(R.string.dialog_add_pact_title, main.getString(R.string.pact_veggie_name)),
                shadowOf(add).getTitle().toString());
        ok(add);
        AddPactFragment addPact = MainScreenTest.shown(main, AddPactFragment.class);
        View days = addPact.getView().findViewById(R.id.days);
        days.findViewById(R.id.minus_button).performClick();
        View stakes = addPact.getView().findViewById(R.id.stakes);
        // Stakes is pressed down three times and ends at 5, then up once; the list check below
        // expects 3:6:10 after these changes.
        for (int i = 0; i < 3; i++) {
            stakes.findViewById(R.id.minus_button).performClick();
        }
        assertEquals(5, ((PlusMinusWidget) stakes).getValue());
        stakes.findViewById(R.id.plus_button).performClick();
        assertEquals(6, ((android.view.ViewGroup) addPact.getView().findViewById(R.id.visual_wrapper)).getChildCount());
        addPact.getView().findViewById(R.id.start_pact).performClick();
        // Starting the pact opens a tutorial; once it is answered OK, the test waits for 3:6:10 in
        // the list and for the add form to be gone.
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, new Intent());
        TestApp.idleUntil(() -> listed(main).contains("3:6:10"));
        assertEquals(null, MainScreenTest.shown(main, AddPactFragment.class));
    }

    @Test
    public void aBreakIsScheduledFromAPactRowAndCancelled() throws Exception {
        MainTabActivity_ main = MainScreenTest.signIn("break1@example.com", "1:3:5");
        // The edit link and then the scheduled-change text open the break scheduler.
        main.findViewById(R.id.edit_link_button).performClick();
        TestApp.idle();
        main.findViewById(R.id.scheduled_change_description).performClick();
        TestApp.idle();
        ScheduleBreakFragment schedule = MainScreenTest.shown(main, ScheduleBreakFragment.class);
        // a break can't start before this week's pact locks
        BaseStepper startStepper = (BaseStepper) schedule.getView().findViewById(R.id.schedule_break_stepper_start);
        String earliest = startStepper.getText();
        startStepper.findViewById(R.id.minus_divider).performClick();
        assertEquals(earliest, startStepper.getText());
        schedule.getView().findViewById(R.id.schedule_break_submit).performClick();
        // Submitting shows the success dialog, and confirming it closes the scheduler.
        AlertDialog done = MainScreenTest.nextAlert();
        assertEquals(main.getString(R.string.schedule_break_success_title), shadowOf(done).getTitle().toString());
        ok(done);
        assertEquals(null, MainScreenTest.shown(main, ScheduleBreakFragment.class));

        // dismissed, the success reloads the list (an edit tapped before the reload is undone by it)
        TestApp.idleUntilAnswered();
        // Because the test waits for the answer first, this second edit comes after the reload.
        main.findViewById(R.id.edit_link_button).performClick();
        TestApp.idle();
        main.findViewById(R.id.scheduled_change_description).performClick();
        TestApp.idle();
        schedule = MainScreenTest.shown(main, ScheduleBreakFragment.class);
        // Reopened, the scheduler shows the break info; confirming its cancel leads to setting
        // next week's pact.
        assertEquals(View.VISIBLE, schedule.getView().findViewById(R.id.schedule_break_info).getVisibility());
        schedule.getView().findViewById(R.id.schedule_break_cancel).performClick();
        ok(MainScreenTest.nextAlert());
        // the break runs now: ending it sets next week's pact
        CancelBreakSetPactFragment setPact = MainScreenTest.shown(main, CancelBreakSetPactFragment.class);
        // Days go up by one, so after the done dialog the list must read exactly "1:4:5 ".
        setPact.getView().findViewById(R.id.days_changer).findViewById(R.id.plus_button).performClick();
        setPact.getView().findViewById(R.id.save).performClick();
        done = MainScreenTest.nextAlert();
        assertEquals(main.getString(R.string.cancel_break_done_title), shadowOf(done).getTitle().toString());
        ok(done);
        assertEquals(null, MainScreenTest.shown(main, CancelBreakSetPactFragment.class));
        TestApp.idleUntil(() -> listed(main).equals("1:4:5 "));
    }

    @Test
    public void theProfilePictureIsTakenWithTheCameraAndUploaded() throws Exception {
        String cookie = MainScreenTest.signUp("picture1@example.com");
        MainTabActivity_ main = MainScreenTest.openMain("picture1@example.com", false);
        // The camera permission is granted before the tap, so the tap starts the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.profile_picture).performClick();
        Intent cameraIntent = shadowOf(main).peekNextStartedActivity();
        assertEquals(CameraSinglePhotoActivity_.class, TestApp.startNext(main).getClass());
        // The request carries the target Uri in its mUri extra; a blank 64 by 48 RGB JPEG is
        // written to that path, and the Uri is returned as the result data.
        Uri uri = cameraIntent.getParcelableExtra("mUri");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(uri.getPath()));
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, new Intent().setData(uri));
        // Upload is confirmed once the user's profile, fetched with the sign-up cookie, has a
        // profile_picture value beginning with http.
        TestApp.idleUntil(() -> MainScreenTest.body(MainScreenTest.send("GET", "api/users/me", null, cookie)).contains("\"profile_picture\":\"http"));
    }
}
