/*
 * Restores app state when this receiver gets a broadcast. It starts PersistentNotificationService
 * if the sticky preference is set, then re-registers the geofence whose coordinates are kept in
 * the default shared preferences. onReceive stores the context and builds the geofencing client
 * and preferences, so startGeoFence, stopGeofence and getGeofencePendingIntent depend on it having
 * run first. Each transition of the fence is sent by PendingIntent to GeofenceBroadcastReceiver,
 * and the fence uses the same preference keys and request id as GeolocationModule.
 */
package com.melvivan.yale.yalehome;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

public class BootUpReceiver extends BroadcastReceiver {
  /**
   * One fixed request id names the only fence, so registering again with this id replaces the
   * earlier fence rather than adding a second one.
   */
  private final String geofenceID = "geofence";
  private SharedPreferences preferences;
  private GeofencingClient geofencingClient;
  private PendingIntent geofencePendingIntent;
  /**
   * Stored by onReceive for startGeoFence and getGeofencePendingIntent, which need a Context
   * outside the callback's parameters.
   */
  private Context context;
  private Intent intent;

  @Override
  public void onReceive(Context context, Intent intent) {
    Utils utils = new Utils(context);
    this.context = context;
    this.intent = intent;

    /** Check persistent notification is active or not */
    if (utils.isStickyPrefActive()) {
      context.startService(new Intent(context, PersistentNotificationService.class));
    }

    // geofencing client
    this.geofencingClient = LocationServices.getGeofencingClient(context);
    // setup preferences
    this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

    // start geofencing if available
    String latString = this.preferences.getString("geolocation_lat", null);
    // Only latitude is checked, since addGeoFence writes both coordinates together and
    // stopGeofence clears both. They are stored as text, so "51.5" parses back to 51.5.
    if(latString != null){
      String longString = this.preferences.getString("geolocation_long", null);
      double latitude = Double.parseDouble(latString);
      double longitude = Double.parseDouble(longString);
      startGeoFence(latitude, longitude);
    }
  }

  public void startGeoFence(double latitude, double longitude){

    // setup channel on oreo and above
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = "Geo-location Notification";
      String description = "Geo-location Notification.";
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      // The channel id must match the one GeofenceBroadcastReceiver posts its notifications to.
      NotificationChannel channel = new NotificationChannel("geolocation_notification", name, importance);
      channel.setDescription(description);
      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }

    // A 100 m circle that effectively never lapses (Long.MAX_VALUE ms); a dwell is reported after
    // the device stays inside for 3000 ms.
    Geofence geofence = new Geofence.Builder()
      .setRequestId(geofenceID)
      .setCircularRegion(latitude, longitude, 100)
      .setExpirationDuration(Long.MAX_VALUE)
      .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
      .setLoiteringDelay(3000)
      .build();

    // With an initial dwell trigger, a device that is already inside when the fence is added
    // reports DWELL after the loitering delay, not ENTER.
    GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
    geofencingRequestBuilder.addGeofence(geofence);

    // Without fine location the fence stays stored but is not registered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        return;
      }
    }

    this.geofencingClient.addGeofences(
      geofencingRequestBuilder.build(),
      this.getGeofencePendingIntent()
    );
  }

  /**
   * Clearing the stored coordinates stops the next onReceive from registering the fence again;
   * removal then drops every fence added with this PendingIntent.
   */
  @ReactMethod
  public void stopGeofence() {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString("geolocation_lat", null);
    editor.putString("geolocation_long", null);
    editor.apply();

    this.geofencingClient.removeGeofences(this.getGeofencePendingIntent());
  }

  /**
   * Cached after the first call. It targets GeofenceBroadcastReceiver with request code 0, as
   * GeolocationModule does, so both classes get matching PendingIntents and either can remove
   * fences the other added.
   */
  private PendingIntent getGeofencePendingIntent() {
    // Reuse the PendingIntent if we already have it.
    if (geofencePendingIntent != null) {
      return geofencePendingIntent;
    }
    Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
    geofencePendingIntent =
      PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    return geofencePendingIntent;
  }

}
