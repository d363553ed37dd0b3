/*
 * Tutorial screen for a single connectable app type. obtainStartIntent picks the tutorial layout
 * from the type and stores the type as an extra, onCreate reads it back before the superclass
 * runs, and setPageInfo uses it to set the intro icon and its content description.
 */
package com.ralratra.android.connectapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralratra.android.activity.GenericTutorialActivity;

/**
 * Activity representing a tutorial screen
 */
public class ConnectAppTutorialActivity
    extends GenericTutorialActivity
{

    private AppType appType;
    protected ImageView mIntroAppIcon;

    /**
     * Returns the Intent to start this Activity.
     *
     * @param context The context to create the intent with.
     * @return an Intent to start this Activity.
     */
    public static Intent obtainStartIntent(Context context, AppType appType, boolean finishOnDismiss) {
        // The intent targets the subclass ConnectAppTutorialActivity_, not this class, so that
        // subclass's view binding, which calls setPageInfo, takes part.
        Intent intent = GenericTutorialActivity.obtainStartIntent(context, ConnectAppTutorialActivity_.class, appType.getTutorialType().getLayoutId(), finishOnDismiss);
        intent.putExtra("com.ralratra.android.connectapp.ConnectAppTutorialActivity.EXTRA_APP", appType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so that appType is already set when a setContentView call
        // reaches setPageInfo.
        appType = (AppType) getIntent().getSerializableExtra("com.ralratra.android.connectapp.ConnectAppTutorialActivity.EXTRA_APP");
        super.onCreate(savedInstanceState);
    }

    protected void setPageInfo() {
        int iconRes;
        // Any type not listed here, for example RUNKEEPER, gets the default icon; the content
        // description always comes from the type's app name.
        switch (appType) {
            case FITBIT:
                iconRes = 2130837735;
                break;
            case JAWBONE:
                iconRes = 2130837755;
                break;
            case MAPMYFITNESS:
                iconRes = 2130837780;
                break;
            case MOVES:
                iconRes = 2130837800;
                break;
            case JALRINO:
                iconRes = 2130837802;
                break;
            default:
                iconRes = 2130837846;
                break;
        }
        mIntroAppIcon.setBackgroundResource(iconRes);
        mIntroAppIcon.setContentDescription(getString(appType.getAppNameId()));
    }
}
