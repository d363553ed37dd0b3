/*
 * Shows the given drawable as the logo and icon of the held activity's support action bar, keeps
 * the home area visible and hides the title.
 */
package com.ralratra.android.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Holds a weak reference to an activity and configures its support action bar.
 */
public class SherlockHelper {

    /**
     * Weak, so the helper does not keep the activity alive. Once the activity is collected,
     * getActivity returns null, so setupActionBar must be called only while it lives.
     */
    WeakReference<AppCompatActivity> activityRef;

    public SherlockHelper(AppCompatActivity activity) {
        activityRef = new WeakReference<AppCompatActivity>(activity);
    }

    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    public void setupActionBar(int resIconId) {
        ActionBar actionBar = getActivity().getSupportActionBar();

        // When the activity has no support action bar, nothing is changed.
        if (actionBar != null) {

            actionBar.setLogo(resIconId);
            actionBar.setIcon(resIconId);

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

        }
    }

}
