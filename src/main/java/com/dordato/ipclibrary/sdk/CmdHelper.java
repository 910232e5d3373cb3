package com.dordato.ipclibrary.sdk;

import com.dordato.ipclibrary.common.Logs;
import com.ivyio.sdk.IvyIoSdkJni;

public class CmdHelper {
    private static final String TAG = "CmdHelper";

    /**
     * Sends a CGI command to the device. Returns its answer, or null when it answers an error.
     */
    public static String sendCGI(int handle, String cmd) {
        StringBuilder response = new StringBuilder();
        int result = IvyIoSdkJni.sendCGI(handle, cmd, response, 30000);
        Logs.d(TAG, "sendCGI " + cmd + " handle=" + handle + ",result=" + result);
        return result == 0 ? response.toString() : null;
    }
}
