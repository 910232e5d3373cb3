/*
 * Registers PersistentNotificationModule with React Native so JavaScript can start, stop and
 * update the ongoing status notification; it adds no native views.
 */
package com.melvivan.yale.yalehome;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PersistentNotificationPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module, and since the module's context field is static, the
        // newest instance's context is the one all instances share.
        return Arrays.<NativeModule>asList(new PersistentNotificationModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
