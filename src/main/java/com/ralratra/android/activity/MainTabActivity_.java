/*
 * Prepares MainTabActivity. Before the superclass's onCreate it fetches the Wi-Fi and location
 * managers and restores three saved fields, then it sets R.layout.main. Each setContentView leads
 * to finishOtherActivities, which binds the tab views, attaches click handlers and calls
 * handleNewUserIntent and updateTabLabels. It also inflates the main menu, maps its items to the
 * superclass's reload, settings, friends, share and logout actions, and saves the same three
 * fields that handleParseNotification restores.
 */
package com.ralratra.android.activity;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.googlecode.android.widgets.DateSlider.R;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.model.pact.PactType;

public final class MainTabActivity_ extends MainTabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the managers and restored fields are already set
        // when the superclass's onCreate runs.
        handleParseNotification(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    private void handleParseNotification(Bundle savedInstanceState) {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // restoreState does nothing when there is no saved bundle.
        restoreState(savedInstanceState);
    }

    /**
     * Runs after every setContentView. Any ID missing from the layout leaves its field null, and
     * the null checks below skip the listener for that view.
     */
    private void finishOtherActivities() {
        mStartActivity = ((ImageView) findViewById(R.id.start_activity));
        mTabsContainer = ((View) findViewById(R.id.tabs_container));
        mPactsTab = ((ImageView) findViewById(R.id.pacts));
        mTabsBorder = ((View) findViewById(R.id.tabs_border));
        mSocialTab = ((ImageView) findViewById(R.id.social));
        View view_start_activity = findViewById(R.id.start_activity);
        if (view_start_activity!= null) {
            view_start_activity.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    startActivityClicked();
                }

            });
        }
        View view_pacts = findViewById(R.id.pacts);
        if (view_pacts!= null) {
            view_pacts.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    pactsTabSelected();
                }

            });
        }
        View view_social = findViewById(R.id.social);
        if (view_social!= null) {
            view_social.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    socialTabSelected();
                }

            });
        }
        // These two run only after all tab fields and listeners are in place.
        handleNewUserIntent();
        updateTabLabels();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        finishOtherActivities();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        finishOtherActivities();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        finishOtherActivities();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5 the back key is not routed to onBackPressed, so the first
        // non-repeated press is forwarded. The event still reaches the superclass.
        if (SdkVersionHelper.getSdkInt() < 5
            && keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0) {
         onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // The superclass's return value decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass gets the first chance at the item. Known IDs are handled here and return
        // true. Unknown ones return false, so normal menu processing continues.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        final int itemId = item.getItemId();
        if (itemId == R.id.menu_item_tab_main_reload_tab) {
            reloadCurrentTab();
        } else if (itemId == R.id.menu_item_tab_main_help) {
            showSettings();
        } else if (itemId == R.id.menu_item_tab_main_connect_with_friends) {
            connectToFriends();
        } else if (itemId == R.id.menu_item_tab_main_share_tabs) {
            shareTabsScreenshot();
        } else if (itemId == R.id.menu_item_tab_main_logout) {
            logout();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in restoreState. The PactType is stored as a
        // Parcelable and cast back there.
        outState.putBoolean("mIsPactHealth", mIsPactHealth);
        outState.putParcelable("mPactTutorialShownType", mPactTutorialShownType);
        outState.putBoolean("mNewUserTutorialFlow", mNewUserTutorialFlow);
    }

    private void restoreState(Bundle savedInstanceState) {
        // On a fresh start with no saved bundle, the three fields keep whatever values
        // MainTabActivity gives them.
        if(savedInstanceState != null) {
            mIsPactHealth = savedInstanceState.getBoolean("mIsPactHealth");
            mPactTutorialShownType = (PactType) savedInstanceState.getParcelable("mPactTutorialShownType");
            mNewUserTutorialFlow = savedInstanceState.getBoolean("mNewUserTutorialFlow");
        }
    }
}
