package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' OnMapReadyCallback (not served by the registries here).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
