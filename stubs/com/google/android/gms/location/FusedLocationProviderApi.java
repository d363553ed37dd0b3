package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' FusedLocationProviderApi (not served by the registries here).
 * It hands on to Android's LocationManager: high accuracy listens to the GPS and network providers,
 * no power to the passive provider, other priorities to the network provider. Fixes go to the
 * app's listener, or to its PendingIntent under the fused provider's extra key.
 */
public class FusedLocationProviderApi {

    private static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private final Map<Object, android.location.LocationListener> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /**
     * Fixes arrive on the main looper here, whichever thread asks, and the method returns nothing;
     * Play services delivers them on the calling thread's looper and returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        register(client, request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        final Context context = client.getContext();
        register(client, request, callbackIntent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    unregister(locationManager(context), callbackIntent);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        unregister(locationManager(client), listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        unregister(locationManager(client), callbackIntent);
    }

    private synchronized void register(GoogleApiClient client, LocationRequest request, Object key,
            android.location.LocationListener forwarder) {
        LocationManager manager = locationManager(client);
        unregister(manager, key);
        List<String> providers = new ArrayList<>();
        if (request.priority == LocationRequest.PRIORITY_NO_POWER) {
            providers.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        // Updates are asked for at the shorter of the two intervals, with no smallest
        // displacement; the fused provider takes interval as the wanted rate and fastestInterval
        // only as a limit.
        long minTime = Math.min(request.interval, request.fastestInterval);
        for (String provider : providers) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, minTime, 0f, forwarder, Looper.getMainLooper());
            }
        }
        registrations.put(key, forwarder);
    }

    private synchronized void unregister(LocationManager manager, Object key) {
        android.location.LocationListener forwarder = registrations.remove(key);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return locationManager(client.getContext());
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
