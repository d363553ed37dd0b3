/*
 * Exercises the health bank-account screens against the test server. Accounts are created through
 * the health API helpers, and one is verified on the server side. The list is then checked for a
 * status dialog and a status badge per row, deletion from the context menu, and adding an account
 * from the header menu. Adding goes through the add screen's form. Its result is passed back to
 * the list activity by hand, using the request intent peeked before that screen started.
 */
package com.ralratra.android.health;

import static com.ralratra.android.health.HealthLoginTest.awaitAlert;
import static com.ralratra.android.health.HealthLoginTest.healthSend;
import static com.ralratra.android.health.HealthLoginTest.healthUser;
import static com.ralratra.android.health.HealthLoginTest.openHealthScreen;
import static com.ralratra.android.health.HealthLoginTest.signInThroughApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BankAccountTest {

    @Test
    public void theListShowsEachAccountsStatusAndDeleteRemovesIt() throws Exception {
        // BA1 stays unverified and BA2 is verified, so the list should hold one pending row and
        // one verified row.
        healthUser("banks@example.com");
        healthSend("banks@example.com", "POST", "api/health/bank_accounts", "href=/bank_accounts/BA1");
        healthSend("banks@example.com", "POST", "api/health/bank_accounts", "href=/bank_accounts/BA2");
        TestServer.SERVER.verifyBankAccount("banks@example.com", "/bank_accounts/BA2");
        FragmentActivity main = signInThroughApp("banks@example.com");
        final BankAccountListActivity banks = (BankAccountListActivity) openHealthScreen(main, R.string.settings__bank_accounts);
        // The list loads from the server asynchronously, so the test waits until both rows arrive.
        TestApp.idleUntil(() -> banks.mBankAccountList.getCount() == 2);
        // Row 0 should give the pending message and row 1 the verified message; a null view is
        // enough to trigger the click.
        banks.mBankAccountList.performItemClick(null, 0, 0);
        AlertDialog status = awaitAlert();
        assertEquals(banks.getString(R.string.bank_pending), shadowOf(status).getMessage().toString());
        status.dismiss();
        banks.mBankAccountList.performItemClick(null, 1, 1);
        status = awaitAlert();
        assertEquals(banks.getString(R.string.bank_verified), shadowOf(status).getMessage().toString());
        status.dismiss();
        View pending = banks.mBankAccountList.getAdapter().getView(0, null, banks.mBankAccountList);
        View verified = banks.mBankAccountList.getAdapter().getView(1, null, banks.mBankAccountList);
        // A pending row's status background is a LayerDrawable and a verified row's is not, which
        // checks the row itself apart from the dialog.
        assertTrue(pending.findViewById(R.id.account_status).getBackground() instanceof LayerDrawable);
        assertTrue(!(verified.findViewById(R.id.account_status).getBackground() instanceof LayerDrawable));

        // Lays out the list's children so that getChildAt(0) below returns a view for the
        // context-menu info.
        shadowOf(banks.mBankAccountList).populateItems();
        final AdapterView.AdapterContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(banks.mBankAccountList.getChildAt(0), 0, 0);
        // Chooses Delete for position 0 without opening a real context menu: the menu item's
        // getMenuInfo is overridden to return the prepared info.
        banks.onContextItemSelected(new RoboMenuItem(R.id.delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        TestApp.idleUntil(() -> banks.mBankAccountList.getCount() == 1);
        assertEquals(banks.getString(R.string.bank_deleted), ShadowToast.getTextOfLatestToast());
        String left = healthSend("banks@example.com", "GET", "api/health/bank_accounts", "");
        // Only the verified account should remain, so the server's list contains "verified":true
        // and no false anywhere.
        assertTrue(left, left.contains("\"verified\":true") && !left.contains("false"));

        // An account added from the menu joins the one listed.
        shadowOf(banks).clickMenuItem(R.id.header_add);
        // The request is peeked before the add screen starts, because the result must be delivered
        // later against this same intent.
        Intent request = shadowOf(banks).peekNextStartedActivity();
        final Activity add = TestApp.startNext(banks);
        // Routing number 011000015 passes, while the other test shows that 011000016 is rejected.
        createAccount(add, "011000015");
        TestApp.idleUntil(add::isFinishing);
        // Delivers the add screen's result code and intent to the list, which then shows the new
        // account.
        shadowOf(banks).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestApp.idle();
        // One account left after the deletion, plus the new one, gives 2.
        assertEquals(2, banks.mBankAccountList.getCount());
    }

    @Test
    public void addingAnAccountChecksTheRoutingNumberThenCreatesItAtTheBankAndListsIt() throws Exception {
        healthUser("addbank@example.com");
        FragmentActivity main = signInThroughApp("addbank@example.com");
        final BankAccountListActivity banks = (BankAccountListActivity) openHealthScreen(main, R.string.settings__bank_accounts);
        // With no account on file the screen shows the direct-deposit prompt, and its Next button
        // leads to the add screen.
        TestApp.idleUntil(() -> banks.getSupportFragmentManager().findFragmentByTag(ClaimDirectDepositPromptFragment.TAG) != null);
        banks.getSupportFragmentManager().findFragmentByTag(ClaimDirectDepositPromptFragment.TAG).getView()
                .findViewById(R.id.button_next).performClick();
        Intent request = shadowOf(banks).peekNextStartedActivity();
        final Activity add = TestApp.startNext(banks);
        // Both fields are wrong at once: the routing number fails validation, and the confirmation
        // 123456780 differs from 123456789. One dialog is expected to list both errors.
        createAccount(add, "011000016", "123456780");
        AlertDialog invalid = awaitAlert();
        assertTrue(shadowOf(invalid).getMessage().toString(),
                shadowOf(invalid).getMessage().toString().contains(add.getString(R.string.add_bank_account_routing_num_validation_err)));
        assertTrue(shadowOf(invalid).getMessage().toString().contains("Confirm account number must match"));
        invalid.dismiss();

        createAccount(add, "011000015");
        TestApp.idleUntil(add::isFinishing);
        shadowOf(banks).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        TestApp.idle();
        assertEquals(1, banks.mBankAccountList.getCount());
        View row = banks.mBankAccountList.getAdapter().getView(0, null, banks.mBankAccountList);
        String shown = ((TextView) row.findViewById(R.id.account_number)).getText().toString();
        // The row masks the number: for 123456789 it must end in 6789 and must not show 12345.
        assertTrue(shown, shown.endsWith("6789") && !shown.contains("12345"));
        String saved = healthSend("addbank@example.com", "GET", "api/health/bank_accounts", "");
        // A newly added account is stored unverified on the server.
        assertTrue(saved, saved.contains("\"verified\":false"));
    }

    /** Fills in the add screen's form for Ann Smith's account 123456789 and creates it. */
    private static void createAccount(Activity add, String routingNumber) {
        createAccount(add, routingNumber, "123456789");
    }

    /**
     * The account number is always 123456789; only the routing number and the confirmation vary.
     * The create button is tapped without waiting, so callers idle or await afterward.
     */
    private static void createAccount(Activity add, String routingNumber, String confirmation) {
        ((EditText) add.findViewById(R.id.add_bank_account_name_et)).setText("Ann Smith");
        ((EditText) add.findViewById(R.id.add_bank_account_routing_et)).setText(routingNumber);
        ((EditText) add.findViewById(R.id.add_bank_account_account_et1)).setText("123456789");
        ((EditText) add.findViewById(R.id.add_bank_account_account_et2)).setText(confirmation);
        add.findViewById(R.id.activity_add_bank_account_create_account_bttn).performClick();
    }
}
