package com.dordato.ipclibrary.model;

import android.os.Handler;
import android.os.Looper;

import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.ivyio.sdk.IvyIoSdkJni;

import java.util.Observable;

/**
 * A camera reached through the SDK with its uid and credentials.
 */
public class IvyCamera extends Observable {
    public String uid;
    public String usrName;
    public String password;
    private volatile int handle;
    private volatile int loginStatus = IvyIoSdkJni.ERR_NOT_LOGGED_IN;

    /**
     * Blocks until the device answers, so call it off the main thread. Returns the SDK's status,
     * 0 when logged in.
     */
    public int login() {
        if (handle == 0) {
            handle = IvyIoSdkJni.createHandle(uid, usrName, password);
        }
        loginStatus = IvyIoSdkJni.login(handle, 30000);
        return loginStatus;
    }

    public int getHandle() {
        return handle;
    }

    public void logout() {
        IvyIoSdkJni.logout(handle);
        loginStatus = IvyIoSdkJni.ERR_NOT_LOGGED_IN;
    }

    public void destroy() {
        IvyIoSdkJni.destroyHandle(handle);
        handle = 0;
    }

    /**
     * Queued on Global.es after any login already queued. Answers onLoginError with the login
     * status when the camera is not logged in.
     */
    public void getDevInfo(final ISdkCallback<DevInfo> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                final int status = loginStatus;
                if (status != 0) {
                    mainHandler.post(() -> callback.onLoginError(status));
                    return;
                }
                StringBuilder response = new StringBuilder();
                final int result = IvyIoSdkJni.sendCGI(handle, "cmd=getDevName", response, 30000);
                if (result != 0) {
                    mainHandler.post(() -> callback.onError(result));
                    return;
                }
                final DevInfo devInfo = new DevInfo();
                devInfo.devName = response.substring(response.indexOf("=") + 1);
                mainHandler.post(() -> callback.onSuccess(devInfo));
            }
        });
    }
}
