/*
 * Builds failed workouts on the test server through direct API calls, then checks through the app
 * how they are listed and disputed. The setup makes a pact, a gym and two check-in and check-out
 * pairs and sets their statuses on the server. The app then shows the not-counted list, a closed
 * and an open dispute screen with a map, and the report flow that closes both screens. id reads
 * ids from the JSON responses, and open starts the screen for a given status.
 */
package com.ralratra.android.dispute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.IssueReporterFragment;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class DisputeTest {

    /**
     * Pulls the number after the first "id": key in a response, for example 12 from a body
     * starting with "id":12. The leading quote in the pattern keeps keys such as user_id from
     * matching, and (?s) lets the match span lines. Without such a key replaceAll leaves the text
     * unchanged and parseLong throws NumberFormatException.
     */
    private static long id(String json) {
        return Long.parseLong(json.replaceAll("(?s)^.*?\"id\":(\\d+).*$", "$1"));
    }

    /** Taps the failed activity with that status and opens its screen. */
    private static Activity open(FragmentActivity main, FailedActivitiesFragment failed, int status) throws Exception {
        // Every row whose attendance status equals status is clicked, and then the activity main
        // started is opened.
        for (int i = 0; i < failed.listView.getCount(); i++) {
            if (((AttendanceModel) failed.listView.getItemAtPosition(i)).getStatusCode() == status) {
                failed.listView.performItemClick(null, i, 0);
            }
        }
        return TestApp.startNext(main);
    }

    @Test
    public void aFailedWorkoutIsListedAndDisputedWithItsGymOnTheMap() throws Exception {
        ServerUser user = new ServerUser("Fay", "dispute1@example.com", "secret1");
        user.send("POST", "api/pacts", "days_committed=3&stakes=5&pact_type=1");
        long gym = id(user.send("POST", "api/gyms", "name=Iron+Hall&latitude=40&longitude=-75&radius=0.1"));
        long attendance = id(user.send("POST", "api/attendances/check_in", "gym_id=" + gym + "&latitude=40&longitude=-75"));
        // Checks out 0.01 degrees north of the gym, the point the map is checked against below.
        user.send("POST", "api/attendances/" + attendance + "/check_out", "timestamp=3600&checkout_latitude=40.01&checkout_longitude=-75");
        long tooShort = id(user.send("POST", "api/attendances/check_in", "gym_id=" + gym + "&latitude=40&longitude=-75"));
        user.send("POST", "api/attendances/" + tooShort + "/check_out", "timestamp=60");
        // The server judges one workout too short and one ended too far from the gym.
        TestServer.SERVER.setAttendanceStatus(tooShort, 20);
        TestServer.SERVER.setAttendanceStatus(attendance, 21);

        FragmentActivity main = (FragmentActivity) ServerUser.signInThroughApp("dispute1@example.com", "secret1");
        TestApp.idleUntil(() -> main.findViewById(R.id.activities_uncounted) != null);
        // The count covers both workouts from the setup.
        assertTrue(TestApp.visibleTexts(main).contains("2 not counted"));
        main.findViewById(R.id.activities_uncounted).performClick();
        TestApp.idle();
        assertTrue(TestApp.visibleTexts(main).contains(main.getString(R.string.provider_generic)));
        // The fragment is looked up by its class name, used as its tag.
        FailedActivitiesFragment failed = (FailedActivitiesFragment) main.getSupportFragmentManager()
                .findFragmentByTag("com.ralratra.android.dispute.FailedActivitiesFragment");
        // A too short workout can't be disputed.
        Activity closed = open(main, failed, 20);
        assertEquals(Arrays.asList("Too short", closed.getString(R.string.dispute_description_closed),
                closed.getString(R.string.dispute_detail_20, "0 minutes")), TestApp.visibleTexts(closed));

        Activity dispute = open(main, failed, 21);
        List<String> texts = TestApp.visibleTexts(dispute);
        // The fourth text is a clock time that depends on when the test runs, so it is matched
        // only by pattern and removed before the fixed texts are compared.
        assertTrue(texts.remove(3).matches("23:5\\d"));
        assertEquals(Arrays.asList("Wrong location", dispute.getString(R.string.dispute_description_open),
                dispute.getString(R.string.dispute_detail_21), "Dispute"), texts);

        // The map frames the gym and the place of the check-out.
        GoogleMap[] map = new GoogleMap[1];
        MapView mapView = (MapView) dispute.findViewById(R.id.pact_visualization_map);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        mapView.getMapAsync(m -> map[0] = m);
        // Waits until the camera target has moved north of 39 degrees, away from where it starts.
        TestApp.idleUntil(() -> map[0] != null && map[0].getCameraPosition().target.latitude > 39);
        // 40.005 is halfway between the gym at 40 and the check-out at 40.01; both share longitude
        // -75.
        assertEquals(40.005, map[0].getCameraPosition().target.latitude, 0.0001);
        assertEquals(-75, map[0].getCameraPosition().target.longitude, 0.0001);

        // Disputing sends a report about the workout, then both screens close.
        dispute.findViewById(R.id.dispute_button).performClick();
        // Peeked, so the intent stays queued for TestApp.startNext and can be matched by
        // receiveResult later.
        Intent report = shadowOf(dispute).peekNextStartedActivity();
        FragmentActivity reporter = (FragmentActivity) TestApp.startNext(dispute);
        // Waits until the dialog shown while the reporter opens is no longer showing.
        TestApp.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The form fragment's tag is the dispute report activity's class name.
        IssueReporterFragment form = (IssueReporterFragment) reporter.getSupportFragmentManager()
                .findFragmentByTag("com.ralratra.android.dispute.BugReportDisputeActivity");
        ((EditText) form.getView().findViewById(R.id.issue_reporter_comments)).setText("I was at the gym");
        form.getView().findViewById(R.id.issue_reporter_submit).performClick();
        String disputing = reporter.getString(R.string.dispute_report_disputing_message);
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && disputing.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog received = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the sent dialog finishes the reporter; its result code is then passed back,
        // and the dispute screen finishes too.
        received.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(reporter.isFinishing());
        shadowOf(dispute).receiveResult(report, shadowOf(reporter).getResultCode(), null);
        assertTrue(dispute.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reporter).getResultCode());
    }
}
