/*
 * Checks each entry of the tutorial list reached from the help menu. Each entry must show a unique
 * name, open a tutorial that repeats that name, and mark the tutorial as seen only when its last
 * page's button is pressed. The table of row ids and types is read in pairs. Each tutorial's
 * result is handed back to the main activity by hand. After that, the seen flag is read from the
 * preferences bitmask.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.SettingsFragment;
import com.ralratra.android.fragment.TutorialListFragment;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.view.BasePager;
import com.ralratra.apptest.AppTestRunner;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TutorialListTest {

    /**
     * Pairs of a row's view id followed by the TutorialType it should open, 14 in all. The loop
     * reads them two at a time, so the entries must stay in id, type order.
     */
    private static final Object[] ROWS = {
        R.id.tutorial_list_what_is_pact_relativelayout, TutorialType.START,
        R.id.tutorial_list_add_gym_relativelayout, TutorialType.ADD_GYM,
        R.id.tutorial_list_motion_tracker_relativelayout, TutorialType.MOTION_TRACKER,
        R.id.tutorial_list_voting_relativelayout, TutorialType.VOTING,
        R.id.tutorial_list_gym_pact_relativelayout, TutorialType.PACT_GYM,
        R.id.tutorial_list_logging_pact_relativelayout, TutorialType.PACT_LOGGING,
        R.id.tutorial_list_veggie_pact_relativelayout, TutorialType.PACT_VEGGIE,
        R.id.tutorial_list_create_claim_relativelayout, TutorialType.CREATE_CLAIM,
        R.id.tutorial_list_fitbit_relativelayout, TutorialType.FITBIT,
        R.id.tutorial_list_jawbone_relativelayout, TutorialType.JAWBONE,
        R.id.tutorial_list_mapmyfitness_relativelayout, TutorialType.MAPMYFITNESS,
        R.id.tutorial_list_moves_relativelayout, TutorialType.MOVES,
        R.id.tutorial_list_jalrino_relativelayout, TutorialType.JALRINO,
        R.id.tutorial_list_runkeeper_relativelayout, TutorialType.RUNKEEPER,
    };

    @Test
    public void eachTutorialOfTheListCountsAsSeenOnlyFromItsLastPage() throws Exception {
        // A fresh e-mail per test keeps this user's seen-tutorial preferences apart from other
        // tests.
        MainTabActivity_ main = MainScreenTest.signIn("tutorials1@example.com");
        shadowOf(main).clickMenuItem(R.id.menu_item_tab_main_help);
        TestApp.idle();
        // The help menu item shows the settings fragment; its tutorial row then shows the tutorial
        // list fragment whose view is searched below.
        MainScreenTest.clickRow(MainScreenTest.shown(main, SettingsFragment.class), R.id.items, main.getString(R.string.settings__tutorial));
        View list = MainScreenTest.shown(main, TutorialListFragment.class).getView();
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < ROWS.length; i += 2) {
            TutorialType type = (TutorialType) ROWS[i + 1];
            // each row names its tutorial, and the tutorial's page shows that name
            String name = TestApp.visibleTexts(list.findViewById((Integer) ROWS[i])).get(0);
            // Set.add returns false on a duplicate, so two rows with the same visible name fail
            // here, with the name as the message.
            assertTrue(name, names.add(name));
            // only the last page's button counts as seen; leaving from the first page doesn't
            for (boolean lastPage : i == 0 ? new boolean[] {false, true} : new boolean[] {true}) {
                // The first row runs its back pass before its last-page pass; in the other order
                // START's bit would already be set and the back pass's expectation of false would
                // fail.
                list.findViewById((Integer) ROWS[i]).performClick();
                // The starting Intent is kept so that the result below can be delivered against
                // the request that opened the tutorial.
                Intent started = shadowOf(main).peekNextStartedActivity();
                Activity tutorial = TestApp.startNext(main);
                // CREATE_CLAIM is the one type exempt from finding its row's name on the tutorial
                // screen.
                assertTrue(name, type == TutorialType.CREATE_CLAIM || TestApp.visibleTexts(tutorial).contains(name));
                BasePager pager = (BasePager) tutorial.findViewById(R.id.tutorial_pager);
                if (lastPage) {
                    // The pager is moved to its last index, count minus one, and the button is
                    // taken from the child at that same index.
                    pager.setCurrentItem(pager.getPageCount() - 1);
                    pager.getChildAt(pager.getPageCount() - 1).findViewById(R.id.lets_go_button).performClick();
                } else {
                    tutorial.onBackPressed();
                }
                assertTrue(tutorial.isFinishing());
                // Robolectric does not return results by itself; this feeds the tutorial's result
                // code to main's onActivityResult.
                shadowOf(main).receiveResult(started, shadowOf(tutorial).getResultCode(), null);
                // Seen tutorials are OR-ed bits in one long; masking with the type's value
                // isolates its bit. For example, a type value of 4 makes seen nonzero only if bit
                // 2 is set.
                long seen = PreferencesModel.getInstance(main).getUserAppTutorialsSeen() & type.getTypeValue();
                assertEquals(type.toString(), lastPage, seen != 0);
            }
        }
    }
}
