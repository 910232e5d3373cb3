// Stand-in for Google Play services location (a host: its client only forwards to the Play services app).
// Reads what GeofencingClient puts in the intent it sends.
package com.google.android.gms.location;

import android.content.Intent;

public class GeofencingEvent {
    private final int errorCode;
    private final int transition;

    private GeofencingEvent(int errorCode, int transition) {
        this.errorCode = errorCode;
        this.transition = transition;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(GeofencingClient.EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, -1));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
