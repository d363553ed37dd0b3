/*
 * Drives the app's main screen, where a social feed tab and a pacts tab share one fragment panel
 * and an activity-type chooser can be shown over them. Tab changes from taps and broadcasts go
 * through setActiveFragment, which swaps fragments only while the activity is started; onStart
 * finishes any swap that was put off. Screens pushed on the back stack record a branch in
 * FragmentHelper. Once the stack is empty again, the back-stack listener reads and clears that
 * branch to decide whether to reload data, start a pact activity or end the tutorial. Intents from
 * launch or onNewIntent are handled once in onResume, and notification ids found in push extras
 * are fetched and sent to a share, push or profile-refresh screen.
 */
package com.ralratra.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adeven.adjustio.AdjustIo;
import com.androidquery.callback.AjaxStatus;
import com.facebook.Session;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.OptionsItem;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ijsbrandslob.appirater.Appirater;
import com.ijsbrandslob.appirater.Config;
import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.broadcast.FinishAllActivitiesReceiver;
import com.ralratra.android.broadcast.PactReminderBroadcastReceiver;
import com.ralratra.android.broadcast.ProfileChangedReceiver;
import com.ralratra.android.connectapp.AppType;
import com.ralratra.android.connectapp.ConnectAppActivity;
import com.ralratra.android.constants.AppiraterConfigBuilder;
import com.ralratra.android.exception.BadAuthTokenException;
import com.ralratra.android.exception.FatalExceptionHandler;
import com.ralratra.android.fragment.LoggingPactActivityFragment;
import com.ralratra.android.fragment.OverlayTutorialFragment;
import com.ralratra.android.fragment.PactsFragment;
import com.ralratra.android.fragment.PreconversionFragment;
import com.ralratra.android.fragment.PushReceivedFragment;
import com.ralratra.android.fragment.SettingsFragment;
import com.ralratra.android.fragment.ShareFragment;
import com.ralratra.android.fragment.SocialFragment;
import com.ralratra.android.fragment.StartActivityTypeChooserFragment;
import com.ralratra.android.fragment.VeggieActivityDetailFragment;
import com.ralratra.android.fragment.VeggiePactActivityFragment;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.fragment.abs.BaseSharingFragment;
import com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.NotificationModel;
import com.ralratra.android.model.PreferencesModel;
import com.ralratra.android.model.UserModel;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.GymAttendanceModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.model.pact.PactTypeGym;
import com.ralratra.android.model.pact.PactTypeLogging;
import com.ralratra.android.model.pact.PactTypeVeggie;
import com.ralratra.android.network.request.PactCallback;
import com.ralratra.android.network.request.PactRequestManager;
import com.ralratra.android.network.request.PactResponse;
import com.ralratra.android.network.request.PactResponseValidator;
import com.ralratra.android.notification.NotificationHelper;
import com.ralratra.android.service.GymAttendanceService;
import com.ralratra.android.util.TutorialType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Main Activity for app. This activity fades in tutorials for first time users and displays the
 * main content fragments. It also handles switching through fragments, making sure they're
 * appropriately queued.
 */
@EActivity(R.layout.activity_main_tabs)
public class MainTabActivity extends BasePactActivity implements Config.RatingDialogBuilder {
	/**
	 * Boolean extra, checked first in handleMostRecentIntent; when true, the workout type screen
	 * opens with every extra of the intent copied onto it. The handler reads this key as a literal
	 * string, so the two values must stay equal.
	 */
	public static final String EXTRA_WORKOUT_IN_PROGRESS = "com.ralratra.android.activity.MainTabActivity.EXTRA_WORKOUT_IN_PROGRESS";
	/**
	 * Boolean extra, checked second; it also opens the workout type screen, and then clears the
	 * minimum-workout-time notification because that alert has been handled.
	 */
	public static final String EXTRA_MIN_TIME_LOGGED = "com.ralratra.android.activity.MainTabActivity.EXTRA_MIN_TIME_LOGGED";
	/**
	 * Boolean extra; when set, the intent must also carry
	 * GymAttendanceService.EXTRA_PROVIDER_NAME, whose value picks which disabled-provider alert is
	 * shown.
	 */
	public static final String EXTRA_PROVIDER_DISABLED = "com.ralratra.android.activity.MainTabActivity.EXTRA_PROVIDER_DISABLED";
	/**
	 * Tab fragments looked up by setActiveFragment. onCreate fixes the order: index 0 is the
	 * social fragment and index 1 the pacts fragment, so no other index is valid.
	 */
	private BasePactFragment[] fragments;
	/**
	 * The selected tab fragment. While the activity is stopped it may still be hidden, until
	 * onStart performs the swap.
	 */
	private BasePactFragment currentFragment;
	private PactsFragment pactsFragment;
	private SettingsFragment settingsFragment;
	@ViewById protected ImageView mStartActivity;
	private StartActivityTypeChooserFragment startActivityTypeChooserFragment;
	private SocialFragment socialFragment;
	private VeggiePactActivityFragment veggiePactActivityFragment;
	@ViewById protected ImageView mPactsTab;
	@ViewById protected ImageView mSocialTab;
	@ViewById protected View mTabsContainer;
	@ViewById protected View mTabsBorder;
	private ShareFragment shareFragment;

	private UserModel userModel;
	private PreferencesModel preferencesModel;
	/**
	 * Set by handleNewUserIntent. While true, startActivityForPactType treats every tutorial as
	 * unseen. It is cleared when a tutorial returns with request code 6182.
	 */
	protected boolean mNewUserTutorialFlow = false;
	/**
	 * Pact type whose tutorial was last started with request code 6182. onActivityResult marks
	 * that tutorial seen and then starts that type's activity.
	 */
	protected PactType mPactTutorialShownType;
	/**
	 * Read from the new-user intent. Together with mNewUserTutorialFlow it decides whether the
	 * health alert follows the first tutorial.
	 */
	protected boolean mIsPactHealth = false;
	/**
	 * Current overlay tutorial, which onBackPressed asks first. It is cleared when the
	 * TUTORIAL_MAIN branch is handled.
	 */
	private OverlayTutorialFragment overlayTutorialFragment;

	/**
	 * Created once in onCreate with this activity as its rating dialog builder. onResume, the
	 * conversion alert and the push branch call appEnteredForeground on it.
	 */
	private Appirater appirater;
	LocationManager locationManager;
	WifiManager wifiManager;
	/**
	 * True from onStart until onStop. setActiveFragment commits fragment transactions only while
	 * this is true.
	 */
	private boolean isStarted = false;

