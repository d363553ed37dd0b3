/*
 * Subclass of ConnectAppActivity that binds its views and click handlers, saves and restores three
 * state fields, and runs two callbacks on the thread that owns its Handler. onCreate restores
 * saved state before the superclass runs, so the superclass already sees mForcedTutorial,
 * mIsResyncing and mAppType. It then sets a layout, and each setContentView overload calls
 * initViews. initViews looks up the views, attaches four click listeners and calls setStrings,
 * underlineText and setHighLightStrings. saveMovesToken and showConnectionError post the
 * superclass work to the handler instead of running it directly, and log any RuntimeException it
 * throws.
 */
package com.ralratra.android.connectapp;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.midhunarmid.movesapi.auth.AuthData;

public final class ConnectAppActivity_
    extends ConnectAppActivity
{

    /**
     * Created when the activity is constructed, so it is bound to the constructing thread's
     * looper, which for an activity is the main thread; posted work runs there.
     */
    private Handler handler = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the superclass's onCreate already reads the saved
        // values; with a null Bundle the fields keep their defaults.
        onRestoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Setting the layout goes through the overridden setContentView below, which runs
        // initViews.
        setContentView(2130903107);
    }

    private void onRestoreState(Bundle savedInstanceState) {
        restoreSavedState(savedInstanceState);
    }

    private void initViews() {
        syncProgress = (ProgressBar) findViewById(2131296320);
        statusLabel = (TextView) findViewById(2131296319);
        learnMoreView = (TextView) findViewById(2131296321);
        descriptionView = (TextView) findViewById(2131296323);
        titleView = (TextView) findViewById(2131296324);
        connectedView = findViewById(2131296316);
        headerView = (TextView) findViewById(2131296322);
        actionButton = (Button) findViewById(2131296317);
        // Each listener target is looked up again and null-checked, so a view missing from the
        // layout gets no listener instead of causing a NullPointerException.
        View view = findViewById(2131296321);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ConnectAppActivity_.this.learnHowClicked();
                }

            });
        }
        view = findViewById(2131296319);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ConnectAppActivity_.this.forceSyncClicked();
                }

            });
        }
        view = findViewById(2131296318);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ConnectAppActivity_.this.disconnectClicked();
                }

            });
        }
        view = findViewById(2131296317);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ConnectAppActivity_.this.connectClicked();
                }

            });
        }
        // These superclass setup calls run after every view field above is assigned, so they see
        // the looked-up views.
        setStrings();
        underlineText();
        setHighLightStrings();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, the first back press (repeat count 0) is routed to onBackPressed
        // by hand; the event still goes on to the superclass afterwards.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void saveMovesToken(final AuthData authData) {
        // Posting defers the superclass call to the handler's thread, so this method returns
        // before the token is saved and can be called from any thread.
        handler.post(new Runnable() {


            public void run() {
                try {
                    ConnectAppActivity_.super.saveMovesToken(authData);
                } catch (RuntimeException e) {
                    // Catching here keeps a failure in the posted work from propagating out of the
                    // looper.
                    Log.e("ConnectAppActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void showConnectionError() {
        handler.post(new Runnable() {


            public void run() {
                try {
                    ConnectAppActivity_.super.showConnectionError();
                } catch (RuntimeException e) {
                    Log.e("ConnectAppActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in restoreSavedState; renaming one side without the
        // other loses that value on restore.
        savedInstanceState.putBoolean("mForcedTutorial", mForcedTutorial);
        savedInstanceState.putBoolean("mIsResyncing", mIsResyncing);
        savedInstanceState.putSerializable("mAppType", mAppType);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            mForcedTutorial = savedInstanceState.getBoolean("mForcedTutorial");
            mIsResyncing = savedInstanceState.getBoolean("mIsResyncing");
            // getSerializable returns null when the key is absent, which leaves mAppType null.
            mAppType = ((AppType) savedInstanceState.getSerializable("mAppType"));
        }
    }

}
