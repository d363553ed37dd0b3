/*
 * Follows a new user from sign-up through a promo code into the main screen, where the overlay
 * tutorial shows first. Back is refused with a warning toast while the overlay stays. Once the
 * week's pacts have loaded, Start removes the overlay and opens the first pact's tutorial, which
 * shows the gym pact's name. Returning RESULT_OK from that tutorial clears the overlay-tutorial
 * flag and opens the workout type screen.
 */
package com.ralratra.android.activity.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.activity.MainScreenTest;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.WorkoutTypeActivity_;
import com.ralratra.android.fragment.OverlayTutorialFragment;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class NewUserTutorialTest {

    @Test
    public void aNewUserSeesTheOverlayTutorialUntilStartThenTheirPactsTutorial() throws Exception {
        // The promo code routes sign-up through the gift card screen, the shortest way to reach
        // the main screen.
        TestServer.SERVER.addPromoCode("TOUR10", new BigDecimal("10"));
        Activity days = SignUpTest.daysScreen("tour@example.com");
        days.findViewById(R.id.promo_text).performClick();
        final Activity promo = TestApp.startNext(days);
        ((EditText) promo.findViewById(R.id.promo_code)).setText("TOUR10");
        promo.findViewById(R.id.submit_promo_code).performClick();
        TestApp.idleUntil(() -> shadowOf(promo).peekNextStartedActivity() != null);
        final Activity gift = TestApp.startNext(promo);
        gift.findViewById(R.id.next_button).performClick();
        TestApp.idleUntil(() -> shadowOf(gift).peekNextStartedActivity() != null);
        // The gift screen's next button ends sign-up and starts the main tab activity.
        MainTabActivity_ main = (MainTabActivity_) TestApp.startNext(gift);

        OverlayTutorialFragment overlay = MainScreenTest.shown(main, OverlayTutorialFragment.class);
        assertTrue(overlay != null && Pact.isInOverlayTutorial());
        assertTrue(TestApp.visibleTexts(overlay.getView()).contains(main.getString(R.string.settings__tutorial)));
        // a new user can't leave the tutorial with back
        main.onBackPressed();
        TestApp.idle();
        // The latest toast must be the back warning, and the overlay must still be added to the
        // activity.
        assertEquals(main.getString(R.string.overlay_tutorial_back_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(overlay.isAdded());

        // Start goes on to the first of the week's pacts once they have loaded.
        TestApp.idleUntil(() -> !Pact.dataManager.getUserModel().getCurrentPacts().isEmpty());
        overlay.getView().findViewById(R.id.start).performClick();
        TestApp.idle();
        // After Start, the overlay tutorial fragment no longer shows on the main screen.
        assertEquals(null, MainScreenTest.shown(main, OverlayTutorialFragment.class));
        Intent tutorial = shadowOf(main).peekNextStartedActivity();
        Activity page = TestApp.startNext(main);
        assertTrue(TestApp.visibleTexts(page).contains(main.getString(R.string.pact_gym_name)));
        // Hands RESULT_OK and an empty Intent back to main for the tutorial it started; the flag
        // is checked only after this result is delivered.
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_OK, new Intent());
        TestApp.idle();
        assertEquals(false, Pact.isInOverlayTutorial());
        // the pact's tutorial seen, its workout screen opens
        assertEquals(WorkoutTypeActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
