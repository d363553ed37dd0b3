package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' Circle (not served by the registries here): keeps the
 * options it was added with, and the centre and radius it is given later.
 */
public final class Circle {

    LatLng center;
    double radius;
    final float strokeWidth;
    final int fillColor;
    final int strokeColor;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
