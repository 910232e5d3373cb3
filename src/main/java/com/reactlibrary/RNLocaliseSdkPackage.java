/*
 * Gives React Native one RNLocaliseSdkModule bound to the context it is handed, and no views.
 */
package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers RNLocaliseSdkModule. It supplies no view managers.
 */
public class RNLocaliseSdkPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module is made for each context the host passes in, so the module always holds the
    // current context.
    return Arrays.<NativeModule>asList(new RNLocaliseSdkModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The list is empty, so this package adds nothing to the UI manager.
    return Collections.emptyList();
  }
}
