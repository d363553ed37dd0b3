package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Play services' CameraUpdate (not served by the registries here): a move of
 * the camera, worked out from the current position and the map's size in pixels.
 */
public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
