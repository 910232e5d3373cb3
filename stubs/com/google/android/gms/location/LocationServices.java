// Stand-in for Google Play services location (a host: its client only forwards to the Play services app).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}
