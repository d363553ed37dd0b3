/*
 * Schedules a break that starts one step later than the default, then cancels it from the same
 * screen. The test checks the already-set message, the cancel dialogs, and that the pacts a week
 * ahead carry no processing_status 41.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainScreenTest;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class UpcomingBreakTest {

    /**
     * Waits for the edit link, then taps through to the scheduled change. It returns the view of
     * the shown ScheduleBreakFragment, failing if none is shown.
     */
    private static View openBreak(MainTabActivity_ main) throws Exception {
        TestApp.idleUntil(() -> main.findViewById(R.id.edit_link_button) != null);
        main.findViewById(R.id.edit_link_button).performClick();
        TestApp.idle();
        main.findViewById(R.id.scheduled_change_description).performClick();
        TestApp.idle();
        return MainScreenTest.shown(main, ScheduleBreakFragment.class).getView();
    }

    @Test
    public void aBreakFromNextWeekIsCancelledWithoutEndingThisWeeksPact() throws Exception {
        String cookie = MainScreenTest.signUp("break3@example.com");
        MainScreenTest.send("POST", "api/pacts", "pact_type=1&days_committed=3&stakes=5", cookie);
        MainTabActivity_ main = MainScreenTest.openMain("break3@example.com", true);
        View schedule = openBreak(main);
        // Tapping plus on the start stepper moves the break start one step later.
        schedule.findViewById(R.id.schedule_break_stepper_start).findViewById(R.id.plus_divider).performClick();
        schedule.findViewById(R.id.schedule_break_submit).performClick();
        PactsScreenTest.ok(MainScreenTest.nextAlert());
        // The fragment closing is taken as the sign that the schedule request finished.
        TestApp.idleUntil(() -> MainScreenTest.shown(main, ScheduleBreakFragment.class) == null);
        TestApp.idleUntilAnswered();

        schedule = openBreak(main);
        assertEquals(main.getString(R.string.schedule_break_already_set_confirmation),
                ((TextView) schedule.findViewById(R.id.schedule_break_status_message)).getText().toString());
        schedule.findViewById(R.id.schedule_break_cancel).performClick();
        AlertDialog confirm = MainScreenTest.nextAlert();
        assertEquals(main.getString(R.string.cancel_break_dialog_message_upcoming), shadowOf(confirm).getMessage().toString());
        PactsScreenTest.ok(confirm);
        // Waits until a dialog other than the confirmation is the latest one, which is the success
        // dialog.
        TestApp.idleUntil(() -> MainScreenTest.nextAlert() != confirm);
        AlertDialog done = MainScreenTest.nextAlert();
        assertEquals(main.getString(R.string.cancel_break_success_title), shadowOf(done).getTitle().toString());
        PactsScreenTest.ok(done);
        assertEquals(null, MainScreenTest.shown(main, ScheduleBreakFragment.class));
        // Queries the pacts dated seven days from today and expects the response body not to
        // contain "processing_status":41.
        assertEquals(false, MainScreenTest.body(MainScreenTest.send("GET", "api/pacts?date="
                + java.time.LocalDate.now().plusDays(7), null, cookie)).contains("\"processing_status\":41"));
    }
}
