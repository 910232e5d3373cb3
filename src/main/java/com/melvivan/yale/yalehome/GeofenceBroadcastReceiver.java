/*
 * Turns geofence transitions into notifications that depend on the alarm panel's current mode. For
 * each broadcast without an error, it sends one authenticated GET, using the URL from the
 * panel_mode_url preference and a bearer token from access_token. It reads the mode from the first
 * element of the response's data array and then decides by transition. ENTER and DWELL notify with
 * the enter texts when the mode is not disarm; EXIT notifies with the exit texts when it is
 * disarm. Titles and messages come from preferences that GeolocationModule.addGeoFence writes, and
 * every notification goes to the geolocation_notification channel.
 */
package com.melvivan.yale.yalehome;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    // Events that report an error are dropped with no request and no notification.
    if (geofencingEvent.hasError()) {
    } else {
      try {
        // A new queue is made per broadcast and stopped once its one request is answered. The
        // response is handled asynchronously on the listener below.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // Final so that the response listener and getHeaders can read it after onReceive returns.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The panel_mode_url preference wins; the built-in address is used only when that key is
        // unset.
        StringRequest request = new StringRequest(Request.Method.GET, preferences.getString("panel_mode_url", "https://mob.alarm-service.example/api/panel/mode/"), new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            // The queue is stopped first, so its threads end whatever the parsing below does.
            requestQueue.stop();
            try {
              // Expected shape: {"data":[{"mode":...}]}. Only the first element is read; a missing
              // key or an empty array throws JSONException, and no notification is shown.
              JSONObject json = new JSONObject(response);
              JSONArray jsonArray = json.getJSONArray("data");
              JSONObject data = jsonArray.getJSONObject(0);
              String mode = (String) data.get("mode");

              // The transition comes from the event parsed out of this broadcast, read only once
              // the mode is known.
              int geofenceTransition = geofencingEvent.getGeofenceTransition();
              String exitTitle = preferences.getString("geolocation_exitTitle", null);
              String exitMessage = preferences.getString("geolocation_exitMessage", null);
              String enterTitle = preferences.getString("geolocation_enterTitle", null);
              String enterMessage = preferences.getString("geolocation_enterMessage", null);

              if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // Arriving while the panel is in any mode but disarm (compared ignoring case, so
                // "DISARM" also counts) shows the enter texts.
                if(!mode.equalsIgnoreCase("disarm")) {
                  // Tapping the notification opens MainActivity, and auto-cancel then removes it.
                  NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "geolocation_notification")
                    .setSmallIcon(R.drawable.ic_notification_action)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
                    .setContentTitle(enterTitle)
                    .setContentText(enterMessage)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

                  NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                  // All three branches use id 737, so a new notification replaces one that is
                  // still showing.
                  notificationManager.notify(737, builder.build());
                }
              } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // Leaving is the reverse case: it notifies only when the mode is disarm.
                if(mode.equalsIgnoreCase("disarm")) {
                  NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "geolocation_notification")
                    .setSmallIcon(R.drawable.ic_notification_action)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
                    .setContentTitle(exitTitle)
                    .setContentText(exitMessage)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

                  NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                  notificationManager.notify(737, builder.build());
                }
              } else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                if(!mode.equalsIgnoreCase("disarm")) {
                  NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "geolocation_notification")
                    .setSmallIcon(R.drawable.ic_notification_action)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
                    .setContentTitle(enterTitle)
                    .setContentText(enterMessage)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

                  NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                  notificationManager.notify(737, builder.build());
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // On a network or HTTP error, the queue is stopped and nothing is shown.
            requestQueue.stop();
          }
        }) {
          @Override
          public Map<String, String> getHeaders() throws AuthFailureError {
            // The token is the one that GeolocationModule.updateAPIAccessToken stores.
            String accessToken = preferences.getString("access_token", null);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
            return headers;
          }
        };
        // The request runs asynchronously, so onReceive returns before the answer arrives.
        requestQueue.add(request);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
