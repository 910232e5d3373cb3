/*
 * Checks the persistent status notification end to end. The PersistentNotification module starts
 * and stops PersistentNotificationService and flips the sticky preference that Utils keeps. The
 * service goes to the foreground only when that preference is on, and it starts
 * PersistentNotificationEventService at once and every half hour while holding a wake lock. The
 * event service runs the headless task and releases the wake lock when destroyed, and
 * BootUpReceiver starts the service after boot only if the preference is on. Notifications are
 * compared through shown(), which inflates their remote views.
 */
package com.melvivan.yale.yalehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistentNotificationTest {

    /** The texts and icons of a status notification, as "text1 icon1 | text2 icon2". */
    private static String shown(Notification notification) {
        // RemoteViews.apply inflates the notification's custom layout into real views so their
        // texts and images can be read.
        View view = notification.contentView.apply(Js.app(), null);
        return shownPart(view, R.id.notification_text1, R.id.notification_img1) + " | "
                + shownPart(view, R.id.notification_text2, R.id.notification_img2);
    }

    private static String shownPart(View view, int textId, int imageId) {
        ImageView image = view.findViewById(imageId);
        // Robolectric records the resource each drawable was made from; its entry name stands for
        // the icon. An empty text leaves only the space, so an empty second half reads "
        // transparent" after the " | " separator.
        return ((TextView) view.findViewById(textId)).getText() + " "
                + Js.app().getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static Notification posted999() {
        // Gives the notification posted under id 999, or null when none is, as after removal.
        return shadowOf(Js.app().getSystemService(NotificationManager.class)).getNotification(999);
    }

    @Test
    public void moduleStartsServiceRedrawsOnlyOnChangeRemovesAndStops() throws Exception {
        Js.launch();
        Js.call("PersistentNotification", "startService");
        // startService must set the sticky preference first, or the service would show nothing
        // (see serviceWithPreferenceOffShowsNothing).
        assertTrue(new Utils(Js.app()).isStickyPrefActive());
        // Robolectric only records the start intent, so the service is then built from that intent
        // and run by hand.
        Intent started = shadowOf(Js.app()).getNextStartedService();
        assertEquals(PersistentNotificationService.class.getName(), started.getComponent().getClassName());
        PersistentNotificationService service = Robolectric.buildService(PersistentNotificationService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        PersistentNotificationModule module = (PersistentNotificationModule) Js.host().getNativeModule("PersistentNotification");
        // Before any update, the foreground notification matches the module's default: disarmed
        // and unlocked.
        assertEquals(shown(module.getDefaultPersistentNotification()), shown(foreground));
        assertEquals("disarmed new_dashboard_disarmed | unlocked new_dashboard_unlocked_black", shown(foreground));

        // Codes 3 and 7 give the armed and locked icons, next to the texts as passed.
        Js.call("PersistentNotification", "createOrUpdatePersistentNotification", 3, "Armed", 7, "Locked", new Js.TestPromise());
        assertEquals("Armed new_dashboard_armed | Locked new_dashboard_locked_black", shown(posted999()));
        Js.call("PersistentNotification", "createOrUpdatePersistentNotification", 3, "Armed again", 7, "Locked", new Js.TestPromise());
        // The same codes with a new text leave "Armed" on screen, so a redraw happens only when a
        // code changes, not when only the text does.
        assertEquals("Armed new_dashboard_armed | Locked new_dashboard_locked_black", shown(posted999()));
        Js.call("PersistentNotification", "createOrUpdatePersistentNotification", 4, "Alarm!", 8, "No lock", new Js.TestPromise());
        // Code 4 shows alarm_triggered and blanks the second half (empty text, transparent icon),
        // whatever lock code and text are passed.
        assertEquals("Alarm! alarm_triggered |  transparent", shown(posted999()));
        Js.call("PersistentNotification", "createOrUpdatePersistentNotification", 2, "Part armed", 5, "Open", new Js.TestPromise());
        assertEquals("Part armed new_dashboard_part_armed | Open new_dashboard_open_black", shown(posted999()));
        Js.TestPromise promise = new Js.TestPromise();
        Js.call("PersistentNotification", "createOrUpdatePersistentNotification", 1, "Disarmed", 6, "Unlocked", promise);
        assertEquals("Disarmed new_dashboard_disarmed | Unlocked new_dashboard_unlocked_black", shown(posted999()));
        // The update's promise resolves with this fixed message.
        assertEquals("Persistent Notifcation - Done.", promise.value);

        Js.call("PersistentNotification", "removePersistentNotification", new Js.TestPromise());
        // Removal cancels the notification under id 999.
        assertNull(posted999());
        Js.call("PersistentNotification", "stopService");
        // stopService clears the preference, so a later boot will not start the service again.
        assertFalse(new Utils(Js.app()).isStickyPrefActive());
        assertEquals(PersistentNotificationService.class.getName(),
                shadowOf(Js.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceWithPreferenceOffShowsNothing() {
        PersistentNotificationService service = Robolectric.buildService(PersistentNotificationService.class).create().get();
        // With the preference off, the service returns START_NOT_STICKY and never goes to the
        // foreground.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void serviceStartedTwiceRunsOneHalfHourTimerWithWakeLockUntilDestroyed() {
        // The preference is set directly, without the module, so that the service proceeds.
        new Utils(Js.app()).updateStickyPref(true);
        PersistentNotificationService service = Robolectric.buildService(PersistentNotificationService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        service.onStartCommand(new Intent(), 0, 2);
        // Runs the main-looper tasks already due; the first event service start is immediate.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PersistentNotificationEventService.class.getName(),
                shadowOf(Js.app()).getNextStartedService().getComponent().getClassName());
        // Null shows the second onStartCommand added no second start or timer.
        assertNull(shadowOf(Js.app()).getNextStartedService());
        // The service holds a wake lock while its timer runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After thirty minutes exactly one more start follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(PersistentNotificationEventService.class.getName(),
                shadowOf(Js.app()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(Js.app()).getNextStartedService());
        service.onDestroy();
        // Once onDestroy has run, the timer is expected to stop: two hours on, no start is seen,
        // where a live half-hour timer would give four.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        assertNull(shadowOf(Js.app()).getNextStartedService());
    }

    @Test
    public void eventServiceWithNoActivityRunsTaskWithModulesThenReleasesWakeLock() {
        // The wake lock is static, as in React Native: release one that an earlier test left held.
        Robolectric.buildService(PersistentNotificationEventService.class).create().destroy();
        // The test takes the shared wake lock itself, so the checks below show that destroying the
        // event service releases it.
        HeadlessJsTaskService.acquireWakeLockNow(Js.app());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        List<WritableMap> runs = new ArrayList<>();
        List<NativeModule> modules = new ArrayList<>();
        // Plays the JavaScript task under "PersistentNotification": each run records its data and
        // whether the module can be found while it runs.
        Js.host().registerHeadlessTask("PersistentNotification", data -> {
            runs.add(data);
            modules.add(Js.host().getNativeModule("PersistentNotification"));
        });
        Intent intent = new Intent(Js.app(), PersistentNotificationEventService.class).putExtra("reason", "boot");
        // No activity is launched in this test, so the stub creates the React context inside
        // startHeadlessTask with no current activity.
        ServiceController<PersistentNotificationEventService> eventService =
                Robolectric.buildService(PersistentNotificationEventService.class, intent).create().startCommand(0, 1);
        assertEquals("boot", runs.get(0).toHashMap().get("reason"));
        // The module exists even though the task created the context, because modules are made
        // together with the context.
        assertNotNull(modules.get(0));
        // The lock stays held while the service lives; only destroy releases it.
        assertTrue(wakeLock.isHeld());
        eventService.destroy();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void bootRestartsServiceOnlyWhenPreferenceIsOn() {
        BootUpReceiver receiver = new BootUpReceiver();
        receiver.onReceive(Js.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the preference not yet set, boot starts nothing.
        assertNull(shadowOf(Js.app()).getNextStartedService());
        new Utils(Js.app()).updateStickyPref(true);
        receiver.onReceive(Js.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PersistentNotificationService.class.getName(),
                shadowOf(Js.app()).getNextStartedService().getComponent().getClassName());
    }
}
