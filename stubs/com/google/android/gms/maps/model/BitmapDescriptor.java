package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' BitmapDescriptor (not served by the registries here): names
 * the drawable resource of a marker icon.
 */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
