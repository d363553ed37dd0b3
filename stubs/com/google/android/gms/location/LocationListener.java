package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location LocationListener (not served by the registries
 * here): receives the fixes FusedLocationProviderApi hands on from Android's LocationManager.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
