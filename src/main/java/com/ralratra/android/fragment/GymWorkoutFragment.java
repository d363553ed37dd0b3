/*
 * Drives the gym workout screen: it finds the device location through the fused location API,
 * loads nearby gyms into a GymListView, checks the user in at a chosen gym, and shows the stored
 * gym attendance in a stopwatch and timer widget. A search goes from requestLocation to
 * onConnected or onLocationChanged, which wait for a fix at most a minute old and within 150
 * meters. That fix goes to loadNearbyGyms, whose callback fills the list, while a 60-second
 * timeout resets the list if no fix arrives. A successful check-in saves a GymAttendanceModel with
 * status 1, starts the attendance service and registers broadcast receivers that redraw the screen
 * when the workout changes in the background. The stored status sets both the stopwatch
 * (updateTimer) and the widget state (updateChronometer), and the inherited
 * chronometerButtonWaiting flag blocks the timer button while a check-in or check-out is pending.
 */
package com.ralratra.android.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.AddGymMapActivity;
import com.ralratra.android.activity.WorkoutTypeActivity;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.abs.WorkoutTypeFragment;
import com.ralratra.android.model.GymModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.service.GymAttendanceService;
import com.ralratra.android.timer.StopwatchTimer;
import com.ralratra.android.view.GymListView;
import com.ralratra.android.view.WorkoutTimerWidget;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the Google API client callbacks and LocationListener so connection and location
 * events come back to this fragment, and OnTickListener so each stopwatch tick redraws the timer
 * text.
 */
