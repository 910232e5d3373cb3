/*
 * Runs the headless JavaScript task "PersistentNotification", handing it the starting intent's
 * extras as data.
 */
package com.melvivan.yale.yalehome;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class PersistentNotificationEventService extends HeadlessJsTaskService {
    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras yields an empty map, so the task always gets an object.
        WritableMap data = extras != null? Arguments.fromBundle(extras) : Arguments.createMap();
        // Timeout 30 * 60 * 1000 = 1,800,000 ms; the last argument allows running while the app is
        // in the foreground.
        return new HeadlessJsTaskConfig(
                "PersistentNotification",
                data,
                30 * 60 * 1000,
                true);
    }
}
