/*
 * Bridges React Native to the Lokalise Android SDK under the JavaScript name "RNLocaliseSdk". init
 * or initFirstTime sets up the SDK, stores a LokaliseResources in a field and requests a
 * translation update. getLocalizedString then reads strings through that field. Once the field is
 * set, both init methods skip setup and just resolve "done".
 */
package com.reactlibrary;

import android.widget.Toast;

import co.lokalise.android.sdk.LokaliseResources;
import co.lokalise.android.sdk.LokaliseSDK;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNLocaliseSdkModule extends ReactContextBaseJavaModule {

  /**
   * Stays null until an init method gets past its setup, so getLocalizedString needs an init call
   * first.
   */
  private LokaliseResources lokalise;

  private final ReactApplicationContext reactContext;

  public RNLocaliseSdkModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @ReactMethod
  public void showTestToast(String text) {
    Toast.makeText(getReactApplicationContext(), text, Toast.LENGTH_LONG).show();
  }

  @ReactMethod
  public void init(String token, String projectId, Promise promise) {
    if (lokalise == null) {
      try {
        LokaliseSDK.init(token, projectId, reactContext);
        lokalise = new LokaliseResources(reactContext);
        LokaliseSDK.updateTranslations();
        promise.resolve("done");
      } catch (Exception e) {
        // When SDK init throws, this still builds the resources and updates translations,
        // resolving "done" where initFirstTime would reject.
        lokalise = new LokaliseResources(reactContext);
        LokaliseSDK.updateTranslations();
        promise.resolve("done");
      }
    } else {
      promise.resolve("done");
    }
  }

  @ReactMethod
  public void initFirstTime(String token, String projectId, Promise promise) {
    if (lokalise == null) {
      try {
        LokaliseSDK.init(token, projectId, reactContext);
        lokalise = new LokaliseResources(reactContext);
        LokaliseSDK.updateTranslations();
        promise.resolve("done");
      } catch (Exception e) {
        promise.reject(e);
      }
    } else {
      promise.resolve("done");
    }
  }

  @ReactMethod
  public void getLocalizedString(String key, Promise promise) {
    // Before any init, lokalise is null, so the call throws and the catch reports a rejection with
    // code "Error".
    try {
      promise.resolve(lokalise.getString(key));
    } catch (Exception e) {
      promise.reject("Error", e);
    }
  }

  @Override
  public String getName() {
    return "RNLocaliseSdk";
  }
}
