// Stand-in for Google Play services location (a host: its client only forwards to the Play services app).
// Play services keeps the fences of every app under the PendingIntent they were added with, so
// equal PendingIntents share them; it sends that PendingIntent when the device crosses a fence.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingClient {
    static final String EXTRA_TRANSITION = "gms.location.transition";
    static final String EXTRA_ERROR_CODE = "gms.location.error_code";
    /** One device's registrations for each application. */
    private static final Map<Context, Map<PendingIntent, Map<String, Geofence>>> devices = new WeakHashMap<>();

    private final Context context;
    private final Map<PendingIntent, Map<String, Geofence>> registered;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        synchronized (devices) {
            this.registered = devices.computeIfAbsent(this.context, key -> new HashMap<>());
        }
    }

    /** Throws without fine location permission, as Play services does; a fence replaces one with the same request id. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ACCESS_FINE_LOCATION is not granted");
        }
        synchronized (registered) {
            Map<String, Geofence> fences = registered.computeIfAbsent(pendingIntent, key -> new LinkedHashMap<>());
            for (Geofence geofence : request.getGeofences()) {
                fences.put(geofence.getRequestId(), geofence);
            }
        }
        return new Task<>(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (registered) {
            registered.remove(pendingIntent);
        }
        return new Task<>(null);
    }

    /** The fences registered under a PendingIntent, by request id. */
    public Map<String, Geofence> getGeofences(PendingIntent pendingIntent) {
        synchronized (registered) {
            return new LinkedHashMap<>(registered.getOrDefault(pendingIntent, new LinkedHashMap<>()));
        }
    }

    /** What Play services does when the device crosses the fences: sends each PendingIntent whose fences watch that transition. */
    public void sendTransition(int transition) throws PendingIntent.CanceledException {
        for (Map.Entry<PendingIntent, Map<String, Geofence>> entry : copy().entrySet()) {
            for (Geofence geofence : entry.getValue().values()) {
                if ((geofence.getTransitionTypes() & transition) != 0) {
                    entry.getKey().send(context, 0, new Intent().putExtra(EXTRA_TRANSITION, transition));
                    break;
                }
            }
        }
    }

    /** What Play services does when geofencing stops working: sends each PendingIntent the error code. */
    public void sendError(int errorCode) throws PendingIntent.CanceledException {
        for (PendingIntent pendingIntent : copy().keySet()) {
            pendingIntent.send(context, 0, new Intent().putExtra(EXTRA_ERROR_CODE, errorCode));
        }
    }

    private Map<PendingIntent, Map<String, Geofence>> copy() {
        synchronized (registered) {
            return new HashMap<>(registered);
        }
    }
}
