/*
 * Workout screens check out an in-progress attendance through retryCancelWorkout, which sends the
 * checkout with a ResendFailedCancelHandler. On a validated response the handler deletes the
 * stored failed model and broadcasts a profile change; on failure it resends through the same
 * method, up to a fixed retry limit. The handler also clears chronometerButtonWaiting whenever a
 * response arrives.
 */
package com.ralratra.android.fragment.abs;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.broadcast.ProfileChangedReceiver;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.model.attendance.InProgressAttendance;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;

public abstract class WorkoutTypeFragment extends BasePactFragment {
	public static final String ACTION_REDRAW_INTERFACE = "com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE";
	
	/**
	 * Cleared on every checkout response, valid or not.
	 */
	protected boolean chronometerButtonWaiting = false;
	
	/**
	 * Tries to make a checkout and resends it to the server if it wasn't confirmed before. Only ends
	 * the in-progress workout when it's confirmed from the server.
	 */
	public class ResendFailedCancelHandler extends PactCallback<PactResponse.Attendance> {
		private InProgressAttendance<?> attendance;
		private boolean cancel;
		private String message;
		/**
		 * Counts resends for this handler; it keeps counting because the same instance is passed
		 * back into each retry.
		 */
		private int retryCount = 0;
		
		public ResendFailedCancelHandler(InProgressAttendance<?> attendance, boolean cancel, String message)
		{
			this.cancel = cancel;
			this.message = message;
			this.attendance = attendance;
		}
		
		@Override
		public void callback(String requestUrl, PactResponse.Attendance attendance, AjaxStatus status)
		{
			super.callback(requestUrl, attendance, status);
			chronometerButtonWaiting = false;
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			// The stored failed model is deleted only after the server confirms the checkout.
			if (validator.validateSafely(attendance, status, null)) {
				this.attendance.deleteFailedModelStatically();
				new ProfileChangedReceiver.Transmitter(getActivity()).sendBroadcast();
			}
			else if (retryCount < 5) {
				retryCount++;
				// Retries pass storeIfFails false, and cancel and message are only carried along
				// for the next retry.
				retryCancelWorkout(this.attendance, cancel, message, false, this);
			}
		}
	}
	
	protected void retryCancelWorkout(InProgressAttendance<?> attendance, boolean cancel, String message, boolean storeIfFails, ResendFailedCancelHandler handler) {
		PactRequestManager reqManager = new PactRequestManager(getActivity());
		// The first call creates a handler with retryCount 0; retries reuse the caller's handler.
		if (handler == null) {
			handler = new ResendFailedCancelHandler(attendance, cancel, message);
		}
		try {
			reqManager.checkOut(attendance, storeIfFails, handler);
		}
		catch (BadAuthTokenException e) {
		}
	}
	
	public abstract int getTitleTextRes();
	public abstract String getFragmentTag();
	public abstract boolean disableIfWorkoutInProgress();
}
