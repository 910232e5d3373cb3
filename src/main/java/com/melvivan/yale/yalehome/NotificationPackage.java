/*
 * Registers NotificationModule with React Native so its methods are reachable from JavaScript, and
 * adds no native views.
 */
package com.melvivan.yale.yalehome;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotificationPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		// A new module is built for each React application context passed in.
		return Arrays.<NativeModule>asList(new NotificationModule(reactApplicationContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
		return Collections.emptyList();
	}
}
