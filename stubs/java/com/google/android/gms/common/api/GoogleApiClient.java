package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services common (the real client needs Google Play services on the
 * device): a client that needs no service, so {@link #connect()} always succeeds and calls
 * {@code onConnected(null)} on the main looper. The location calls run on the platform's
 * LocationManager through this client's context.
 */
public class GoogleApiClient {

    /** Told when the client is connected or suspended. */
    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    /** Told when connecting failed. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    /** Location listeners registered through this client, removed on disconnect. */
    private final List<Runnable> onDisconnect = new ArrayList<>();

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Connects and calls every ConnectionCallbacks.onConnected(null) on the main looper. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    return;
                }
                connected = true;
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Disconnects, dropping the location updates asked for through this client. */
    public void disconnect() {
        connected = false;
        for (Runnable runnable : onDisconnect) {
            runnable.run();
        }
        onDisconnect.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    /** Runs the action when this client disconnects. */
    public void addOnDisconnect(Runnable action) {
        onDisconnect.add(action);
    }

    /** Builds a client for a context. */
    public static class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        /** Kept for the caller; connecting never fails here. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Every API is available here. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
