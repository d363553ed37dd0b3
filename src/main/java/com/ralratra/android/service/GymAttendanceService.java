package com.ralratra.android.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.MainTabActivity;
import com.ralratra.android.activity.MainTabActivity_;
import com.ralratra.android.activity.WorkoutAlertActivity;
import com.ralratra.android.activity.WorkoutTypeActivity;
import com.ralratra.android.constants.AppConstants;
import com.ralratra.android.constants.GoogleAnalyticsHelper;
import com.ralratra.android.fragment.abs.WorkoutTypeFragment;
import com.ralratra.android.model.GymModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.notification.NotificationHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Tracks an in-progress gym attendance using location updates. While SLEEPING, a timer wakes the
 * algorithm into ACTIVE with high-accuracy location updates. A recent, accurate location outside
 * the gym moves it to ACTIVE_PENDING_CHECKOUT or ACTIVE_PENDING_CANCEL and schedules the end of the
 * attendance; a location inside the gym returns it to SLEEPING.
 */
public class GymAttendanceService extends InProgressAttendanceService implements
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  /**
   * TAG names the SharedPreferences file and prefixes every action and key below, so renaming the
   * class changes them and orphans state persisted by an earlier run.
   */
  public static final String TAG = GymAttendanceService.class.getSimpleName();

  // States of the location-based algorithm.
  private static final int STATE_NOT_STARTED = 0;
  private static final int STATE_ACTIVE = 1;
  private static final int STATE_ACTIVE_PENDING_CHECKOUT = 2;
  private static final int STATE_ACTIVE_PENDING_CANCEL = 3;
  private static final int STATE_SLEEPING = 4;
  
  public static final String BROADCAST_LOCATION_DEBUG_INFO =
      TAG + ".BROADCAST_LOCATION_DEBUG_INFO";

  private static final String KEY_LOCATION_ALGORITHM_STATE_SUFFIX =
      TAG + ".KEY_LOCATION_ALGORITHM_STATE";

  private static final String KEY_LOCATION_REQUEST_PRIORITY_SUFFIX =
      TAG + ".KEY_LOCATION_REQUEST_PRIORITY";

  private static final String ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX =
      TAG + ".ACTION_TRANSITION_TO_ACTIVE_GPS";

  private static final String ACTION_TRANSITION_TO_END_AFTER_DELAY_SUFFIX =
      TAG + ".ACTION_TRANSITION_TO_END_AFTER_DELAY";

  private static final String ACTION_MINIMUM_TIME_REACHED_SUFFIX =
      TAG + ".ACTION_MINIMUM_TIME_REACHED";

  private static final String ACTION_START_ATTENDANCE_SUFFIX =
      TAG + ".ACTION_START_ATTENDANCE";

  private static final String ACTION_END_ATTENDANCE_SUFFIX =
      TAG + ".ACTION_END_ATTENDANCE";

  static final String ACTION_LOCATION_PROVIDER_CHANGED_SUFFIX =
      TAG + ".ACTION_LOCATION_PROVIDER_CHANGED";

  private static final String ACTION_LOCATION_RECEIVED_SUFFIX =
      TAG + ".ACTION_LOCATION_RECEIVED";

  private static final String ACTION_PROVIDER_STATUS_CHANGED_SUFFIX =
      TAG + ".ACTION_PROVIDER_STATUS_CHANGED";

  private static final String ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS_SUFFIX =
      TAG + ".ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS";

  private static final String ACTION_ENABLE_WIFI_SUFFIX = TAG + ".ACTION_ENABLE_WIFI";

  public static final String EXTRA_LOCATION = TAG + ".EXTRA_LOCATION";

  public static final String EXTRA_ALGORITHM_STATE = TAG + ".EXTRA_ALGORITHM_STATE";

  public static final String EXTRA_IN_GYM_OR_NOT = TAG + ".EXTRA_IN_GYM_OR_NOT";

  public static final String EXTRA_REASON_LEFT_GYM = TAG + ".EXTRA_REASON_LEFT_GYM";

  public static final String EXTRA_REASON_LOGOUT = TAG + ".EXTRA_REASON_LOGOUT";

  public static final String EXTRA_PROVIDER_NAME = TAG + ".EXTRA_PROVIDER_NAME";

  static final String EXTRA_PROVIDER_AVAILABLE = TAG + ".EXTRA_PROVIDER_AVAILABLE";

  public static final String EXTRA_REASON_PROVIDER_DISABLED =
      TAG + ".EXTRA_REASON_PROVIDER_DISABLED";

  /**
   * Maximum age of the last known location to act upon it; also the delay before the ACTIVE
   * state checks whether the user has left the gym.
   */
  private static final long maxLocationAgeMillis = AppConstants.APP_MODE.hasProductionBehavior()
      ? 60 * 1 * 1000 : 60 * 1 * 1000;
  /**
   * 300,000 ms between leaving the gym and ending the attendance.
   */
  private static final long endAfterDelayMillis = AppConstants.APP_MODE.hasProductionBehavior()
      ? 60 * 5 * 1000 : 60 * 5 * 1000;
  /**
   * 300,000 ms spent in SLEEPING before switching to high-accuracy updates.
   */
  private static final long activeGpsDelayMillis = AppConstants.APP_MODE.hasProductionBehavior()
      ? 60 * 5 * 1000 : 60 * 5 * 1000;

  /**
   * Static so the client and lock outlive a single service instance; they are built once per
   * process in onCreate and reused by later instances.
   */
  private static GoogleApiClient apiClient;
  private static WifiManager.WifiLock wifiLock;

  private SharedPreferences preferences;

  private GymAttendanceModel attendance;
  private int algorithmState;
  private Tracker analyticsTracker;

  /**
   * Contains the {@link LocationRequest} priority of a location update request that is pending
   * connection to the {@link #apiClient}, or -1 if there is none.
   */
  private int pendingRequestPriority;

  @Override
  public void onCreate() {
    super.onCreate();

    preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
    // Fields do not survive the instance, so state and any deferred request priority are reloaded
    // here and written back in onDestroy.
    algorithmState = preferences.getInt(KEY_LOCATION_ALGORITHM_STATE_SUFFIX, STATE_NOT_STARTED);
    pendingRequestPriority = preferences.getInt(KEY_LOCATION_REQUEST_PRIORITY_SUFFIX, -1);

    // Initialize the GoogleApiClient
    if (GymAttendanceService.apiClient == null) {
      Log.d(TAG, "Creating new Location Client!");
      apiClient = new GoogleApiClient.Builder(this)
          .addApi(LocationServices.API)
          .addConnectionCallbacks(GymAttendanceService.this)
          .addOnConnectionFailedListener(GymAttendanceService.this)
          .build();
      apiClient.connect();
    }

    if (GymAttendanceService.wifiLock == null) {
      WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
      // Not reference counted, so the single release() in AttendanceCanceller.cancel() drops the
      // lock however many times beginAttendance acquired it.
      wifiLock.setReferenceCounted(false);
      Log.d(TAG, "Creating new WifiLock");
    }

    // initialize Tracker
    analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(GoogleAnalyticsHelper.Constants.TRACKING_ID);
  }

  // Dispatch incoming intents to the algorithm's handlers.
  @Override
  public void onHandleIntent(Intent intent) {
    // A null intent is ignored.
    if (intent != null) {
      Log.d(TAG, "Incoming Intent: " + intent.getAction());
      Log.d(TAG, "Incoming Algorithm State: " + getAlgorithmStateName());

      // Retrieve the GymAttendanceModel, or create an empty one.
      attendance = Pact.dataManager.getGymAttendanceModel(false);
      if (attendance == null) {
        attendance = new GymAttendanceModel();
        attendance.setAttendance(new AttendanceModel());
      }

      // filterEquals compares action, data, type, component and categories but not extras, so
      // intents carrying extras (cancel time, provider name, location) still match these
      // extra-less templates.
      if (intent.filterEquals(startAttendanceIntent(this))) {
        beginAttendance(intent);
      } else if (intent.filterEquals(activeGpsIntent(this))) {
        enterActiveState();
      } else if (intent.filterEquals(endAfterDelayIntent(this))) {
        handleEndAfterDelay();
      } else if (intent.filterEquals(obtainEndAttendanceIntent(this))
          || intent.filterEquals(endDueToProviderStatusIntent(this))) {
        // A missing cancel time becomes the current time inside AttendanceCanceller.
        new AttendanceCanceller(
            (Calendar) intent.getSerializableExtra(EXTRA_CANCEL_TIME),
            intent.getBooleanExtra(EXTRA_END_ATTENDANCE_AUTO, false),
            intent.getStringExtra(EXTRA_CANCEL_REASON)).cancel();
      } else if (intent.filterEquals(minTimeReachedIntent(this))) {
        handleMinTimeLogged();
      } else if (intent.filterEquals(locationReceivedIntent(this))) {
        onLocationChanged(intent);
      } else if (intent.filterEquals(providerChangedIntent(this))) {
        new ProviderStatusHandler(intent.getStringExtra(EXTRA_PROVIDER_NAME),
            intent.getBooleanExtra(EXTRA_PROVIDER_AVAILABLE, false))
            .onProviderStatusChanged();
      } else if (intent.filterEquals(recoverFromCrashIntent(this))) {
        recoverFromCrash();
      } else if (intent.filterEquals(obtainEnableWifiIntent(this))) {
        enableWifi();
      }

      // Broadcast debug info in non-Production.
      if(!AppConstants.APP_MODE.hasProductionBehavior()) {
        broadcastDebugInfo();
      }

      Log.d(TAG, "Outgoing Algorithm State: " + getAlgorithmStateName());
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "Destroying the GymAttendanceService!");

    // Save the algorithm state and pending request priority in SharedPreferences
    final SharedPreferences.Editor editor = preferences.edit();

    editor.putInt(KEY_LOCATION_ALGORITHM_STATE_SUFFIX, algorithmState);

    if(pendingRequestPriority != -1) {
      editor.putInt(KEY_LOCATION_REQUEST_PRIORITY_SUFFIX, pendingRequestPriority);
    } else {
      // Removing the key makes onCreate fall back to -1, meaning no deferred request.
      editor.remove(KEY_LOCATION_REQUEST_PRIORITY_SUFFIX);
      apiClient.unregisterConnectionCallbacks(this);
    }

    editor.apply();

    super.onDestroy();
  }

  /**
   * Super simple, starts recording a {@link AttendanceModel}.
   */
  private void beginAttendance(Intent intent) {
    // Held for the whole attendance; AttendanceCanceller.cancel() releases it.
    wifiLock.acquire();

    // Retrieve attendance-related data.
    attendance = (GymAttendanceModel) 
    		intent.getParcelableExtra(EXTRA_ATTENDANCE);
    
    // Set up location requests.
    startLocationUpdates(
        LocationRequest.PRIORITY_NO_POWER);

    // Set up status-codes.
    attendance.setWorkoutStatus(1);
    algorithmState = STATE_SLEEPING;

    // Sets up basic notification & time updates.
    final Intent notificationIntent =
        new Intent(this, MainTabActivity_.class);
    notificationIntent.putExtra(MainTabActivity.EXTRA_WORKOUT_IN_PROGRESS, true);
    notificationIntent.putExtra(WorkoutTypeActivity.EXTRA_SWITCH_TABS, 0);
    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier content intent for this
    // notification.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);
    NotificationHelper.showNotification(
        this,
        getString(R.string.workout_in_progress_title),
        String.format(getString(R.string.workout_in_progress_content), attendance.getWorkoutGym().getName()),
        null,
        contentIntent, NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS, true);

    saveAndRedraw();

    // Two independent timers: the move to ACTIVE after 300,000 ms, and the minimum-time check
    // after WORKOUT_LENGTH.
    schedulePendingIntent(
        this,
        PendingIntent.getService(this, 1, activeGpsIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
        activeGpsDelayMillis,
        ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX);
    schedulePendingIntent(
        this,
        PendingIntent.getService(this, 1, minTimeReachedIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
        AppConstants.WORKOUT_LENGTH,
        ACTION_MINIMUM_TIME_REACHED_SUFFIX);
    
    // Register the Provider Listeners (e.g. GPS & Network Providers).
    enableProviderListeners();
  }

  private String getAlgorithmStateName() {
    return algorithmStateToString(this.algorithmState);
  }

  public static String algorithmStateToString(int algorithmState) {
    switch (algorithmState) {
      case STATE_NOT_STARTED:
        return "STATE_NOT_STARTED";
      case STATE_ACTIVE:
        return "STATE_ACTIVE";
      case STATE_ACTIVE_PENDING_CHECKOUT:
        return "STATE_ACTIVE_PENDING_CHECKOUT";
      case STATE_ACTIVE_PENDING_CANCEL:
        return "STATE_ACTIVE_PENDING_CANCEL";
      case STATE_SLEEPING:
        return "STATE_SLEEPING";
      default:
        return "UNKNOWN STATE";
    }
  }

  // ------------------------------------------------------------------------
  //                                   HELPERS
  // ------------------------------------------------------------------------

  private boolean isLocationInGym(Location location) {
    GymModel gym = attendance.getWorkoutGym();
    if (gym != null) {
      Location gymLocation = gym.getLocation();
      float locationAccuracy = location.getAccuracy();
      float gymRadius = gym.getRadius();
      // Accuracy widens the gym radius, so an imprecise fix counts as inside. For example, with a
      // radius of 50 m and accuracy of 30 m, a fix 70 m from the gym is inside (70 < 80); the same
      // fix with accuracy 10 m is outside.
      return location.distanceTo(gymLocation) < gymRadius + locationAccuracy;
    }
    return false;
  }

  /**
   * Gets the time, in milliseconds, between when location was retrieved (as recorded by the
   * {@link Location#getElapsedRealtimeNanos()} or, on older API levels, {@link Location#getTime()}
   * and the current time as returned by {@link SystemClock#elapsedRealtimeNanos()} or, on older API
   * levels, {@link System#currentTimeMillis()}.
   * 
   * @param location
   *          The provided location.
   */
  @SuppressLint("NewApi")
  private long getLocationAgeMillis(Location location) {
    // API 17 (JELLY_BEAN_MR1) added elapsedRealtimeNanos. Both the current time and the fix time
    // must come from the same clock, and the nanoseconds are divided down to milliseconds:
    // 5,000,000,000 ns becomes 5000 ms.
    long currentRealtime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        ? (SystemClock.elapsedRealtimeNanos() / 1000 / 1000)
        : System.currentTimeMillis();
    long locationRealtime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        ? (location.getElapsedRealtimeNanos() / 1000 / 1000)
        : location.getTime();
    return currentRealtime - locationRealtime;
  }

  /**
   * Indicates whether a service {@link PendingIntent} for this intent already exists.
   */
  private boolean hasPendingService(Intent intent) {
    // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only probes.
    // Request code 1 must match the one used when the timer was scheduled.
    PendingIntent pending = PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_NO_CREATE);
    return pending != null;
  }

  private void saveAndRedraw() {
    attendance.save();
    sendBroadcast(new Intent(WorkoutTypeFragment.ACTION_REDRAW_INTERFACE));
  }

  /**
   * Restores the notification and timers of an attendance left in progress:
   * 
   * <ol>
   * <li>Before the minimum time has been reached, the active GPS and minimum time timers are
   * restarted and the algorithm goes back to {@link #STATE_SLEEPING}.</li>
   * <li>Otherwise, the timer that belongs to the current state is looked up:</li>
   * <ul>
   * <li> {@link #STATE_ACTIVE} - {@link #endAfterDelayIntent(Context)}
   * <li> {@link #STATE_ACTIVE_PENDING_CANCEL} or -- {@link #obtainEndAttendanceIntent(Context)}
   * <li> {@link #STATE_ACTIVE_PENDING_CHECKOUT} -- {@link #obtainEndAttendanceIntent(Context)}
   * <li> {@link #STATE_SLEEPING} -- {@link #activeGpsIntent(Context)}
   * </ul>
   * If it is missing, the active GPS timer is restarted. Other states are left alone.
   * </ol>
   */
  private void recoverFromCrash() {

    // The gym name is needed for the notification text, so nothing is restored without a gym.
    if (attendance == null) {
      return;
    }

    if (attendance.getWorkoutGym() == null) {
      return;
    }

    Intent notificationIntent = WorkoutTypeActivity.obtainStartIntent(this);
    notificationIntent.putExtra(MainTabActivity.EXTRA_WORKOUT_IN_PROGRESS, true);
    notificationIntent.putExtra(WorkoutTypeActivity.EXTRA_SWITCH_TABS, 0);
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    String notificationContent = String.format(getString(R.string.workout_in_progress_content), attendance.getWorkoutGym().getName());
    NotificationHelper.showNotification(this,
        getString(R.string.workout_in_progress_title),
        notificationContent,
        null,
        contentIntent,
        NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS,
        true);

    // If the minimum time has already been handled, restore the timer of the current state.
    if (hasPendingService(minTimeReachedIntent(this))
        || attendance.getWorkoutStatus() == 2
        || attendance.getWorkoutStatus() == 3) {

      Intent restart = null;
      switch (algorithmState) {
        case STATE_ACTIVE:
          // Proceed to {@link #handleEndAfterDelay()} as before.
          restart = endAfterDelayIntent(this);
          break;
        case STATE_ACTIVE_PENDING_CHECKOUT:
        case STATE_ACTIVE_PENDING_CANCEL:
          // Proceed to {@link #requestCancellation()} as before.
          restart = obtainEndAttendanceIntent(this);
          break;
        case STATE_SLEEPING:
          // Proceed to {@link #enterActiveState()} as before.
          restart = activeGpsIntent(this);
          break;
        default:
          return;
      }

      // The timer is rescheduled only when the current state's timer is not already pending;
      // otherwise nothing changes.
      if (!hasPendingService(restart)) {
        // Restart the active GPS timer.
        schedulePendingIntent(
            this,
            PendingIntent.getService(this, 1, activeGpsIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
            activeGpsDelayMillis,
            ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX);
        analyticsTracker.send(
            new HitBuilders.EventBuilder()
                .setCategory("SYSTEM")
                .setAction("RECOVERY")
                .setLabel("CRASH_RECOVERED_POST_MIN_TIME")
                .build());
      } else {
        return;
      }

    } else {
      // Time still needed to reach the minimum, used for the restarted minimum-time timer.
      long minTimeLeft = AppConstants.WORKOUT_LENGTH - attendance.getElapsedTime();

      // Back to SLEEPING, (cancel and) restart the minTimeReached Timer.
      // Cancelling here would make sense in case of state corruption, but not in cases where manual intervention leads to state definition.
      schedulePendingIntent(
          this,
          PendingIntent.getService(this, 1, activeGpsIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
          activeGpsDelayMillis,
          ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX);

      // Restart the minTimeReached Timer.
      schedulePendingIntent(
          this,
          PendingIntent.getService(this, 1, minTimeReachedIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
          minTimeLeft,
          ACTION_MINIMUM_TIME_REACHED_SUFFIX);
      algorithmState = STATE_SLEEPING;

      analyticsTracker.send(
          new HitBuilders.EventBuilder()
              .setCategory("SYSTEM")
              .setAction("RECOVERY")
              .setLabel("CRASH_RECOVERED_PRE_MIN_TIME")
              .build());
    }

  }

  private void handleMinTimeLogged() {
    startLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);
    // Status 2 marks the minimum time as reached; other handlers check it before restarting the
    // minimum-time timer.
    attendance.setWorkoutStatus(2);

    attendance.save();

    // When in the background, notify the user that the minimum time has been logged.
    if(!((Pact) getApplicationContext()).isApplicationInForeground()) {
      Intent intent = new Intent(this, MainTabActivity_.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra(WorkoutTypeActivity.EXTRA_SWITCH_TABS, 0);
      intent.putExtra(MainTabActivity.EXTRA_MIN_TIME_LOGGED, true);
      PendingIntent activityIntent = PendingIntent.getActivity(this,
          0, 
          intent,
          PendingIntent.FLAG_CANCEL_CURRENT);
      NotificationHelper.showNotification(this, 
          getString(R.string.workout_min_time_title), 
          getString(R.string.workout_min_time_content, 
              AppConstants.WORKOUT_LENGTH_MINUTES),
          null, activityIntent,
          NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED,
          false);
    }
    saveAndRedraw();
  }

  private void enterActiveState() {
    startLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);
    algorithmState = STATE_ACTIVE;

    // The check runs maxLocationAgeMillis after entering ACTIVE, so a high-accuracy fix obtained
    // since then is still within the age limit.
    schedulePendingIntent(
        this,
        PendingIntent.getService(this, 1, endAfterDelayIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
        maxLocationAgeMillis,
        ACTION_TRANSITION_TO_END_AFTER_DELAY_SUFFIX);
  }

  /*
   * If the last location is recent, accurate and outside the gym, schedule the end of the
   * attendance (state == STATE_ACTIVE_PENDING_CHECKOUT or STATE_ACTIVE_PENDING_CANCEL), ELSE
   * state == STATE_SLEEPING.
   */
  private void handleEndAfterDelay() {
    Location lastLocation = null;
    // When disconnected, the client is only asked to connect; lastLocation stays null and this run
    // falls through to SLEEPING.
    if (apiClient.isConnected()) {
      lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    } else {
      apiClient.connect();
    }
    // The age of 0 for a null fix is never used, because the null check comes first in the
    // condition below.
    final long locationAgeMillis = lastLocation != null ? getLocationAgeMillis(lastLocation) : 0;

    // Proceed to set up the Timer for the next step.
    PendingIntent nextPending = null;
    String nextAction = null;
    long nextDelay = 0;

    // Acts only on a fix no older than maxLocationAgeMillis (60,000 ms), with accuracy of 100 m or
    // better, that lies outside the gym. Anything else, including a missing fix, returns to
    // SLEEPING.
    if (lastLocation != null && locationAgeMillis <= maxLocationAgeMillis && !(lastLocation.getAccuracy() > 100)
        && !isLocationInGym(lastLocation)) {
      Log.d(TAG, "Last Location for Transition To End After Delay: " + lastLocation.toString());
      attendance.setLastActedUponLocation(lastLocation);

      // Build the PendingIntent
      Intent endAttendanceIntent = obtainEndAttendanceIntent(this);

      // Set the algorithmState based on whether the user is valid to finish or not.
      if (attendance.isValidToFinish()) {
        algorithmState = STATE_ACTIVE_PENDING_CHECKOUT;

      } else {
        // Only the cancel path carries extras. The checkout intent reaches AttendanceCanceller
        // with no cancel time, so it ends at the current time with endAutomatically false.
        endAttendanceIntent.putExtra(EXTRA_CANCEL_TIME, GregorianCalendar.getInstance(Locale.getDefault()));
        endAttendanceIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);
        endAttendanceIntent.putExtra(EXTRA_CANCEL_REASON, EXTRA_REASON_LEFT_GYM);

        algorithmState = STATE_ACTIVE_PENDING_CANCEL;
      }

      // Every service PendingIntent here uses request code 1 and differs only by action.
      // FLAG_UPDATE_CURRENT therefore replaces the extras of any existing end-attendance timer
      // rather than creating a second one.
      nextPending = PendingIntent.getService(this, 1, endAttendanceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      nextAction = ACTION_END_ATTENDANCE_SUFFIX;
      nextDelay = endAfterDelayMillis;

      // The minimum-time timer stops while the user is away; onLocationChanged restarts it with
      // the remaining time if the user comes back during PENDING_CANCEL.
      PendingIntent minTimeBroadcast = PendingIntent.getService(this, 1, minTimeReachedIntent(this), PendingIntent.FLAG_CANCEL_CURRENT);
      cancelPendingIntent(this, minTimeBroadcast);

    } else {
      nextPending = PendingIntent.getService(this, 1, activeGpsIntent(this), PendingIntent.FLAG_UPDATE_CURRENT);
      nextAction = ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX;
      nextDelay = activeGpsDelayMillis;

      // Status 2 is set by handleMinTimeLogged. High accuracy is kept after it so a return into
      // the gym is seen promptly.
      if (attendance.getWorkoutStatus() == 2) {
        startLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);
      } else {
        startLocationUpdates(LocationRequest.PRIORITY_NO_POWER);
      }

      algorithmState = STATE_SLEEPING;
    }

    schedulePendingIntent(this, nextPending, nextDelay, nextAction);
  }

  private void startLocationUpdates(int priority) {
    Log.d(TAG, "Canceling and Requesting Location Updates!");

    LocationRequest request = new LocationRequest();
    // Updates arrive every 5000 ms, or as often as every 1000 ms when available. With
    // PRIORITY_NO_POWER only fixes requested by other apps are delivered.
    request.setInterval(5000);
    request.setPriority(priority);
    request.setFastestInterval(1000);

    // If the client is not connected yet, the request is deferred until onConnected.
    pendingRequestPriority = -1;

    PendingIntent pendingIntent = locationPendingIntent(this);

    if(apiClient.isConnected()) {
      // The same PendingIntent is used on every call, so a new request replaces the previous one
      // registered for it rather than adding a second stream of updates.
      LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, pendingIntent);
    }
    else {
      pendingRequestPriority = priority;
      apiClient.registerConnectionCallbacks(this);
      apiClient.connect();
    }
  }

  private void enableWifi() {
    WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    manager.setWifiEnabled(true);
  }

  // ------------------------------------------------------------------------
  //                           PENDING INTENTS
  // ------------------------------------------------------------------------

  static Intent startAttendanceIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_START_ATTENDANCE_SUFFIX);
    return intent;
  }

  private static Intent activeGpsIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX);
    return intent;
  }

  private static Intent endAfterDelayIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_TRANSITION_TO_END_AFTER_DELAY_SUFFIX);
    return intent;
  }

  static Intent minTimeReachedIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_MINIMUM_TIME_REACHED_SUFFIX);
    return intent;
  }

  /**
   * @return An intent to end this attendance.
   */
  public static Intent obtainEndAttendanceIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_END_ATTENDANCE_SUFFIX);
    return intent;
  }


  /**
   * @return An intent for the service to handle a new {@link Location}. 
   */
  private static Intent locationReceivedIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_LOCATION_RECEIVED_SUFFIX);
    return intent;
  }

  /**
   * Returns a special {@link PendingIntent}, build out of the {@link Intent} returned by
   * {@link #locationReceivedIntent(Context)}, used when requesting {@link Location} updates.
   * 
   * This special {@link PendingIntent} can be identified using
   * {@link Intent#filterEquals(Intent)} on the {@link Intent} returned by said method.
   */
  private static PendingIntent locationPendingIntent(Context context) {
    // Request code 1 and a fixed action give the same PendingIntent on every call, so updates can
    // be removed with a freshly built one.
    return PendingIntent.getService(context, 1, locationReceivedIntent(context),
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  static Intent providerChangedIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_PROVIDER_STATUS_CHANGED_SUFFIX);
    return intent;
  }

  /**
   * @return An {@link Intent} for the service to enable the WIFI connection.
   */
  public static Intent obtainEnableWifiIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_ENABLE_WIFI_SUFFIX);
    return intent;
  }
  
  /**
   * @return
   *    An {@link Intent} with a {@link #ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS_SUFFIX} 
   *    used to end Attendance due to Provider Status.
   */
  static Intent endDueToProviderStatusIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS_SUFFIX);
    return intent;
  }

  /**
   * @return An {@link Intent} that kick starts an Attendance Recovery attempt.
   */
  private static Intent recoverFromCrashIntent(Context context) {
    Intent intent = new Intent(context, GymAttendanceService.class);
    intent.setAction(ACTION_RECOVER_FROM_CRASH);
    return intent;
  }

  // ------------------------------------------------------------------------
  //                             DEBUG INFORMATION
  // ------------------------------------------------------------------------

  private Intent buildDebugInfoIntent(Location location, int algorithmState, boolean isInGym,
      GymAttendanceModel attendance) {
    Intent intent = new Intent(BROADCAST_LOCATION_DEBUG_INFO);
    intent.putExtra(EXTRA_LOCATION, location);
    intent.putExtra(EXTRA_ALGORITHM_STATE, algorithmState);
    intent.putExtra(EXTRA_IN_GYM_OR_NOT, isInGym);
    intent.putExtra(EXTRA_ATTENDANCE, attendance);
    return intent;
  }

  private void broadcastDebugInfo() {
    Location location =
        apiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(apiClient) : null;
    // Without a fix or an attendance, the gym check is skipped and reported as false.
    boolean isInGym = location != null && attendance != null ? isLocationInGym(location) : false;
    sendBroadcast(buildDebugInfoIntent(location, algorithmState, isInGym, attendance));
  }

  // ------------------------------------------------------------------------
  //                              CALLBACKS
  // ------------------------------------------------------------------------

  /**
   * Handles a location update while the attendance is in progress: the location is saved and, if
   * it is inside the gym, the timer of the current state is cancelled and the algorithm goes back
   * to {@link #STATE_SLEEPING}.
   */
  public void onLocationChanged(Intent intent) {

    // This is the extra under which the fused location provider delivers a fix to a PendingIntent.
    // When it is absent, only debug info is broadcast.
    Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
    if (location == null) {
      if(!AppConstants.APP_MODE.hasProductionBehavior()) {
        sendBroadcast(buildDebugInfoIntent(null, algorithmState, false, attendance));
      }
      return;
    }

    if (attendance != null && attendance.isInProgressLocal()) {
      
      Log.d(TAG, "Location Received: " + location.toString());
      if(!AppConstants.APP_MODE.hasProductionBehavior()) {
        sendBroadcast(buildDebugInfoIntent(location, algorithmState, isLocationInGym(location), attendance));
      }

      attendance.saveLocation(location);
      attendance.save();

      if (!isLocationInGym(location)) {
        Log.d(TAG, "Location received was outside of the gym!");
      } else {
        Log.d(TAG, "Location received was inside the gym!");
        
        attendance.setLastActedUponLocation(location);

        PendingIntent pendingIntent = null;
        // Drops the timer belonging to the current state, since being inside the gym invalidates
        // the pending transition.
        switch (algorithmState) {
          case STATE_ACTIVE:
            pendingIntent = PendingIntent.getService(this, 1, endAfterDelayIntent(this),
                PendingIntent.FLAG_CANCEL_CURRENT);
            break;
          case STATE_SLEEPING:
            pendingIntent = PendingIntent.getService(this, 1, activeGpsIntent(this),
                PendingIntent.FLAG_CANCEL_CURRENT);
            break;
          case STATE_ACTIVE_PENDING_CHECKOUT:
            pendingIntent = PendingIntent.getService(this, 1, obtainEndAttendanceIntent(this),
                PendingIntent.FLAG_CANCEL_CURRENT);
            break;
          case STATE_ACTIVE_PENDING_CANCEL:
            pendingIntent = PendingIntent.getService(this, 1, obtainEndAttendanceIntent(this),
                PendingIntent.FLAG_CANCEL_CURRENT);

            // Restart the minimum time timer, unless the minimum time has already been reached.
            if (attendance.getWorkoutStatus() != 2 && attendance.getWorkoutStatus() != 3) {
              // The remaining minimum time is WORKOUT_LENGTH minus elapsed time. For example, with
              // a length of 1,800,000 ms and 1,320,000 ms elapsed, the timer fires in 480,000 ms.
              long minTime = attendance.getElapsedTime();
              if (minTime >= AppConstants.WORKOUT_LENGTH) {
                attendance.setWorkoutStatus(2);
                saveAndRedraw();
              } else {
                minTime = AppConstants.WORKOUT_LENGTH - minTime;
                schedulePendingIntent(
                    this,
                    PendingIntent.getService(this, 1, minTimeReachedIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
                    minTime,
                    ACTION_MINIMUM_TIME_REACHED_SUFFIX);
              }
            }

            break;
          default:
            pendingIntent = null;
        }

        cancelPendingIntent(this, pendingIntent);

        // Once the minimum time has been logged, the next fix inside the gym moves the workout to
        // status 3 and asks AttendanceRequestService to end it automatically.
        if(attendance.getWorkoutStatus() == 2) {
          attendance.setWorkoutStatus(3);
          attendance.setStatusCode(1);

          saveAndRedraw();

          Intent checkoutRequestIntent = new Intent(this, AttendanceRequestService.class);
          checkoutRequestIntent.putExtra(EXTRA_ATTENDANCE, attendance);
          checkoutRequestIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);
          startService(checkoutRequestIntent);
        }

        // Every fix inside the gym ends in SLEEPING, with passive updates and the active GPS timer
        // re-armed for activeGpsDelayMillis.
        algorithmState = STATE_SLEEPING;
        startLocationUpdates(LocationRequest.PRIORITY_NO_POWER);
        schedulePendingIntent(this,
            PendingIntent.getService(this, 1, activeGpsIntent(this), PendingIntent.FLAG_UPDATE_CURRENT),
            activeGpsDelayMillis,
            ACTION_TRANSITION_TO_ACTIVE_GPS_SUFFIX);
      }

    } else {
      if(!AppConstants.APP_MODE.hasProductionBehavior()) {
        sendBroadcast(buildDebugInfoIntent(location, algorithmState, false, attendance));
      }
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Log.d(TAG, "Connection to Google Play Services failed!");
  }

  @Override
  public void onConnected(Bundle bundle) {

    // Issue a location request that was deferred until the client connected.
    if(pendingRequestPriority != -1) {
      startLocationUpdates(pendingRequestPriority);
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    // No Op
  }

  // ------------------------------------------------------------
  // METHODS FOR ENABLING/DISABLING GPS AND NETWORK PROVIDER
  // LISTENERS.
  // ------------------------------------------------------------

  /**
   * Requests that a {@link PendingIntent}, comprised of an action and category corresponding to
   * the specified provider, be called on any status update.
   * 
   * @param providerName
   *          Either LocationManager.GPS_PROVIDER or LocationManager.NETWORK_PROVIDER.
   */
  static void requestProviderUpdates(Context context, String providerName) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // The large time and distance limits keep real fixes rare, because this registration is wanted
    // for provider enable/disable broadcasts. The receiver drops intents without
    // KEY_PROVIDER_ENABLED.
    manager.requestLocationUpdates(providerName,
        AppConstants.WORKOUT_LENGTH,
        AppConstants.WORKOUT_LENGTH,
        providerPendingIntent(context, providerName));
  }

  /**
   * Returns a PendingIntent to the {@link LocationProviderStatusReceiver} for the status of the
   * LocationProvider with the specified providerName.
   */
  static PendingIntent providerPendingIntent(Context context, String providerName) {
    Intent intent = new Intent(context, LocationProviderStatusReceiver.class);
    intent.setAction(ACTION_LOCATION_PROVIDER_CHANGED_SUFFIX);
    intent.putExtra(EXTRA_PROVIDER_NAME, providerName);
    // The category makes the GPS and network PendingIntents distinct. filterEquals ignores extras,
    // so without it both providers would share one PendingIntent and the second registration would
    // overwrite the first provider's name extra.
    intent.addCategory(providerName);

    return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Enables the WifiStatusReceiver and registers for GPS and Network Provider updates.
   */
  private void enableProviderListeners() {
    ComponentName wifiStatusReceiver =
        new ComponentName(getApplicationContext(), WifiStatusReceiver.class);
    getPackageManager().setComponentEnabledSetting(wifiStatusReceiver,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    requestProviderUpdates(getApplicationContext(), LocationManager.GPS_PROVIDER);
    requestProviderUpdates(getApplicationContext(), LocationManager.NETWORK_PROVIDER);
  }

  /**
   * Disables the GPS and Network Provider Listeners and WifiStatusReceiver.
   */
  private void disableProviderListeners() {
    ComponentName wifiStatusReceiver =
        new ComponentName(getApplicationContext(), WifiStatusReceiver.class);
    getPackageManager().setComponentEnabledSetting(wifiStatusReceiver,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    manager.removeUpdates(providerPendingIntent(getApplicationContext(), LocationManager.GPS_PROVIDER));
    manager.removeUpdates(providerPendingIntent(getApplicationContext(), LocationManager.NETWORK_PROVIDER));
  }

  /**
   * Forwards location provider enabled/disabled changes to the {@link GymAttendanceService}.
   */
  public static class LocationProviderStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      // Only enable/disable notifications are forwarded; ordinary location fixes delivered to the
      // same PendingIntent are ignored.
      if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {

        boolean providerEnabled =
            intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true);
        String providerName = intent.getStringExtra(EXTRA_PROVIDER_NAME);

        Intent gymService = providerChangedIntent(context);
        gymService.putExtra(EXTRA_PROVIDER_NAME, providerName);
        gymService.putExtra(EXTRA_PROVIDER_AVAILABLE, providerEnabled);
        context.startService(gymService);
      }

    }

  }

  /**
   * Forwards Wifi enabled/disabled changes to the {@link GymAttendanceService}.
   */
  public static class WifiStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
          WifiManager.WIFI_STATE_UNKNOWN);

      boolean enabled = true;
      // Transitional states (enabling, disabling, unknown) are ignored; only settled ENABLED or
      // DISABLED states are forwarded.
      switch (wifiState) {
        case WifiManager.WIFI_STATE_ENABLED:
          enabled = true;
          break;
        case WifiManager.WIFI_STATE_DISABLED:
          enabled = false;
          break;
        default:
          return;
      }

      Intent gymService = providerChangedIntent(context);
      // The literal "wifi" must match the checks in ProviderStatusHandler.
      gymService.putExtra(EXTRA_PROVIDER_NAME, "wifi");
      gymService.putExtra(EXTRA_PROVIDER_AVAILABLE, enabled);
      context.startService(gymService);
    }

  }

  private class ProviderStatusHandler {

    private String providerName;
    private boolean providerEnabled;

    private Intent endAttendanceIntent;
    private Intent minTimeIntent;

    private PendingIntent minTimePendingIntent;

    private PendingIntent wifiPendingIntent;

    public ProviderStatusHandler(String providerName, boolean providerEnabled) {
      // With no attendance the fields stay null; onProviderStatusChanged checks attendance again
      // before touching them.
      if (attendance == null) {
        Log.d(TAG, "Cannot run when there is no Attendance");
      } else {
        this.providerName = providerName;
        this.providerEnabled = providerEnabled;

        endAttendanceIntent = endDueToProviderStatusIntent(GymAttendanceService.this);

        minTimeIntent = minTimeReachedIntent(GymAttendanceService.this);
        minTimePendingIntent = PendingIntent.getService(GymAttendanceService.this, 1, minTimeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        wifiPendingIntent = PendingIntent.getService(GymAttendanceService.this, 1,
            obtainEnableWifiIntent(GymAttendanceService.this), PendingIntent.FLAG_CANCEL_CURRENT);
      }
    }

    public void onProviderStatusChanged() {
      if (attendance != null) {
        if (providerEnabled) {
          handleProviderEnabled();
        } else {
          handleProviderDisabled();
        }
      }
    }

    /**
     * Schedules Wifi to be re-enabled, or schedules the end of the attendance, cancels the minimum
     * time timer, pauses the workout and alerts the user.
     */
    private void handleProviderDisabled() {
      PreferencesModel model = PreferencesModel.getInstance(GymAttendanceService.this);
      // When Wifi may be re-enabled automatically, Wifi going off only schedules re-enabling in
      // 60,000 ms and leaves the attendance running.
      if (providerName.equals("wifi")
          && model.getEnableWifiAutomatically()) {
        // 60 * 1 * 1000 = 60,000 ms before Wifi is switched back on.
        schedulePendingIntent(GymAttendanceService.this, wifiPendingIntent, 60 * 1 * 1000,
            "ACTION_ENABLE_WIFI");
      } else {
        endAttendanceIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, true);
        endAttendanceIntent.putExtra(EXTRA_CANCEL_REASON, EXTRA_REASON_PROVIDER_DISABLED);
        endAttendanceIntent.putExtra(EXTRA_CANCEL_TIME,
            Calendar.getInstance(Locale.getDefault()));
        // FLAG_CANCEL_CURRENT yields a fresh PendingIntent carrying this call's cancel time and
        // reason.
        PendingIntent endPriPending = PendingIntent.getService(GymAttendanceService.this, 1,
            endAttendanceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        schedulePendingIntent(GymAttendanceService.this, endPriPending, 60 * 1 * 1000,
            "ACTION_END_ATTENDANCE_DUE_TO_PROVIDER_STATUS");

        // The minimum-time timer is stopped while paused; handleProviderEnabled restarts it with
        // the remaining time.
        cancelPendingIntent(GymAttendanceService.this, minTimePendingIntent);
        attendance.setWorkoutPaused(true);
        attendance.save();

        showProviderDisabledAction();

      }
    }

    private void showProviderDisabledAction() {
      if (((Pact) getApplicationContext()).isApplicationInForeground()) {
        showWifiOrProviderAlert();
      } else {
        showProviderDisabledNotification();        
      }
    }

    private void showProviderDisabledNotification() {
      // Retrieve and configure Intent to launch MainTabActivity with Provider Info
      // as Extras
      final Intent notificationIntent = MainTabActivity.obtainStartIntent(GymAttendanceService.this);
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      notificationIntent.putExtra(MainTabActivity.EXTRA_PROVIDER_DISABLED, true);
      notificationIntent.putExtra(EXTRA_PROVIDER_NAME, providerName);

      // Request code -1 keeps this apart from the code-0 activity PendingIntents used for the
      // other notifications.
      PendingIntent contentIntent = PendingIntent.getActivity(GymAttendanceService.this,
          -1,
          notificationIntent,
          PendingIntent.FLAG_CANCEL_CURRENT);

      // Derive the content text for the Notification from the Provider.
      String message = null;
      switch(providerName) {
        case LocationManager.GPS_PROVIDER:	message = getString(R.string.location_provider_disabled_content, 1L); break;
        case LocationManager.NETWORK_PROVIDER: message = getString(R.string.network_provider_disabled_content, 1L); break;
        default: message = getString(R.string.other_providers_disabled_content);
      }
      
      NotificationHelper.showNotification(GymAttendanceService.this,
          getString(R.string.location_services_disabled_title),
          message,
          null,
          contentIntent,
          NotificationHelper.NotificationType.PROVIDER_DISABLED,
          true);
    }
    
    /**
     * Alerts that, depending on the {@link #providerName}, that either WIFI or another provider has
     * become disabled for whatever reason.
     */
    private void showWifiOrProviderAlert() {

      final Intent refreshIntent =
          new Intent(WorkoutTypeFragment.ACTION_REDRAW_INTERFACE);
      sendBroadcast(refreshIntent);

      Intent actionIntent;
      if (providerName.equals("wifi")) {
        actionIntent = WorkoutAlertActivity.obtainShowAlertIntent(
            GymAttendanceService.this, WorkoutAlertActivity.AlertType.WIFI_DISABLED, null);
      } else {
        actionIntent = WorkoutAlertActivity.obtainShowAlertIntent(GymAttendanceService.this,
            WorkoutAlertActivity.AlertType.PROVIDER_DISABLED, null);
      }

      startActivity(actionIntent);
    }

    /**
     * When all providers are available, cancels the scheduled end of the attendance, resumes the
     * workout and restarts the minimum time timer with the remaining duration,
     * {@link AppConstants#WORKOUT_LENGTH} - {@link GymAttendanceModel#getElapsedTime()}.
     */
    private void handleProviderEnabled() {

      if (providerName.equals("wifi")) {
        cancelPendingIntent(GymAttendanceService.this, wifiPendingIntent);
      }

      // The attendance resumes only once GPS, network and Wifi are all enabled (Wifi is not
      // required outside production); re-enabling just one provider is not enough.
      if(areProvidersAvailable()) {
        // The extra does not affect matching; with the same action and request code this finds the
        // timer scheduled in handleProviderDisabled.
        endAttendanceIntent.putExtra(EXTRA_PROVIDER_NAME, providerName);
        PendingIntent pendingIntent = PendingIntent.getService(
            GymAttendanceService.this,
            1,
            endAttendanceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        cancelPendingIntent(GymAttendanceService.this, pendingIntent);
  
        // Remove the Notification for this type, as all Providers are now enabled.
        NotificationHelper.clearNotification(
            GymAttendanceService.this,
            NotificationHelper.NotificationType.PROVIDER_DISABLED);
  
        attendance.setWorkoutPaused(false);
        attendance.save();
  
        final Intent refreshIntent =
            new Intent(WorkoutTypeFragment.ACTION_REDRAW_INTERFACE);
        sendBroadcast(refreshIntent);
  
        if(attendance.getWorkoutStatus() != 3
            && attendance.getWorkoutStatus() != 2) {
  
          // Remaining minimum time, e.g. a length of 1,800,000 ms with 600,000 ms elapsed
          // schedules the timer in 1,200,000 ms.
          long delayMillis = AppConstants.WORKOUT_LENGTH - attendance.getElapsedTime();
          schedulePendingIntent(
              GymAttendanceService.this,
              minTimePendingIntent,
              delayMillis,
              "ACTION_MINIMUM_TIME_REACHED");
        }
      }

    }
    
    private boolean areProvidersAvailable() {
      return isGpsAndNetworkEnabled() && isWifiOrTestingEnabled();
    }
    
    private boolean isGpsAndNetworkEnabled() {
      LocationManager locationManager =
          (LocationManager) getSystemService(Context.LOCATION_SERVICE);
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
          && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    private boolean isWifiOrTestingEnabled() {
      WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      // Outside production Wifi always counts as available.
      return manager.isWifiEnabled() || !AppConstants.APP_MODE.hasProductionBehavior();
    }

  }

  public static class Transmitter {

    private Context context;

    public Transmitter(Context context) {
      this.context = context;
    }

    /**
     * The model travels under EXTRA_ATTENDANCE, which beginAttendance reads back.
     */
    public void startAttendance(GymAttendanceModel attendanceModel) {
      Intent intent = startAttendanceIntent(context);
      intent.putExtra(EXTRA_ATTENDANCE, attendanceModel);
      context.startService(intent);
    }

    public void endAttendance(boolean endAttendanceAuto) {
      Intent intent = obtainEndAttendanceIntent(context);
      intent.putExtra(EXTRA_END_ATTENDANCE_AUTO, endAttendanceAuto);
      context.startService(intent);
    }

    public void endAttendance(boolean endAttendanceAuto, String cancelReason) {
      Intent intent = obtainEndAttendanceIntent(context);
      intent.putExtra(EXTRA_END_ATTENDANCE_AUTO, endAttendanceAuto);
      intent.putExtra(EXTRA_CANCEL_REASON, cancelReason);
      context.startService(intent);
    }

    public void endAttendance() {
      endAttendance(false);
    }

    /**
     * Asks the {@link GymAttendanceService} to restore the notification and timers of an
     * attendance left in progress.
     */
    public void recoverFromCrashIfNeeded() {
      Intent intent = recoverFromCrashIntent(context);
      context.startService(intent);
    }

  }


  private class AttendanceCanceller {

    private Calendar endTime;
    private boolean endAutomatically;
    private String cancelReason;

    public AttendanceCanceller(Calendar endTime, boolean endAutomatically, String cancelReason) {
      this.endTime = endTime;
      if (this.endTime == null) {
        this.endTime = Calendar.getInstance(Locale.getDefault());
      }
      this.endAutomatically = endAutomatically;
      this.cancelReason = cancelReason;
    }

    /**
     * Removes further Location requests, disconnects the APIClient, cancels the pending timers,
     * finishes or cancels the attendance and disables the provider listeners.
     */
    public void cancel() {
      // Updates are removed before disconnecting. The static client stays non-null, so a later
      // startLocationUpdates reconnects it instead of onCreate building a new one.
      if (apiClient.isConnected()) {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationPendingIntent(GymAttendanceService.this));
        apiClient.disconnect();
      } else {
        locationPendingIntent(GymAttendanceService.this).cancel();
        apiClient.disconnect();
      }

      PendingIntent gpsIntent = PendingIntent.getService(GymAttendanceService.this, 1, activeGpsIntent(GymAttendanceService.this), PendingIntent.FLAG_UPDATE_CURRENT);
      cancelPendingIntent(GymAttendanceService.this, gpsIntent);
      PendingIntent delayIntent = PendingIntent.getService(GymAttendanceService.this, 1, endAfterDelayIntent(GymAttendanceService.this), PendingIntent.FLAG_UPDATE_CURRENT);
      cancelPendingIntent(GymAttendanceService.this, delayIntent);
      PendingIntent closePending = PendingIntent.getService(GymAttendanceService.this, 1, endDueToProviderStatusIntent(GymAttendanceService.this), PendingIntent.FLAG_CANCEL_CURRENT);
      cancelPendingIntent(GymAttendanceService.this, closePending);
      PendingIntent wifiPendingIntent = PendingIntent.getService(GymAttendanceService.this, 1, obtainEnableWifiIntent(GymAttendanceService.this), PendingIntent.FLAG_CANCEL_CURRENT);
      cancelPendingIntent(GymAttendanceService.this, wifiPendingIntent);
      PendingIntent endPending = PendingIntent.getService(GymAttendanceService.this, 1, obtainEndAttendanceIntent(GymAttendanceService.this), PendingIntent.FLAG_UPDATE_CURRENT);
      cancelPendingIntent(GymAttendanceService.this, endPending);

      if (attendance != null && attendance.getAttendance() != null) {

        // An end date that is already set is kept; only a missing one takes the cancel time.
        if (attendance.getEndDate() == null) {
          attendance.setEndDate(endTime);
        }

        // Determine how to handle the rest of this cancel operation.
        if(attendance.isValidToFinish()) {
          requestAutoEndAttendance();
        } else {
          requestCancellation();
        }
        
        attendance.save();
      }
      
      final Intent refreshIntent = new Intent(
          WorkoutTypeFragment.ACTION_REDRAW_INTERFACE);
      sendBroadcast(refreshIntent);
      
      // Clear any previous warning Notifications.
      NotificationHelper.clearNotification(GymAttendanceService.this, NotificationHelper.NotificationType.WORKOUT_IN_PROGRESS);
      NotificationHelper.clearNotification(GymAttendanceService.this, NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED);
      NotificationHelper.clearNotification(GymAttendanceService.this, NotificationHelper.NotificationType.PROVIDER_DISABLED);
      
      // Resets the algorithm so a persisted state from this attendance is not restored on the next
      // start.
      algorithmState = STATE_NOT_STARTED;

      attendance = null;
      // One release suffices because the lock is not reference counted.
      wifiLock.release();
      disableProviderListeners(); 
    }

    /**
     * Cancels the minimum time timer and asks the {@link AttendanceRequestService} to cancel the
     * attendance with the Extras {@link #EXTRA_ATTENDANCE}, {@link #EXTRA_CANCEL_REASON} and
     * {@link #EXTRA_END_ATTENDANCE_AUTO}, then deletes the stored model.
     */
    private void requestCancellation() {
      PendingIntent pending = PendingIntent.getService(GymAttendanceService.this, 1, minTimeReachedIntent(GymAttendanceService.this), PendingIntent.FLAG_UPDATE_CURRENT);
      cancelPendingIntent(GymAttendanceService.this, pending);

      if (cancelReason == null) {
        // A missing reason counts as manual. From here on cancelReason is never null, which
        // getCancelStatusCode relies on.
        cancelReason = EXTRA_REASON_MANUAL;
      }

      int statusCode = getCancelStatusCode();

      attendance.setStatusCode(statusCode);

      Intent checkoutRequestIntent = new Intent(GymAttendanceService.this, AttendanceRequestService.class);
      checkoutRequestIntent.putExtra(EXTRA_ATTENDANCE, attendance);
      checkoutRequestIntent.putExtra(EXTRA_CANCEL_REASON, cancelReason);
      checkoutRequestIntent.putExtra(EXTRA_END_ATTENDANCE_AUTO, endAutomatically);
      startService(checkoutRequestIntent);

      GymAttendanceModel.deleteModel();
    }

    /**
     * 20 for a manual end, 21 for an automatic end after leaving the gym, 22 for any other
     * automatic end.
     */
    private int getCancelStatusCode() {
      int statusCode;
      if (!endAutomatically) {
        statusCode = 20;
      } else if (cancelReason.equals(EXTRA_REASON_LEFT_GYM)) {
        statusCode = 21;
      } else {
        statusCode = 22;
      }
      return statusCode;
    }

    /**
     * Requests {@link AttendanceRequestService} to check out from the user's current
     * {@link AttendanceModel}, used when finishing is legal.
     */
    private void requestAutoEndAttendance() {
      // Status 5 together with status code 1 marks a checkout rather than a cancellation.
      attendance.setWorkoutStatus(5);
      attendance.setStatusCode(1);

      Intent checkoutRequestIntent = new Intent(GymAttendanceService.this, AttendanceRequestService.class);
      checkoutRequestIntent.putExtra(EXTRA_ATTENDANCE, attendance);

      if (cancelReason != null) {
        checkoutRequestIntent.putExtra(EXTRA_CANCEL_REASON, cancelReason);
      }

      startService(checkoutRequestIntent);
    }
  }

}
