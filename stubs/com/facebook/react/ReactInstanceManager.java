// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
// It creates the one React context, asks every package once for its modules and view managers, and
// keeps them by name, the way JavaScript finds them. Headless tasks, registered under a name as
// AppRegistry.registerHeadlessTask does in JavaScript, run with a task config's data.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final Map<String, NativeModule> nativeModules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private final Map<String, Consumer<WritableMap>> headlessTasks = new HashMap<>();
    private ReactApplicationContext reactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    /** Creates the React context once; the given activity becomes its current activity. */
    public ReactApplicationContext createReactContext(Activity activity) {
        if (reactContext != null) {
            reactContext.setCurrentActivity(activity);
            return reactContext;
        }
        reactContext = new ReactApplicationContext(application);
        reactContext.setCurrentActivity(activity);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                nativeModules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
        return reactContext;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext != null && reactContext.getCurrentActivity() == activity) {
            reactContext.setCurrentActivity(null);
        }
    }

    public void registerHeadlessTask(String taskKey, Consumer<WritableMap> task) {
        headlessTasks.put(taskKey, task);
    }

    /**
     * Runs the task registered under the config's key with its data; returns false if none is.
     * Creates the React context, with no current activity, when none exists yet.
     */
    public boolean startHeadlessTask(HeadlessJsTaskConfig config) {
        if (reactContext == null) {
            createReactContext(null);
        }
        Consumer<WritableMap> task = headlessTasks.get(config.getTaskKey());
        if (task == null) {
            return false;
        }
        task.accept(config.getData());
        return true;
    }
}
