/*
 * Drives an ongoing status notification that shows an alarm mode and a door state as icon and text
 * pairs, and starts or stops the foreground service that keeps it alive. startService and
 * stopService first record the on/off choice in the "sticky_active" preference through Utils,
 * which PersistentNotificationService reads when it starts. createOrUpdatePersistentNotification
 * redraws only when the mode or door code differs from the last one drawn. It posts under id 999
 * on "ongoing-channel", the same id and channel the service uses for its foreground notification,
 * so an update replaces the service's default content; removePersistentNotification cancels that
 * same id.
 */
package com.melvivan.yale.yalehome;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

public class PersistentNotificationModule extends ReactContextBaseJavaModule {
  /**
   * Static, so every instance of this module shares the context most recently passed to a
   * constructor.
   */
  private static ReactApplicationContext reactContext;
  private static final String REACT_CLASS = "PersistentNotification";

  /**
   * Must equal persistantNotificationID in PersistentNotificationService so updates here overwrite
   * the notification the service put in the foreground.
   */
  private final int persistantNotificationID = 999;
  private final int SERVICE_NOTIFICATION_ID = 9999;
  private final String persistantNotificationChannel = "ongoing-channel";
  private static final String NOTIFICATION_GROUP = "PERSISTENT_NOTIFICATION";
  private final String sharedPrefSticky = "sticky_active";


  public PersistentNotificationModule(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    // Utils opens the same named preferences file wherever it is built, so the flag written here
    // is the one the service reads.
    this.utils = new Utils(getReactApplicationContext());
  }

  @ReactMethod
  public void test() {}

  @ReactMethod
  public void startService() {
    // The flag is written before starting because onStartCommand only goes foreground when it
    // reads true.
    if(!this.utils.isStickyPrefActive()) {
      this.utils.updateStickyPref(true);
    }
    // startService delivers a new onStartCommand even to a running service, which reposts the
    // default content and restarts its 30-minute loop.
    reactContext.startService(new Intent(reactContext, PersistentNotificationService.class));
  }

  @ReactMethod
  public void stopService() {
    // Cleared first so that a later system restart of the sticky service returns START_NOT_STICKY
    // instead of going foreground again.
    if(this.utils.isStickyPrefActive()) {
      this.utils.updateStickyPref(false);
    }
    // Resetting to 0 makes the next update after a restart redraw even when the codes are the same
    // as before.
    currentAlarmStatus = 0;
    currentLockStatus = 0;
    reactContext.stopService(new Intent(reactContext, PersistentNotificationService.class));
  }

  // Mode state
  private final int disarmed = 1;
  /**
   * Mode codes run 1 to 4 and door codes 5 to 8; these are the values the switches below match
   * against the mode and door arguments.
   */
  private final int partArmed = 2;
  private final int fullyArmed = 3;
  private final int burglar = 4;

  // Door state
  private final int openLock = 5;
  private final int unlocked = 6;
  private final int locked = 7;
  private final int noLock = 8;

  /**
   * Last drawn codes; 0 matches no code, so the first update draws unless both arguments are 0.
   */
  private int currentLockStatus = 0;
  private int currentAlarmStatus = 0;

  private int updates = 0;

