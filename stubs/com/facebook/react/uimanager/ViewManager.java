// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
// The host creates views and sets their props by the names that @ReactProp gives, as the UI
// manager does for JavaScript.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T view, int commandId, ReadableArray args) {
    }

    /** Called when JavaScript unmounts the view. */
    public void onDropViewInstance(T view) {
    }

    /** Calls the @ReactProp setter of each prop, in the order given. */
    public void updateProperties(T view, Map<String, Object> props) throws ReflectiveOperationException {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp reactProp = method.getAnnotation(ReactProp.class);
                if (reactProp != null && reactProp.name().equals(prop.getKey())) {
                    method.invoke(this, view, prop.getValue());
                }
            }
        }
    }
}
