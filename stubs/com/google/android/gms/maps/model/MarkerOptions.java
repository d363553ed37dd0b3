package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' MarkerOptions (not served by the registries here): the
 * position and icon of a marker to add to a map.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
