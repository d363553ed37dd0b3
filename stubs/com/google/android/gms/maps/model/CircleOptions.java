package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' CircleOptions (not served by the registries here): centre,
 * radius in metres, stroke and fill of a circle to add to a map.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    float strokeWidth = 10f;
    int fillColor;
    int strokeColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }
}
