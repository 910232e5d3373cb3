/*
 * One shared instance that passes log and init setup straight to IvyIoSdkJni; the playback test
 * calls init before logging in.
 */
package com.dordato.ipclibrary.sdk;

import com.ivyio.sdk.IvyIoSdkJni;

public class SDKManager {
    private static final SDKManager instance = new SDKManager();

    public static SDKManager getInstance() {
        return instance;
    }

    public void setLog(String path) {
        IvyIoSdkJni.setLog(path);
    }

    public void init() {
        IvyIoSdkJni.init();
    }
}
