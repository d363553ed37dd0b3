/*
 * Binds AddGymMapActivity's views and its submit click each time a content view is set, and saves
 * and restores the current location across recreation. onCreate restores state, runs the parent's
 * setup of the API client, location request and preferences, and then sets the layout. Setting the
 * layout triggers view binding, map setup and text listeners, which need the parent's fields
 * already filled.
 */
package com.ralratra.android.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.googlecode.androidannotations.api.SdkVersionHelper;
import com.ralratra.android.R;

public final class AddGymMapActivity_
        extends AddGymMapActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgym_map);
    }

    private void restoreState(Bundle savedInstanceState_) {
        restoreCurrentLocation(savedInstanceState_);
    }

    /**
     * Views are looked up before initializeMap, which uses mMapView, currentLocation and the
     * circle colours.
     */
    private void afterSetContentView() {
        pinImage = ((ImageView) findViewById(R.id.pinImage));
        errorText = ((TextView) findViewById(R.id.errorText));
        addressLabel = ((TextView) findViewById(R.id.addressLabel));
        nameEditText = ((EditText) findViewById(R.id.nameEditText));
        addressEditText = ((EditText) findViewById(R.id.addressEditText));
        mMapView = ((MapView) findViewById(R.id.map_view));
        View localAddGymButton = findViewById(R.id.addGymButton);
        // The button is wired only if the layout contains it; without it, validateAndSubmit is
        // never reached.
        if (localAddGymButton != null) {
            localAddGymButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddGymMapActivity_.this.validateAndSubmit();
                }

            });
        }
        initializeMap();
        setTextListeners();
        initMap();
    }

    /**
     * Each setContentView overload rebinds views and sets up the map again, so calling it twice
     * repeats the map setup.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 a first back press is routed to onBackPressed by hand; the default key
        // handling still runs afterwards.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stored under "mCurrentLocation", the same key restoreCurrentLocation reads.
        bundle.putParcelable("mCurrentLocation", currentLocation);
    }

    private void restoreCurrentLocation(Bundle bundle) {
        // The bundle is null on first creation, so the location then comes only from the intent.
        if (bundle!= null) {
            currentLocation = (Location) bundle.getParcelable("mCurrentLocation");
        }
    }

}
