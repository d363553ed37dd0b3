package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' CameraUpdateFactory (not served by the registries here).
 */
public final class CameraUpdateFactory {

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return new CameraPosition(latLng, current.zoom);
            }
        };
    }

    /** Centres the bounds and, once the map has a size, zooms so they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = Projection.toLatLng((west + east) / 2, (north + south) / 2);
                float zoom = current.zoom;
                // Before the map view is laid out its size is 0, so the current zoom is kept here;
                // Google Maps throws IllegalStateException for this update before layout.
                if (width > 2 * padding && height > 2 * padding) {
                    double tile = Projection.TILE_SIZE * density;
                    double scale = Math.min((width - 2 * padding) / ((east - west) * tile),
                            (height - 2 * padding) / ((south - north) * tile));
                    zoom = (float) Math.min(Projection.MAX_ZOOM, Math.log(scale) / Math.log(2));
                }
                return new CameraPosition(center, zoom);
            }
        };
    }
}
