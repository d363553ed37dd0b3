/*
 * Subclass that this screen is actually started as, since obtainStartIntent targets it. It sets
 * the layout in onCreate. Whenever any setContentView overload runs, it looks up the views, wires
 * the dispute button to finishDispute, and then calls setStrings, setUpDispute and initMap in that
 * order. super.onCreate runs before setContentView, so the intent extras have already been read
 * when setUpDispute uses the attendance.
 */
package com.ralratra.android.dispute;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class DisputedActivityActivity_ extends DisputedActivityActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An empty hook, called before the parent's onCreate.
        beforeCreate(savedInstanceState);
        // This must come before setContentView: the parent reads the extras here, and the views
        // bound afterwards are set up from them.
        super.onCreate(savedInstanceState);
        setContentView(2130903130);
    }

    private void beforeCreate(Bundle savedInstanceState) {
    }

    private void bindViews() {
        disputeButton = ((Button) findViewById(R.id.dispute_button));
        titleText = ((TextView) findViewById(R.id.title_text));
        countdownContainer = ((View) findViewById(R.id.countdown_container));
        detailText = ((TextView) findViewById(R.id.detail_text));
        descriptionText = ((TextView) findViewById(R.id.description_text));
        countdownText = ((TextView) findViewById(R.id.countdown_text));
        // The map view is bound here, before setUpDispute calls onCreate on it.
        mMapView = ((MapView) findViewById(R.id.pact_visualization_map));
        {
            View view = findViewById(R.id.dispute_button);
            // The click listener is attached only if the layout contains the button.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DisputedActivityActivity_.this.finishDispute();
                    }

                }
                );
            }
        }
        // Order matters: the views must be bound first, and setUpDispute runs before initMap.
        setStrings();
        setUpDispute();
        initMap();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload rebinds the views, so each setContentView call also runs the setup
        // methods again.
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5, a first Back press is routed to onBackPressed, and the key
        // event still goes on to super.
        if (SdkVersionHelper.getSdkInt()< 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