public class GymWorkoutFragment extends WorkoutTypeFragment 
		implements GoogleApiClient.ConnectionCallbacks,
				   GoogleApiClient.OnConnectionFailedListener,
				   LocationListener,
				   StopwatchTimer.OnTickListener {
	/**
	 * Request code passed to startActivityForResult when adding a gym; onActivityResult only acts
	 * on results carrying this code.
	 */
	private static final int REQUEST_CODE_ADD_GYM = 14371;

	protected GymListView mGymList;
	protected LinearLayout mGymListWrapper;
	protected WorkoutTimerWidget mTimerWidget;
	/**
	 * Last location read from the fused provider, reused for check-in, for the add-gym map and by
	 * resetGymListIfNeeded to judge whether the loaded list is stale; null until a fix has been
	 * read.
	 */
	protected Location mLocation;
	
	/**
	 * Set in onAttach by casting the host, so a host that is not a WorkoutTypeActivity fails there
	 * with a ClassCastException.
	 */
	private WorkoutTypeActivity activity;
	private UserModel user;
	private GoogleApiClient apiClient;
	/**
	 * Created by each requestLocation call that posts the timeout; the callbacks that cancel the
	 * timeout use the handler created last.
	 */
	private Handler handler;

	private GymListActionListener gymListListener = new GymListActionListener();
	private RedrawInterfaceReceiver redrawReceiver = new RedrawInterfaceReceiver();
	private LocationDebugInfoReceiver locationDebugReceiver = new LocationDebugInfoReceiver();
	/**
	 * Records whether registerReceivers registered the redraw receiver, so unregisterReceivers
	 * only unregisters when this is true.
	 */
	private boolean receiversRegistered = false;

	protected GymAttendanceModel mFinishedAttendance = new GymAttendanceModel();
	/**
	 * Built in onCreate; its elapsed time is loaded from the stored attendance in updateTimer
	 * rather than counted from the fragment's own start.
	 */
	private StopwatchTimer stopwatchTimer;
	private PreferencesModel preferences;
	/**
	 * Cached copy of the stored preference; when true, requestLocation switches Wi-Fi on itself
	 * and the Wi-Fi prompt in showLocationSettingsIfNeeded is not shown.
	 */
	private boolean enableWifiAutomatically;
	/**
	 * One toast reused for every location debug broadcast so each message replaces the previous
	 * one; cancelled in onDetach outside production mode.
	 */
	private Toast debugToast;

	/**
	 * This is the runnable that is called if the location retrieval continues
	 * on for too long.
	 */
	private Runnable locationTimeout = new Runnable() {
		@Override
		public void run() {
			// Returns the list to NEW so the timer button or reload can start a new search.
			mGymList.setState(GymListView.State.NEW);

			// Pop up error dialog to instruct user to retry
			if (activity != null) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
				alertDialog.setTitle(R.string.gym_location_problem);
				alertDialog.setMessage(R.string.gym_location_problem_instructions);
				alertDialog.setPositiveButton(R.string.gym_location_problem_ok, null);
				alertDialog.show();
				
				// Updates are removed and the client disconnected only when it is connected; a
				// client still connecting is left as it is.
				if (apiClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, GymWorkoutFragment.this);
					apiClient.disconnect();
				}
			}
		}
	};

	/**
	 * Use this factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment GymWorkoutFragment.
	 */
	public static GymWorkoutFragment_ newInstance() {
		// Returns the GymWorkoutFragment_ subclass, not this class directly.
		return new GymWorkoutFragment_();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment listens for ticks, so every tick reformats the widget text through
		// onStopwatchTick.
		stopwatchTimer = new StopwatchTimer(0, AppConstants.WORKOUT_LENGTH, 1000);
		stopwatchTimer.setOnTickListener(this);
	}
	
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);

		activity = (WorkoutTypeActivity) act;
		
		user = Pact.dataManager.getUserModel();

		// registerReceivers reads the stored attendance and only registers while one is in
		// progress; it needs activity, which is set just above.
		registerReceivers();
		preferences = PreferencesModel.getInstance(activity);
		
		// The client is only built here; requestLocation connects it, so no location work starts
		// until a search is requested.
		apiClient = new GoogleApiClient.Builder(getActivity())
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.build();

		enableWifiAutomatically = preferences.getEnableWifiAutomatically();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_ADD_GYM :
			if (resultCode == Activity.RESULT_OK) {
				// The new gym comes back as a parcelable extra; it is added, selected and checked
				// into at once with the last known location, so the user does not have to press
				// the timer button again.
				GymModel newGym = data.getParcelableExtra("com.ralratra.android.AddGymMapActivity.EXTRA_NEW_GYM");
				mGymList.addItemToAdapter(newGym);
				mGymList.setSelectedGym(newGym);
				
				checkInToGym(mLocation, newGym);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// With force false the list is reset only when the cached location is no longer fresh; the
		// screen is then redrawn from the stored attendance.
		resetGymListIfNeeded(false);
		refreshScreen();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		// The debug toast is only created by the debug receiver, which is registered only outside
		// production mode.
		if (AppConstants.APP_MODE.hasProductionBehavior() == false &&
				debugToast != null) {
			debugToast.cancel();
		}
		
		// Runs while activity is still set, since unregistering goes through the activity captured
		// in onAttach.
		unregisterReceivers();

		// Cancels a pending timeout so it cannot reset the list or show a dialog after detachment.
		if (locationTimeout != null && handler != null) {
			handler.removeCallbacks(locationTimeout);
		}

		// Location updates can only be removed through a connected client, so that step is
		// guarded; disconnect is called in both cases.
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			}
			apiClient.disconnect();
		}
	}

	protected void initStopwatch() {
		// Draws the current stopwatch value once before any tick arrives and sets the progress
		// goal to the full workout length.
		onStopwatchTick(stopwatchTimer);
		mTimerWidget.getProgressWidget().setProgressGoal(AppConstants.WORKOUT_LENGTH);
	}

	protected void addGymListListener() {
		mGymList.setActionListener(gymListListener);
	}

	protected void startFindingLocation() {
		// Reads the stored attendance, or a new model when none is stored, to avoid searching
		// while a workout exists.
		GymAttendanceModel attendance = loadAttendanceModelOrCreate();

		// Only search when no workout has started and no search is under way
		if (attendance.getWorkoutStatus() == 0 &&
				mGymList.getState() == GymListView.State.NEW) {
			requestLocation();
		}
	}

	/**
	 * Returns true after hiding the gym list and blocking the timer when a home workout is in
	 * progress locally. Otherwise it shows the list, puts the timer in NEW and redraws from the
	 * stored gym attendance. Returns false when not attached to an activity.
	 */
	@Override
	public boolean disableIfWorkoutInProgress() {
		boolean disabled = false;
		
		if (activity != null) {
			// Disable everything if there's a home workout in progress
			HomeWorkoutAttendanceModel homeAtt = Pact.dataManager.getHomeWorkoutAttendance(false);

			if (homeAtt != null && 
					homeAtt.isInProgressLocal()) {
				mGymListWrapper.setVisibility(View.GONE);
				mTimerWidget.setState(WorkoutTimerWidget.TimerState.BLOCKED);
				disabled = true;
				
			} else {
				mGymListWrapper.setVisibility(View.VISIBLE);
				// Setting NEW first matters because updateChronometer skips a BLOCKED widget;
				// refreshScreen then picks the real state from the stored status.
				mTimerWidget.setState(WorkoutTimerWidget.TimerState.NEW);
				refreshScreen();
			}
		}

		return disabled;
	}

	@Override
	public int getTitleTextRes() {
		return R.string.gym_workout_title;
	}

	@Override
	public String getFragmentTag() {
		return "com.ralratra.android.fragment.GymWorkoutFragment";
	}

	/**
	 * Reflects the state of the stored gym attendance in the
	 * timer and chronometer of the interface.
	 */
	public void refreshScreen() {
		// Both updates write to the views, so nothing is drawn after detachment; the stopwatch is
		// synced before the widget state is chosen.
		if (!isDetached()) {
			GymAttendanceModel attendance = loadAttendanceModelOrCreate();

			updateTimer(stopwatchTimer, attendance);
			updateChronometer(attendance);
		}
	}

	/**
	 * Resets the gym list if forced or if the cached location is
	 * too old or inaccurate. Requires that a gym has been
	 * selected (GYM_SELECTED) or the list has been loaded (GYMS_LOADED)
	 */
	public void resetGymListIfNeeded(boolean force) {
		// Nothing to reset before the list view is bound.
		if (mGymList == null) {
			return;
		}
		
		// Only a list that already holds gyms is reset; NEW, loading and WORKING_OUT states stay.
		// Example: on resume with a list loaded from a fix 90 seconds old, the 60-second freshness
		// test fails and the list goes back to NEW.
		if ((mGymList.getState() == GymListView.State.GYM_SELECTED ||
				mGymList.getState() == GymListView.State.GYMS_LOADED) && 
				(force || isLocationFresh(mLocation) == false)) {
			mGymList.resetAdapter();
			mGymList.setState(GymListView.State.NEW);
		}
	}

	/**
	 * Handles the main timer button. It is ignored while a check-in or check-out is pending or
	 * while a home workout blocks the screen. Otherwise the stored status decides: 0 checks in,
	 * asks for a gym or starts a search depending on the list state; 2 asks the user to wait; any
	 * other status tries to end the workout. In status 0 with the list in a loading state nothing
	 * happens.
	 */
	public void chronometerButtonClicked() {
		if (chronometerButtonWaiting == false && disableIfWorkoutInProgress() == false) {
			GymAttendanceModel attendance = loadAttendanceModelOrCreate();
			int workoutStatus = attendance.getWorkoutStatus();

			// Depending on the state of the interface and the finish attendance
			// object held internally...
			
			if (workoutStatus == 0) {
				// A workout has not yet started, so start one
				
				if (mGymList.getState() == GymListView.State.GYM_SELECTED) {
					// Checks in with the location the list was loaded from.
					checkInToGym(mLocation, mGymList.getSelectedGym());

				} else if (mGymList.getState() == GymListView.State.GYMS_LOADED) {
					// Pop up message to instruct user to select a gym 
					AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
					alert_box.setTitle(R.string.no_gym_selected);
					alert_box.setPositiveButton(R.string.ok, null);
					alert_box.show();

				} else if (mGymList.getState() == GymListView.State.NEW) {
					startFindingLocation();
				}

			} else if (workoutStatus == 2) {
				// Tell the user to wait for the checkout to complete
				
				AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
				alert_box.setTitle(R.string.in_checkout_process);
				alert_box.setMessage(R.string.in_checkout_process_so_wait);
				alert_box.setPositiveButton(R.string.ok, null);
				alert_box.show();

			} else {
				// If the user has started a workout, and clicks the 'chronometer button'...
				
				// Check whether the workout is valid to finish
				if (attendance.isValidToFinish()) {
					// The flag stays set until RedrawInterfaceReceiver clears it, so repeated
					// clicks cannot send a second end request.
					chronometerButtonWaiting = true;
					stopAttendanceService();
					
				} else {
					// If they try to finish their workout too quickly, advise
					// them if they want to check out
					chronometerButtonWaiting = true;
					AlertDialog.Builder alert_box = new AlertDialog.Builder(activity);
					alert_box.setTitle(R.string.end_early);
					alert_box.setMessage(R.string.end_early_notice);
					alert_box.setPositiveButton(R.string.yes, new EndAttendanceClickListener());
					alert_box.setNegativeButton(R.string.no, null);
					// The dismiss listener runs after either button or a back press, so the flag
					// is cleared in every case, including after yes has already asked the service
					// to end the attendance.
					alert_box.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							chronometerButtonWaiting = false;
						}
					});
				}
			}
		}
	}
	
	/**
	 * Returns true when it has shown a dialog asking the user to turn on Wi-Fi, turn off airplane
	 * mode or enable location providers, telling the caller not to search yet. Returns false when
	 * GPS, network location and Wi-Fi are all on, or when the user already chose automatic Wi-Fi
	 * and Wi-Fi is the cause. Outside production mode Wi-Fi always counts as on.
	 */
	@SuppressLint("NewApi")
	private boolean showLocationSettingsIfNeeded() {
		boolean gpsEnabled = true;
		boolean networkEnabled = true;
		boolean airplaneModeEnabled = true;
		boolean wifiEnabled = true;
		LocationManager service = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		
		gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The airplane mode setting lives in Settings.System before API 17 (JELLY_BEAN_MR1) and in
		// Settings.Global from then on, which is why the version check and the NewApi suppression
		// are needed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			airplaneModeEnabled = Settings.System.getInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			airplaneModeEnabled = Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		// A radio that is still enabling counts as on, so the prompt is not shown right after
		// requestLocation or the dialog switched Wi-Fi on.
		wifiEnabled = wifi.isWifiEnabled() ||
				(wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING) == true ||
				AppConstants.APP_MODE.hasProductionBehavior() == false;

		if (gpsEnabled == false || networkEnabled == false || wifiEnabled == false) {
			String message = getString(R.string.please_enable_service);
			String action = null;
			
			// Only one cause is named, in this order: Wi-Fi, then airplane mode, then location
			// providers. Example: with Wi-Fi on, GPS off and airplane mode on, the dialog shows
			// the airplane-mode line and opens airplane settings.
			if (wifiEnabled == false) {
				action = Settings.ACTION_WIFI_SETTINGS;
				
			} else if (airplaneModeEnabled) {
				message += String.format("\n\u2022 %s", getString(R.string.service_airplane));
				action = Settings.ACTION_AIRPLANE_MODE_SETTINGS;
			
			} else {
				message += String.format("\n\u2022 %s", getString(R.string.service_location));
				action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.location_not_available);

			if (action.equals(Settings.ACTION_WIFI_SETTINGS)) {
				// A one-element array lets the two anonymous listeners share a value they can both
				// change, since captured locals must be final.
				final boolean[] checked = new boolean[]{false};
				builder.setMultiChoiceItems(R.array.wifi_automatic_prompt, null, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[0] = isChecked;
					}
				});
				
				// Saves the checkbox choice, switches Wi-Fi on, persists the preference and
				// retries the search; on the retry an enabling radio already passes the Wi-Fi
				// check.
				builder.setPositiveButton(R.string.enable_wifi, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enableWifiAutomatically = checked[0];
						
						if (enableWifiAutomatically) {
							mGoogleAnalyticsTracker.send(
									new HitBuilders.EventBuilder()
										.setCategory("USER")
										.setAction("CLICK")
										.setLabel("ENABLE_WIFI_AUTOMATICALLY_CHECKED")
										.build()
									);
						}
						((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
						
						preferences.setEnableWifiAutomatically(enableWifiAutomatically);
						preferences.commit();

						requestLocation();
					}
				});				
				
			} else {
				builder.setMessage(message);
				final String action_ = action;
				builder.setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(action_);
						startActivity(intent);
					}
				});
			}
			builder.setNegativeButton(R.string.location_cancel, null);

			// When Wi-Fi is the cause and automatic enabling is on, no dialog is shown and false
			// is returned, because requestLocation switches Wi-Fi on itself in that case.
			if ((enableWifiAutomatically && action.equals(Settings.ACTION_WIFI_SETTINGS)) == false) {
				builder.show();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Maps the stored workout status to a widget state and shows the attendance's gym in the list
	 * for statuses 1 to 5; a BLOCKED widget, set while a home workout runs, is left unchanged.
	 */
	public void updateChronometer(GymAttendanceModel attendance) {
		if (mTimerWidget.getState() != WorkoutTimerWidget.TimerState.BLOCKED) {
			WorkoutTimerWidget.TimerState state;

			switch (attendance.getWorkoutStatus()) {
			case 0:
				// Example: status 0 with a gym selected gives READY_TO_START; any list state other
				// than NEW or GYM_SELECTED, including the loading states, gives GYMS_LOADED.
				state = mGymList.getState() == GymListView.State.NEW ?
						WorkoutTimerWidget.TimerState.NEW :
						(mGymList.getState() == GymListView.State.GYM_SELECTED ?
							WorkoutTimerWidget.TimerState.READY_TO_START : WorkoutTimerWidget.TimerState.GYMS_LOADED);
				mTimerWidget.getProgressWidget().reset();
				break;

			case 1:
				state = WorkoutTimerWidget.TimerState.IN_PROGRESS;
				mGymList.loadWorkoutWithGym(attendance.getWorkoutGym());
				break;

			case 2:
				state = WorkoutTimerWidget.TimerState.MIN_TIME_REACHED;
				mGymList.loadWorkoutWithGym(attendance.getWorkoutGym());
				break;
				
			case 3:
			case 4:
			case 5:
				state = WorkoutTimerWidget.TimerState.FINISHED;
				mGymList.loadWorkoutWithGym(attendance.getWorkoutGym());
				break;
				
			default:
				// An unknown status falls back to NEW with an empty progress bar.
				state = WorkoutTimerWidget.TimerState.NEW;
				mTimerWidget.getProgressWidget().reset();
			}
			mTimerWidget.setState(state);
		}
	}
	
	/**
	 * Never returns null: without an activity, or when no gym attendance is stored, a new
	 * GymAttendanceModel is returned.
	 */
	public GymAttendanceModel loadAttendanceModelOrCreate() {
		GymAttendanceModel attendance;

		if (getActivity() == null) {
			attendance = new GymAttendanceModel();

		} else {
			attendance = Pact.dataManager.getGymAttendanceModel(false);
			if (attendance == null) {
				attendance = new GymAttendanceModel();
			}
		}
		return attendance;
	}

	/**
	 * Syncs the stopwatch with the stored attendance. Status 0 clears and stops it; 1 to 3 start
	 * it from the stored elapsed time, then pause or resume it to match the attendance; 4 holds it
	 * paused at the stored time; 5 stops it there. Other statuses leave it as it is.
	 */
	private void updateTimer(StopwatchTimer timer, GymAttendanceModel attendance) {
		switch (attendance.getWorkoutStatus()) {
		case 0:
			timer.setTimeSoFar(0);
			timer.stop();
			break;
		case 1:
		case 2:
		case 3:
			// A running timer keeps its own count, so repeated redraws do not reset it; the stored
			// elapsed time is only loaded when starting.
			if (timer.isStarted() == false) {
				 timer.setTimeSoFar(attendance.getElapsedTime());
				 timer.start();
			}
			if (attendance.isWorkoutPaused()) {
				timer.pause();
			} else {
				timer.resume();
			}
			onStopwatchTick(timer);
			break;
		case 4:
			timer.setTimeSoFar(attendance.getElapsedTime());
			timer.pause();
			onStopwatchTick(stopwatchTimer);
			break;
		case 5:
			timer.setTimeSoFar(attendance.getElapsedTime());
			timer.stop();
			onStopwatchTick(timer);
			break;
		}
	}
	
	/**
	 * Shows HH:MM:SS once an hour has passed and MM:SS before, e.g. 1 h 5 min 9 s gives 01:05:09
	 * and 5 min 9 s gives 05:09, and passes the raw elapsed time to the progress widget.
	 */
	@Override
	public void onStopwatchTick(StopwatchTimer timer) {
		String text;

		if (timer.getHoursSoFar() > 0) {
			text = String.format("%02d:%02d:%02d", timer.getHoursSoFar(), timer.getMinutesSoFar(), timer.getSecondsSoFar());
		
		} else {
			text = String.format("%02d:%02d", timer.getMinutesSoFar(), timer.getSecondsSoFar());
		}
		
		mTimerWidget.setProgressText(text);
		mTimerWidget.getProgressWidget().setCompletedProgress(timer.getTimeSoFar());
	}

	/**
	 * Shows 00:00 and empties the progress bar when the stopwatch reports that it has finished.
	 */
	@Override
	public void onStopwatchFinished(StopwatchTimer timer) {
		String text = String.format("%02d:%02d", 0, 0);
		
		mTimerWidget.setProgressText(text);
		mTimerWidget.getProgressWidget().setCompletedProgress(0);
	}

	/**
	 * The age and accuracy of a location is a useful parameter to measure if one needs to 
	 * instantly take a snapshot of the location. In Pact, a location is immediately 
	 * necessary to find nearby gyms. This function checks if the location provided
	 * by the particular location provider is too old or inaccurate.
	 *  
	 * @param location The location object needed for the check
	 * @return True if the accuracy is at most 150 meters and the location is at most
	 *         a minute old.
	 */
	private boolean isLocationFresh(Location location) {
		boolean locationFresh = false;

		// If there's already a location cached...
		if (location != null) {
			// Age compares the wall clock with the fix time. Example: a fix 61000 ms old or with
			// 151 m accuracy fails, and a null location always fails.
			long ageInMilliseconds = System.currentTimeMillis() - location.getTime();
			float accuracyInMeters = location.getAccuracy();
		
			// ... and it's not too old or inaccurate, then:
			if (ageInMilliseconds <= 60000L &&
					accuracyInMeters <= 150.0F) {
				locationFresh = true;
			}
		}

		return locationFresh;
	}

	/**
	 * Starts a gym search. Without fine location permission it requests it with code 7, and
	 * onRequestPermissionsResult calls back here once it is granted. With permission it may switch
	 * Wi-Fi on and lets showLocationSettingsIfNeeded stop the search. It then either uses a fresh
	 * last location at once or waits for a fix in onConnected or onLocationChanged, guarded by a
	 * 60-second timeout.
	 */
	private void requestLocation() {
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// No explanation needed, we can request the permission.
			requestPermissions(
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					7);

		} else {
			WifiManager wifi = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
			if (wifi.isWifiEnabled() == false &&
					wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLING &&
					enableWifiAutomatically == true) {
				wifi.setWifiEnabled(true);
			}

			if (showLocationSettingsIfNeeded() == false) {
				// The list enters the loading state and drops old gyms before any result arrives.
				mGymList.setState(GymListView.State.LOADING_LOCATION);
				mGymList.resetAdapter();

				// Use the last location if connected, otherwise connect first
				if (apiClient.isConnected()) {
					mLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

					if (isLocationFresh(mLocation)) {
						loadNearbyGyms(mLocation);
						// Returns before the timeout is posted, because gyms load right away.
						return;

					} else {
						// Asks for high-accuracy fixes every second and accepts them as often as
						// every 300 ms; onLocationChanged stops the updates once a fix is fresh.
						LocationRequest request = new LocationRequest();
						request.setInterval(1000L);
						request.setFastestInterval(300L);
						request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
						LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
					}

				} else if (apiClient.isConnecting() == false) {
					// A client that is already connecting is left alone; onConnected reads the
					// location when it connects.
					apiClient.connect();
				}

				// Set a timeout for the location retrieval
				handler = new Handler();
				// Uses the same 60000 ms as the freshness limit; onLocationChanged, onConnected
				// and onConnectionFailed remove it when they end the search.
				handler.postDelayed(locationTimeout, 60000L);
			} else {
				// The settings dialog is the user's next step, so the list goes back to NEW.
				mGymList.setState(GymListView.State.NEW);
			}
		}
	}

	/**
	 * Asks the server for gyms near the fix. The third argument is the fix accuracy converted from
	 * meters to miles, e.g. 150 m gives about 0.093. GetNearbyGymsHandler fills the list or resets
	 * it.
	 */
	private void loadNearbyGyms(Location location) {
		mGymList.setState(GymListView.State.LOADING_GYMS);
		
		PactRequestManager requestManager = new PactRequestManager(activity);
		try {
			requestManager.getNearbyGyms(location.getLatitude(), 
									location.getLongitude(), 
									location.getAccuracy() / 1609.344, 
									false,
									new GetNearbyGymsHandler());

		} catch (BadAuthTokenException e) {
			// A bad auth token ends in the fatal error dialog, and the list stays in LOADING_GYMS.
			FatalExceptionHandler.showFatalExceptionDialog(activity, e);
		}
	}

	/**
	 * Sets the waiting flag, cancels any stored attendance that still has a gym, then sends the
	 * check-in; CheckInHandler clears the flag, saves the new attendance and starts the service.
	 */
	private void checkInToGym(Location location, GymModel gym) {
		chronometerButtonWaiting = true;
		
		// If a previous check-in is still cached locally,
		// then cancel it before starting a new attendance
		GymAttendanceModel oldAttendance = Pact.dataManager.getGymAttendanceModel(true);
		if (oldAttendance != null && oldAttendance.getWorkoutGym() != null) {
			// Cancels the stored attendance through the inherited retry helper before the new
			// check-in is sent.
			retryCancelWorkout(oldAttendance, false, null, false, null);
		}
		
		CheckInHandler handler = new CheckInHandler(location, gym);
		PactRequestManager requestManager = new PactRequestManager(activity);
		
		try {
			requestManager.checkIn(gym.getId(), location, handler);
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(activity, e);
		}
	}

	/**
	 * Puts the list in WORKING_OUT and hands the attendance to GymAttendanceService through its
	 * Transmitter.
	 */
	private void startAttendanceService(GymAttendanceModel attendance) {
		mGymList.setState(GymListView.State.WORKING_OUT);

		GymAttendanceService.Transmitter transmitter = 
				new GymAttendanceService.Transmitter(activity);
		transmitter.startAttendance(attendance);
	}

	private void stopAttendanceService() {
		GymAttendanceService.Transmitter transmitter = 
				new GymAttendanceService.Transmitter(activity);
		// The screen is not changed here; RedrawInterfaceReceiver redraws it and clears the
		// waiting flag when its broadcast arrives.
		transmitter.endAttendance();
	}

	/**
	 * With no attendance in progress locally it unregisters instead, so calling it after a workout
	 * ends removes the receivers. Otherwise it registers the redraw receiver, plus the location
	 * debug receiver outside production mode. It is called from onAttach and after a successful
	 * check-in.
	 */
	protected void registerReceivers() {
		// Do not register user-interface receivers if the workout attendance is not in progress;
		// However, if it is in progress, register anyway ...
		if (loadAttendanceModelOrCreate().isInProgressLocal() == false) {
			unregisterReceivers();

		} else {
			receiversRegistered = true;

			// This receiver will make sure that if the status of the workout
			// changes in the background, the display is updated automatically
			// when the user is looking at the Gym Workout fragment
			IntentFilter redraw = new IntentFilter("com.ralratra.android.fragment.abs.WorkoutTypeFragment.ACTION_REDRAW_INTERFACE");		
			activity.registerReceiver(redrawReceiver, redraw);

			if (AppConstants.APP_MODE.hasProductionBehavior() == false) {
				IntentFilter locationDebugFilter = new IntentFilter(GymAttendanceService.BROADCAST_LOCATION_DEBUG_INFO);
				activity.registerReceiver(locationDebugReceiver, locationDebugFilter);
			}
		}
	}
	
	protected void unregisterReceivers() {
		if (receiversRegistered == true) {
			activity.unregisterReceiver(redrawReceiver);
			if (AppConstants.APP_MODE.hasProductionBehavior() == false) {
				try {
					// unregisterReceiver throws IllegalArgumentException for a receiver that is
					// not registered; that case is caught and only logged.
					activity.unregisterReceiver(locationDebugReceiver);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared in every case so the next registerReceivers starts from a known state.
		receiversRegistered = false;
	}

	/**
	 * Ignores fixes that are not fresh, so updates keep arriving until one is at most a minute old
	 * and within 150 m. The first fresh fix stops the updates, disconnects, cancels the timeout
	 * and loads gyms.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (isLocationFresh(location)) {
			mLocation = location;
			
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				apiClient.disconnect();
			}
			handler.removeCallbacks(locationTimeout);
			
			loadNearbyGyms(mLocation);
		}
	}

	/**
	 * Runs after requestLocation connects the client and uses the same freshness rule: a fresh
	 * last location is used at once, otherwise high-accuracy updates are requested and
	 * onLocationChanged takes over.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Use the last known location if it is fresh, otherwise request updates

		mLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

		if (isLocationFresh(mLocation)) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			apiClient.disconnect();
			handler.removeCallbacks(locationTimeout);
			
			loadNearbyGyms(mLocation);
		} else {
			LocationRequest request = new LocationRequest();
			request.setInterval(1000L);
			request.setFastestInterval(300L);
			request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
		}
	}

	/**
	 * Does nothing on suspension; the posted timeout still resets the list if no fix arrives.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Cancels the timeout, then either lets Google Play services try to resolve the problem or
	 * shows an error dialog whose dismissal returns the list to NEW.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result ) {
		handler.removeCallbacks(locationTimeout);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.google_play_services_error);
		builder.setMessage(R.string.google_play_services_error_restart);
		builder.setPositiveButton(R.string.ok, null);
		final AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mGymList.setState(GymListView.State.NEW);
			}
		});

		if (result.hasResolution()) {
			try {
				// Ask Google Play Services to resolve this
				result.startResolutionForResult(activity, 9000);

			} catch (IntentSender.SendIntentException e) {
				// Falls back to the error dialog when the resolution intent cannot be sent.
				dialog.show();
			}
			
		} else {
			// Show the user a dialog describing the error and saying to try again
			dialog.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			// Code 7 matches the request in requestLocation; a grant retries the search, while a
			// denial or an empty result shows a toast and leaves the list unchanged.
			case 7: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					requestLocation();

				} else {
					Toast toast = Toast.makeText(getActivity(), getString(R.string.location_access_denied),
							Toast.LENGTH_SHORT);
					toast.show();
				}
				break;
			}
		}
	}

	/**
	 * Handles the actions of the gym list: adding a gym, reloading the
	 * location and clicks on the items of the list.
	 */
	private class GymListActionListener implements GymListView.ActionListener {
		@Override
		public void addGym() {
			// Opens the add-gym map at the last location; the result comes back through
			// onActivityResult with REQUEST_CODE_ADD_GYM.
			Intent intent = AddGymMapActivity.obtainStartIntent(activity, mLocation);
			startActivityForResult(intent, REQUEST_CODE_ADD_GYM);
		}

		@Override
		public void reloadLocation() {
			requestLocation();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer is the last row. Example: when getCount() is 6, position 5 goes to the
			// footer and positions 0 to 4 are gym rows.
			if (position == (mGymList.getCount() - 1)) {
				// The last row is the footer

				mGymList.handleFooterClick();
				
			} else {
				GymModel gym = (GymModel)mGymList.getItemAtPosition(position);
			
				// A null item opens the elite prompt, whose positive button switches the host to
				// tab 1.
				if (gym == null) {
					// Pop up dialog to say 'not a member of pact elite'
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

					// Set title
					alertDialog.setTitle(R.string.you_not_member_elite);
					alertDialog.setMessage(R.string.you_not_member_elite_prompt);
					alertDialog.setPositiveButton(R.string.visit_elite_page,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.setCurrentTab(1);
								}
							});
					alertDialog.setNegativeButton(R.string.home_workout_cancel_button, null);
					alertDialog.show();
				} else {
					// This path if the user has selected a gym
					mGymList.setSelectedGym(gym);
				}

				// Redraws so that, with no stored workout, selecting a gym moves the timer widget
				// to READY_TO_START.
				refreshScreen();
			}
		}
	}
	
	/**
	 * Outside production mode, shows each location debug broadcast from the attendance service as
	 * a toast with the fix, the in-gym flag, the algorithm state and the attendance status.
	 */
	protected class LocationDebugInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			Location location = intent.getParcelableExtra(GymAttendanceService.EXTRA_LOCATION);
			// -1 is the value used when the state extra is missing, and it is passed to
			// algorithmStateToString unchanged.
			int state = intent.getIntExtra(GymAttendanceService.EXTRA_ALGORITHM_STATE, -1);
			boolean inGymOrNot = intent.getBooleanExtra(GymAttendanceService.EXTRA_IN_GYM_OR_NOT, false);
			GymAttendanceModel attendance = intent.getParcelableExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE");

			// Don't send out these debug messages if the data is missing
			if (location == null 
					|| attendance == null) {
				return;
			}

			String message = "Lat: " + location.getLatitude()
						   + "\nLong: " + location.getLongitude()
						   + "\nAcc: " + location.getAccuracy()
						   + "\nIn Gym: " + String.valueOf(inGymOrNot)
						   + "\nLocation Algorithm State: " + GymAttendanceService.algorithmStateToString(state)
						   + "\nAttendance Status: " + attendance.getStatusCode()
						   + "\nTime: " + String.valueOf(System.currentTimeMillis());

			// The toast is created once and reused; setText followed by show replaces the text of
			// the toast already on screen.
			if (debugToast == null) {
				debugToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			}
			
			debugToast.setText(message);
			debugToast.show();
		}
	}

	/**
	 * Keeps the screen in step with workout changes broadcast while a workout is in progress, and
	 * clears the waiting flag so the timer button responds again.
	 */
	protected class RedrawInterfaceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This broadcast will be triggered if a workout status changes from
			// another source
			if (intent.getBooleanExtra("com.ralratra.android.fragment.GymWorkoutFragment.EXTRA_RESET_GYMS", false)) {
				// Resetting to NEW before the redraw makes updateChronometer choose the NEW timer
				// state for status 0.
				mGymList.setState(GymListView.State.NEW);
			}

			// Redraw the Gym Workout screen because something has happened to
			// change the interface's state
			refreshScreen();
			
			// On check-out the host shows the finished screen with the attendance carried in the
			// intent.
			if (intent.getBooleanExtra("com.ralratra.android.fragment.abs.WorkoutTypeFragment.EXTRA_CHECKED_OUT", false)) {
				((WorkoutTypeActivity)getActivity()).showFinishedScreen((AttendanceModel) intent.getParcelableExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE"));
			}
			
			// Clears the flag set by chronometerButtonClicked or checkInToGym.
			chronometerButtonWaiting = false;
		}
	}
	
	/**
	 * Positive button of the end-early dialog; it ends the attendance even though the workout is
	 * not yet valid to finish.
	 */
	private class EndAttendanceClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			stopAttendanceService();
		}
	}

	/**
	 * Fills the list with the server's gyms when the response validates; otherwise it returns the
	 * list to NEW and redraws.
	 */
	protected class GetNearbyGymsHandler extends PactCallback<PactResponse.NearbyGyms> {
		@Override
		public void callback(String url, PactResponse.NearbyGyms object, AjaxStatus status) {
			super.callback(url, object, status);

			PactResponseValidator validator = new PactResponseValidator(activity);
			if (validator.validateSafely(object, status)) {
				ArrayList<GymModel> gyms = object.getGymList();
				mGymList.resetAdapterWithItems(gyms);

			} else {
				mGymList.setState(GymListView.State.NEW);
				refreshScreen();
			}
		}
	}

	/**
	 * Keeps the location and gym given to checkInToGym so the saved attendance records where, and
	 * at which gym, the check-in happened.
	 */
	protected class CheckInHandler extends PactCallback<PactResponse.Attendance> {
		protected final Location mCurrentLocation;
		protected final GymModel mLoggedInGym;

		public CheckInHandler(Location location, GymModel gym) {
			mCurrentLocation = location;
			mLoggedInGym = gym;
		}

		@Override
		public void callback(String url, PactResponse.Attendance object, AjaxStatus status) {
			super.callback(url, object, status);
			// Cleared before validation, so a rejected check-in lets the user try again.
			chronometerButtonWaiting = false;

			PactResponseValidator validator = new PactResponseValidator(activity);
			if (validator.validateSafely(object, status)) {
				// The user was allowed to check into the workout,
				// so start a workout and reflect the state of it	

				AttendanceModel attendance = object.getAttendance();
				// The start date comes from the device clock when the response arrives, not from
				// the server.
				attendance.setStartDate(GregorianCalendar.getInstance(Locale.getDefault()));

				GymAttendanceModel gymAttendance = new GymAttendanceModel();
				gymAttendance.setAttendance(attendance);
				gymAttendance.setWorkoutGym(mLoggedInGym);
				gymAttendance.setLastActedUponLocation(mCurrentLocation);
				// Status 1 is what updateTimer starts the stopwatch on and what updateChronometer
				// shows as IN_PROGRESS.
				gymAttendance.setWorkoutStatus(1);
				gymAttendance.saveLocation(mCurrentLocation);
				// Saved before the service starts and before registerReceivers, which reads the
				// stored attendance to decide whether to register.
				gymAttendance.save();

				// Start the attendance service here, since the user has successfully
				// signed into their workout and the attendance has been received from the 
				// server
				startAttendanceService(gymAttendance);
				registerReceivers();

				// Count this as a 'check-in' for Google Analytics and Localytics purposes
				Tracker t = BasePactActivity.sGoogleAnalyticsTracker;
				// Counts the check-in as a /checkin screen view in Google Analytics and also logs
				// it as an analytics event in the two other tracking services.
				t.setScreenName("/checkin");
				t.send(new HitBuilders.ScreenViewBuilder().build());
				getApplicationContext().logLocalyticsEvent("Checkin");

				// Track in Adjust
				Map<String, String> adjustParams = new HashMap<>();
				adjustParams.put("activity type", "workout");
				AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", adjustParams);
			} else {
				// On a rejected check-in the list returns to NEW and the screen is redrawn.
				mGymList.setState(GymListView.State.NEW);
				refreshScreen();
			}
		}
	}
}