	/**
	 * Handles the server reply for one notification. The id is kept so that the OK button of the
	 * error dialog can send the same request again.
	 */
	private class NotificationCallback extends PactCallback<PactResponse.Notification> {
		private long notificationId;

		public NotificationCallback(long notificationId) {
			this.notificationId = notificationId;
		}

		/**
		 * Routes a valid notification by type. Type 2 opens a share screen built from its feed
		 * item. Type 1 broadcasts a profile change and reloads both tabs. Any other type is stored
		 * and shown in PushReceivedFragment.
		 */
		public void handleNotificationResponse(String url, PactResponse.Notification response, AjaxStatus status) {
			super.callback(url, response, status);

			PactResponseValidator validator = new PactResponseValidator(MainTabActivity.this);
			AlertDialog.Builder dialog = new AlertDialog.Builder(MainTabActivity.this);
			dialog.setTitle(R.string.notification_load_error_title);
			dialog.setMessage(R.string.notification_load_error_message);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loadNotification(notificationId);
				}
			});
			dialog.setNegativeButton(R.string.cancel, null);

			// The retry dialog is handed to the validator, and nothing below runs unless the
			// validator accepts the response.
			if (validator.validateSafely(response, status, dialog)) {
				NotificationModel receivedNotification = response.getNotification();
				if (receivedNotification.getNotificationType() == 2) {
					// create a share fragment that builds the share ui from scratch
					if (receivedNotification.getFeedItem() != null) {
						shareFragment = ShareFragment.newInstance(receivedNotification.getFeedItem(),
								receivedNotification.getFeedItem().getType());
						shareFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.SHARE,
								"com.ralratra.android.activity.ShareActivity",
								R.anim.slide_in_right, R.anim.slide_out_left);
					}

					// For the analytics event the voteable object is cast to AttendanceModel. Only
					// an attendance whose pact type is a logging pact sends the event.
					if (receivedNotification.getFeedItem() != null
							&& receivedNotification.getFeedItem().getVoteableObject() != null) {
						if (((AttendanceModel)receivedNotification.getFeedItem().getVoteableObject()).getPactType()
								instanceof PactTypeLogging) {
							Map<String, String> adjustParams = new HashMap<String, String>();
							adjustParams.put("activity type", "logging");
							AdjustIo.trackEvent("ADJUST_EVENT_TOKEN", adjustParams);
						}
					}
				} else if (receivedNotification.getNotificationType() != 1) {
					// Stored so that the back-stack listener's PUSH_NOTIFICATION case can read
					// this notification after the push screen is popped.
					FragmentHelper.storeObject(receivedNotification);
					PushReceivedFragment.newInstance(receivedNotification)
							.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.PUSH_NOTIFICATION,
									"com.gympact.android.fragment.PushReceivedFragment", R.anim.slide_in_right,
									R.anim.slide_out_left);
				} else {

					// Other screens are told the profile changed before both tabs reload their own
					// data.
					ProfileChangedReceiver.Transmitter pcrt = new ProfileChangedReceiver.Transmitter(
							MainTabActivity.this);
					pcrt.sendBroadcast();

					socialFragment.reloadFeedItems();
					pactsFragment.reloadIfNecessary();
				}
			}
		}

		/**
		 * Delegates to handleNotificationResponse, which calls the superclass callback before
		 * doing any of its own work.
		 */
		@Override
		public void callback(String url, PactResponse.Notification response, AjaxStatus status) {

			// run the alternate handle response for non static type
			handleNotificationResponse(url, response, status);

		}
	}

	/**
	 * These receivers are registered in onCreate and unregistered in onDestroy, so they only act
	 * while this activity exists.
	 */
	private StartTutorialReceiver startTutorialReceiver = new StartTutorialReceiver();
	private SwitchTabReceiver switchTabReceiver = new SwitchTabReceiver();
	private PactsDateReceiver pactsDateReceiver = new PactsDateReceiver();

	/**
	 * Starts the overlay tutorial for an existing account, finishes the other activities, and
	 * hides the chooser if it is showing so the tutorial sits over the tabs.
	 */
	private class StartTutorialReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showOverlayTutorial(false);

			// close other activities
			finishOtherActivities();

			// hide the startActivityTypeChooserFragment
			if (!startActivityTypeChooserFragment.isHidden()) {
				FragmentHelper.hideFragment(getSupportFragmentManager(), startActivityTypeChooserFragment);
			}
		}
	}

	private class SwitchTabReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no tab index in the broadcast, index 1 is used, which is the pacts tab.
			int desiredTab = intent.getIntExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_TAB_INDEX", 1);
			setActiveFragment(desiredTab);
		}
	}

	private class PactsDateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setActiveFragment(1); // Make sure we're on the pacts tab!
			// The date arrives as a Serializable Calendar, which is how
			// obtainSwitchPactDatesIntent puts it in.
			Calendar dateToShow = (Calendar) intent.getSerializableExtra(
					"com.ralratra.android.activity.MainTabActivity.EXTRA_DATE_TO_SHOW");
			pactsFragment.loadPactsForWeek(dateToShow);
		}
	}

	/**
	 * Listens for backstack changes when going back to Main Tab.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener = 
			new FragmentManager.OnBackStackChangedListener() {	
		/**
		 * Notifies the receiver that the backstack has changed. The action bar menu is
		 * invalidated every time this occurs.
		 */
		@Override
		public void onBackStackChanged() {
			// Only a fully empty stack, meaning the main tabs are showing again, triggers the
			// branch handling. A partial pop just refreshes the menu and tab labels at the end.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// Reload the userModel from Shared Preferences
				userModel = getUserModel();
				// Puts back the add-activity icon that startActivityClicked swapped for the close
				// icon.
				mStartActivity.setImageResource(R.drawable.dashboard_root_add_activity_icon);
				// Retrieve the fragment branch that has been stored
				FragmentHelper.FragmentBranch fragmentBranch = FragmentHelper.getFragmentBranch();
	
				// Data reloads by default. Branches that come back to unchanged data, or that go
				// on to start another screen, set this to false.
				boolean reloadData = true;
	
				if (fragmentBranch != null) {
					// The branch is cleared before it is handled, so a later pop that records no
					// new branch does not repeat this work.
					FragmentHelper.setFragmentBranch(null);
	
					// Take different actions based on what fragment we are transitioning to
					switch (fragmentBranch) {
					case ADD_PACT: {
						PactType pact = (PactType) FragmentHelper.getStoredObject();
	
						// With no stored pact type, the method refreshes the menu and labels and
						// returns early, which skips the data reload.
						if (pact == null) {
							supportInvalidateOptionsMenu();
							updateTabLabels();
							return;
						}

						FragmentHelper.storeObject(null);
						
						// A newly added logging pact goes straight to its activity or tutorial,
						// and the reload is skipped.
						if(pact instanceof PactTypeLogging) {
							startActivityForPactType(pact);
							reloadData = false;
						}
						break;
					}
					case SHARE:
						// Remove the share activity
						FragmentHelper.storeObject(null);
						break;
					case FEED_ITEM:
					case NOTIFICATION:
					case TUTORIAL_RUNKEEPER:
					case VOTING_REASON:
					case ACTIVITY_CHOOSER:
						reloadData = false;
						break;
					case PUSH_NOTIFICATION:
						Object possibleNotification = FragmentHelper.getStoredObject();
						// Only a stored NotificationModel of type 4 gets further handling here.
						// Any other stored object is just cleared.
						if (possibleNotification != null && possibleNotification instanceof NotificationModel) {
							NotificationModel notification = (NotificationModel) possibleNotification;

							FragmentHelper.storeObject(null);
							if (notification.getNotificationType() == 4) {
								// A user who is not PAID gets an alert that leads to
								// PreconversionFragment, with FDC and UNPAID each showing their
								// own text. A PAID user goes straight to the rating prompt.
								if (userModel.getPaidStatus() != UserModel.PaidStatus.PAID) {
									AlertDialog.Builder alert = new AlertDialog.Builder(MainTabActivity.this);
									if (userModel.getPaidStatus() == UserModel.PaidStatus.FDC) {
										alert.setTitle(R.string.pact_refund_alert_title);
										alert.setMessage(R.string.pact_refund_alert_body);
									} else if (userModel.getPaidStatus() == UserModel.PaidStatus.UNPAID) {
										alert.setTitle(R.string.credit_card_missing_alert_title);
										alert.setMessage(R.string.credit_card_missing_alert_message);
									}

									alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											PreconversionFragment.newInstance().pushToBackStack(
													getSupportFragmentManager(),
													FragmentHelper.FragmentBranch.FDC_CONVERSION,
													"com.ralratra.android.fragment.PreconversionFragment",
													R.anim.slide_in_right, R.anim.slide_out_left);
										}
									});
									// Choosing later saves the prompt time to preferences first,
									// then lets the rating helper decide whether to ask.
									alert.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// if the user doesn't want to add
											// their card now, save the time
											preferencesModel.setLastConversionPromptTime(GregorianCalendar
													.getInstance(Locale.getDefault()));
											preferencesModel.commit();
											// start the appirater now to ask for
											// ratings
											appirater.appEnteredForeground(true);
										}
									});

									alert.show();

									// notify the other application pages that
									// the profile has changed
									ProfileChangedReceiver.Transmitter pcrt = new ProfileChangedReceiver.Transmitter(
											MainTabActivity.this);
									pcrt.sendBroadcast();
									// This break leaves the whole switch and skips the clear
									// below, which has already been done. reloadData is still
									// true, so both tabs reload.
									break;
								} else {
									appirater.appEnteredForeground(true);
								}
							}
						}
						FragmentHelper.storeObject(null);
						break;
					// Ends the overlay tutorial. startActivityClicked opens the chooser, and then
					// the first current pact's activity or tutorial is started, which pops the
					// chooser again. With no current pact, overlay mode is simply turned off. The
					// tutorial is then marked seen in preferences.
					case TUTORIAL_MAIN: {
						startActivityClicked();
						// Read again from preferences before the current pacts are examined.
						userModel = getUserModel();
						if (!userModel.getCurrentPacts().isEmpty()) {
							PactModel firstPact = userModel.getCurrentPacts().get(0);
							startActivityForPactType(firstPact.getPactType());
						} else {
							Pact.setIsInOverlayTutorial(false);
						}
						preferencesModel.setMainTutorialSeen(true);
						preferencesModel.commit();
						overlayTutorialFragment = null;
						reloadData = false;
						break;
					}
					default:
						break;
					}
				}
	
				// Reload the data
				if (reloadData) {
					socialFragment.reloadFeedItems();
					pactsFragment.reloadIfNecessary();
				}
			}
			// Invalidate the option menu and update the tab labels, since the
			// startActivityTypeChooserFragment may have been taken away.
			supportInvalidateOptionsMenu();
			updateTabLabels();
		}
	};

	/**
	 * Restores the tab fragment references from the keys written in onSaveInstanceState. A key
	 * with no saved fragment leaves the field unchanged.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			Fragment fragmentToRestore;

			fragmentToRestore = getSupportFragmentManager().getFragment(savedInstanceState,
					"com.ralratra.android.fragment.PactsFragment");
			if (fragmentToRestore != null) {
				pactsFragment = (PactsFragment) fragmentToRestore;
			}

			fragmentToRestore = getSupportFragmentManager().getFragment(savedInstanceState,
					"com.ralratra.android.fragment.StartActivityTypeChooserFragment");
			if (fragmentToRestore != null) {
				startActivityTypeChooserFragment = (StartActivityTypeChooserFragment) fragmentToRestore;
			}

			fragmentToRestore = getSupportFragmentManager().getFragment(savedInstanceState,
					"com.ralratra.android.fragment.SocialFragment");
			if (fragmentToRestore != null) {
				socialFragment = (SocialFragment) fragmentToRestore;
			}
		}
	}

	public static Intent obtainStartIntent(Context context) {

		// Start the generated activity subclass
		return new Intent(context, MainTabActivity_.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferencesModel = PreferencesModel.getInstance(this);

		// Listen for backstack changes when going back to Main Tab
		getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

		userModel = getUserModel();
		// Reminder alarms are rescheduled from the saved reminders each time this activity is
		// created.
		PactReminderBroadcastReceiver.updateAlarm(this, Pact.dataManager.getSavedReminders());

		// setup broadcast listeners
		registerReceiver(switchTabReceiver,
				new IntentFilter("com.ralratra.android.activity.MainTabActivity.ACTION_SWITCH_TO_TAB"));
		registerReceiver(startTutorialReceiver,
				new IntentFilter("com.ralratra.android.activity.MainTabActivity.ACTION_START_TUTORIAL"));
		registerReceiver(pactsDateReceiver,
				new IntentFilter("com.ralratra.android.activity.MainTabActivity.ACTION_SHOW_PACTS_FOR_DATE"));

		// The rating helper posts its work to the main looper and uses this activity's
		// buildRatingDialog for its dialog.
		if (appirater == null) {
			Handler h = new Handler(Looper.getMainLooper());
			AppiraterConfigBuilder configBuilder = new AppiraterConfigBuilder();
			configBuilder.setDialogBuilder(this);
			appirater = new Appirater(this, h, configBuilder.build());
		}
		// Asks the other activities to finish, leaving this one as the screen the user returns to.
		finishOtherActivities();

		// Resurrect our fragments in case the Activity is recreated
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		// After recreation the fragment manager already holds these fragments. Fetching them by
		// key keeps a second copy from being created and added.
		if (savedInstanceState != null) {
			pactsFragment = (PactsFragment) fragmentManager.getFragment(savedInstanceState,
					"com.ralratra.android.fragment.PactsFragment");
			startActivityTypeChooserFragment = (StartActivityTypeChooserFragment) fragmentManager
					.getFragment(savedInstanceState, "com.ralratra.android.fragment.StartActivityTypeChooserFragment");
			socialFragment = (SocialFragment) fragmentManager.getFragment(savedInstanceState,
					"com.ralratra.android.fragment.SocialFragment");
		}

		// A fragment is created only when neither restore step found it.
		if (pactsFragment == null) {
			pactsFragment = PactsFragment.newInstance();
		}

		if (startActivityTypeChooserFragment == null) {
			startActivityTypeChooserFragment = StartActivityTypeChooserFragment.newInstance();
		}

		if (socialFragment == null) {
			socialFragment = SocialFragment.newInstance();
		}

		// This order fixes the tab indices used by setActiveFragment and by the switch-tab
		// broadcast: 0 for social, 1 for pacts.
		fragments = new BasePactFragment[]{ socialFragment, pactsFragment };

		// Set up the two tabs as fragments.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

		// If the pacts fragment isn't added, we just created it
		if (!pactsFragment.isAdded()) {
			// Only a fragment that is not yet attached is added. Adding an already added fragment
			// throws, and a restored fragment is already attached.
			fragmentTransaction.add(R.id.fragmentPanel, pactsFragment, "com.ralratra.android.fragment.PactsFragment");
		}

		// If the social fragment isn't added, we just created it
		if (!socialFragment.isAdded()) {
			fragmentTransaction.add(R.id.fragmentPanel, socialFragment, "com.ralratra.android.fragment.SocialFragment");
		}

		if (!startActivityTypeChooserFragment.isAdded()) {
			// The chooser is added without a tag, so it is found again only through the
			// saved-state key.
			fragmentTransaction.add(R.id.fragmentPanel, startActivityTypeChooserFragment);
		}

		// The chooser is always hidden initially
		fragmentTransaction.show(pactsFragment);
		fragmentTransaction.hide(startActivityTypeChooserFragment);
		fragmentTransaction.hide(socialFragment);
		// commit schedules the transaction instead of running it at once, so the fragments are
		// attached when the manager next runs pending work.
		fragmentTransaction.commit();

		// Set the tab currently selected
		currentFragment = pactsFragment;

	}

	@Override
	protected void onResume() {

		super.onResume();

		userModel = getUserModel();
		// The rating prompt is offered only when no pushed screen has left a branch waiting for
		// the back-stack listener.
		if (FragmentHelper.getFragmentBranch() == null) {
			appirater.appEnteredForeground(true);
		}

		preferencesModel = PreferencesModel.getInstance(this);

		// A missing auth token shows the fatal dialog, but the rest of onResume still runs.
		if (preferencesModel.getAuthToken() == null) {
			String title = getString(R.string.null_auth_token_title);
			String message = getString(R.string.null_auth_token_message);
			FatalExceptionHandler.showFatalExceptionDialog(this, new BadAuthTokenException(title, message));
		}

		updateTabLabels();

		supportInvalidateOptionsMenu();

		// Runs last, after the menu and tabs are up to date, and uses up the current intent so it
		// is handled only once.
		handleMostRecentIntent();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set before the check below, so setActiveFragment calls from here on commit their swaps
		// at once.
		isStarted = true;
		// A tab selected while stopped was only recorded, so its fragment is still hidden. The
		// swap that setActiveFragment skipped is done now.
		if (currentFragment.isHidden()) {
			// Completes a swap that setActiveFragment put off. Example: the social tab is chosen
			// while stopped, so currentFragment is social but still hidden. Here social is swapped
			// in and pacts, the other tab, is swapped out.
			currentFragment.swapFragments(getSupportFragmentManager(),
					currentFragment == socialFragment ? pactsFragment : socialFragment);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Committing a fragment transaction after the state has been saved throws, so from here on
		// setActiveFragment only records the chosen tab.
		isStarted = false;
	}

	/**
	 * Back presses are offered in order to the overlay tutorial, then to the veggie fragment, then
	 * to an open chooser. Default handling applies only when none of them takes the press.
	 */
	@Override
	public void onBackPressed() {
		// allow overlay tutorial to handle the back button
		if (overlayTutorialFragment != null && !overlayTutorialFragment.shouldFinishOnBackButton()) return;

		// keep the user in the picker if they are looking at the veggie pact fragment
		if (veggiePactActivityFragment != null && veggiePactActivityFragment.isAdded()) {
			// The veggie fragment returns true when it used the press itself. Otherwise default
			// handling pops it.
			if (!veggiePactActivityFragment.onBackPressed()) { 
				super.onBackPressed(); 
			}

			// hide the picker only if it's not hidden
		} else if (startActivityTypeChooserFragment != null && !startActivityTypeChooserFragment.isHidden()) {
			startActivityTypeChooserFragment.hide();

			// permit normal behavior if none of the branch conditions were matched
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that the onResume that follows handles the new intent through
		// handleMostRecentIntent.
		setIntent(intent);
	}

	/**
	 * Handles most receny intent given to this activity Used to facilitate onResume & onCreate
	 */
	protected void handleMostRecentIntent() {
		// Flags are checked in a fixed order and only the first one found is handled. An intent
		// with none of them falls through to the callback URL check and then to push extras.
		Intent launcherIntent = getIntent();

		if (launcherIntent != null) {

			// Handle workout alerts from location service
			if (launcherIntent.getBooleanExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_WORKOUT_IN_PROGRESS",
					false)) {

				// Display the activity detail dialog
				Intent dialogIntent = WorkoutTypeActivity.obtainStartIntent(this);
				// Every extra is forwarded, so the workout screen gets the same data the location
				// alert carried.
				dialogIntent.putExtras(launcherIntent.getExtras());
				startActivity(dialogIntent);

			} else if(launcherIntent.getBooleanExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_MIN_TIME_LOGGED",
					false)) {
				
				// Display the workout type selector
				Intent dialogIntent = WorkoutTypeActivity.obtainStartIntent(this);
				dialogIntent.putExtras(launcherIntent.getExtras());
				startActivity(dialogIntent);
				
				// Dismiss the notification - we've handled it
				NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.MIN_WORKOUT_TIME_LOGGED);

			} else if (launcherIntent.getBooleanExtra(
					"com.ralratra.android.activity.MainTabActivity.EXTRA_PROVIDER_DISABLED", false)) {

				// Alert user that gps/wifi is disabled
				Intent dialogIntent;
				// The provider name extra must be present whenever this flag is set. "wifi"
				// selects the Wi-Fi alert, and any other name gets the general provider alert.
				if(launcherIntent.getStringExtra(GymAttendanceService.EXTRA_PROVIDER_NAME).equals("wifi")) {
					dialogIntent = WorkoutAlertActivity.obtainShowAlertIntent(this, WorkoutAlertActivity.AlertType
							.WIFI_DISABLED, null);
				} else {
					dialogIntent = WorkoutAlertActivity.obtainShowAlertIntent(this, WorkoutAlertActivity.AlertType
							.PROVIDER_DISABLED, null);
				}
				startActivity(dialogIntent);

			} else if (launcherIntent.getBooleanExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_CANCELLED",
					false)) {

				// Alert user that the gym workout didnt count
				Intent dialogIntent = WorkoutAlertActivity.obtainShowAlertIntent(this, WorkoutAlertActivity.AlertType
						.GYM_CANCEL, null);
				startActivity(dialogIntent);

				// dismiss the notification
				NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.WOROUT_CANCELLED);

			} else if (launcherIntent.getBooleanExtra(
					"com.ralratra.android.activity.MainTabActivity.EXTRA_CANCELLED_PROVIDER", false)) {

				// Notify user that the gym workout didnt count because the provider was disabled
				Intent dialogIntent = WorkoutAlertActivity.obtainShowAlertIntent(this, WorkoutAlertActivity.AlertType
						.CANCEL_PROVIDER_DISABLED, null);
				startActivity(dialogIntent);

				// dismiss the notification
				NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.WOROUT_CANCELLED_PROVIDER);

			} else if (launcherIntent.getBooleanExtra(
					"com.ralratra.android.activity.MainTabActivity.EXTRA_COMPLETED_SUSPENDED", false)) {

				// Alert user that the gym workout didnt count because they're a suspended user
				Intent dialogIntent = WorkoutAlertActivity.obtainShowAlertIntent(this, WorkoutAlertActivity.AlertType
						.WORKOUT_COMPLETED_SUSPENDED, null);
				startActivity(dialogIntent);

				// dismiss the notification
				NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.WORKOUT_COMPLETED_SUSPENDED);

			} else {

				// Handle twitter connection resuming the app
				Uri data = launcherIntent.getData();
				if (data != null && data.toString().startsWith(getString(R.string.twitter_callback_url))) {
					// The verifier is forwarded as a broadcast to the sharing screen. A missing
					// query parameter is sent as null.
					String verifier = data.getQueryParameter("oauth_verifier");

					// send back to share fragment
					sendBroadcast(BaseSharingFragment.obtainTwitterOAuthIntent(verifier));
				} else {

					// Any remaining extras may hold a push notification id.
					// handleParseNotification ignores an id of 0.
					Bundle extras = launcherIntent.getExtras();
					if (extras != null) {
						handleParseNotification(extras);
					}
				}
			}

			// Cleared so the next onResume does not handle this intent again. onNewIntent replaces
			// it when a new intent arrives.
			setIntent(null);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Matches the three registrations made in onCreate.
		unregisterReceiver(startTutorialReceiver);
		unregisterReceiver(switchTabReceiver);
		unregisterReceiver(pactsDateReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save all of our fragments when we are shutdown
		getSupportFragmentManager().putFragment(outState, "com.ralratra.android.fragment.PactsFragment", pactsFragment);
		getSupportFragmentManager().putFragment(outState, "com.ralratra.android.fragment.SocialFragment", socialFragment);
		getSupportFragmentManager().putFragment(outState, "com.ralratra.android.fragment.StartActivityTypeChooserFragment",
				startActivityTypeChooserFragment);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An active Facebook session, if there is one, receives every result before the request
		// codes below are checked.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		// A successful result with code 173 reloads both the feed and the pacts.
		if (requestCode == 173) {
			if (resultCode == RESULT_OK) {
				socialFragment.reloadFeedItems();
				pactsFragment.reloadIfNecessary();
			}
		}
		else if (requestCode == 6182) {
			if (resultCode == RESULT_OK) {
				// Order matters here. The tutorial is marked seen and mNewUserTutorialFlow is
				// cleared before startActivityForPactType runs below. Otherwise that call would
				// still see the tutorial as unseen and start it again.
				preferencesModel.setUserHasSeenTutorial(mPactTutorialShownType.getTutorialType());
				preferencesModel.commit();

				// Computed before the two flags are reset, so the new-user state is captured
				// first.
				boolean shouldShowRunkeeper = mNewUserTutorialFlow && mIsPactHealth;
				mNewUserTutorialFlow = false;
				mIsPactHealth = false;

				// Check if we should show the pact health alert
				if (shouldShowRunkeeper) {
					// The health alert is shown first. The pact activity is not started on this
					// path, and overlay mode ends only when the alert is dismissed.
					AlertDialog dialog = getPactHealthAlert();
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Pact.setIsInOverlayTutorial(false);
							
							ProfileChangedReceiver.Transmitter pcrt = new ProfileChangedReceiver.Transmitter(
									MainTabActivity.this);
							pcrt.sendBroadcast();
							pactsFragment.reloadIfNecessary();
						}
					});

				} else {
					// Because the tutorial is now marked seen, this call opens the pact's activity
					// instead of the tutorial.
					startActivityForPactType(mPactTutorialShownType);

					Pact.setIsInOverlayTutorial(false);
				}
			}

		} 
		else if (requestCode == 8) {
			// Remember that the voting tutorial was seen
			preferencesModel.setUserHasSeenTutorial(TutorialType.VOTING);
			preferencesModel.commit();
		}
		else if (requestCode == 186) {
			// Force refresh
			pactsFragment.reloadPacts(true);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Settings button
		MenuItem itemSettings = menu.findItem(R.id.menu_item_tab_main_help);
		if (itemSettings != null) {
			// The help item shows on the root screen. Over a pushed screen it shows only when the
			// recorded branch is NOTIFICATION.
			if (fragmentManager.getBackStackEntryCount() > 0) {
				if (FragmentHelper.getFragmentBranch() == FragmentHelper.FragmentBranch.NOTIFICATION) {
					itemSettings.setVisible(true);
				} else {
					itemSettings.setVisible(false);
				}
			} else {
				itemSettings.setVisible(true);
			}
		}

		// Connect to facebook button
		MenuItem itemConnectFacebook = menu.findItem(R.id.menu_connect_facebook);
		if (itemConnectFacebook != null) {
			// The ternary binds more loosely than &&, so this reads as: visible only when the
			// chooser is not visible, the back stack is empty and the pacts tab is current.
			itemConnectFacebook.setVisible(!startActivityTypeChooserFragment.isVisible()
					&& fragmentManager.getBackStackEntryCount() == 0 ? currentFragment == pactsFragment : false);
		}

		// Connect to friends button
		MenuItem itemConnectFriend = menu.findItem(R.id.menu_item_tab_main_connect_with_friends);
		if (itemConnectFriend != null) {
			// Visible only on the root screen of the social tab.
			if (fragmentManager.getBackStackEntryCount() == 0 && currentFragment.equals(socialFragment)) {
				itemConnectFriend.setVisible(true);
			} else {
				itemConnectFriend.setVisible(false);
			}
		}

		// Share button
		MenuItem itemShare = menu.findItem(R.id.menu_item_tab_main_share_tabs);
		if (itemShare != null) {

			boolean enableShareMenu = true;

			// The share item hides while the chooser is visible. Otherwise it shows when no branch
			// is recorded or the branch is VOTING_REASON, FEED_ITEM, NONE or DISPUTE, and hides
			// for any other branch.
			if (startActivityTypeChooserFragment.isVisible()) {
				enableShareMenu = false;
			} else if (FragmentHelper.getFragmentBranch() != null) {
				switch (FragmentHelper.getFragmentBranch()) {
				case VOTING_REASON:
				case FEED_ITEM:
				case NONE:
				case DISPUTE:
					// restore the share button if we've only popped one
					// fragment.
					enableShareMenu = true;
					break;
				default:
					enableShareMenu = false;
					break;
				}
			}

			itemShare.setVisible(enableShareMenu);
		}

		return true;
	}

	/**
	 * Starts the new-user path only when the current intent carries the new-user flag. It reads
	 * the health flag, turns on tutorial-flow mode, caches the current pacts for the current week
	 * and pushes the overlay tutorial for a new account.
	 */
	void handleNewUserIntent() {
		if (getIntent().getBooleanExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_NEW_USER", false)) {
			mIsPactHealth = getIntent().getBooleanExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_PACT_HEALTH",
					false);
			mNewUserTutorialFlow = true;
			pactsFragment.cachePactsForWeek(userModel.getCurrentPacts(), Pact.getEndOfCurrentWeek());
			showOverlayTutorial(true);
		}
	}

	protected void updateTabLabels() {
		// Nothing is updated until the tab views have been injected.
		if (mSocialTab != null) {
			// update social tab
			if (currentFragment.equals(socialFragment)) {
				mSocialTab.setImageResource(R.drawable.social_tab_icon_selected);
			} else {
				mSocialTab.setImageResource(R.drawable.social_tab_icon);
			}

			// update workout tab
			GymAttendanceModel gymAttendanceModel = Pact.dataManager.getGymAttendanceModel(false);
			// A null attendance model counts as no workout in progress. Only the accessibility
			// description changes; the icon stays the same.
			boolean workoutInProgress = gymAttendanceModel != null && gymAttendanceModel.isInProgressLocal();
			if (workoutInProgress) {
				mStartActivity.setContentDescription(getString(R.string.accessibility_activity_in_progress));
			} else {
				mStartActivity.setContentDescription(getString(R.string.accessibility_activity_not_in_progress));
			}

			// update pacts tab
			if (currentFragment.equals(pactsFragment)) {
				mPactsTab.setImageResource(R.drawable.pact_tab_icon_selected);
			} else {
				mPactsTab.setImageResource(R.drawable.pact_tab_icon);
			}
		}
	}

	protected void pactsTabSelected() {
		// Selecting pacts also asks that fragment to reload if it needs to. The social tab does no
		// reload on selection.
		setActiveFragment(1);
		pactsFragment.reloadIfNecessary();
	}

	protected void socialTabSelected() {
		setActiveFragment(0);
	}

	/**
	 * Toggles the chooser. Opening it records ACTIVITY_CHOOSER as the branch, so the back-stack
	 * listener skips the data reload when it closes. The start-activity icon becomes the close
	 * icon here, and the listener puts the add icon back.
	 */
	protected void startActivityClicked() {
		if (startActivityTypeChooserFragment.isHidden()) {
			mStartActivity.setImageResource(R.drawable.exit_overlay); // set the activity pulldown icon
			FragmentHelper.setFragmentBranch(FragmentHelper.FragmentBranch.ACTIVITY_CHOOSER);
			startActivityTypeChooserFragment.showFragment(getSupportFragmentManager(),
					"com.ralratra.android.fragment.StartActivityTypeChooserFragment");
			startActivityTypeChooserFragment.comeToForeground();
		} else {
			startActivityTypeChooserFragment.hide();
		}
	}

	public void toggleTabs(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden tab bar gives up its layout space.
		if (visible) {
			mTabsContainer.setVisibility(View.VISIBLE);
		} else {
			mTabsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Pops the chooser and then either starts the pact type's own screen or, if its tutorial has
	 * not been seen, starts the tutorial with request code 6182. onActivityResult then calls back
	 * into this method.
	 */
	public void startActivityForPactType(PactType pactType) {
		// Remove the startActivityTypeChooserFragment if appropriate
		startActivityTypeChooserFragment.popFromBackStack(getSupportFragmentManager());
		// Determine if the user saw the tutorial
		boolean seenTutorial = (preferencesModel.getUserAppTutorialsSeen() & pactType.getTutorialType().getTypeValue()) 
				!= 0 && !mNewUserTutorialFlow;

		// A seen gym pact opens the workout type screen. A veggie pact pushes a lazily created
		// fragment with no animations. A logging pact opens the connect-app screen with code 186.
		// Any other pact type opens nothing once its tutorial is seen.
		if (pactType instanceof PactTypeGym) {
			if (seenTutorial) {
				startActivity(WorkoutTypeActivity.obtainStartIntent(this));
			}
		} else if (pactType instanceof PactTypeVeggie) {
			if (seenTutorial) {
				if (veggiePactActivityFragment == null) {
					// Lazy instantiate veggie fragment
					veggiePactActivityFragment = VeggiePactActivityFragment.newInstance();
				}

				veggiePactActivityFragment.pushToBackStack(getSupportFragmentManager(),
						FragmentHelper.FragmentBranch.VEGGIE_ACTIVITY,
						"com.ralratra.android.fragment.VeggiePactActivityFragment", 0, 0);

			}
		} else if (pactType instanceof PactTypeLogging) {
			if (seenTutorial) {
				startActivityForResult(ConnectAppActivity.obtainStartIntent(this, AppType.JALRINO), 
						186);
			}
		}

		if (!seenTutorial) {
			mPactTutorialShownType = pactType;
			startActivityForResult(
					GenericTutorialActivity.obtainStartIntent(this, pactType.getTutorialType().getLayoutId(), true), 
					6182);
		}
	}

	/**
	 * Expects 0 for social or 1 for pacts. Selecting the tab that is already current does nothing
	 * at all, not even a label refresh.
	 */
	protected void setActiveFragment(int index) {
		BasePactFragment baseFragment = fragments[index];
		if (!baseFragment.equals(currentFragment)) {
			// Fragment swaps happen only between onStart and onStop. While stopped, only the
			// selection, menu and labels change, and onStart swaps the fragments.
			if (isStarted) {
				// if the activity type chooser exists and is not hidden, then hide it. ensures
				// the chooser never shows up from any other branch.
				if (startActivityTypeChooserFragment != null && !startActivityTypeChooserFragment.isHidden()) {
					// An open chooser is popped first, so it never stays on screen over the other
					// tab.
					startActivityTypeChooserFragment.popFromBackStack(getSupportFragmentManager());
				}

				baseFragment.swapFragments(getSupportFragmentManager(), currentFragment);
			}
			// Recorded even while stopped, so onStart can finish the swap and the menu and labels
			// show the new tab right away.
			currentFragment = baseFragment;

			supportInvalidateOptionsMenu();
			updateTabLabels();
		}
	}

	/**
	 * Opens the edit screen for one attendance, chosen by pact type. All three screens push under
	 * WORKOUT_DETAILS_EDIT, which the back-stack listener handles with a full reload. Other pact
	 * types open nothing.
	 */
	public void editAttendance(PactType pactType, AttendanceModel attendance) {
		if (pactType instanceof PactTypeGym) {
			WorkoutCompleteDetailsFragment fragment = WorkoutCompleteDetailsFragment.newInstance(attendance, false);

			fragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.WORKOUT_DETAILS_EDIT,
					"com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment", R.anim.slide_in_right,
					R.anim.slide_out_left);

		} else if (pactType instanceof PactTypeLogging) {
			LoggingPactActivityFragment fragment = LoggingPactActivityFragment.newInstance(attendance);
			fragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.WORKOUT_DETAILS_EDIT,
					"com.ralratra.android.fragment.LoggingPactActivityFragment", R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (pactType instanceof PactTypeVeggie) {
			VeggieActivityDetailFragment fragment = VeggieActivityDetailFragment.newInstance(attendance);
			fragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.WORKOUT_DETAILS_EDIT,
					"com.ralratra.android.fragment.VeggieActivityDetailFragment", R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	private void finishOtherActivities() {
		// The transmitter asks every other activity to finish and leaves this one running.
		FinishAllActivitiesReceiver.Transmitter faart = new FinishAllActivitiesReceiver.Transmitter(this);
		faart.finishAllActivitiesExceptCurrent();
	}

	private void handleParseNotification(Bundle extras) {
		long id = NotificationModel.getNotificationIdFromParseData(extras);
		// An id of 0 from the push data means the extras carry no notification, so nothing is
		// loaded.
		if (id != 0) {
			loadNotification(id);
		}
	}

	/**
	 * Displays the tutorial overlay for first time users
	 */
	private void showOverlayTutorial(boolean newAccount) {
		// Overlay mode is switched on for the whole app before the tutorial is pushed under
		// TUTORIAL_MAIN without transition animations. The back-stack listener ends the mode when
		// that branch is unwound.
		Pact.setIsInOverlayTutorial(true);
		OverlayTutorialFragment tutorialFragment = OverlayTutorialFragment.newInstance(newAccount);
		tutorialFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.TUTORIAL_MAIN,
				"com.gympact.android.fragment.OverlayTutorialFragment", FragmentTransaction.TRANSIT_UNSET,
				FragmentTransaction.TRANSIT_UNSET);
		overlayTutorialFragment = tutorialFragment;
	}

	/**
	 * Sends two requests. The fetch is answered by NotificationCallback, and the status update
	 * marking the notification seen gets a plain callback. If the fetch throws for a bad auth
	 * token, the status update and the clear are skipped and the fatal dialog is shown.
	 */
	private void loadNotification(long id) {
		PactRequestManager manager = new PactRequestManager(this);
		try {
			manager.getNotification(id, new NotificationCallback(id));
			manager.markNotificationStatus(id, "seen", true, new PactCallback());
			// clear the default notification just in case this notification was
			// generated for it.
			NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.DEFAULT);
		} catch (BadAuthTokenException e) {
			FatalExceptionHandler.showFatalExceptionDialog(this, e);
		}
	}

	/**
	 * Displayed for pact health users after the tutorial
	 */
	public AlertDialog getPactHealthAlert() {
		// The dialog is built but not shown. The caller shows it and attaches its own dismiss
		// listener, as onActivityResult does.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
		builder.setTitle(R.string.pact_health_newbie_alert_title);
		builder.setMessage(R.string.pact_health_newbie_alert_body);
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
	
	public static Intent obtainSwitchTabsIntent(int tabNumber) {
		// Broadcast picked up by SwitchTabReceiver while this activity exists. Tab 0 is social and
		// 1 is pacts.
		Intent intent = new Intent("com.ralratra.android.activity.MainTabActivity.ACTION_SWITCH_TO_TAB");
		intent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_TAB_INDEX", tabNumber);
		return intent;
	}
	
	public static Intent obtainSwitchPactDatesIntent(Calendar dateToShow) {
		// Broadcast picked up by PactsDateReceiver, which also switches to the pacts tab before
		// loading the week.
		Intent intent = new Intent("com.ralratra.android.activity.MainTabActivity.ACTION_SHOW_PACTS_FOR_DATE");
		intent.putExtra("com.ralratra.android.activity.MainTabActivity.EXTRA_DATE_TO_SHOW", dateToShow);
		return intent;
	}

	/**
	 * Overrides BasePactActivity logout.
	 */
	@Override
	protected void logout() {
		super.logout();
	}

	/**
	 * The following methods handle the menu item callbacks for the Main Tabs.
	 */

	@OptionsItem(R.id.menu_share)
	void shareTabsScreenshot() {
		// The progress dialog can't be cancelled by back or by touch, so the screen stays
		// unchanged until the screenshot is captured and the dialog is dismissed at the end of the
		// runnable.
		ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setInverseBackgroundForced(false);
		pDialog.setCanceledOnTouchOutside(false);

		pDialog.setTitle(R.string.share_activity_taking_screenshot_title);
		pDialog.setMessage(getString(R.string.share_activity_taking_screenshot_message));
		pDialog.show();

		// go fullscreen and hide the tabs for the screenshot
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The pacts fragment, the fullscreen flag and the hidden tab bar are set up for sharing
		// first. The same runnable undoes all three after the capture.
		pactsFragment.setUpSharingPacts();
		mTabsContainer.setVisibility(View.GONE);
		mTabsBorder.setVisibility(View.GONE);

		// Perform share window generation on delay to let views redraw first
		// The one-second delay lets the views redraw in sharing mode before they are captured.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// create a Bitmap for sharing that is roughly full screen
				View view = mTabsContainer.getRootView();
				// The bitmap is the root view's full size at four bytes per pixel. For example, a
				// 1080 by 1920 view takes 1080 × 1920 × 4 = 8,294,400 bytes.
				Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				// Filled white first, so transparent parts of the view come out white instead of
				// clear.
				c.drawColor(Color.WHITE);
				view.draw(c);

				shareFragment = ShareFragment.newInstance(userModel, 0,
						getString(R.string.share_dialog_title), pactsFragment.getProfileShareMessage(), b);
				// This share screen carries the screenshot and the profile share message, with
				// pact sharing turned off.
				shareFragment.setAllowPactSharing(false);
				shareFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.SHARE,
						"com.ralratra.android.activity.ShareActivity", R.anim.slide_in_right, R.anim.slide_out_left);

				// leave fullscreen and restore the tabs
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				pactsFragment.doneCreatingShare();
				mTabsContainer.setVisibility(View.VISIBLE);
				mTabsBorder.setVisibility(View.VISIBLE);

				// Dismissed last, after the share screen is pushed and the normal layout is
				// restored.
				pDialog.dismiss();
			}
		}, 1000L);
	}

	@OptionsItem(R.id.menu_connect_friends)
	void connectToFriends() {
		socialFragment.connectToFriends("action bar");
	}

	@OptionsItem(R.id.menu_main_settings)
	void showSettings() {
		// Lazy instantiate & push to backstack
		if (settingsFragment == null) {
			settingsFragment = SettingsFragment.newInstance();
		}

		settingsFragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.SETTINGS,
				"com.ralratra.android.fragment.SettingsFragment", R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Context-sensitively reloads the currently visible tab
	 */
	void reloadCurrentTab() {
		// The social tab reloads its feed. The pacts tab reloads pacts without forcing a refresh
		// and also reloads the user profile.
		if (currentFragment.equals(socialFragment)) {
			socialFragment.reloadFeedItems();
		} else if (currentFragment.equals(pactsFragment)) {
			pactsFragment.reloadPacts(false);
			pactsFragment.loadUserProfile();
		}
	}

	/*
	 * :: Implementation of the Appirater
	 */

	/**
	 * Callback issues for rating the app.
	 */
	@Override
	public Dialog buildRatingDialog() {
		// Builds the three-button dialog the rating helper shows. Yes and feedback both mark the
		// current version as rated. No only records a reminder date, so the helper can ask again
		// later.
		final Dialog dialog = new Dialog(MainTabActivity.this);
		final Resources resources = getResources();
		
		// "unknown" stays as the label if the package lookup fails.
		CharSequence appLabel = "unknown";
		try {
			appLabel = getPackageManager().getApplicationLabel(
					getPackageManager().getApplicationInfo(getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			// cant happen
		}
		
		final Context c = MainTabActivity.this;

		dialog.setTitle(resources.getString(R.string.rate_pact_title));

		dialog.setContentView(R.layout.rating_dialog);
		TextView tv = (TextView) dialog.findViewById(R.id.rating_dialog_textview);
		// The message resource is a format string that takes the app label.
		tv.setText(String.format(resources.getString(R.string.rate_pact_message), appLabel));

		Button yesButton = (Button) dialog.findViewById(R.id.rating_dialog_button_yes);
		Button feedbackButton = (Button) dialog.findViewById(R.id.rating_dialog_button_feedback);
		Button noButton = (Button) dialog.findViewById(R.id.rating_dialog_button_no);
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// The version is saved as rated before the store opens, so the prompt is not shown
				// again for it.
				appirater.setRatedCurrentVersion(true);
				appirater.saveSettings();
				appirater.launchPlayStore();
			}
		});

		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// "N/A" stays as the version name if the package info can't be read.
				String versionName = "N/A";
				try {
					PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
					versionName = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException nnfe) {
					// keep the default version name
				}

				// The feedback template takes the device model, the SDK level and the version
				// name, in that order.
				final String emailBody = getString(R.string.email_feedback_template, Build.MODEL, Build.VERSION.SDK_INT,
						versionName);

				Intent sendEmail = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type keeps the chooser to apps that handle email.
				sendEmail.setType("message/rfc822");
				sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{c.getString(
						R.string.email_feedback_address)});
				sendEmail.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.email_feedback_subject));
				sendEmail.putExtra(Intent.EXTRA_TEXT, emailBody);

				try {
					startActivity(Intent.createChooser(sendEmail, "Send Feedback"));
				} catch (ActivityNotFoundException ex) {
					// With no app able to send, a toast is shown. The version is still marked as
					// rated below.
					Toast.makeText(c, R.string.email_feedback_no_client, Toast.LENGTH_LONG).show();
				}

				// Sending feedback counts as rating, so this version is not prompted again.
				appirater.setRatedCurrentVersion(true);
				appirater.saveSettings();

				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// update the datetime at which the user requested a reminder.
				appirater.setReminderRequestDate(new Date());
				appirater.saveSettings();

				dialog.dismiss();
			}
		});

		return dialog;
	}

}
