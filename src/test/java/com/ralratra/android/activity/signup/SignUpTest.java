/*
 * End-to-end sign-up tests and the shared helpers that other sign-up tests build on. signUpByEmail
 * fills the form and accepts the confirm and welcome alerts. daysScreen and paymentScreen go on
 * through pact type, days and stakes, and serverPacts reads today's pacts back from the server.
 * The tests cover PayPal, card, promo and Facebook paths, form mistakes, and later launches
 * resuming where sign-up stopped. payPal clears Robolectric's start lists, then builds the PayPal
 * activity by hand and returns its result to the payment screen.
 */
package com.ralratra.android.activity.signup;

import static com.ralratra.android.fragment.AccountTest.nextAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.ralratra.android.activity.FacebookSignInTest;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.fragment.PaymentTest;
import com.ralratra.android.view.PlusMinusWidget;

import com.ralratra.apptest.TestServer;

import java.math.BigDecimal;

import com.ralratra.android.R;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SignUpTest {

    /** From the app's start, signs up by e-mail and returns the pact type screen the app opens. */
    static Activity signUpByEmail(String name, String email, String password) throws Exception {
        Activity start = TestApp.launch();
        start.findViewById(R.id.signUpButton).performClick();
        Activity signUp = TestApp.startNext(start);
        ((EditText) signUp.findViewById(R.id.name)).setText(name);
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        ((EditText) signUp.findViewById(R.id.confirm_password)).setText(password);
        // The first alert asks to confirm the e-mail; accepting it sends the sign-up.
        signUp.findViewById(R.id.sign_up_continue).performClick();
        nextAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // A second alert, titled as the welcome, must follow before the app moves on.
        AlertDialog welcome = nextAlert();
        assertEquals(signUp.getString(R.string.sign_up_welcome_title), shadowOf(welcome).getTitle().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        return TestApp.startNext(signUp);
    }

    /** Signs up by e-mail, then picks the first pact type and the given days, and returns the days screen. */
    static Activity daysScreen(String email) throws Exception {
        Activity type = signUpByEmail("Sam", email, "secret1");
        ListView list = (ListView) type.findViewById(R.id.pact_type_list);
        // Picks the first pact type, which opens the days screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return TestApp.startNext(type);
    }

    static String serverPacts(String email) throws Exception {
        // Signs in on the server with the fixed password secret1, so callers must sign up with
        // that password; the date is today's local date.
        return new ServerUser(email, "secret1").send("GET", "api/pacts?date=" + java.time.LocalDate.now(), "");
    }

    @Test
    public void signUpWithDaysStakesAndPayPalSavesThePactAndOpensTheMainScreen() throws Exception {
        Activity days = daysScreen("pat@example.com");
        PlusMinusWidget dayPicker = (PlusMinusWidget) days.findViewById(R.id.days_picker);
        // One plus click should raise the days by one; for example 3 becomes 4.
        int chosenDays = dayPicker.getValue() + 1;
        dayPicker.findViewById(R.id.plus_button).performClick();
        assertEquals(chosenDays, dayPicker.getValue());
        days.findViewById(R.id.next_button).performClick();
        Activity stakes = TestApp.startNext(days);
        PlusMinusWidget stakePicker = (PlusMinusWidget) stakes.findViewById(R.id.stakes_widget);
        // The test expects one plus click to raise the stakes by 5; for example 10 becomes 15,
        // which the server check below confirms.
        int chosenStakes = stakePicker.getValue() + 5;
        stakePicker.findViewById(R.id.plus_button).performClick();
        stakes.findViewById(R.id.main_button).performClick();
        TestApp.idleUntil(() -> shadowOf(stakes).peekNextStartedActivity() != null);
        final Activity payment = TestApp.startNext(stakes);
        assertEquals(SignUpPaymentActivity_.class, payment.getClass());
        // A fresh launch resumes at the payment screen, so progress up to payment has been saved.
        assertEquals(SignUpPaymentActivity_.class.getName(),
                shadowOf(TestApp.launch()).getNextStartedActivity().getComponent().getClassName());
        String pacts = serverPacts("pat@example.com");
        // The pact with the chosen days and stakes is on the server before any payment.
        assertTrue(pacts, pacts.contains("\"days_committed\":" + chosenDays) && pacts.contains("\"stakes\":" + chosenStakes));

        assertEquals(String.valueOf(chosenDays), ((TextView) payment.findViewById(R.id.days)).getText().toString());
        payment.findViewById(R.id.yes_button).performClick();
        TestApp.idle();
        // PayPal answers unpaid: nothing is saved and no success shows.
        payPal(payment);
        // After the unpaid answer, nothing but a progress dialog may be showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // Approval is switched on only for this attempt, and the finally block sets it back to
        // false even if the attempt throws.
        PayPal.setTestApproved(true);
        try {
            payPal(payment);
        } finally {
            PayPal.setTestApproved(false);
        }
        AlertDialog done = nextAlert();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(MainTabActivity_.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainTabActivity_.class.getName(),
                shadowOf(TestApp.launch()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWithAnOpenFacebookSessionCreatesTheAccountAndOpensPactType() throws Exception {
        Activity start = TestApp.launch();
        start.findViewById(R.id.signUpButton).performClick();
        Activity signUp = TestApp.startNext(start);
        // The Facebook session is opened before the Facebook button is tapped, so sign-up can use
        // it directly.
        FacebookSignInTest.openFacebookSession("fb-new-user");
        signUp.findViewById(R.id.sign_up_facebook).performClick();
        nextAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(SignUpPactTypeActivity_.class, TestApp.startNext(signUp).getClass());
    }

    @Test
    public void signUpMistakesShowTheirMessages() throws Exception {
        TestServer.signUp("Taken", "taken@example.com", "secret1");
        Activity start = TestApp.launch();
        start.findViewById(R.id.signUpButton).performClick();
        Activity signUp = TestApp.startNext(start);
        ((EditText) signUp.findViewById(R.id.name)).setText("Al");
        ((EditText) signUp.findViewById(R.id.email)).setText("al@example");
        ((EditText) signUp.findViewById(R.id.password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.confirm_password)).setText("secret2");
        // Expected messages in order. The e-mail error is formatted with the field's content
        // description. After it, the e-mail is changed to the taken address; after the mismatch,
        // the confirmation is set to secret1, leaving only the taken-address error.
        String[] expected = {signUp.getString(R.string.sign_up_invalid_email, signUp.findViewById(R.id.email).getContentDescription()),
                "Password confirmation doesn't match password", "Email has already been taken"};
        for (String message : expected) {
            signUp.findViewById(R.id.sign_up_continue).performClick();
            AlertDialog dialog = nextAlert();
            String email = ((EditText) signUp.findViewById(R.id.email)).getText().toString();
            // Once the e-mail is well formed, a confirm-e-mail alert comes first; accepting it
            // brings up the server's error.
            if (shadowOf(dialog).getMessage().toString().equals(signUp.getString(R.string.sign_up_confirm_email_message, email))) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestApp.idle();
                dialog = nextAlert();
            }
            assertEquals(message, shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            // A reference comparison is enough here, because message is the very element taken
            // from expected.
            if (message == expected[0]) {
                ((EditText) signUp.findViewById(R.id.email)).setText("taken@example.com");
            } else {
                ((EditText) signUp.findViewById(R.id.confirm_password)).setText("secret1");
            }
        }
        // None of the mistakes may open another screen.
        assertEquals(null, shadowOf(signUp).peekNextStartedActivity());
    }

    /** Days, then stakes: the pact is created and the payment screen opens. */
    static Activity paymentScreen(String email) throws Exception {
        Activity days = daysScreen(email);
        days.findViewById(R.id.next_button).performClick();
        Activity stakes = TestApp.startNext(days);
        stakes.findViewById(R.id.main_button).performClick();
        TestApp.idleUntil(() -> shadowOf(stakes).peekNextStartedActivity() != null);
        return TestApp.startNext(stakes);
    }

    @Test
    public void payingByAnApprovedCardSavesItAndFinishesTheSignUp() throws Exception {
        // The test server approves only cards registered this way.
        TestServer.SERVER.approveCard("4242424242424242");
        Activity payment = paymentScreen("card@example.com");
        payment.findViewById(R.id.yes_button).performClick();
        TestApp.idle();
        PaymentTest.payByCard(payment, "4242424242424242");
        nextAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(MainTabActivity_.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
        // Card payment records program type 1 on the server.
        assertTrue(serverPacts("card@example.com").contains("\"program_type\":1"));
    }

    @Test
    public void aPromoCodeLeadsToTheGiftCardTrialWhichFinishesTheSignUp() throws Exception {
        TestServer.SERVER.addPromoCode("GIFT10", new BigDecimal("10"));
        Activity days = daysScreen("promo@example.com");
        days.findViewById(R.id.promo_text).performClick();
        final Activity promo = TestApp.startNext(days);
        ((EditText) promo.findViewById(R.id.promo_code)).setText("NOPE");
        promo.findViewById(R.id.submit_promo_code).performClick();
        AlertDialog error = nextAlert();
        assertEquals("This promo code is not valid", shadowOf(error).getMessage().toString());
        error.dismiss();
        ((EditText) promo.findViewById(R.id.promo_code)).setText("GIFT10");
        promo.findViewById(R.id.submit_promo_code).performClick();
        TestApp.idleUntil(() -> shadowOf(promo).peekNextStartedActivity() != null);
        final Activity gift = TestApp.startNext(promo);
        assertEquals(SignUpGiftCardActivity_.class, gift.getClass());
        gift.findViewById(R.id.next_button).performClick();
        TestApp.idleUntil(() -> shadowOf(gift).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity_.class.getName(), shadowOf(gift).getNextStartedActivity().getComponent().getClassName());
        // The promo code's 10 becomes the pact's stakes.
        assertTrue(serverPacts("promo@example.com").contains("\"stakes\":10"));
    }

    private static void payPal(Activity payment) throws Exception {
        ShadowAlertDialog.reset();
        // Robolectric keeps every start in one list, newest first: older ones must not pass for PayPal.
        while (shadowOf(payment).getNextStartedActivityForResult() != null) {
        }
        // The PayPal button starts the PayPal activity for a result; the test waits for that start
        // to be queued.
        payment.findViewById(R.id.button_paypal).performClick();
        TestApp.idleUntil(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        Intent toPayPal = shadowOf(payment).getNextStartedActivityForResult().intent;
        // Robolectric records the same start in the plain started list too; draining that list as
        // well leaves later reads to starts made afterwards.
        while (shadowOf(payment).getNextStartedActivity() != null) {
        }
        // The PayPal activity is built from the recorded Intent; its result code and data, set
        // during setup, are returned to the payment screen as the real activity would return them.
        Activity payPal = Robolectric.buildActivity(PayPalActivity.class, toPayPal).setup().get();
        shadowOf(payment).receiveResult(toPayPal, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        TestApp.idle();
    }

    @Test
    public void signUpByEmailOpensPactTypeAndALaterLaunchResumesThere() throws Exception {
        Activity type = signUpByEmail("Sam", "sam@example.com", "secret1");
        // A later launch resumes at the pact type screen, where this sign-up stopped.
        assertEquals(SignUpPactTypeActivity_.class, type.getClass());
        assertEquals(SignUpPactTypeActivity_.class.getName(),
                shadowOf(TestApp.launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
