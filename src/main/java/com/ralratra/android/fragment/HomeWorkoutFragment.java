/*
 * Drives the home workout screen: a timer widget and a row of interval bars that mirror the
 * locally stored home workout attendance. Tapping the timer shows the tutorial once if it has not
 * been seen, then starts a workout through a server request. If a workout is running, the tap ends
 * it through the attendance service, or asks first when it is not yet valid to finish. updateState
 * reloads the stored attendance and sets the timer and bars. It runs on resume and on each redraw
 * broadcast while the receiver is registered. chronometerButtonWaiting blocks repeat taps while a
 * start or end is pending, and a gym workout in progress blocks the timer.
 */
package com.ralratra.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.GenericTutorialActivity;
import com.ralratra.android.activity.WorkoutTypeActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.WorkoutTypeFragment;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.service.HomeWorkoutAttendanceService;
import com.ralratra.android.util.TutorialType;
import com.ralratra.android.view.HomeWorkoutIntervalView;
import com.ralratra.android.view.WorkoutTimerWidget;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class HomeWorkoutFragment extends WorkoutTypeFragment {

	private AttendanceReceiver	receiver = new AttendanceReceiver();
	/**
	 * Guards against double registration. Registering also keeps the screen on, and unregistering
	 * clears that flag.
	 */
	private boolean				receiversRegistered = false;

	protected WorkoutTimerWidget mTimer;

	protected View mBarsWrapper;

	protected LinearLayout mBarsContainer;

	protected View mDashedLines;

	/**
	 * Loaded by updateState and replaced by the start callback. When nothing is stored, a new
	 * empty model is used.
	 */
	protected HomeWorkoutAttendanceModel mCurrentAttendance;

	public static HomeWorkoutFragment newInstance() {
		return new HomeWorkoutFragment_();
	}

	@Override
	public int getTitleTextRes() {
		return R.string.fragment_workout_choose_home_workout_title;
	}

	@Override
	public String getFragmentTag() {
		return "com.ralratra.android.fragment.HomeWorkoutFragment";
	}

	/**
	 * Returns true only when a stored gym attendance is in progress locally; that hides the bars
	 * and blocks the timer. Otherwise it re-enables the timer and refreshes from the stored home
	 * attendance. Without an activity, it returns false and changes nothing.
	 */
	@Override
	public boolean disableIfWorkoutInProgress() {
		boolean gymInProgress = false;
		if (getActivity() != null) {
			GymAttendanceModel inProgressGym = Pact.dataManager.getGymAttendanceModel(false);
			if (inProgressGym != null && inProgressGym.isInProgressLocal()) {
				mBarsWrapper.setVisibility(View.GONE);
				mTimer.setState(WorkoutTimerWidget.TimerState.BLOCKED);
				gymInProgress = true;
			} else {
				mBarsWrapper.setVisibility(View.VISIBLE);
				mTimer.setState(WorkoutTimerWidget.TimerState.READY_TO_START);
				updateState();
			}
		}
		return gymInProgress;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateState();
		registerReceivers();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceivers();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9 is the one timerTapped uses to launch the tutorial. On OK, the tutorial
		// is marked seen, so later taps go straight to startWorkout.
		if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
			PreferencesModel preferencesModel = PreferencesModel.getInstance(getActivity());
			preferencesModel.setUserHasSeenTutorial(TutorialType.MOTION_TRACKER);
			preferencesModel.commit();
			startWorkout();
		}
	}

	protected void setup() {
		mTimer.getProgressWidget().setProgressGoal(AppConstants.WORKOUT_LENGTH_MINUTES);
		updateState();
	}

	@TargetApi(11)
	protected void applyDashedLineFix() {
		// setLayerType exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mDashedLines.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	protected void timerTapped() {
		// Ignores taps while a start or end request is pending.
		if (chronometerButtonWaiting) return;
		if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.fragment_workout_gym_not_nearby_title);
			builder.setMessage(R.string.motion_tracker_no_accelerometer_dialog_message);
			builder.setPositiveButton(R.string.generic_ok, null);
			builder.show();
		} else if (!disableIfWorkoutInProgress()) {
			// A non-zero workout status means an attendance is active. It ends at once if valid to
			// finish; otherwise the user must confirm, and closing the dialog releases the tap
			// lock.
			if (mCurrentAttendance != null && mCurrentAttendance.getWorkoutStatus() != 0) {
				if (mCurrentAttendance.isValidToFinish()) {
					chronometerButtonWaiting = true;
					new HomeWorkoutAttendanceService.Transmitter(getActivity()).endAttendance();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.gym_workout_in_progress_title);
					builder.setMessage(R.string.motion_tracker_continue_workout_dialog_message);
					builder.setPositiveButton(R.string.generic_yes, new EndWorkoutClickListener());
					builder.setNegativeButton(R.string.generic_no, null);
					AlertDialog dialog = builder.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							chronometerButtonWaiting = false;
						}
					});
				}
			} else {
				// The seen-tutorials value is a bit mask. For example, with a mask of 5 and a type
				// value of 4, 5 & 4 gives 4, which is non-zero, so the workout starts without the
				// tutorial.
				if ((PreferencesModel.getInstance(getActivity()).getUserAppTutorialsSeen() & TutorialType.MOTION_TRACKER.getTypeValue()) != 0) {
					startWorkout();
				} else {
					startActivityForResult(GenericTutorialActivity.obtainStartIntent(getActivity(), TutorialType.MOTION_TRACKER.getLayoutId(), true), 9);
				}
			}
		}
	}

	private void startWorkout() {
		// A stored attendance is cancelled through retryCancelWorkout before the new start request
		// is sent.
		HomeWorkoutAttendanceModel homeWorkoutAttendance = Pact.dataManager.getHomeWorkoutAttendance(true);
		if (homeWorkoutAttendance != null) {
			retryCancelWorkout(homeWorkoutAttendance, false, null, false, null);
		}

		PactRequestManager requestManager = new PactRequestManager(getActivity());
		try {
			// Set before the request so taps stay blocked until StartWorkoutCallback or the
			// exception path clears the flag.
			chronometerButtonWaiting = true;
			requestManager.startHomeWorkout(new StartWorkoutCallback());
		} catch (BadAuthTokenException e) {
			chronometerButtonWaiting = false;
			FatalExceptionHandler.showFatalExceptionDialog(getActivity(), e);
		}
	}

	/**
	 * Returns the timer, the progress, the current attendance and the bars to the empty state, and
	 * releases the tap lock.
	 */
	private void resetTimer() {
		mTimer.setState(WorkoutTimerWidget.TimerState.READY_TO_START);
		mTimer.getProgressWidget().setCompletedProgress(0L);
		mCurrentAttendance = null;
		chronometerButtonWaiting = false;
		mBarsContainer.removeAllViews();
	}

	private void updateState() {
		// While a gym workout blocks the timer, the stored home attendance is not read at all.
		if(mTimer.getState() != WorkoutTimerWidget.TimerState.BLOCKED){
			mCurrentAttendance = Pact.dataManager.getHomeWorkoutAttendance(false);
			if (mCurrentAttendance == null) {
				mCurrentAttendance = new HomeWorkoutAttendanceModel();
			}

			int numMinutesCompleted = mCurrentAttendance.getNumMinutesCompleted();
			// Local progress or status 5 shows the minutes so far, with "%02d" turning 7 into
			// "07". The timer is then set to FINISHED once the workout is valid to finish, and to
			// IN_PROGRESS before that. Status 4 always shows FINISHED. Any other status resets the
			// view and drops the receiver.
			if (mCurrentAttendance.isInProgressLocal() || mCurrentAttendance.getWorkoutStatus() == 5) {
				mTimer.setProgressText(String.format("%02d", numMinutesCompleted));
				mTimer.getProgressWidget().setCompletedProgress(numMinutesCompleted);
				if (mCurrentAttendance.isValidToFinish()) {
					mTimer.setState(WorkoutTimerWidget.TimerState.FINISHED);
				} else {
					mTimer.setState(WorkoutTimerWidget.TimerState.IN_PROGRESS);
				}
				drawRows();
			} else if (mCurrentAttendance.getWorkoutStatus() == 4) {
				mTimer.setProgressText(String.format("%02d", numMinutesCompleted));
				mTimer.getProgressWidget().setCompletedProgress(numMinutesCompleted);
				mTimer.setState(WorkoutTimerWidget.TimerState.FINISHED);
				drawRows();
			} else {
				mTimer.setState(WorkoutTimerWidget.TimerState.READY_TO_START);
				resetTimer();
				unregisterReceivers();
			}
		}
	}

	protected void drawRows() {
		if (mCurrentAttendance != null) {
			List<HomeWorkoutAttendanceModel.Interval> intervals = mCurrentAttendance.getIntervals();

			// Bars are reused by position and only missing ones are added, so a redraw with 3
			// intervals over 2 existing bars updates those 2 and adds 1. Children past the last
			// interval are left as they are.
			for (int i = 0; i < intervals.size(); i++) {
				HomeWorkoutAttendanceModel.Interval interval = intervals.get(i);
				HomeWorkoutIntervalView intervalView;
				if (i < mBarsContainer.getChildCount()) {
					intervalView = (HomeWorkoutIntervalView) mBarsContainer.getChildAt(i);
				} else {
					intervalView = HomeWorkoutIntervalView.build(getActivity());
					mBarsContainer.addView(intervalView);
				}
				intervalView.setInterval(interval);
			}

			// The scroll is posted 100 ms later so the new bars are laid out first. It assumes the
			// container's parent is a HorizontalScrollView.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((HorizontalScrollView) mBarsContainer.getParent()).fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
	}

	/*---------------
	 *   Receivers
	 *--------------*/

	protected void registerReceivers() {
		// Registers only when nothing is stored, or the stored attendance is in progress or valid
		// to finish. Otherwise it makes sure nothing stays registered.
		if (!receiversRegistered) {
			HomeWorkoutAttendanceModel inProgressAttendance = Pact.dataManager.getHomeWorkoutAttendance(false);
			if (inProgressAttendance == null || inProgressAttendance.isInProgressLocal() || inProgressAttendance.isValidToFinish()) {
				receiversRegistered = true;
				IntentFilter filter = new IntentFilter("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE");
				getActivity().registerReceiver(receiver, filter);

				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				unregisterReceivers();
			}
		}
	}

	protected void unregisterReceivers() {
		// The flag is reset even without an activity, so a later register call can run again.
		if (receiversRegistered && getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		receiversRegistered = false;
	}

	private class AttendanceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A checked-out broadcast opens the finished screen with the attendance from the
			// extra, and this assumes the host is a WorkoutTypeActivity. Every broadcast, checked
			// out or not, releases the tap lock and refreshes the view.
			if (intent.getBooleanExtra("com.ralratra.android.fragment.abs.WorkoutTypeFragment.EXTRA_CHECKED_OUT", false)) {
				AttendanceModel attendance = (AttendanceModel) intent.getParcelableExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE");
				((WorkoutTypeActivity)getActivity()).showFinishedScreen(attendance);
			}
			chronometerButtonWaiting = false;
			updateState();
		}
	}

	private class StartWorkoutCallback extends PactCallback {
		@Override
		public void callback(String url, Object json, AjaxStatus status) {
			handleStartResponse(url, (PactResponse.Attendance) json, status);
		}

		public void handleStartResponse(String url, PactResponse.Attendance response, AjaxStatus status) {
			super.callback(url, response, status);
			// The tap lock is released whatever the outcome of the request.
			chronometerButtonWaiting = false;
			PactResponseValidator validator = new PactResponseValidator(getActivity());
			if (validator.validateSafely(response, status)) {

				AttendanceModel attendance = response.getAttendance();
				// The start time is stamped with the device clock, and the model is saved with
				// status 1. Only after that is the service told to start and the receiver
				// registered.
				attendance.setStartDate(GregorianCalendar.getInstance(Locale.getDefault()));
				mCurrentAttendance = new HomeWorkoutAttendanceModel();
				mCurrentAttendance.setAttendance(attendance);
				mCurrentAttendance.setWorkoutStatus(1);
				mCurrentAttendance.save();

				new HomeWorkoutAttendanceService.Transmitter(getActivity()).startAttendance();
				registerReceivers();

				mTimer.setState(WorkoutTimerWidget.TimerState.IN_PROGRESS);
			}
		}
	}

	private class EndWorkoutClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirms an early end by asking the service to end the attendance, just as the
			// direct path in timerTapped does.
			new HomeWorkoutAttendanceService.Transmitter(getActivity()).endAttendance();
		}
	}
}
