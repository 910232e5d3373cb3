// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
// A React context that carries the theme of the activity that hosts the views.
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        setCurrentActivity(reactApplicationContext.getCurrentActivity());
    }
}
