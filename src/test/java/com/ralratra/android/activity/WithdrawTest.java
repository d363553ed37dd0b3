/*
 * Checks the withdrawal screen against the test server. Each test first gives a user a paid pact
 * and a promo-code balance, signs in through the app, and opens the withdraw activity from
 * settings. The PayPal test follows the account link through a sign-in redirect and rejects a
 * redirect whose state doesn't match. It then re-checks the account after the server marks it
 * verified, and tries amounts that are empty, over the balance, under the $10.00 minimum and
 * valid. The low-balance test checks that no withdrawal is offered.
 */
package com.ralratra.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.Screens;
import com.ralratra.android.ServerUser;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class WithdrawTest {

    /**
     * Returns the controller rather than only the activity, so a test can deliver new intents such
     * as the PayPal redirect to the same instance.
     */
    private static ActivityController<? extends WithdrawActivity> openWithdraw(ServerUser user, String email, String promo) throws Exception {
        user.addPaidPact(1, 3);
        // Redeeming the promo code on the server is what gives the user the balance each test then
        // tries to withdraw.
        user.send("POST", "api/users/me/promo_codes", "code=" + promo);
        FragmentActivity main = (FragmentActivity) ServerUser.signInThroughApp(email, "secret1");
        Screens.openSettingsRow(main, R.string.withdraw_from_commitment__withdraw);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WithdrawActivity_.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the start, so the activity is built from the recorded Intent;
        // setup runs it through create, start and resume.
        ActivityController<WithdrawActivity_> controller = Robolectric.buildActivity(WithdrawActivity_.class, next).setup();
        TestApp.idle();
        return controller;
    }

    private static String status(WithdrawActivity activity) {
        return ((TextView) activity.findViewById(R.id.withdraw_status)).getText().toString();
    }

    /**
     * Depth-first search for the first visible EditText under the view. EditTexts that are
     * invisible or gone are passed over, and null comes back if none is found.
     */
    private static EditText amountField(View view) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = amountField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String alertAfterWithdrawing(WithdrawActivity activity, String amount) throws Exception {
        // The reset clears any earlier alert, so the wait below cannot end on a dialog left by the
        // previous attempt.
        ShadowAlertDialog.reset();
        amountField(activity.findViewById(R.id.account_rows)).setText(amount);
        activity.findViewById(R.id.action_button).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // Dismissing and idling here returns the screen to a resting state, so the next call
        // starts from a clean screen.
        alert.dismiss();
        TestApp.idle();
        return message;
    }

    /** Link a PayPal account through PayPal's sign-in redirect, re-check it once verified with PayPal, then withdraw within the rules. */
    @Test
    public void linkPayPalThenWithdrawWithinMinimumAndBalance() throws Exception {
        TestServer.SERVER.addPromoCode("WITHDRAW25", new BigDecimal("25.00"));
        ServerUser user = new ServerUser("Wanda", "withdraw-paypal@example.com", "secret1");
        ActivityController<? extends WithdrawActivity> controller = openWithdraw(user, "withdraw-paypal@example.com", "WITHDRAW25");
        final WithdrawActivity activity = controller.get();
        // Waits until loading ends with no linked account and the needs-account status shown, the
        // state the link button starts from.
        TestApp.idleUntil(() -> activity.mCurrentAccount == null && !activity.mIsLoading
                && activity.getString(R.string.paypal_status_needs_account).equals(status(activity)));

        // A redirect that doesn't carry the state the app sent is dropped
        activity.findViewById(R.id.action_button).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("https://www.sandbox.paypal.com/"));
        // newIntent delivers the redirect through onNewIntent on the same activity, as a browser
        // callback would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gpoauth://paypal?code=granted&state=forged")));
        TestApp.idle();
        assertEquals(activity.getString(R.string.paypal_status_needs_account), status(activity));
        // The button still offers the sign-up action, so nothing moved forward after the forged
        // redirect.
        assertEquals(activity.getString(R.string.paypal_signup_action),
                TestApp.visibleTexts(activity.findViewById(R.id.action_button)).get(0));

        activity.findViewById(R.id.action_button).performClick();
        Uri auth = shadowOf(activity).getNextStartedActivity().getData();
        // Echoes the state query parameter from the authorization URL the app opened, so this
        // redirect matches what was sent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("gpoauth://paypal?code=granted&state=" + auth.getQueryParameter("state"))));
        TestApp.idleUntil(() -> activity.mCurrentAccount != null && !activity.mIsLoading);

        // Not yet verified with PayPal: no withdrawal, only "check again", which asks the server to re-check
        assertEquals(activity.getString(R.string.paypal_status_unverified), status(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.action_button).getVisibility());
        // The account is verified on the server first, so the re-check started by the click finds
        // it verified.
        TestServer.SERVER.verifyPayPalAccount("withdraw-paypal@example.com");
        activity.findViewById(R.id.recheck_account_button).performClick();
        // While the re-check is in flight, the button's own text changes to the rechecking label.
        assertEquals(activity.getString(R.string.paypal_rechecking_for_funds),
                TestApp.visibleTexts(activity.findViewById(R.id.recheck_account_button)).get(0));
        TestApp.idleUntil(() -> activity.getString(R.string.paypal_status_verified).equals(status(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_button).getVisibility());

        assertEquals(activity.getString(R.string.droidvalidate_error_textview_cannot_be_empty,
                activity.getString(R.string.content_description_withdraw_amount)), alertAfterWithdrawing(activity, ""));
        // With a balance of 25.00, an amount of 30 is over the balance and 5 is under the $10.00
        // minimum.
        assertEquals(activity.getString(R.string.withdraw_error_too_much), alertAfterWithdrawing(activity, "30"));
        assertEquals(activity.getString(R.string.withdraw_error_too_little, "$10.00"), alertAfterWithdrawing(activity, "5"));
        assertEquals(activity.getString(R.string.withdraw_submitted), alertAfterWithdrawing(activity, "15"));
        assertTrue(activity.isFinishing());
        // Withdrawing 15 of the 25 leaves 10; the regex accepts 10 or 10.0 followed by a comma or
        // brace, and (?s) lets . cross line breaks.
        assertTrue(user.send("GET", "api/users/me", "").matches("(?s).*\"balance\":10(\\.0+)?[,}].*"));
    }

    @Test
    public void aBalanceBelowTheMinimumOffersNoWithdrawal() throws Exception {
        TestServer.SERVER.addPromoCode("WITHDRAW5", new BigDecimal("5.00"));
        WithdrawActivity activity = openWithdraw(new ServerUser("Walt", "withdraw-low@example.com", "secret1"), "withdraw-low@example.com", "WITHDRAW5").get();
        // A 5.00 balance is below the $10.00 minimum, so the status says so and the action button
        // is gone.
        assertEquals(activity.getString(R.string.withdraw_error_insufficient_funds, "$10.00"), status(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.action_button).getVisibility());
    }
}
