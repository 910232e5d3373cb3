// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    private static PowerManager.WakeLock sWakeLock;

    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig != null) {
            ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                    .startHeadlessTask(taskConfig);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /** Releases the wake lock taken for the task. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Takes a partial wake lock, once, so the device stays awake for the task. */
    public static void acquireWakeLockNow(Context context) {
        if (sWakeLock == null || !sWakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    HeadlessJsTaskService.class.getCanonicalName());
            sWakeLock.setReferenceCounted(false);
            sWakeLock.acquire();
        }
    }
}
