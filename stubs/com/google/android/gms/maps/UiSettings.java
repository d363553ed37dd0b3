package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' UiSettings (not served by the registries here): keeps the
 * map's control settings.
 */
public final class UiSettings {

    boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
