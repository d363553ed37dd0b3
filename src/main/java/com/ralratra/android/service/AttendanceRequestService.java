package com.ralratra.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.activity.LogoutHelper;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.model.attendance.InProgressAttendance;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;

/**
 * Pushes the state of an attendance to the API. Each start intent carries the attendance in
 * EXTRA_ATTENDANCE, with an optional EXTRA_CANCEL_REASON and EXTRA_END_ATTENDANCE_AUTO. The
 * attendance's CheckoutHandler processes the response, and the intent it returns is broadcast;
 * a checkout for EXTRA_REASON_LOGOUT then finishes the sign-out.
 * The service stops once the last request it was started for has been answered.
 */
public class AttendanceRequestService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InProgressAttendance<?> attendance = intent == null ? null
                : (InProgressAttendance<?>) intent.getParcelableExtra(InProgressAttendanceService.EXTRA_ATTENDANCE);
        if (attendance == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        String cancelReason = intent.getStringExtra(InProgressAttendanceService.EXTRA_CANCEL_REASON);
        // An automatic end also notifies the user when the app is in the background.
        boolean endedAutomatically = intent.getBooleanExtra(InProgressAttendanceService.EXTRA_END_ATTENDANCE_AUTO, false);
        CheckoutCallback callback = new CheckoutCallback(
                attendance.getCheckoutHelper(cancelReason, endedAutomatically), startId,
                InProgressAttendanceService.EXTRA_REASON_LOGOUT.equals(cancelReason));
        try {
            // The handlers store a failed checkout themselves, so the request does not.
            new PactRequestManager(this).checkOut(attendance, false, callback);
        } catch (BadAuthTokenException e) {
            // Kept for a later retry of the checkout.
            attendance.saveAsFailed();
            if (InProgressAttendanceService.EXTRA_REASON_LOGOUT.equals(cancelReason)) {
                LogoutHelper.finishLogout(this);
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private class CheckoutCallback extends PactCallback<PactResponse.Attendance> {
        private final InProgressAttendance.CheckoutHandler handler;
        private final int startId;
        private final boolean logout;

        CheckoutCallback(InProgressAttendance.CheckoutHandler handler, int startId, boolean logout) {
            this.handler = handler;
            this.startId = startId;
            this.logout = logout;
        }

        @Override
        public void callback(String url, PactResponse.Attendance response, AjaxStatus status) {
            super.callback(url, response, status);
            Intent result = handler.processCheckoutResponse(AttendanceRequestService.this, response, status);
            if (result != null) {
                sendBroadcast(result);
            }
            if (logout) {
                LogoutHelper.finishLogout(AttendanceRequestService.this);
            }
            stopSelf(startId);
        }
    }
}
