package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Marker (not served by the registries here): keeps the
 * position, icon, title and snippet it is given, and whether its info window is shown.
 */
public final class Marker {

    LatLng position;
    final BitmapDescriptor icon;
    String title;
    String snippet;
    boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
