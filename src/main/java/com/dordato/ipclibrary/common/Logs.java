/*
 * Sends debug and error messages to the platform log under the caller's tag.
 */
package com.dordato.ipclibrary.common;

import android.util.Log;

public class Logs {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
