/*
 * Hosts a single ConnectAppsGridFragment and closes itself once the fragment back stack is empty.
 * On first creation it builds the fragment and pushes it under a fixed tag. After recreation it
 * finds the existing fragment by that same tag, which therefore has to match the fragment's
 * getFragmentTag. Of the four menu items handled here, only refresh is shown, and refreshStatus
 * asks the fragment for a forced permissions reload.
 */
package com.ralratra.android.connectapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.ralratra.android.R;
import com.ralratra.android.activity.abs.BasePactActivity;
import com.ralratra.android.fragment.util.FragmentHelper;

public class ConnectAppsGridActivity extends BasePactActivity
{

    private ConnectAppsGridFragment fragment;

    public static Intent obtainStartIntent(Context context) {
        return new Intent(context, ConnectAppsGridActivity_.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null Bundle means a fresh start. On recreation the fragment manager has already
        // restored the fragment, so pushing a new one would create a duplicate.
        if (savedInstanceState == null) {
            fragment = ConnectAppsGridFragment.newInstance();
            fragment.pushToBackStack(getSupportFragmentManager(),
                                     FragmentHelper.getFragmentBranch(),
                                     "com.ralratra.android.connectapp.ConnectAppsGridFragment",
                                     -1,
                                     -1);
        } else {
            fragment = (ConnectAppsGridFragment) getSupportFragmentManager().findFragmentByTag(
                    "com.ralratra.android.connectapp.ConnectAppsGridFragment");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When the last entry is popped, for example by pressing back from the grid, the
                // count drops to 0 and the activity finishes instead of showing an empty
                // container.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(true);
        }

        MenuItem deauthItem = menu.findItem(R.id.menu_deauth_moves);
        if (deauthItem != null) {
            deauthItem.setVisible(false);
        }

        MenuItem signOutItem = menu.findItem(R.id.menu_sign_out);
        if (signOutItem != null) {
            signOutItem.setVisible(false);
        }

        MenuItem quitItem = menu.findItem(R.id.menu_quit);
        if (quitItem != null) {
            quitItem.setVisible(false);
        }

        // Returning true keeps the menu displayed, with the visibility changes made above.
        return true;
    }

    protected void refreshStatus() {
        // Passes forceRefresh as true to the fragment that onCreate either created or found.
        fragment.getPermissions(true);
    }
}
