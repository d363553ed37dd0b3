/*
 * Base for activities that show a Google map. It keeps the creation bundle, initialises the maps
 * library in onCreate, and stores the GoogleMap once initMap's asynchronous request completes. A
 * subclass must assign mMapView before onResume and before calling initMap, because both
 * dereference it.
 */
package com.ralratra.android.activity.abs;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ralratra.android.broadcast.FinishAllActivitiesReceiver;

public abstract class BaseMapActivity extends BasePactActivity {

    protected MapView mMapView;
    protected GoogleMap mMap;

    private FinishAllActivitiesReceiver finishReceiver2;
    /**
     * Saved instance bundle
     */
    protected Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so subclasses can read the creation bundle after onCreate has returned.
        mSavedInstanceState = savedInstanceState;
        finishReceiver2 = new FinishAllActivitiesReceiver(this);
        finishReceiver2.registerWithActivity();

        MapsInitializer.initialize(this);

    }

    protected void initMap() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // mMap stays null until this callback runs, so code that uses the map must wait
                // for it.
                mMap = googleMap;
            }
        });
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        finishReceiver2.unregisterWithActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        getApplicationContext().openLocalyticsSession();
    };

    @Override
    protected void onPause(){
        getApplicationContext().openLocalyticsSession();
        super.onPause();
    }
}
