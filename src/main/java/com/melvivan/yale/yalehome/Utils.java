/*
 * Reads and writes the single "sticky_active" flag in a private SharedPreferences file that the
 * persistent notification module and service both open through this class.
 */
package com.melvivan.yale.yalehome;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {
    private Context context;
    private static final String sharedPrefName = "";
    private static final String sharedPrefSticky = "sticky_active";
    private SharedPreferences sharedPrefs;

    public Utils(Context context) {
        this.context = context;
        sharedPrefs = this.context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    public Boolean isStickyPrefActive() {
        // Returns false when the flag has never been written.
        return this.sharedPrefs.getBoolean(sharedPrefSticky, false);
    }

    public void updateStickyPref(boolean active) {
        SharedPreferences.Editor editor = this.sharedPrefs.edit();
        editor.putBoolean(sharedPrefSticky, active);
        // commit writes synchronously, so the value is stored before the caller goes on to start
        // or stop the service.
        editor.commit();
    }

}
