package com.ralratra.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.ralratra.android.R;
import com.ralratra.android.Screens;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /** Both ways of paying from settings: the card ends on Stripe's error, PayPal saves only what PayPal approved. */
    @Test
    public void updateCardShowsStripesErrorAndPayPalSavesOnlyAnApprovedPreapproval() throws Exception {
        final FragmentActivity main = openPayment("pay-settings@example.com");
        ((EditText) main.findViewById(R.id.edittext_card_number)).setText("4242424242424242");
        ((EditText) main.findViewById(R.id.edittext_security_code)).setText("123");
        main.findViewById(R.id.button_cc).performClick();
        AlertDialog error = AccountTest.nextAlert();
        assertEquals(main.getString(R.string.card_error_title), shadowOf(error).getTitle().toString());
        error.dismiss();
        ShadowAlertDialog.reset();

        // PayPal answers unpaid: nothing is saved, nothing shown
        main.findViewById(R.id.button_paypal).performClick();
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        returnFromPayPal(main);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        PayPal.setTestApproved(true);
        main.findViewById(R.id.button_paypal).performClick();
        TestApp.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        returnFromPayPal(main);
        AlertDialog confirm = AccountTest.nextAlert();
        assertEquals(main.getString(R.string.paypal_update_confirm), shadowOf(confirm).getMessage().toString());
    }

    private static void returnFromPayPal(FragmentActivity main) {
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(PayPalActivity.class.getName(), request.getComponent().getClassName());
        Activity payPal = Robolectric.buildActivity(PayPalActivity.class, request).setup().get();
        shadowOf(main).receiveResult(request, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
        TestApp.idle();
    }
}
