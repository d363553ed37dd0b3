/*
 * connect() posts one task to the main looper, and that task marks the client connected and calls
 * onConnected(null) on each registered listener. A disconnect() before the task runs clears the
 * connecting flag, so the task then does nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient (not served by the registries here). There is
 * no remote service: connect() always succeeds and calls onConnected of each registered listener on
 * the main thread.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Each call replaces the callbacks passed before, so only the last ones reach the client;
         * the Play services builder keeps every listener added.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final CopyOnWriteArrayList<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private volatile boolean connecting;
    private volatile boolean connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context.getApplicationContext();
        if (callbacks != null) {
            this.callbacks.add(callbacks);
        }
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.addIfAbsent(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks listener : callbacks) {
                    listener.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
