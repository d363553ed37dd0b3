/*
 * Hosts three workout pages (gym, home, connected apps) in a ViewPager kept in step with
 * action-bar tabs, and layers pushed fragments such as settings or a finished-workout summary over
 * them. onCreate restores or creates the three fragments in a fixed order. WorkoutTypeActivity_
 * then inflates the layout and calls setUpTabs, which needs both that array and mViewPager. A
 * back-stack listener switches between tab and standard navigation and finishes the activity once
 * a completed workout's summary is popped. onNewIntent and onResume read extras to show that
 * summary or jump to a page, and menu items are shown or hidden according to back-stack depth and
 * the current page.
 */
package com.ralratra.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.connectapp.ConnectAppsGridFragment;
import com.ralratra.android.fragment.GymWorkoutFragment;
import com.ralratra.android.fragment.HomeWorkoutFragment;
import com.ralratra.android.fragment.SettingsFragment;
import com.ralratra.android.fragment.abs.WorkoutTypeFragment;
import com.ralratra.android.fragment.push.WorkoutCompleteDetailsFragment;
import com.ralratra.android.fragment.util.FragmentHelper;
import com.ralratra.android.model.attendance.AttendanceModel;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel;
import com.ralratra.android.notification.NotificationHelper;

public class WorkoutTypeActivity
    extends BasePactActivity
    implements ActionBar.TabListener {
  /**
   * Public name for the page-index extra; onResume reads the same key as a literal.
   */
  public static final String EXTRA_SWITCH_TABS = "com.ralratra.android.fragment.WorkoutTypeActivity.EXTRA_SWITCH_TABS";

  private GymWorkoutFragment gymWorkoutFragment;
  private HomeWorkoutFragment homeWorkoutFragment;
  private ConnectAppsGridFragment connectAppsFragment;

  /**
   * Array order fixes the tab and page positions: 0 gym, 1 home, 2 connected apps.
   */
  private WorkoutTypeFragment[] fragments;

  protected ViewPager mViewPager;

  private FragmentsPagerAdapter pagerAdapter;


  public static Intent obtainStartIntent(Context context) {
    return new Intent(context, WorkoutTypeActivity_.class);
  }

  //----------------------------------------------------------------------------------------------------
  // Lifecycle
  //----------------------------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FragmentManager fm = getSupportFragmentManager();
    // On recreation the fragment manager hands back the fragments saved in onSaveInstanceState. A
    // key not found there leaves the field null, and the checks below then create a fresh
    // instance. These keys must equal each fragment's getFragmentTag(), which is the key used when
    // saving.
    if (savedInstanceState != null) {
      gymWorkoutFragment = (GymWorkoutFragment) fm.getFragment(savedInstanceState,
                                                               "com.ralratra.android.fragment.GymWorkoutFragment");
      homeWorkoutFragment = (HomeWorkoutFragment) fm.getFragment(savedInstanceState,
                                                                 "com.ralratra.android.fragment.HomeWorkoutFragment");
      connectAppsFragment = (ConnectAppsGridFragment) fm.getFragment(savedInstanceState,
                                                                     "com.ralratra.android.connectapp.ConnectAppsGridFragment");
    }

    if (gymWorkoutFragment == null) {
      gymWorkoutFragment = GymWorkoutFragment.newInstance();
    }

    if(homeWorkoutFragment == null){
      homeWorkoutFragment = HomeWorkoutFragment.newInstance();
    }

    if (connectAppsFragment == null) {
      connectAppsFragment = ConnectAppsGridFragment.newInstance();
    }

    fragments = new WorkoutTypeFragment[] {gymWorkoutFragment, homeWorkoutFragment, connectAppsFragment};

    // The listener watches pushes and pops on the same manager that holds the pages.
    getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    // A checked-out Intent shows the completed-workout summary for the attendance it carries and
    // clears both the finished and the timeout-warning notifications.
    boolean attendanceFinished = intent.getBooleanExtra("com.ralratra.android.fragment.WorkoutTypeActivity.EXTRA_CHECKED_OUT", false);
    if (attendanceFinished) {
      showFinishedScreen((AttendanceModel) intent.getParcelableExtra("com.ralratra.android.service.InProgressAttendanceService.EXTRA_ATTENDANCE"));
      NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.WORKOUT_FINISHED);
      NotificationHelper.clearNotification(this, NotificationHelper.NotificationType.WORKOUT_TIMEOUT_WARNING);
    }

    // Storing the new Intent lets onResume, which runs after onNewIntent, read this Intent's tab
    // extra instead of the old one.
    setIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();

    Intent intent = getIntent();
    if (intent != null) {
      // -1 means no page was requested. Otherwise the index picks a page by the order of
      // fragments, so 1 opens the home page. The stored Intent is read on every resume, so the
      // same page is re-selected each time until a new Intent replaces it.
      int currentItem = intent.getIntExtra("com.ralratra.android.fragment.WorkoutTypeActivity.EXTRA_SWITCH_TABS", -1);
      if (currentItem != -1) {
        mViewPager.setCurrentItem(currentItem);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results for this request code are handled by the gym workout tab
    if (requestCode == 14371) {
      gymWorkoutFragment.onActivityResult(requestCode, resultCode, data);
    }
    // Rebuilding the menu after any result recomputes refresh and settings visibility.
    supportInvalidateOptionsMenu();
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    supportInvalidateOptionsMenu();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    FragmentManager fm = getSupportFragmentManager();
    // putFragment only accepts fragments attached to this manager, so pages the pager has not
    // added yet are skipped; onCreate recreates them on restore.
    for (WorkoutTypeFragment fragment : fragments) {
      if (fragment.getFragmentManager() == fm) {
        fm.putFragment(outState, fragment.getFragmentTag(), fragment);
      }
    }
  }

  /**
   * Must run after onCreate has built fragments and after mViewPager is assigned;
   * WorkoutTypeActivity_ calls it in that order. Tabs are added in array order, so each tab
   * position equals its page index, and onTabSelected passes it straight to the pager.
   */
  protected void setUpTabs() {
    final ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

    // For each of the sections in the app, add a tab to the action bar.
    for (WorkoutTypeFragment fragment : fragments) {
      String tabTitle = getString(fragment.getTitleTextRes());
      actionBar.addTab(actionBar.newTab().setText(tabTitle).setTabListener(this));
    }

    pagerAdapter = new FragmentsPagerAdapter(getSupportFragmentManager(), fragments);
    mViewPager.setAdapter(pagerAdapter);

    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageSelected(int position) {
        // Keeps the tab bar in step with swipes and rebuilds the menu, because refresh visibility
        // depends on the page. Every page is then told to react to a workout in progress.
        actionBar.setSelectedNavigationItem(position);
        supportInvalidateOptionsMenu();

        for(WorkoutTypeFragment fragment : fragments) {
          fragment.disableIfWorkoutInProgress();
        }
      }
    });

    //If home workout is in progress show that tab i.e the middle tab
    HomeWorkoutAttendanceModel attendance = Pact.dataManager.getHomeWorkoutAttendance(false);

    // With a home workout in progress the pager starts on index 1, the home page. A tab index
    // applied later in onResume still takes precedence.
    if (attendance != null && attendance.isInProgressLocal()) {
      mViewPager.setCurrentItem(1);
    }
  }

  public void setCurrentTab(int tabIndex) {
    mViewPager.setCurrentItem(tabIndex);
  }

  public void showFinishedScreen(AttendanceModel attendance) {
    // Broadcasts a request to move the main tabs to index 1, then pushes the summary under the
    // WORKOUT_DETAILS_CREATE branch. When the back stack empties again, the listener sees this
    // branch and finishes the activity.
    sendBroadcast(MainTabActivity.obtainSwitchTabsIntent(1));
    WorkoutCompleteDetailsFragment fragment = WorkoutCompleteDetailsFragment.newInstance(attendance, true);
    fragment.pushToBackStack(getSupportFragmentManager(), FragmentHelper.FragmentBranch.WORKOUT_DETAILS_CREATE, fragment.getTag(),
                             R.anim.slide_in_right, R.anim.shrink_out);
  }


  //----------------------------------------------------------------------------------------------------
  // ActionBar.TabListener
  //----------------------------------------------------------------------------------------------------

  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    mViewPager.setCurrentItem(tab.getPosition());
  }

  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    // Empty implementation
  }

  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    // Empty implementation
  }

  private class FragmentsPagerAdapter extends FragmentPagerAdapter {
    private WorkoutTypeFragment[] fragments;

    public FragmentsPagerAdapter(FragmentManager fm, WorkoutTypeFragment[] fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
      return fragments[position];
    }

    @Override
    public int getCount() {
      return fragments.length;
    }

    /**
     * True when the page in view is the connected-apps fragment, checked against the activity's
     * field rather than by index.
     */
    public boolean isConnectAppsSelected() {
      int currentItem = mViewPager.getCurrentItem();
      return (getItem(currentItem).equals(connectAppsFragment));
    }
  }

  private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
    @Override
    public void onBackStackChanged() {
      // An empty stack means the pages are visible again, so the tabs come back and the gym list
      // gets a chance to reset. Any pushed fragment switches to standard navigation, which hides
      // the tabs.
      if (WorkoutTypeActivity.this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
        WorkoutTypeActivity.this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        gymWorkoutFragment.resetGymListIfNeeded(false);

        if (FragmentHelper.getFragmentBranch() == FragmentHelper.FragmentBranch.WORKOUT_DETAILS_CREATE) {
          // Exit the workout type activity if we are returning to the home screen after workout completion.
          finish();
        }
      } else {
        WorkoutTypeActivity.this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      }
    }
  };

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    FragmentManager fragmentManager = getSupportFragmentManager();

    MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
    if (refreshMenuItem != null) {
      // Refresh appears only on the connected-apps page with nothing pushed, and settings is
      // hidden whenever any fragment is pushed.
      if (fragmentManager.getBackStackEntryCount() == 0 && pagerAdapter.isConnectAppsSelected()) {
        refreshMenuItem.setVisible(true);
      } else {
        refreshMenuItem.setVisible(false);
      }
    }

    MenuItem settingsMenuItem = menu.findItem(R.id.menu_settings);
    if (settingsMenuItem != null) {
      if (fragmentManager.getBackStackEntryCount() > 0) {
        settingsMenuItem.setVisible(false);
      } else {
        settingsMenuItem.setVisible(true);
      }
    }

    return true;
  }

  protected void openSettings() {
    SettingsFragment.newInstance().pushToBackStack(
        getSupportFragmentManager(),
        FragmentHelper.FragmentBranch.SETTINGS,
        "com.ralratra.android.fragment.SettingsFragment",
        R.anim.slide_in_right,
        R.anim.shrink_out);
  }

  /**
   * Refresh menu action; the menu shows it only while the connected-apps page is in view.
   */
  protected void refresh() {
    connectAppsFragment.getPermissions(true);
  }

  @Override
  protected void logout() {
    super.logout();
  }
}
