/*
 * Opens the issue reporter from settings for a user with a paid pact and checks the validation
 * message each category shows before a report is sent. The message helper reads the latest alert
 * dialog, and submit clicks the send control and returns that message. Each assertion therefore
 * compares the dialog raised by the last action.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.ralratra.android.R;
import com.ralratra.android.Screens;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class IssueReporterTest {

    @Test
    public void reportAnIssueEachCategoryChecksItsChoices() throws Exception {
        ServerUser user = new ServerUser("Rae", "report1@example.com", "secret1");
        user.addPaidPact(1, 3);
        FragmentActivity main = (FragmentActivity) ServerUser.signInThroughApp("report1@example.com", "secret1");
        Screens.openSettingsRow(main, R.string.settings__report_issue);
        IssueReporterFragment reporter = null;
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IssueReporterFragment) {
                reporter = (IssueReporterFragment) f;
            }
        }
        final IssueReporterFragment loading = reporter;
        // The pact spinner fills from the server; the test waits until it has more than one entry
        // so that index 1 can be selected below.
        TestApp.idleUntil(() -> loading.pactSpinner.getCount() > 1);
        // An activity report first shows its intro, then needs a goal.
        reporter.categorySpinner.setSelection(2);
        assertEquals(main.getString(R.string.dispute_project_fail_intro), message());
        assertEquals(main.getString(R.string.validate_activity_pact), submit(reporter));
        // A report about a goal's activity needs a goal, then an activity or a date.
        reporter.categorySpinner.setSelection(0);
        assertEquals(main.getString(R.string.validate_activity_pact), submit(reporter));
        reporter.pactSpinner.setSelection(1);
        assertEquals(main.getString(R.string.validate_activity_attendance), submit(reporter));
        // Choosing the first attendance opens a dialog, which is confirmed before the comment is
        // typed.
        reporter.attendanceSpinner.setSelection(0);
        TestApp.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        reporter.commentsField.setText("My workout is missing");
        // The same control as in submit sends the report; the wait ends when the received toast
        // appears, and the reporter must then be removed.
        reporter.getView().findViewById(2131296298).performClick();
        TestApp.idleUntil(() -> main.getString(R.string.dispute_report_received).equals(ShadowToast.getTextOfLatestToast()));
        TestApp.idle();
        assertFalse(reporter.isAdded());
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idles after the click so validation runs; if no new dialog appeared, the message returned is
     * the previous dialog's.
     */
    private static String submit(IssueReporterFragment reporter) {
        reporter.getView().findViewById(2131296298).performClick();
        TestApp.idle();
        return message();
    }
}
