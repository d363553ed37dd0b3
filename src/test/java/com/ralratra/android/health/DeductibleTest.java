/*
 * Checks the deductible screen from start to finish. A health user gets one claim, which the
 * server marks as paid by the pact for 40.00, and one 12.50 earning. The user then signs in
 * through the app and opens the deductible row from settings. The test reads the overall and
 * remaining amounts, then the two history rows (the earning first, then the claim), then the
 * earning's change colour. Last it reads the status widget, which a click switches from the earned
 * figure to the deductible.
 */
package com.ralratra.android.health;

import static com.ralratra.android.health.HealthLoginTest.healthSend;
import static com.ralratra.android.health.HealthLoginTest.healthUser;
import static com.ralratra.android.health.HealthLoginTest.openHealthScreen;
import static com.ralratra.android.health.HealthLoginTest.signInThroughApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;
import com.ralratra.apptest.TestServer;

import java.math.BigDecimal;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DeductibleTest {

    @Test
    public void theDeductibleShowsItsStatusAndHistory() throws Exception {
        healthUser("deduct@example.com");
        // The claim is created as a health API client would create it, with an empty image list
        // ("%5B%5D" is the URL-encoded "[]"). The claim id taken from that response is then given
        // status 2 and a pact-paid amount of 40.00.
        TestServer.SERVER.setClaimStatus(ClaimsTest.claimId(healthSend("deduct@example.com", "POST", "api/health/claims",
                "title=Dentist&images=%5B%5D")), 2, "pact_pays", new BigDecimal("40.00"));
        TestServer.SERVER.addHealthEarning("deduct@example.com", "Pact earnings", new BigDecimal("12.50"));
        FragmentActivity main = signInThroughApp("deduct@example.com");
        final DeductibleActivity deductible = (DeductibleActivity) openHealthScreen(main, R.string.settings__deductible);
        // The history fills in after the screen opens, so the assertions wait until both rows, the
        // earning and the claim, are attached to the list.
        TestApp.idleUntil(() -> deductible.mHistoryList.getChildCount() == 2);
        assertEquals("$48750", deductible.mOverallDeductible.getText().toString());
        assertEquals("$44750", deductible.mRemainingDeductible.getText().toString());
        List<String> earning = TestApp.visibleTexts(deductible.mHistoryList.getChildAt(0));
        assertTrue(earning.toString(), earning.contains("Pact earnings") && earning.contains("+$12.50"));
        TextView change = (TextView) deductible.mHistoryList.getChildAt(0).findViewById(R.id.history_change);
        assertEquals(deductible.getResources().getColor(R.color.progress_ring_track), change.getCurrentTextColor());
        List<String> claim = TestApp.visibleTexts(deductible.mHistoryList.getChildAt(1));
        assertTrue(claim.toString(), claim.contains("Dentist") && claim.contains("-$40.00"));
        assertEquals(Arrays.asList("$1250", "Earned"), TestApp.visibleTexts(deductible.mStatusWidget));
        deductible.mStatusWidget.performClick();
        assertEquals(Arrays.asList("$48750", "Deductible"), TestApp.visibleTexts(deductible.mStatusWidget));
    }
}
