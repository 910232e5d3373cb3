/*
 * Exposes two React Native calls that post one-off, user-dismissible alerts on one of two
 * high-importance channels, one for system messages and one for geo messages. Channels exist only
 * on Android 8.0 (API 26) and later; on older versions the channel id given to the builder is
 * ignored. The geo path registers its channel itself before posting, while the system path relies
 * on createSystemNotificationChannel having run first. Each alert gets a random id, so a new one
 * sits beside earlier ones instead of replacing them, and tapping it opens MainActivity.
 */
package com.melvivan.yale.yalehome;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Random;

import javax.annotation.Nonnull;

public class NotificationModule extends ReactContextBaseJavaModule {

  private ReactApplicationContext reactContext;
  /**
   * Name under which JavaScript reaches this module through the React Native bridge.
   */
  private static final String REACT_CLASS = "AndroidNotification";

  /**
   * The display methods must pass the same channel strings that the create methods register, or
   * the alert goes to a channel that does not exist.
   */
  private final String systemNotificationChannel = "notification-channel";
  private final String geoNotificationChannel = "ysl_geo_notification";

  public NotificationModule(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Nonnull
  @Override
  public String getName() {
    Log.d("Android_Notification", "init");
    return REACT_CLASS;
  }

  @ReactMethod
  public void test() {
    Log.d("Android_Notification", "TEST");
  }

  @ReactMethod
  public void createSystemNotificationChannel() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // High importance lets these alerts appear as heads-up banners on API 26 and later.
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel channel = new NotificationChannel(systemNotificationChannel, "System Notifications", importance);
      channel.setDescription("Yale Home system notifications.");
      NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
      // Registering an id that already exists keeps its original importance, so changing the
      // importance here has no effect on devices where the channel was already created.
      notificationManager.createNotificationChannel(channel);
    }
  }

  @ReactMethod
  public void createGeoNotificationChannel() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Create the NotificationChannel, but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      int importance = NotificationManager.IMPORTANCE_HIGH;
      NotificationChannel channel = new NotificationChannel(geoNotificationChannel, "Geo Notifications", importance);
      channel.setDescription("Yale Home geo notifications.");
      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = reactContext.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }

  @ReactMethod
  public void displaySystemNotification(String title, String description) {
    // Nothing in this method creates the system channel, so on API 26 and later
    // createSystemNotificationChannel must be called before the first display or the alert is not
    // shown. Request code 0 with an equal MainActivity intent means all these alerts share one
    // pending intent.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, systemNotificationChannel)
            .setContentTitle(title)
            .setContentText(description)
            .setSmallIcon(R.drawable.ic_notification_action)
            .setContentIntent(PendingIntent.getActivity(reactContext, 0,
                    new Intent(reactContext, MainActivity.class), 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
            .setOngoing(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true);
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(reactContext);
    // nextInt can return any int, negatives included; if it repeats an id still on screen, that
    // notification is replaced rather than a new one added.
    notificationManager.notify(new Random().nextInt(), builder.build());
  }

  @ReactMethod
  public void displayGeoNotification(String title, String description) {
    // Registering the channel on every call removes any dependence on call order; registering an
    // existing id again does not reset the user's settings for it.
    createGeoNotificationChannel();

    NotificationCompat.Builder builder = new NotificationCompat.Builder(reactContext, geoNotificationChannel)
            .setContentTitle(title)
            .setContentText(description)
            .setSmallIcon(R.drawable.ic_notification_action)
            .setContentIntent(PendingIntent.getActivity(reactContext, 0,
                    new Intent(reactContext, MainActivity.class), 0))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
            .setOngoing(false)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true);
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(reactContext);
    notificationManager.notify(new Random().nextInt(), builder.build());
  }
}
