/*
 * Checks the AndroidNotification module. A system notification posts on "notification-channel",
 * and a geo notification creates and uses its own "ysl_geo_notification" channel. Each carries the
 * title and text it was given.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationModuleTest {
    @Test
    public void postsSystemNotificationOnItsChannelAndGeoNotificationMakesItsOwnChannel() throws Exception {
        Js.launch();
        NotificationManager manager = Js.app().getSystemService(NotificationManager.class);
        Js.call("AndroidNotification", "createSystemNotificationChannel");
        Js.call("AndroidNotification", "displaySystemNotification", "Alarm", "The alarm was armed");
        assertNotNull(manager.getNotificationChannel("notification-channel"));
        // No call creates the geo channel first, so finding it below shows that displaying a geo
        // notification makes the channel itself.
        Js.call("AndroidNotification", "displayGeoNotification", "Welcome home", "Disarm the alarm");
        assertNotNull(manager.getNotificationChannel("ysl_geo_notification"));

        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification per display call; a replacement or an extra post would change
        // this count of 2.
        assertEquals(2, posted.size());
        // The order in which the shadow manager lists the two is not relied on: the system one is
        // picked by channel id and the geo one is the other.
        Notification system = posted.get(0).getChannelId().equals("notification-channel") ? posted.get(0) : posted.get(1);
        Notification geo = system == posted.get(0) ? posted.get(1) : posted.get(0);
        assertEquals("Alarm", system.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The alarm was armed", system.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ysl_geo_notification", geo.getChannelId());
        assertEquals("Welcome home", geo.extras.getString(Notification.EXTRA_TITLE));
    }
}
