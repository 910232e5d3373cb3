// Stand-in for Google Play services location (a host: its client only forwards to the Play services app).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
