/*
 * Walks two sign-up paths to the main screen through the app's activities, checking the server's
 * record of the result. The first is an employer's pool, entered by identifier, which leads to
 * deductible stakes fixed at 5 and a main screen flagged for health. The second is the trial
 * button on the payment screen, which leads to a trial program and a main screen that later
 * launches resume at. A small helper waits for each asynchronous screen change before starting the
 * next activity.
 */
package com.ralratra.android.activity.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.android.fragment.AccountTest;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.health.HealthCongratulationsActivity_;
import com.ralratra.android.health.HealthIdentifierActivity_;
import com.ralratra.android.model.helper.SignUpModel;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DeductibleSignUpTest {

    /**
     * Several of these screen changes follow server calls, so the helper waits for a queued start
     * before starting it.
     */
    private static Activity next(Activity from) throws Exception {
        TestApp.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return TestApp.startNext(from);
    }

    @Test
    public void anEmployersPoolLeadsToFixedDeductibleStakesAndTheMainScreen() throws Exception {
        // Registers on the test server the pool whose identifier is typed on the identifier screen
        // below.
        TestServer.SERVER.addPool("DED-1", "Acme", "PoolPaymentSource", new BigDecimal("500.00"), 1);
        SignUpTest.signUpByEmail("Dee", "dee@example.com", "secret1");
        // The sign-up's account step saved as it is with the employer option checked (no screen
        // of this app sets it); the next launch resumes at the employer's identifier.
        SignUpModel saved = Pact.dataManager.getSignUpModel();
        saved.setEmployerChecked(true);
        Pact.dataManager.setSignUpDataModel(saved, true);
        // TestApp.launch here stands for the next launch that the saved sign-up model resumes
        // from.
        Activity ident = next(TestApp.launch());
        assertEquals(HealthIdentifierActivity_.class, ident.getClass());
        ((EditText) ident.findViewById(R.id.identifier)).setText("DED-1");
        ident.findViewById(R.id.button_next).performClick();
        Activity congrats = next(ident);
        assertEquals(HealthCongratulationsActivity_.class, congrats.getClass());
        congrats.findViewById(R.id.button_next).performClick();
        Activity type = next(congrats);
        ListView list = (ListView) type.findViewById(R.id.pact_type_list);
        // Clicks the first row, at position 0, using the adapter's own view for it, the same way a
        // tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity days = next(type);
        days.findViewById(R.id.next_button).performClick();
        Activity stakes = next(days);
        assertEquals(SignUpPactDeductibleStakesActivity_.class, stakes.getClass());
        PlusMinusWidget widget = (PlusMinusWidget) stakes.findViewById(R.id.stakes_widget);
        // Stakes are fixed at 5. The plus button is INVISIBLE rather than GONE, so it keeps its
        // space but cannot be tapped.
        assertEquals(5, widget.getValue());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.plus_button).getVisibility());
        stakes.findViewById(R.id.main_button).performClick();
        TestApp.idleUntil(() -> shadowOf(stakes).peekNextStartedActivity() != null);
        Intent main = shadowOf(stakes).getNextStartedActivity();
        assertEquals(MainTabActivity_.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_PACT_HEALTH", false));
        String pacts = SignUpTest.serverPacts("dee@example.com");
        // The pacts JSON serves as the failure message; both the health flag and the stakes of 5
        // must appear in it.
        assertTrue(pacts, pacts.contains("\"is_health\":true") && pacts.contains("\"stakes\":5"));
    }

    @Test
    public void theConfirmationsTrialButtonFinishesTheSignUpOnATrial() throws Exception {
        Activity payment = SignUpTest.paymentScreen("trial@example.com");
        payment.findViewById(R.id.trial_button).performClick();
        // The trial first shows a notice; only its positive button goes on to the main screen.
        AlertDialog notice = AccountTest.nextAlert();
        assertEquals(payment.getString(R.string.past_trial_verbiage), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(MainTabActivity_.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        // The trial pact reaches the server asynchronously, so the test polls until program_type 2
        // appears.
        TestApp.idleUntil(() -> SignUpTest.serverPacts("trial@example.com").contains("\"program_type\":2"));
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(TestApp.launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
