/*
 * Supplies React Native with the app's native packages through one host that lives as long as the
 * application.
 */
package com.melvivan.yale.yalehome;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.reactlibrary.RNLocaliseSdkPackage;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers every native package with the React host.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * The host is built once for each application, and getReactNativeHost returns this same host
   * every time; the tests reach it through Js.host.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // The host asks for this list when it builds its instance. A module or view can be reached
      // from JavaScript only if its package is listed here.
      return Arrays.<ReactPackage>asList(
        new SplashScreenReactPackage(),
        new NotificationPackage(),
        new YaleViewLinkingPackage(),
        new PersistentNotificationPackage(),
        new GeolocationPackage(),
        new FoscamConnectivityPackage(),
        new FoscamVideoViewPackage(),
        new RNLocaliseSdkPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
