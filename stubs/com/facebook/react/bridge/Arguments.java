// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.HashMap;

public class Arguments {
    public static WritableMap createMap() {
        HashMap<String, Object> map = new HashMap<>();
        return () -> map;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            map.toHashMap().put(key, value instanceof Bundle ? fromBundle((Bundle) value) : value);
        }
        return map;
    }
}
