/*
 * Checks the payment settings screen for a card and for PayPal, against the test server and
 * PayPal's test approval switch. openPayment creates a user with a paid pact, signs in and opens
 * payment details. payByCard fills the card form and picks an expiry from the picker dialog. The
 * approval switch is static, so the After method turns it off after each test and the next one
 * starts unapproved.
 */
package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.Screens;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PaymentTest {

    @After
    public void unapprove() {
        PayPal.setTestApproved(false);
    }

    private static FragmentActivity openPayment(String email) throws Exception {
        new ServerUser("Pay", email, "secret1").addPaidPact(1, 3);
        FragmentActivity main = (FragmentActivity) ServerUser.signInThroughApp(email, "secret1");
        Screens.openSettingsRow(main, R.string.settings__payment_details);
        assertTrue(TestApp.visibleTexts(main).contains(main.getString(R.string.update_payment)));
        return main;
    }

    /** Types a card with an expiry picked in the app's month-and-year picker, and saves it. */
    public static void payByCard(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.edittext_card_number)).setText(number);
        ((EditText) screen.findViewById(R.id.edittext_security_code)).setText("123");
        // Focusing the expiry field opens the picker as a dialog; the first child of its content
        // is the picker, and clicking the picker's second child chooses a value.
        screen.findViewById(R.id.edittext_expiration_date).requestFocus();
        TestApp.idle();
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        picker.getChildAt(1).performClick();
        // The click only starts the save; payByCard does not wait for the answer.
        screen.findViewById(R.id.button_cc).performClick();
    }

    /** A card from settings: Stripe declines it until its issuer approves it, then it is saved as the user's card. */
    @Test
    public void aCardIsDeclinedUntilItsIssuerApprovesItThenSaved() throws Exception {
        final FragmentActivity main = openPayment("pay-card@example.com");
        payByCard(main, "5555555555554444");
        // The card is not approved yet, so the first save shows the card error with the server's
        // decline message.
        AlertDialog declined = AccountTest.nextAlert();
        assertEquals(main.getString(R.string.card_error_title), shadowOf(declined).getTitle().toString());
        assertEquals("Your card was declined.", shadowOf(declined).getMessage().toString());
        declined.dismiss();
        // Resetting the shadow's record means the next dialog found is the one the second save
        // raises.
        ShadowAlertDialog.reset();

        TestServer.SERVER.approveCard("5555555555554444");
        // The form still holds the card, so the second click resaves it; the confirm must appear
        // and the user's money-backed source must have the type asserted below.
        main.findViewById(R.id.button_cc).performClick();
        AlertDialog confirm = AccountTest.nextAlert();
        assertEquals(main.getString(R.string.card_update_confirm), shadowOf(confirm).getMessage().toString());
        assertEquals("StripePaymentSource", PaymentSourceModel.moneyBackedPaymentSource(Pact.dataManager.getUserModel().getPaymentSources()).getType());
    }

    /** PayPal from settings saves only what PayPal approved. */
    @Test
    public void payPalSavesOnlyAnApprovedPreapproval() throws Exception {
        final FragmentActivity main = openPayment("pay-settings@example.com");
        // Dialogs are reset so that the null check below sees only what the unapproved round trip
        // shows.
        ShadowAlertDialog.reset();
        // PayPal answers unpaid: nothing is saved, nothing shown
        main.findViewById(R.id.button_paypal).performClick();
        // Waits until the PayPal activity is queued before taking it.
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        returnFromPayPal(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With approval on, the same round trip must end in the PayPal confirmation.
        PayPal.setTestApproved(true);
        main.findViewById(R.id.button_paypal).performClick();
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        returnFromPayPal(main);
        AlertDialog confirm = AccountTest.nextAlert();
        assertEquals(main.getString(R.string.paypal_update_confirm), shadowOf(confirm).getMessage().toString());
    }

    private static void returnFromPayPal(FragmentActivity main) {
        // The request must target PayPalActivity; that activity is built and set up with it, and
        // its result code and data are delivered back to the settings screen.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PayPalActivity.class.getName(), request.getComponent().getClassName());
        Activity payPal = Robolectric.buildActivity(PayPalActivity.class, request).setup().get();
        shadowOf(main).receiveResult(request, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        TestApp.idle();
    }
}
