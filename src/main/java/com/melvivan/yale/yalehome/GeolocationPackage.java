/*
 * Exposes a React Native module named Geolocation that manages one geofence around a point, along
 * with the settings its notifications need. addGeoFence writes the coordinates and texts to the
 * default shared preferences and registers the fence. stopGeofence clears the coordinates and
 * removes the fence. The constructor re-registers a stored fence each time the module is created.
 * The fence, channel and PendingIntent are built the same way BootUpReceiver builds them, and
 * GeofenceBroadcastReceiver reads the same preference keys, including the access token.
 */
package com.melvivan.yale.yalehome;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class GeolocationPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new GeolocationModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  public class GeolocationModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;
    /**
     * Same request id as BootUpReceiver, so a fence added here and one added by the receiver
     * replace each other.
     */
    private final String geofenceID = "geofence";
    private SharedPreferences preferences;
    private GeofencingClient geofencingClient;
    private PendingIntent geofencePendingIntent;

    /**
     * Runs when React creates the module. Coordinates stored as text are parsed back, so "51.5"
     * becomes 51.5, and the fence is registered again.
     */
    public GeolocationModule(@Nonnull ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
      // geofencing client
      this.geofencingClient = LocationServices.getGeofencingClient(this.reactContext);
      // setup preferences
      this.preferences = PreferenceManager.getDefaultSharedPreferences(this.reactContext);

      // start geofencing if available
      String latString = this.preferences.getString("geolocation_lat", null);
      if(latString != null){
        String longString = this.preferences.getString("geolocation_long", null);
        double latitude = Double.parseDouble(latString);
        double longitude = Double.parseDouble(longString);
        startGeoFence(latitude, longitude);
      }
    }

    /**
     * GeofenceBroadcastReceiver sends this value as a bearer token. apply updates the in-memory
     * value at once and writes it to disk in the background.
     */
    @ReactMethod
    public void updateAPIAccessToken(String token) {
      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putString("access_token", token);
      editor.apply();
    }

    /**
     * Coordinates are saved with String.valueOf, so 51.5 becomes "51.5", which the constructor and
     * BootUpReceiver parse back. The exit texts serve EXIT transitions, and the enter texts serve
     * ENTER and DWELL.
     */
    @ReactMethod
    public void addGeoFence(Double latitude, Double longitude, String exitTitle, String exitMessage, String enterTitle, String enterMessage){
      // clear the previous geofence first so the new coordinates stay stored
      stopGeofence();

      SharedPreferences.Editor editor = this.preferences.edit();
      editor.putString("geolocation_lat", String.valueOf(latitude));
      editor.putString("geolocation_long", String.valueOf(longitude));
      editor.putString("geolocation_exitTitle", exitTitle);
      editor.putString("geolocation_exitMessage", exitMessage);
      editor.putString("geolocation_enterTitle", enterTitle);
      editor.putString("geolocation_enterMessage", enterMessage);
      editor.apply();

      startGeoFence(latitude, longitude);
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
        NotificationManager notificationManager = this.reactContext.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
      }

      // 100 m radius, effectively no expiry, and a dwell reported after 3000 ms inside.
      Geofence geofence = new Geofence.Builder()
        .setRequestId(geofenceID)
        .setCircularRegion(latitude, longitude, 100)
        .setExpirationDuration(Long.MAX_VALUE)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
        .setLoiteringDelay(3000)
        .build();

      // A device that is already inside at registration reports DWELL, not ENTER.
      GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
      geofencingRequestBuilder.addGeofence(geofence);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        int hasLocationPermission = this.reactContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
          // make sure we request it, from the current activity if there is one
          if (this.reactContext.getCurrentActivity() != null && !ActivityCompat.shouldShowRequestPermissionRationale(this.reactContext.getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(this.reactContext.getCurrentActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
          }
          // Without the permission nothing is registered, but the coordinates stay stored, so a
          // later module creation or BootUpReceiver can register them.
          return;
        }
      }

      // The listeners take no action, so they are bound to no activity: there may be none.
      this.geofencingClient
        .addGeofences(geofencingRequestBuilder.build(), this.getGeofencePendingIntent())
        .addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
          }
        });
    }

    @ReactMethod
    public void stopGeofence() {
      SharedPreferences.Editor editor = this.preferences.edit();
      // Putting null removes the key, so getString then returns its null default, and neither the
      // constructor nor BootUpReceiver registers a fence.
      editor.putString("geolocation_lat", null);
      editor.putString("geolocation_long", null);
      editor.apply();

      // Removes every fence added with this PendingIntent, including one that BootUpReceiver
      // added, since both build matching PendingIntents.
      this.geofencingClient
        .removeGeofences(this.getGeofencePendingIntent())
        .addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
          }
        });
    }

    /**
     * Cached after the first call. FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent
     * and updates its extras.
     */
    private PendingIntent getGeofencePendingIntent() {
      // Reuse the PendingIntent if we already have it.
      if (geofencePendingIntent != null) {
        return geofencePendingIntent;
      }
      Intent intent = new Intent(this.reactContext, GeofenceBroadcastReceiver.class);
      geofencePendingIntent =
        PendingIntent.getBroadcast(this.reactContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      return geofencePendingIntent;
    }

    @Override
    public String getName() {
      // JS reaches these methods under this name.
      return "Geolocation";
    }
  }
}
