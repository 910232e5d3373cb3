/*
 * Makes CustomView available to React Native as a component. The user, password and uid props are
 * stored on the manager and start the stream once all three are non-empty. The startFoscamStream
 * and stopFoscamStream commands start or stop it by hand, and dropping the view also stops it. The
 * manager keeps the last view it created, plus the credentials, in fields.
 */
package com.melvivan.yale.yalehome;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class FoscamVideoView extends SimpleViewManager<CustomView> {

  private static final int COMMAND_STOPFOSCAMSTREAM = 1;
  private static final int COMMAND_STARTFOSCAMSTREAM = 2;
  private CustomView customView;
  /**
   * Empty strings rather than null, so connectIfReady can call isEmpty before any prop has
   * arrived.
   */
  private String user = "";
  private String password = "";
  private String uid = "";

  @Override
  public String getName() {
    return "FoscamVideoView";
  }

  @Override
  protected CustomView createViewInstance(ThemedReactContext reactContext) {
    this.customView = new CustomView(reactContext);
    // Each new view starts with empty credentials, so it waits for its own three props.
    this.user = this.password = this.uid = "";
    return this.customView;
  }

  /** An unmounted view stops its stream, as the stop command does. */
  @Override
  public void onDropViewInstance(CustomView customView) {
    customView.stopStream();
  }

  @Override
  public Map<String, Integer> getCommandsMap() {
    // JS sends commands by these names, and receiveCommand switches on the matching ids 1 and 2.
    return MapBuilder.of(
      "stopFoscamStream", COMMAND_STOPFOSCAMSTREAM,
      "startFoscamStream", COMMAND_STARTFOSCAMSTREAM);
  }

  @Override
  public void receiveCommand(CustomView customView, int commandId, ReadableArray args) {
    switch (commandId) {
      case COMMAND_STOPFOSCAMSTREAM:
        this.customView.stopStream();
        break;
      case COMMAND_STARTFOSCAMSTREAM:
        // The start command uses the stored props, so it relies on them having been set.
        this.customView.startStream(this.user, this.password, this.uid);
        break;
    }
  }

  // Add property
  @ReactProp(name = "user")
  public void setUser(CustomView customView, String user) {
    this.user = user;
    connectIfReady();
  }

  @ReactProp(name = "password")
  public void setPassword(CustomView customView, String password) {
    this.password = password;
    connectIfReady();
  }

  @ReactProp(name = "uid")
  public void setUID(CustomView customView, String uid) {
    this.uid = uid;
    connectIfReady();
  }

  /**
   * Streaming starts once all three props are non-empty, so whichever prop arrives last triggers
   * it. A later prop change calls startStream again, which streams the camera the props now name.
   */
  private void connectIfReady(){
    if(!this.user.isEmpty() && !this.password.isEmpty() && !this.uid.isEmpty()){
      this.customView.startStream(this.user, this.password, this.uid);
    }
  }
}
