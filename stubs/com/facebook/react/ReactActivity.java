// Stand-in for React Native's runtime (a host that cannot run here): only what this app calls.
// There is no JavaScript bundle here, so the root view of the main component stays empty.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactInstanceManager().createReactContext(this);
        FrameLayout rootView = new FrameLayout(this);
        rootView.setTag(getMainComponentName());
        setContentView(rootView);
    }

    @Override
    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(this);
        super.onDestroy();
    }
}
