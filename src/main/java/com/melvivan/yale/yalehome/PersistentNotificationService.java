/*
 * Foreground service that keeps the ongoing status notification on screen and, every 30 minutes,
 * starts PersistentNotificationEventService so the headless JavaScript task runs periodically. It
 * acts only when the "sticky_active" flag read through Utils is true; otherwise it returns without
 * going foreground or scheduling anything. The repeating work is a Runnable on a Handler that is
 * cancelled on each new start command and in onDestroy, so at most one loop is pending at a time.
 */
package com.melvivan.yale.yalehome;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.facebook.react.HeadlessJsTaskService;

public class PersistentNotificationService extends Service {

    /**
     * Same id and channel as PersistentNotificationModule, whose updates therefore replace this
     * service's foreground notification.
     */
    private final int persistantNotificationID = 999;
    private final String persistantNotificationChannel = "ongoing-channel";
    private static final int SERVICE_NOTIFICATION_ID = 12345;
    private static final String NOTIFICATION_GROUP = "PERSISTENT_NOTIFICATION";

    private Runnable runnableCode;
    /**
     * Bound to the looper of the thread that constructs the service, which for an Android service
     * is the main thread, so posted work runs there.
     */
    private Handler handler = new Handler();
    private Utils utils;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.utils = new Utils(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable ends the 30-minute loop; otherwise the handler would keep
        // starting the event service after this one is gone.
        handler.removeCallbacks(runnableCode);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Show the persistent notification if active is true
        if(this.utils.isStickyPrefActive()) {
            // Retrigger the event service every 30 min
            handler.removeCallbacks(runnableCode);
            // The runnable reposts itself, so one post starts an endless cycle: run now, then
            // every 1000*60*30 = 1,800,000 ms.
            runnableCode = new Runnable() {
                @Override
                public void run() {
                    Context context = PersistentNotificationService.this.getApplicationContext();
                    context.startService(new Intent(context, PersistentNotificationEventService.class));
                    // Holds the headless-task wake lock so the device stays awake while the event
                    // service starts its task.
                    HeadlessJsTaskService.acquireWakeLockNow(context);
                    handler.postDelayed(this, 1000*60*30);// Re-trigger every 30 min
                }
            };
            // post runs the first cycle at once rather than after 30 minutes.
            handler.post(runnableCode);

            createNotificationChannel();

            // Content is fixed at disarmed and unlocked; real states arrive later through the
            // module's update, which reuses id 999.
            RemoteViews yaleNotification = new RemoteViews(getPackageName(), R.layout.sticky_notification);
            yaleNotification.setTextViewText(R.id.notification_text1, "disarmed");
            yaleNotification.setTextViewText(R.id.notification_text2, "unlocked");

            yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.new_dashboard_disarmed);
            yaleNotification.setImageViewResource(R.id.notification_img2, R.drawable.new_dashboard_unlocked_black);

            createNotificationChannel();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, persistantNotificationChannel)
                    .setSmallIcon(R.drawable.ic_notification_action)
                    .setContentIntent(PendingIntent.getActivity(this, 0,
                            new Intent(this, MainActivity.class), 0))
                    .setCustomContentView(yaleNotification)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setOngoing(true)
                    .setColorized(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setOnlyAlertOnce(true)
                    .setGroup(NOTIFICATION_GROUP);

            // Only set the color for android versions up to 9.0
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
                builder.setColor(getResources().getColor(R.color.notification_background));
            }

            Notification notification = builder.build();

            // Promotes the service to the foreground and posts this notification under id 999.
            startForeground(persistantNotificationID, notification);

            // The system recreates a sticky service after killing it; the intent argument is never
            // read, which matters because such a restart passes null, and the flag is read again
            // then.
            return START_STICKY;
        }

        // With the flag off, no loop and no foreground notification are started.
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(persistantNotificationChannel, "Persistent Notification", importance);
            channel.setDescription("Persistent status notification.");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
