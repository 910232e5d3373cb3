/*
 * Robolectric tests of the Geolocation module's single home geofence. They check that addGeoFence
 * stores its values in the default shared preferences and registers the fence with the geofencing
 * client, and that a stored fence is registered again on launch and at boot. They check that
 * missing location permission holds registration back, and which geofence events become a
 * notification. Fences are read back through the broadcast PendingIntent aimed at
 * GeofenceBroadcastReceiver. notifiedAfter runs a local panel-mode server, so the outcome can be
 * steered by the panel's mode and by the token the server expects.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import example.alarmservice.PanelModeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GeolocationTest {
    /**
     * The tests read and drive this client through getGeofences, sendTransition and sendError.
     */
    private final GeofencingClient playServices = LocationServices.getGeofencingClient(Js.app());

    private Map<String, Geofence> fences() {
        // The map is keyed by request id, and the module's fence sits under "geofence".
        return playServices.getGeofences(PendingIntent.getBroadcast(Js.app(), 0,
                new Intent(Js.app(), GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(Js.app());
    }

    private void addFence() throws Exception {
        // Permission is granted before launch, since without it nothing is registered, as the
        // permission test shows.
        shadowOf(Js.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Js.launch();
        // The arguments are latitude and longitude, then the exit title and text, then the enter
        // title and text, as the notification tests bear out.
        Js.call("Geolocation", "addGeoFence", 51.5, -0.12, "Left home", "Arm the alarm?", "Back home", "Disarm the alarm?");
    }

    @Test
    public void addGeoFenceStoresItAndRegistersOne100MetreFenceThatStopGeofenceRemoves() throws Exception {
        addFence();
        // The latitude is stored as text: 51.5 becomes "51.5".
        assertEquals("51.5", preferences().getString("geolocation_lat", null));
        assertEquals("Back home", preferences().getString("geolocation_enterTitle", null));
        Geofence fence = fences().get("geofence");
        assertEquals(1, fences().size());
        assertEquals(51.5, fence.getLatitude(), 0);
        assertEquals(-0.12, fence.getLongitude(), 0);
        // The radius is in metres.
        assertEquals(100, fence.getRadius(), 0);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
                | Geofence.GEOFENCE_TRANSITION_DWELL, fence.getTransitionTypes());

        // Stopping clears the stored position and unregisters the fence.
        Js.call("Geolocation", "stopGeofence");
        assertNull(preferences().getString("geolocation_lat", null));
        assertTrue(fences().isEmpty());
    }

    @Test
    public void newModuleAndBootReRegisterStoredFence() throws Exception {
        shadowOf(Js.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit writes synchronously, so the stored fence is in place before the launch reads it.
        preferences().edit().putString("geolocation_lat", "40.7").putString("geolocation_long", "-74.0").commit();
        Js.launch();
        assertEquals(40.7, fences().get("geofence").getLatitude(), 0);
        // The fence is removed by hand, so the boot receiver's own registration can be seen.
        playServices.removeGeofences(PendingIntent.getBroadcast(Js.app(), 0,
                new Intent(Js.app(), GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        new BootUpReceiver().onReceive(Js.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(-74.0, fences().get("geofence").getLongitude(), 0);
    }

    @Test
    public void withoutLocationPermissionNothingIsRegisteredAndPermissionIsRequested() throws Exception {
        MainActivity activity = Js.launch();
        Js.call("Geolocation", "addGeoFence", 51.5, -0.12, "a", "b", "c", "d");
        assertTrue(fences().isEmpty());
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** At boot and in a headless task there is no activity: a stored fence waits for permission. */
    @Test
    public void withNoActivityAStoredFenceWaitsForPermissionThenAddGeoFenceRegisters() throws Exception {
        preferences().edit().putString("geolocation_lat", "40.7").putString("geolocation_long", "-74.0").commit();
        // Both the boot and the service start run with no activity and no permission, and neither
        // one registers the stored fence.
        new BootUpReceiver().onReceive(Js.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(PersistentNotificationEventService.class).create().startCommand(0, 1);
        assertTrue(fences().isEmpty());
        shadowOf(Js.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once permission exists, addGeoFence registers even though no activity was launched.
        Js.call("Geolocation", "addGeoFence", 51.5, -0.12, "a", "b", "c", "d");
        assertEquals(51.5, fences().get("geofence").getLatitude(), 0);
    }

    /** Crosses the fence with the panel in the given mode; returns the geofence notification's title. */
    private String notifiedAfter(int transition, String mode, String serverToken) throws Exception {
        addFence();
        // The module's token, which the panel server either accepts or refuses.
        Js.call("Geolocation", "updateAPIAccessToken", "token-1");
        NotificationManager manager = Js.app().getSystemService(NotificationManager.class);
        // Earlier notifications are cleared, so a null result means this crossing posted none.
        manager.cancelAll();
        // try-with-resources stops the server once the wait is over.
        try (PanelModeServer server = new PanelModeServer(mode, serverToken)) {
            // Points the panel-mode lookup at the local server.
            preferences().edit().putString("panel_mode_url", server.getUrl()).commit();
            // A transition of 0 sends an error event instead of a crossing.
            if (transition == 0) {
                playServices.sendError(1000);
            } else {
                playServices.sendTransition(transition);
            }
            // The runUntil result is ignored; if no notification has come after 3000 ms, the
            // method returns null below.
            Js.runUntil(() -> shadowOf(manager).getNotification(737) != null, 3000);
        }
        return shadowOf(manager).getNotification(737) == null ? null
                : shadowOf(manager).getNotification(737).extras.getString("android.title");
    }

    @Test
    public void enterOrDwellWhileArmedNotifiesEnterTexts() throws Exception {
        // Enter while armed and dwell while part-armed both use the enter texts.
        assertEquals("Back home", notifiedAfter(Geofence.GEOFENCE_TRANSITION_ENTER, "arm", "token-1"));
        assertEquals("Back home", notifiedAfter(Geofence.GEOFENCE_TRANSITION_DWELL, "part_arm", "token-1"));
    }

    @Test
    public void exitWhileDisarmedNotifiesExitTexts() throws Exception {
        assertEquals("Left home", notifiedAfter(Geofence.GEOFENCE_TRANSITION_EXIT, "disarm", "token-1"));
    }

    @Test
    public void enterWhileDisarmedNotifiesNothing() throws Exception {
        assertNull(notifiedAfter(Geofence.GEOFENCE_TRANSITION_ENTER, "DISARM", "token-1"));
    }

    @Test
    public void refusedTokenOrErrorEventNotifiesNothing() throws Exception {
        // The server expects token-2 while the module holds token-1, so the request is refused.
        assertNull(notifiedAfter(Geofence.GEOFENCE_TRANSITION_ENTER, "arm", "token-2"));
        // An error event alone posts no notification, even when the mode and token would allow
        // one.
        assertNull(notifiedAfter(0, "arm", "token-1"));
    }
}
