// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
