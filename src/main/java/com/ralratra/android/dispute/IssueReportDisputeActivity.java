/*
 * Hosts an IssueReporterFragment for the pact and attendance passed in the intent extras. When the
 * fragment back stack empties, it finishes with RESULT_OK if a dispute-reported broadcast arrived
 * and RESULT_CANCELED otherwise. The broadcast receiver and back-stack listener are registered in
 * onCreate and removed in onDestroy. Their shared state is the static disputeReported flag, which
 * the receiver sets and the listener reads.
 */
package com.ralratra.android.dispute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.broadcast.abs.BaseBroadcastReceiver;
import com.ralratra.android.broadcast.abs.BaseBroadcastTransmitter;
import com.ralratra.android.fragment.IssueReporterFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.pact.PactModel;

public class IssueReportDisputeActivity extends BasePactActivity {
    /**
     * Static, so it is shared by every instance and outlives recreation of the activity; it is
     * cleared only on a fresh start.
     */
    private static boolean disputeReported = false;

    private DisputeReportedBroadcastReceiver disputeReceiver;

    /**
     * Targets the IssueReportDisputeActivity_ subclass. The extra keys must match the ones read in
     * onCreate.
     */
    public static Intent obtainStartIntent(Context context, PactModel pact, AttendanceModel attendance) {
        Intent intent = new Intent(context, IssueReportDisputeActivity_.class);
        intent.putExtra("com.ralratra.android.dispute.BugReportDisputeActivity.EXTRA_PACT", pact);
        intent.putExtra("com.ralratra.android.dispute.BugReportDisputeActivity.EXTRA_ATTENDANCE", attendance);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PactModel pact = getIntent().getParcelableExtra("com.ralratra.android.dispute.BugReportDisputeActivity.EXTRA_PACT");
        AttendanceModel attendance = getIntent().getParcelableExtra("com.ralratra.android.dispute.BugReportDisputeActivity.EXTRA_ATTENDANCE");

        // Registered before the reporter is pushed, so every later back-stack change, including
        // the final pop, reaches the listener.
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        disputeReceiver = new DisputeReportedBroadcastReceiver(this);
        disputeReceiver.registerWithActivity();

        // A recreated activity keeps the restored reporter and sets its pact and attendance again.
        IssueReporterFragment fragment = savedInstanceState == null ? IssueReporterFragment.newInstance()
                : (IssueReporterFragment) getSupportFragmentManager().findFragmentByTag("com.ralratra.android.dispute.BugReportDisputeActivity");
        fragment.setSelectedPact(pact);
        fragment.setSelectedAttendance(attendance);
        if (savedInstanceState == null) {
            // Cleared only on a fresh start, so a report received before a rotation still yields
            // RESULT_OK.
            disputeReported = false;
            fragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.DISPUTE, "com.ralratra.android.dispute.BugReportDisputeActivity");
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener and receiver so that callbacks cannot reach a destroyed activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        disputeReceiver.unregisterWithActivity();

        super.onDestroy();
    }

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // A count of zero means the reporter has been popped. For example, if the user backs
            // out before any broadcast arrives, the flag is false and the result is
            // RESULT_CANCELED.
            if (backStackCount == 0) {
                if (disputeReported) {
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        }
    };

    public static class DisputeReportedBroadcastReceiver extends BaseBroadcastReceiver {
        protected DisputeReportedBroadcastReceiver(Activity activity) {
            super(activity);
        }

        @Override
        public String getBroadcastAction() {
            // This action string must stay identical to the one in Transmitter, or reports will
            // not be seen.
            return "com.ralratra.android.fragment.dispute.DisputedActivityActivity$DisputeReportedBroadcastReceiver.BROADCAST_REPORTED";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets the static flag instead of instance state, so any live instance of this
            // activity sees the report.
            disputeReported = true;
        }

        /**
         * Sends the same action the receiver listens for; its sendBroadcast only delegates to the
         * base class.
         */
        public static class Transmitter extends BaseBroadcastTransmitter {
            public Transmitter(Activity activity) {
                super(activity, "com.ralratra.android.fragment.dispute.DisputedActivityActivity$DisputeReportedBroadcastReceiver.BROADCAST_REPORTED");
            }

            @Override
            public void sendBroadcast() {
                super.sendBroadcast();
            }
        }
    }
}