  @ReactMethod
  public void createOrUpdatePersistentNotification(int mode, String modeText, int door, String doorText, Promise promise) {
    // Check if current values represent a difference in state compared to previous values
    if(currentAlarmStatus != mode || currentLockStatus != door) {
      // Example: after drawing mode 2 and door 7, a call with 2 and 7 skips straight to resolving
      // the promise, while 2 and 6 rebuilds the whole view, mode half included. Text1 and img1
      // hold the mode, text2 and img2 the door.
      RemoteViews yaleNotification = new RemoteViews(reactContext.getPackageName(), R.layout.sticky_notification);
      yaleNotification.setTextViewText(R.id.notification_text1, modeText);
      yaleNotification.setTextViewText(R.id.notification_text2, doorText);

      switch (mode) {
        case disarmed:
          currentAlarmStatus = disarmed;
          yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.new_dashboard_disarmed);
          break;
        case partArmed:
          currentAlarmStatus = partArmed;
          yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.new_dashboard_part_armed);
          break;
        case fullyArmed:
          currentAlarmStatus = fullyArmed;
          yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.new_dashboard_armed);
          break;
        case burglar:
          currentAlarmStatus = burglar;
          yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.alarm_triggered);
          break;
        // The stored value becomes disarmed, not the unknown code. So sending 9 twice still counts
        // as a change and redraws each time.
        default:
          // Unknown mode falls back to disarmed
          currentAlarmStatus = disarmed;
          yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.new_dashboard_disarmed);
          break;
      }

      // An unknown door code is stored as unlocked (6), so the same unknown code sent again never
      // equals the stored value and redraws on every call.
      switch (door) {
        case openLock:
          currentLockStatus = openLock;
          yaleNotification.setImageViewResource(R.id.notification_img2, R.drawable.new_dashboard_open_black);
          break;
        case unlocked:
          currentLockStatus = unlocked;
          yaleNotification.setImageViewResource(R.id.notification_img2, R.drawable.new_dashboard_unlocked_black);
          break;
        case locked:
          currentLockStatus = locked;
          yaleNotification.setImageViewResource(R.id.notification_img2, R.drawable.new_dashboard_locked_black);
          break;
        case noLock:
          currentLockStatus = noLock;
          yaleNotification.setImageViewResource(R.id.notification_img2, android.R.color.transparent);
          // Overwrites the door text set from doorText above, leaving only the mode half visible
          // beside a transparent door icon.
          yaleNotification.setTextViewText(R.id.notification_text2, "");
          break;
        default:
          // Unknown door state falls back to unlocked
          currentLockStatus = unlocked;
          yaleNotification.setImageViewResource(R.id.notification_img2, R.drawable.new_dashboard_unlocked_black);
          break;
      }

      // Registered before building because on API 26 and later a notification on an unregistered
      // channel is not shown.
      createNotificationChannel();

      // Ongoing keeps the user from swiping it away, and only-alert-once stops sound or vibration
      // on each redraw under the same id.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, persistantNotificationChannel)
              .setSmallIcon(R.drawable.ic_notification_action)
              .setContentIntent(PendingIntent.getActivity(reactContext, 0,
                      new Intent(reactContext, MainActivity.class), 0))
              .setCustomContentView(yaleNotification)
              .setPriority(NotificationCompat.PRIORITY_DEFAULT)
              .setColorized(true)
              .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
              .setOngoing(true)
              .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
              .setGroup(NOTIFICATION_GROUP)
              .setOnlyAlertOnce(true);

          // Only set the color for android versions up to 9.0
          if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
            builder.setColor(reactContext.getResources().getColor(R.color.notification_background));
          }

      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(reactContext);
      // The fixed id replaces whatever is shown under 999, whether posted here or by the service
      // through startForeground.
      notificationManager.notify(persistantNotificationID, builder.build());
    }

    // Resolves whether or not anything was redrawn, so the caller cannot tell a skipped update
    // from a drawn one.
    promise.resolve("Persistent Notifcation - Done.");
  }

  /**
   * Builds the same default content the service shows on start, disarmed and unlocked, and returns
   * it without posting it.
   */
  public Notification getDefaultPersistentNotification() {

    RemoteViews yaleNotification = new RemoteViews(reactContext.getPackageName(), R.layout.sticky_notification);
    yaleNotification.setTextViewText(R.id.notification_text1, "disarmed");
    yaleNotification.setTextViewText(R.id.notification_text2, "unlocked");

    yaleNotification.setImageViewResource(R.id.notification_img1, R.drawable.new_dashboard_disarmed);
    yaleNotification.setImageViewResource(R.id.notification_img2, R.drawable.new_dashboard_unlocked_black);

    createNotificationChannel();

    NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, persistantNotificationChannel)
            .setSmallIcon(R.drawable.ic_notification_action)
            .setContentIntent(PendingIntent.getActivity(reactContext, 0,
                    new Intent(reactContext, MainActivity.class), 0))
            .setCustomContentView(yaleNotification)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setColorized(true)
            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
            .setOngoing(true)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setGroup(NOTIFICATION_GROUP);

    // Only set the color for android versions up to 9.0
    if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
      builder.setColor(reactContext.getResources().getColor(R.color.notification_background));
    }

    return builder.build();
  }

  @ReactMethod
  public void removePersistentNotification(Promise promise) {
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(reactContext);
    // Only the shown notification is removed; the stored codes keep their values, so a later
    // update with the same codes is skipped.
    notificationManager.cancel(persistantNotificationID);

    promise.resolve("done");
  }

  /**
   * Shares its id with the service's channel, so the displayed name and description are whichever
   * of the two registered last.
   */
  private void createNotificationChannel() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Create the NotificationChannel, but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      String description = "Persistant status notification.";
      NotificationChannel channel = new NotificationChannel(persistantNotificationChannel, "Persistant Notification", importance);
      channel.setDescription(description);
      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }

  private ImageView imgAlarm;
  private TextView tvAlarm;
  private ImageView imgLock;
  private TextView tvLock;
  private Utils utils;

  @Nonnull
  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
