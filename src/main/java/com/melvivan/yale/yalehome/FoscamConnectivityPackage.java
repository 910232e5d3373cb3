/*
 * Exposes a React Native native module named FoscamConnectivity that tests camera credentials, and
 * registers no view managers. checkCredentials initialises the camera SDK and builds an IvyCamera
 * from the user, password and uid. Then, on the Global.es executor, it logs in, logs out, destroys
 * the camera and resolves the promise with the login status. The promise is rejected only if the
 * setup on the calling thread throws.
 */
package com.melvivan.yale.yalehome;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.SDKManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class FoscamConnectivityPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(
    ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new FoscamConnectivityModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  private class FoscamConnectivityModule extends ReactContextBaseJavaModule {
    private final String TAG = "FOSCAMCONNECTIVITY";
    private ReactApplicationContext reactContext;
    /**
     * Holds the most recently checked camera; each call replaces it.
     */
    private IvyCamera camera;

    public FoscamConnectivityModule(@Nonnull ReactApplicationContext reactContext){
      super(reactContext);
      this.reactContext = reactContext;
    }

    @Override
    public String getName() {
      return "FoscamConnectivity";
    }

    @ReactMethod
    public void checkCredentials(String user, String password, String uid, Promise promise) {
      try {
        SDKManager.getInstance().setLog("");
        SDKManager.getInstance().init();

        camera = new IvyCamera();
        camera.uid = uid;
        camera.usrName = user;
        camera.password = password;
        // The task keeps this call's camera, so a later call cannot swap it before the task runs.
        IvyCamera checked = camera;
        Global.es.execute(() -> {
            int status = checked.login();
            checked.logout();
            checked.destroy();
            // The raw login status is handed to the caller to interpret, so a failed login still
            // resolves rather than rejects.
            promise.resolve(status);
        });
      } catch (Exception e) {
        promise.reject(e);
      }
    }
  }
}
