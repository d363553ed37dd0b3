package com.ralratra.android.health;

import static com.ralratra.android.health.HealthLoginTest.healthSend;
import static com.ralratra.android.health.HealthLoginTest.healthUser;
import static com.ralratra.android.health.HealthLoginTest.openHealthScreen;
import static com.ralratra.android.health.HealthLoginTest.signInThroughApp;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.ralratra.android.R;
import com.ralratra.android.TestApp;
import com.ralratra.apptest.AppTestRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DeductibleTest {

    @Test
    public void theDeductibleShowsItsStatusAndHistory() throws Exception {
        healthUser("deduct@example.com");
        healthSend("deduct@example.com", "POST", "api/health/claims", "title=Dentist&images=%5B%5D");
        FragmentActivity main = signInThroughApp("deduct@example.com");
        final DeductibleActivity deductible = (DeductibleActivity) openHealthScreen(main, R.string.settings__deductible);
        TestApp.idleUntil(() -> deductible.mHistoryList.getChildCount() == 1);
        assertEquals("$50000", deductible.mOverallDeductible.getText().toString());
        assertEquals("$50000", deductible.mRemainingDeductible.getText().toString());
        assertEquals("Dentist", TestApp.visibleTexts(deductible.mHistoryList).get(0));
        assertEquals(Arrays.asList("$000", "Earned"), TestApp.visibleTexts(deductible.mStatusWidget));
        deductible.mStatusWidget.performClick();
        assertEquals(Arrays.asList("$50000", "Deductible"), TestApp.visibleTexts(deductible.mStatusWidget));
    }
}
