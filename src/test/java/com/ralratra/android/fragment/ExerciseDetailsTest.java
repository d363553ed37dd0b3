/*
 * Drives the workout-details screen end to end against the test server. A user with a pact and a
 * finished gym attendance signs in through the app and opens the day's details. Two exercises are
 * added through the exercise picker screen, one is edited and the other deleted through the
 * long-press menu, and the save is checked on the server and in the reloaded view. The helper id
 * pulls numbers out of JSON replies. The helper pick must follow right after the click that starts
 * the picker screen, because it peeks at that started activity.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment;
import com.ralratra.android.model.ExerciseModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.time.LocalDate;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ExerciseDetailsTest {

    private static String id(String json, String key) {
        // (?s) lets . span newlines and the lazy .*? stops at the first "key":digits, so the whole
        // reply becomes those digits. For example, {"gym":{"id":7}} with key id gives "7". Because
        // a quote must come right before the key, "gym_id" does not match id. If the key is
        // absent, nothing matches and the reply comes back unchanged.
        return json.replaceAll("(?s)^.*?\"" + key + "\":(\\d+).*$", "$1");
    }

    /** Picks the named exercise on the exercise screen, sets the shown pickers (id, position pairs) and confirms. */
    private static Activity pick(FragmentActivity main, String name, int... pickers) throws Exception {
        // The request is peeked before startNext consumes it, so the result below can be paired
        // with the intent that asked for it.
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity screen = TestApp.startNext(main);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // There is no break, so every row whose name matches is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            if (((ExerciseModel) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(null, i, 0);
            }
        }
        // Arguments come in (view id, value) pairs. An odd count throws at pickers[i + 1].
        for (int i = 0; i < pickers.length; i += 2) {
            ((NumberPicker) screen.findViewById(pickers[i])).setValue(pickers[i + 1]);
        }
        screen.findViewById(R.id.selectExerciseButton).performClick();
        assertTrue(screen.isFinishing());
        // Hands the finished screen's result code and intent back to main, as the platform would
        // on return.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestApp.idle();
        return screen;
    }

    /** Long-presses an exercise row and taps an item of its context menu. */
    private static void menu(ListView list, int row, int item) {
        TestApp.idle();
        // In this test environment the context menu shows up as the latest AlertDialog, so its
        // list is tapped directly.
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.getListView().performItemClick(null, item, 0);
        TestApp.idle();
    }

    @Test
    public void addEditDeleteAndSaveTheExercisesOfAWorkout() throws Exception {
        ServerUser user = new ServerUser("Dee", "details1@example.com", "secret1");
        user.send("POST", "api/pacts", "days_committed=3&stakes=5&pact_type=1");
        TestServer.SERVER.addExercise("Bench press", 0, 1);
        TestServer.SERVER.addExercise("Rowing", 1, 2);
        String gym = id(user.send("POST", "api/gyms", "name=Iron+Hall&latitude=40&longitude=-75&radius=0.2"), "id");
        String attendance = id(user.send("POST", "api/attendances/check_in", "gym_id=" + gym + "&latitude=40&longitude=-75"), "id");
        // The check-out completes the attendance, so the pacts page has a workout day to open.
        user.send("POST", "api/attendances/" + attendance + "/check_out", "timestamp=3600");

        // The workout's day on the pacts page opens its details.
        FragmentActivity main = (FragmentActivity) ServerUser.signInThroughApp("details1@example.com", "secret1");
        TestApp.idleUntil(() -> main.findViewById(R.id.day_activity_circle) != null);
        main.findViewById(R.id.day_activity_circle).performClick();
        TestApp.idle();
        WorkoutCompleteDetailsFragment details = (WorkoutCompleteDetailsFragment) main.getSupportFragmentManager()
                .findFragmentByTag("com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment");
        // Waits until the latest alert dialog has closed before the list is read.
        TestApp.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ListView list = (ListView) details.getView().findViewById(R.id.exercise_list);
        // With no exercises yet, the list shows only the placeholder text.
        assertTrue(TestApp.visibleTexts(list).contains(main.getString(R.string.complete_details_empty_item)));

        // The exercise list filters by name; back closes a chosen exercise's amounts, then the list.
        list.performItemClick(null, list.getCount() - 1, 0);
        Activity screen = TestApp.startNext(main);
        ListView exercises = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(View.GONE, screen.findViewById(R.id.detailsPanel).getVisibility());
        ((EditText) screen.findViewById(android.R.id.edit)).setText("ROW");
        TestApp.idleUntil(() -> exercises.getCount() == 1);
        assertEquals("Rowing", ((ExerciseModel) exercises.getItemAtPosition(0)).getName());
        exercises.performItemClick(null, 0, 0);
        // Rowing shows the third picker, which the set/rep exercise does not use.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.thirdPicker).getVisibility());
        // The first back press only hides the details panel. The second one finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.detailsPanel).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // The footer row adds an exercise: 3 sets of 12, then 3 miles in 60 minutes.
        list.performItemClick(null, list.getCount() - 1, 0);
        pick(main, "Bench press", R.id.firstPicker, 3, R.id.secondPicker, 12);
        list.performItemClick(null, list.getCount() - 1, 0);
        pick(main, "Rowing", R.id.thirdPicker, 12, R.id.fourthPicker, 20);

        // Edit shows the amounts picked before; the first picker changes to 4 sets.
        menu(list, 0, 0);
        Activity edit = pick(main, "Bench press", R.id.firstPicker, 4);
        assertEquals(12, ((NumberPicker) edit.findViewById(R.id.secondPicker)).getValue());
        // Row 1's second menu item removes that row, as the assertion below shows with Rowing
        // gone.
        menu(list, 1, 1);
        // Each exercise name is followed by a non-breaking space. The 4 comes from the edit.
        assertEquals("[Add your first exercise, Bench press\u00a0, 4 lbs × 12 reps, Anything else?]", TestApp.visibleTexts(list).toString());

        details.getView().findViewById(R.id.save_button).performClick();
        TestApp.idleUntil(() -> !details.isAdded());
        // Today's pact entry carries the id of the saved workout detail. It uses the local date,
        // so the test assumes the device and server agree on the day.
        String detail = id(user.send("GET", "api/pacts?include_activity=true&date=" + LocalDate.now(), ""), "workout_detail_id");
        // Inside the first JSON array there must be an object with 4 sets, 12 reps and the name
        // Bench press.
        assertTrue(user.send("GET", "api/workout_details/" + detail, "").matches(
                "(?s).*\\[\\{[^\\]]*\"sets\":4,\"reps\":12,[^\\]]*\"name\":\"Bench press\"}}]}.*"));

        // Opened again from the reloaded pacts, the workout shows what was saved.
        TestApp.idleUntilAnswered();
        main.findViewById(R.id.day_activity_circle).performClick();
        // Polls until the reopened details show the saved amounts.
        TestApp.idleUntil(() -> TestApp.visibleTexts(main).contains("4 lbs × 12 reps"));
    }
}
